package ir.lansatec.android.mobibook;

import android.content.Intent;

/**
 * Runs once, shortly after the categories list starts: shows the first-time intro until the
 * intro has been closed once (SP_FIRST_TIME_DIALOG).
 */
public class DelayedStartRunnable implements Runnable {
	private final CategorysListActivity activity;

	public DelayedStartRunnable(CategorysListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.isFinishing())
			return;
		if (!activity.getFirstTimePrefs().getBoolean("SP_FIRST_TIME_DIALOG"))
			activity.startActivity(new Intent(activity, IntroApplicationActivity.class));
	}
}
