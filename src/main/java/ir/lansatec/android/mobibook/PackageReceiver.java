package ir.lansatec.android.mobibook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Hears packages being added or removed; when it is the profile's app, the buttons follow its
 * installed state.
 */
public class PackageReceiver extends BroadcastReceiver {
	private final ApplicationActivity activity;

	public PackageReceiver(ApplicationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Before the profile has loaded there are no buttons to set.
		if (intent.getData() == null || activity.appData == null || activity.appData.getPackageName() == null)
			return;
		if (activity.appData.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
			activity.downloadProgress.setVisibility(View.GONE);
			activity.refreshButtons(activity.appData);
		}
	}
}
