/*
 * Intro screen that offers an SMS share or the free version. It wires three click listeners, two
 * of which also receive the checkbox. Its SP_FIRST_TIME preference store is created on first use,
 * and pressing back stores SP_FIRST_TIME_DIALOG as true.
 */
package ir.lansatec.android.mobibook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import ir.lansatec.android.mobibook.util.FarsiTextView;
import ir.lansatec.android.mobibook.util.PreferenceStore;

public class IntroApplicationActivity extends Activity {

	PreferenceStore prefs;

	/**
	 * Sends one text through the default SmsManager with no sent or delivery intents, so this
	 * method gets no report of the outcome. Text longer than one message is not split here.
	 */
	final void sendSms(String phoneNumber, String smsMessage) {
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(phoneNumber, null, smsMessage, null, null);
	}

	/**
	 * The store is created lazily and then reused, so callers should go through this getter
	 * instead of reading the field.
	 */
	PreferenceStore getPrefs() {
		if (this.prefs == null)
			this.prefs = new PreferenceStore(this, "SP_FIRST_TIME");
		return this.prefs;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.setResult(Activity.RESULT_CANCELED, new Intent());
		// Leaving by back stores SP_FIRST_TIME_DIALOG as true in the SP_FIRST_TIME store.
		this.getPrefs().putBoolean("SP_FIRST_TIME_DIALOG", true);
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_intro_application);

		CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox);
		RelativeLayout dontShareQuestionViewParent = (RelativeLayout) this
				.findViewById(R.id.rl_question);
		dontShareQuestionViewParent
				.setOnClickListener(new IntroQuestionClickListener(this,
						checkBox));

		FarsiTextView moreShareText = (FarsiTextView) this
				.findViewById(R.id.ftv_send_sms);
		moreShareText.setOnClickListener(new IntroSendSmsClickListener(this,
				checkBox));

		FarsiTextView useFreeVersion = (FarsiTextView) this
				.findViewById(R.id.ftv_cancel);
		useFreeVersion.setOnClickListener(new IntroCancelClickListener(this));
	}

}
