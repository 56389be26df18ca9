package ir.lansatec.android.mobibook;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Going on with the free version closes the intro with RESULT_OK and marks it as shown.
 */
public class IntroCancelClickListener implements View.OnClickListener {
	final IntroApplicationActivity activity;

	public IntroCancelClickListener(IntroApplicationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_OK, new Intent());
		activity.getPrefs().putBoolean("SP_FIRST_TIME_DIALOG", true);
		activity.finish();
	}
}
