package ir.lansatec.android.mobibook;

import android.view.View;
import android.view.View.OnClickListener;

import ir.lansatec.android.mobibook.db.DownloadingAPK;
import ir.lansatec.android.mobibook.dl.DownloadManager;

/**
 * "Stop all" of the downloads screen: pauses every running download. The pages follow through the
 * download manager's broadcasts.
 */
public class StopAllListener implements OnClickListener {

	private final DownloadingApplication activity;

	public StopAllListener(DownloadingApplication activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		DownloadState state = DownloadState.load(activity);
		activity.state = state;
		DownloadManager manager = new DownloadManager(activity);
		for (DownloadingAPK row : state.getRunning())
			manager.pause(row.getPackageName());
	}
}
