/*
 * Asks the server to reset a forgotten password by email. onCreate binds the field, buttons and
 * progress bar, gives the buttons shaped labels, and attaches send and cancel listeners built
 * around this activity. Replies arrive in onResult: code 14 carries a Bundle whose EXTRA_PASS_FRG
 * value of 100 means success, any other value means failure, and code -14 asks the user to retry.
 * Any other code leaves the progress bar visible.
 */
package ir.lansatec.android.mobibook;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import ir.lansatec.android.mobibook.webservice.ResponseListener;
import ir.lansatec.android.mobibook.util.ArabicShaper;

public class Forgetpass extends Activity implements ResponseListener {

	Button sendButton;
	Button cancelButton;
	EditText emailInput;
	ProgressBar progressBar = null;

	@Override
	public void onResult(Object result, int requestCode) {

		if (requestCode == 14) {
			// The result must be a Bundle for code 14. If the key is missing, getInt returns 0,
			// which counts as failure.
			if (((Bundle) result).getInt("EXTRA_PASS_FRG") == 100) {

				progressBar.setVisibility(View.GONE);

				Toast.makeText(getApplicationContext(),ArabicShaper.shapeArabic( getString(R.string.forget_success_toast)),
						Toast.LENGTH_LONG).show();
				// Only success closes the screen. After a failure the dialog stays open, so the
				// user can correct the email and send again.
				this.finish();

			} else {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), ArabicShaper.shapeArabic(getString(R.string.forget_failed_toast)),
						Toast.LENGTH_LONG).show();
			}

		} else if (requestCode == -14) {
			// Code -14 hides the progress bar and shows the retry message, but leaves the screen
			// open.
			progressBar.setVisibility(View.GONE);
			Toast.makeText(this.getApplicationContext(),
					ArabicShaper.shapeArabic(getString(R.string.retry)),
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forgetpass_dialog);

		this.sendButton = (Button) findViewById(R.id.forgetpass_btnsend);
		this.cancelButton = (Button) findViewById(R.id.forgetpass_cancel);
		this.emailInput = (EditText) findViewById(R.id.editText_frgpass_email);
		this.progressBar = (ProgressBar) findViewById(R.id.pb_frgpass);

		this.sendButton.setText(ArabicShaper.shapeArabic(getString(R.string.send)));
		this.cancelButton
				.setText(ArabicShaper.shapeArabic(getString(R.string.canceltext)));

		// listener
		sendButton.setOnClickListener(new ForgetSendListener(this));
		cancelButton.setOnClickListener(new ForgetCancelListener(this));

	}
}
