/*
 * Shows the user name from the SP_LOGIN preference store, which a successful login fills. Both
 * buttons share one click handler that opens ChangeUserInfo.
 */
package ir.lansatec.android.mobibook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ir.lansatec.android.mobibook.util.FarsiTextView;
import ir.lansatec.android.mobibook.util.PreferenceStore;

/**
 * The signed-in user's page: the user name, and the ways to change the password or the e-mail.
 */
public class UserProfileActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);

		PreferenceStore prefs = new PreferenceStore(this, "SP_LOGIN");
		FarsiTextView userNameView = (FarsiTextView) findViewById(R.id.ftv_profile_username);
		userNameView.setText(prefs.getString("SP_LOGIN_USERNAME"));

		findViewById(R.id.btn_change_password).setOnClickListener(this);
		findViewById(R.id.btn_change_email).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, ChangeUserInfo.class);
		// EXTRA_CHANGE_TYPE is 2 for the e-mail button and 1 for any other view, so the password
		// button gives 1.
		intent.putExtra("EXTRA_CHANGE_TYPE", v.getId() == R.id.btn_change_email ? 2 : 1);
		startActivity(intent);
	}
}
