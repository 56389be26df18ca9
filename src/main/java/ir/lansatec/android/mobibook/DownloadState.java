package ir.lansatec.android.mobibook;

import android.content.Context;

import ir.lansatec.android.mobibook.db.DownloadingAPK;
import ir.lansatec.android.mobibook.dl.DownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * What the downloads screen shows: the download rows as last read. It is not changed once made; a
 * reload replaces the whole object (DownloadingApplication.state).
 */
public class DownloadState {

	/** Page 0 holds the downloads not finished, page 1 the finished ones. */
	static final int PAGE_CURRENT = 0;
	static final int PAGE_FINISHED = 1;

	private final List<DownloadingAPK> rows;

	public DownloadState() {
		this(new ArrayList<DownloadingAPK>());
	}

	DownloadState(List<DownloadingAPK> rows) {
		this.rows = rows;
	}

	/** Reads the rows again from the download table. */
	static DownloadState load(Context context) {
		return new DownloadState(new DownloadManager(context).getDownloads());
	}

	List<DownloadingAPK> getPage(int page) {
		List<DownloadingAPK> result = new ArrayList<DownloadingAPK>();
		for (DownloadingAPK row : rows) {
			boolean finished = row.getStatus() == DownloadingAPK.DL_FINISHED;
			if (finished == (page == PAGE_FINISHED))
				result.add(row);
		}
		return result;
	}

	/** The rows whose download is running or waiting to start. */
	List<DownloadingAPK> getRunning() {
		List<DownloadingAPK> result = new ArrayList<DownloadingAPK>();
		for (DownloadingAPK row : rows) {
			if (row.getStatus() == DownloadingAPK.DL_INPROGRESS
					|| row.getStatus() == DownloadingAPK.DL_TO_BE_STARTED)
				result.add(row);
		}
		return result;
	}
}
