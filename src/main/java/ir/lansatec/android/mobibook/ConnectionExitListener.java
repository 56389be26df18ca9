package ir.lansatec.android.mobibook;

import android.view.View;

/**
 * Exit leaves the app the way Back does on the error screen.
 */
public class ConnectionExitListener implements View.OnClickListener {
	final ConnectionErrorActivity activity;

	public ConnectionExitListener(ConnectionErrorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
