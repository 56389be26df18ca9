/*
 * Ends the ChangeUserInfo screen when its cancel control is clicked, dropping whatever was typed.
 */
package ir.lansatec.android.mobibook;

import android.view.View;

/**
 * Closes the change-user-info screen without sending anything.
 */
public class ChangeUserInfoCancelListener implements View.OnClickListener {
	private final ChangeUserInfo activity;

	public ChangeUserInfoCancelListener(ChangeUserInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
