package ir.lansatec.android.mobibook;

import android.support.v4.view.ViewPager;

import com.google.analytics.tracking.android.MapBuilder;

/**
 * Reports to the tracker each tab of the categories list that the user brings into view (when a
 * swipe or a tap on a tab has come to rest).
 */
public class CategorysPageListener extends ViewPager.SimpleOnPageChangeListener {
	private final CategorysListActivity activity;

	public CategorysPageListener(CategorysListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE)
			reportPage(activity.viewPager.getCurrentItem());
	}

	void reportPage(int position) {
		CharSequence title = activity.viewPager.getAdapter().getPageTitle(position);
		activity.getTracker().send(MapBuilder.createEvent("Categories", "Tab shown", String.valueOf(title), (long) position).build());
	}
}
