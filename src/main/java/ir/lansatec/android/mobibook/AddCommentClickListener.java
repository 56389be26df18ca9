package ir.lansatec.android.mobibook;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ir.lansatec.android.mobibook.util.PreferenceStore;

/**
 * The add-comment link of the all-reviews screen: a signed-in user gets the comment screen for
 * the app on show, anyone else the sign-in screen with the reason.
 */
public class AddCommentClickListener implements View.OnClickListener {
	private final Activity activity;
	private final PreferenceStore loginPreferences;

	public AddCommentClickListener(Activity activity, PreferenceStore loginPreferences) {
		this.activity = activity;
		this.loginPreferences = loginPreferences;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if (loginPreferences.getBoolean("SP_LOGIN_ISLOGGED")) {
			intent = new Intent(activity, AddComment.class);
			intent.putExtra("EXTRA_ID", AllReviewActivity.appId);
			intent.putExtra("EXTRA_IS_COMMENT", true);
		} else {
			intent = new Intent(activity, SignInActivity.class);
			intent.putExtra("EXTRA_ID", activity.getString(R.string.add_comment_msg));
		}
		activity.startActivity(intent);
	}
}
