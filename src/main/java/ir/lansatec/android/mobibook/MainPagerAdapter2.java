package ir.lansatec.android.mobibook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The one page of the auto-update screen: the user's apps, each with its auto-update flag.
 */
public class MainPagerAdapter2 extends FragmentPagerAdapter {

	private final AutoUpdateApplications activity;

	public MainPagerAdapter2(AutoUpdateApplications activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		return new AutoUpdatePageFragment();
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return activity.getString(R.string.update);
	}
}
