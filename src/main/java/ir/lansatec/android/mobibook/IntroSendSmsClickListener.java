package ir.lansatec.android.mobibook;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import ir.lansatec.android.mobibook.logging.ErrorLogger;

/**
 * Sends the news subscription SMS; a checked box ("don't share my number") adds NOSHARE to the
 * text. Then the intro closes with RESULT_OK and is marked as shown.
 */
public class IntroSendSmsClickListener implements View.OnClickListener {
	final IntroApplicationActivity activity;
	final CheckBox checkBox;

	public IntroSendSmsClickListener(IntroApplicationActivity activity, CheckBox checkBox) {
		this.activity = activity;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(View v) {
		String text = activity.getString(R.string.intro_sms_text);
		if (checkBox.isChecked())
			text += activity.getString(R.string.intro_sms_noshare);
		try {
			activity.sendSms(activity.getString(R.string.intro_sms_number), text);
		} catch (Exception e) {
			// e.g. SEND_SMS not granted: the intro still closes
			ErrorLogger.log(activity, e);
		}
		activity.setResult(Activity.RESULT_OK, new Intent());
		activity.getPrefs().putBoolean("SP_FIRST_TIME_DIALOG", true);
		activity.finish();
	}
}
