/*
 * Checks the change-user-info form and, if it passes, shows the progress bar. It then sends the
 * user id, current password, change type and new value through the web service, and ChangeUserInfo
 * receives the reply.
 */
package ir.lansatec.android.mobibook;

import android.view.View;
import android.widget.Toast;

import ir.lansatec.android.mobibook.util.ArabicShaper;
import ir.lansatec.android.mobibook.util.UserSession;
import ir.lansatec.android.mobibook.webservice.WebServiceClient;

/**
 * Sends the new password (type 1, typed twice) or e-mail (type 2) with the current password. The
 * reply goes to ChangeUserInfo.onResult.
 */
public class ChangeUserInfoSendListener implements View.OnClickListener {
	private final ChangeUserInfo activity;

	public ChangeUserInfoSendListener(ChangeUserInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String currentPass = activity.currentPassInput.getText().toString();
		String value = activity.valueInput.getText().toString();
		// Only type 2 is trimmed; any other value is sent as typed, spaces included.
		if (activity.changeType == 2)
			value = value.trim();
		int error = 0;
		if (currentPass.length() == 0 || value.length() == 0)
			error = R.string.change_user_empty_field;
		else if (activity.changeType != 2 && !value.equals(activity.repeatedValueInput.getText().toString()))
			error = R.string.change_user_repeat_mismatch;
		if (error != 0) {
			Toast.makeText(activity, ArabicShaper.shapeArabic(activity.getString(error)), Toast.LENGTH_LONG).show();
			return;
		}
		activity.progressBar.setVisibility(View.VISIBLE);
		new WebServiceClient(activity, activity).changeUserInfo(UserSession.getLoginUserId(activity), currentPass,
				activity.changeType, value);
	}
}
