package ir.lansatec.android.mobibook;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

/**
 * A tab of a category that comes into view asks for its first page of apps.
 */
public class CategoryPageListener extends ViewPager.SimpleOnPageChangeListener {
	private final CategoryActivity activity;

	public CategoryPageListener(CategoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		Fragment page = activity.fragments.get(position);
		if (page instanceof CategoryFragment)
			((CategoryFragment) page).onPageShown();
	}
}
