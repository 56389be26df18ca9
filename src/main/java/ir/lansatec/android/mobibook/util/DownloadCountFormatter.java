package ir.lansatec.android.mobibook.util;

import ir.lansatec.android.mobibook.R;

/**
 * Gives the text of the band a download count falls in, as a string resource id.
 */
public class DownloadCountFormatter {

	private static final long[] LOWER_BOUNDS = { 100000, 50000, 10000, 5000, 1000, 500, 100, 50, 10 };
	private static final int[] BANDS = { R.string.dl_count_100000, R.string.dl_count_50000,
			R.string.dl_count_10000, R.string.dl_count_5000, R.string.dl_count_1000,
			R.string.dl_count_500, R.string.dl_count_100, R.string.dl_count_50, R.string.dl_count_10 };

	public static int format(long count) {
		for (int i = 0; i < LOWER_BOUNDS.length; i++) {
			if (count >= LOWER_BOUNDS[i])
				return BANDS[i];
		}
		return R.string.dl_count_under_10;
	}
}
