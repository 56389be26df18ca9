/*
 * Returns the logged-in user id from the SP_LOGIN preferences, falling back to a temporary id
 * stored as a string.
 */
package ir.lansatec.android.mobibook.util;

import android.content.Context;

import ir.lansatec.android.mobibook.logging.ErrorLogger;

public class UserSession {
	private static PreferenceStore loginPreferences = null;

	public static long getLoginUserId(Context context)
	{
		long id = getLoginPreferences(context).getLong("SP_LOGIN_USERID");
		// Zero means no login id is stored. A missing temporary id leaves 0, and a non-numeric one
		// is logged and also leaves 0.
		if(id==0)
		{
			try{
				// fall back to the temporary user id
				String tempId = getLoginPreferences(context).getString("SP_TEMP_USERID");
				if( tempId != null )
					id = Long.parseLong(tempId);
			}
			catch( Exception ex )
			{
				ErrorLogger.log(context, ex);
			}

		}

		return id;
	}

	private static PreferenceStore getLoginPreferences(Context context)
	{
		if( loginPreferences == null )
			loginPreferences = new PreferenceStore(context, "SP_LOGIN");

		return loginPreferences;
	}
	
}
