/*
 * Checks for an active network and, if asked, opens ConnectionErrorActivity when there is none.
 */
package ir.lansatec.android.mobibook.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ir.lansatec.android.mobibook.ConnectionErrorActivity;

public class NetworkUtil {
	public static boolean checkNetworkConnection(Context context, boolean showNetErrorScreen)
	{
		ConnectivityManager connectivityManager =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
	
		// Only a null active network counts as offline; any non-null NetworkInfo returns true
		// without checking its connected state.
		if( activeNetInfo == null)
		{
			if(showNetErrorScreen)
			{
				Intent intent = new Intent(context, ConnectionErrorActivity.class);
				// FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			return false;
		}

		return true;
	}
}
