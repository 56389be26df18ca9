package ir.lansatec.android.mobibook;

import java.util.TimerTask;

/**
 * Reports the tab the categories list opens on, which no swipe brought into view, once the pager
 * is set up. Runs on a Timer thread, so the work is posted to the main thread.
 */
public class DelayedPageTask extends TimerTask {
	private final CategorysListActivity activity;

	public DelayedPageTask(CategorysListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing() || activity.viewPager == null)
					return;
				new CategorysPageListener(activity).reportPage(activity.viewPager.getCurrentItem());
			}
		});
	}
}
