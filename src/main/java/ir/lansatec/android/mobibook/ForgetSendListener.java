package ir.lansatec.android.mobibook;

import android.view.View;
import android.widget.Toast;

import ir.lansatec.android.mobibook.util.ArabicShaper;
import ir.lansatec.android.mobibook.webservice.WebServiceClient;

/**
 * Asks the server to send the password of the account with the entered e-mail. The reply goes to
 * Forgetpass.onResult.
 */
public class ForgetSendListener implements View.OnClickListener {
	private final Forgetpass activity;

	public ForgetSendListener(Forgetpass activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String email = activity.emailInput.getText().toString().trim();
		if (email.length() == 0) {
			Toast.makeText(activity, ArabicShaper.shapeArabic(activity.getString(R.string.forget_empty_email)),
					Toast.LENGTH_LONG).show();
			return;
		}
		activity.progressBar.setVisibility(View.VISIBLE);
		// The screen asks for the e-mail only; the user name is left empty.
		new WebServiceClient(activity, activity).requestPasswordReminder("", email);
	}
}
