package ir.lansatec.android.mobibook;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import ir.lansatec.android.mobibook.util.NetworkUtil;

/**
 * With a network, goes back to the launcher screen and closes the error screen; without one it
 * stays and says so.
 */
public class ConnectionRetryListener implements View.OnClickListener {
	final ConnectionErrorActivity activity;

	public ConnectionRetryListener(ConnectionErrorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (NetworkUtil.checkNetworkConnection(activity, false)) {
			Intent intent = new Intent(activity, New2HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			activity.finish();
		} else {
			Toast.makeText(activity, activity.getString(R.string.retry), Toast.LENGTH_SHORT).show();
		}
	}
}
