package ir.lansatec.android.mobibook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import ir.lansatec.android.mobibook.util.ArabicShaper;
import ir.lansatec.android.mobibook.util.ClickListenerBase;
import ir.lansatec.android.mobibook.util.FarsiTextView;
import ir.lansatec.android.mobibook.webservice.WebServiceClient;

/**
 * Signs the user in with user name and password. The reason for asking comes in EXTRA_ID. A
 * successful login (the session is stored by the reply's converter) ends the screen with
 * RESULT_OK; a failed one says so and keeps the screen open.
 */
public class SignInActivity extends Activity {
	EditText userNameInput;
	EditText passwordInput;
	FarsiTextView errorView;
	ProgressBar progressBar;

	/**
	 * The login button: sends the login and takes its reply (code 1, a Bundle whose
	 * EXTRA_LOGIN_RESULT is 100 on success).
	 */
	class LoginClickListener extends ClickListenerBase {
		@Override
		public void onClick(View v) {
			String userName = userNameInput.getText().toString().trim();
			String password = passwordInput.getText().toString();
			if (userName.length() == 0 || password.length() == 0) {
				showError(R.string.signin_empty);
				return;
			}
			errorView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			new WebServiceClient(SignInActivity.this, this).login(userName, password);
		}

		@Override
		public void onResult(Object result, int requestCode) {
			progressBar.setVisibility(View.GONE);
			if (requestCode == 1 && result instanceof Bundle
					&& ((Bundle) result).getInt("EXTRA_LOGIN_RESULT") == 100) {
				Toast.makeText(getApplicationContext(), ArabicShaper.shapeArabic(getString(R.string.signin_success)),
						Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
			} else {
				showError(R.string.signin_failed);
			}
		}
	}

	void showError(int messageId) {
		String msg = ArabicShaper.shapeArabic(getString(messageId));
		errorView.setText(msg);
		errorView.setVisibility(View.VISIBLE);
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);

		userNameInput = (EditText) findViewById(R.id.et_signin_username);
		passwordInput = (EditText) findViewById(R.id.et_signin_password);
		errorView = (FarsiTextView) findViewById(R.id.ftv_signin_error);
		progressBar = (ProgressBar) findViewById(R.id.pb_signin);

		String reason = getIntent().getStringExtra("EXTRA_ID");
		FarsiTextView reasonView = (FarsiTextView) findViewById(R.id.ftv_signin_reason);
		if (reason != null)
			reasonView.setText(ArabicShaper.shapeArabic(reason));

		Button signInButton = (Button) findViewById(R.id.btn_signin);
		signInButton.setOnClickListener(new LoginClickListener());

		findViewById(R.id.ftv_signin_forget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SignInActivity.this, Forgetpass.class));
			}
		});
	}
}
