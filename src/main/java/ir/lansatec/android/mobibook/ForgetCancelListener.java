/*
 * A click finishes the Forgetpass activity it was built with, so the screen below it shows again.
 */
package ir.lansatec.android.mobibook;

import android.view.View;

/**
 * Closes the forgotten-password screen without sending anything.
 */
public class ForgetCancelListener implements View.OnClickListener {
	private final Forgetpass activity;

	public ForgetCancelListener(Forgetpass activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
