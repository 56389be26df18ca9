package ir.lansatec.android.mobibook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import ir.lansatec.android.mobibook.db.DownloadingAPK;
import ir.lansatec.android.mobibook.util.AppVersionUtil;

/**
 * Hears DownloadManager's progress broadcasts and shows the download of the profile's app: the
 * percent in downloadProgress and pause while it runs, resume once it stops, and the installed
 * state's buttons when it has ended.
 */
public class DownloadInfoReceiver extends BroadcastReceiver {
	private final ApplicationActivity activity;

	public DownloadInfoReceiver(ApplicationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getStringExtra("EXTRA_PACKAGE_NAME");
		// Other apps' downloads, and any before the profile has loaded, are not shown here.
		if (packageName == null || !packageName.equals(activity.packageName) || activity.appData.getPackageName() == null)
			return;
		int status = intent.getIntExtra("EXTRA_STATUS", DownloadingAPK.DL_INPROGRESS);
		int progress = intent.getIntExtra("EXTRA_PROGRESS", 0);
		// Installed apps keep open and delete beside pause (state 3); others show pause only (4).
		int runningState = AppVersionUtil.isAppInstalled(context, packageName) ? 3 : 4;
		switch (status) {
			case DownloadingAPK.DL_INPROGRESS:
			case DownloadingAPK.DL_TO_BE_STARTED:
				activity.downloadProgress.setVisibility(View.VISIBLE);
				activity.downloadProgress.setProgress(progress);
				activity.setButtonState(runningState);
				break;
			case DownloadingAPK.DL_STOPPED:
			case DownloadingAPK.DL_TO_BE_PAUSED:
				activity.downloadProgress.setVisibility(View.VISIBLE);
				activity.downloadProgress.setProgress(progress);
				activity.setButtonState(runningState);
				activity.pauseText.setVisibility(View.GONE);
				activity.resumeText.setVisibility(View.VISIBLE);
				break;
			default:
				// Finished (the installer takes over) or failed: back to the installed state.
				activity.downloadProgress.setVisibility(View.GONE);
				activity.refreshButtons(activity.appData);
				break;
		}
	}
}
