/*
 * Lets the user change one account value in a dialog-style screen; only change type 2 (email)
 * reconfigures the form, and any other type keeps the layout as inflated. onCreate binds the views
 * and gives the buttons shaped labels. It then reads the change type from the intent, defaulting
 * to 1, and prepares the form before attaching the send and cancel listeners, both built around
 * this activity. Replies come back through onResult: request code 21 means success and closes the
 * screen, -21 means failure and keeps it open, and any other code is ignored.
 */
package ir.lansatec.android.mobibook;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import ir.lansatec.android.mobibook.webservice.ResponseListener;
import ir.lansatec.android.mobibook.util.ArabicShaper;
import ir.lansatec.android.mobibook.util.FarsiTextView;

public class ChangeUserInfo extends Activity implements ResponseListener {

	Button sendButton;
	Button cancelButton;
	EditText valueInput;
	EditText repeatedValueInput;
	EditText currentPassInput;

	FarsiTextView titleView;
	FarsiTextView hintView;

	int changeType;
	ProgressBar progressBar = null;

	/**
	 * Only type 2 has a case here. It turns the form into an email change by retitling it, setting
	 * an email input type and hiding the repeat field, which an email change does not need.
	 */
	void setupForType(int changeType) {
		switch (changeType) {
		case 2:
			titleView.setText(getString(R.string.change_email_title));
			hintView.setText(getString(R.string.change_email_new));
			valueInput.setHint(ArabicShaper.shapeArabic(getString(R.string.change_email_enter)));
			valueInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			repeatedValueInput.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onResult(Object result, int requestCode) {
		// The progress bar is hidden before the request code is checked, so it also disappears for
		// codes that are otherwise ignored.
		progressBar.setVisibility(View.GONE);
		String msg = "";
		if (requestCode == 21) {
			// The result is unboxed as an Integer. A result of another type throws
			// ClassCastException, and a null result throws NullPointerException.
			switch ((Integer) result) {
			case 1:
				msg = getString(R.string.change_user_pass_changed);
				break;

			case 2:
				msg = getString(R.string.change_user_email_changed);
				break;
			}
			// The screen closes on any success code. The toast below still appears because it is
			// built on the application context, not on this activity.
			this.finish();
		} else if (requestCode == -21) {
			switch ((Integer) result) {
			case -1:
				msg = getString(R.string.change_user_exist_email);
				break;

			case -2:
				msg = getString(R.string.change_user_wrong_pass);
				break;

			case -3:
				msg = getString(R.string.change_user_short_new_pass);
				break;

			default:
				msg = getString(R.string.change_user_unknown_error);
				break;
			}
		} else {
			// Codes other than 21 and -21 return here, so no toast is shown.
			return;
		}
		Toast.makeText(getApplicationContext(),ArabicShaper.shapeArabic( msg),
				Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_user_info_dialog);
		this.sendButton = (Button) findViewById(R.id.btnSend);
		this.cancelButton = (Button) findViewById(R.id.btnCancel);
		this.valueInput = (EditText) findViewById(R.id.value);
		this.currentPassInput = (EditText) findViewById(R.id.currentPass);
		this.repeatedValueInput = (EditText) findViewById(R.id.repeatedValue);
		this.titleView = (FarsiTextView) findViewById(R.id.title);
		this.hintView = (FarsiTextView) findViewById(R.id.tvHint);
		this.progressBar = (ProgressBar) findViewById(R.id.progressBar);

		this.sendButton.setText(ArabicShaper.shapeArabic(getString(R.string.send)));
		this.cancelButton.setText(ArabicShaper.shapeArabic(getString(R.string.canceltext)));
		// If the intent carries no EXTRA_CHANGE_TYPE, type 1 is used, and setupForType leaves the
		// form unchanged.
		changeType = this.getIntent().getIntExtra("EXTRA_CHANGE_TYPE", 1);
		this.setupForType(changeType);

		// listeners
		this.sendButton.setOnClickListener(new ChangeUserInfoSendListener(this));
		this.cancelButton.setOnClickListener(new ChangeUserInfoCancelListener(
				this));
	}

}
