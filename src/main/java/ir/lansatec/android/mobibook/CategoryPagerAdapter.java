package ir.lansatec.android.mobibook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The tabs of a category: its fragments in order, titled by filter; a fourth tab holds the
 * sub-categories.
 */
public class CategoryPagerAdapter extends FragmentPagerAdapter {
	private static final int[] TITLES = { R.string.tab_filter_5, R.string.tab_filter_2, R.string.tab_filter_1, R.string.tab_sub_categories };

	private final CategoryActivity activity;

	public CategoryPagerAdapter(CategoryActivity activity, FragmentManager fm) {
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
