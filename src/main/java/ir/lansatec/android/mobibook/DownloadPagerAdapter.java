/*
 * Gives the pager two pages: each position gets a new DownloadPageFragment for that index, and the
 * title is picked by comparing the position with DownloadState.PAGE_FINISHED.
 */
package ir.lansatec.android.mobibook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the downloads screen: the downloads not finished, then the finished ones.
 */
public class DownloadPagerAdapter extends FragmentPagerAdapter {

	private final DownloadingApplication activity;

	public DownloadPagerAdapter(DownloadingApplication activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		return DownloadPageFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Every position other than PAGE_FINISHED (1) gets the in-progress title.
		return activity.getString(position == DownloadState.PAGE_FINISHED ? R.string.dl_finished : R.string.dl_inprogress);
	}
}
