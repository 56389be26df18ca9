/*
 * Feeds the categories list's ViewPager from the fragments list of CategorysListActivity and names
 * each tab from a fixed table of string resources.
 */
package ir.lansatec.android.mobibook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The tabs of the categories list: game categories, home widgets, book categories.
 */
public class CategoriesPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Indexed by page position, so the activity may hold no more fragments than these three
	 * titles.
	 */
	private static final int[] TITLES = { R.string.tab_games, R.string.tab_widgets, R.string.tab_books };

	private final CategorysListActivity activity;

	public CategoriesPagerAdapter(CategorysListActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		return activity.fragments.get(position);
	}

	@Override
	public int getCount() {
		return activity.fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return activity.getString(TITLES[position]);
	}
}
