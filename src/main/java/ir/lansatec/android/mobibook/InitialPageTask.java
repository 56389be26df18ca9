package ir.lansatec.android.mobibook;

import java.util.TimerTask;

/**
 * Shows the page a category opens on once the pager is set up: the tab in view asks for its
 * apps. Runs on a Timer thread, so the work is posted to the main thread.
 */
public class InitialPageTask extends TimerTask {
	private final CategoryActivity activity;

	public InitialPageTask(CategoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing() || activity.viewPager == null)
					return;
				new CategoryPageListener(activity).onPageSelected(activity.viewPager.getCurrentItem());
			}
		});
	}
}
