package ir.lansatec.android.mobibook.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import ir.lansatec.android.mobibook.db.ApplicationData;
import ir.lansatec.android.mobibook.util.AppVersionUtil;
import ir.lansatec.android.mobibook.util.UpdatePreferencesProvider;
import ir.lansatec.android.mobibook.webservice.ResponseListener;
import ir.lansatec.android.mobibook.webservice.WebServiceClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the installed apps that the server has in a newer version and keeps the count as
 * SP_UPDATE_NUMBER, which the categories list shows as the update notification.
 */
public class UpdateChecker implements ResponseListener {
	// an activity may pass itself before it is attached, so the context is used only in check()
	final Context context;

	public UpdateChecker(Context context) {
		this.context = context;
	}

	public void check() {
		new WebServiceClient(context, this).loadUpdatableApp(installedPackages(context));
	}

	@Override
	public void onResult(Object result, int requestCode) {
		// on failure (-100) the stored count stays as it was
		if (requestCode == 100)
			UpdatePreferencesProvider.getUpdatePreferences(context).putInt("SP_UPDATE_NUMBER",
					newerApps(context, (ApplicationData[]) result).size());
	}

	/**
	 * The package names of the installed apps that are not part of the system, separated by
	 * commas, as getUpdatableApp takes them.
	 */
	public static String installedPackages(Context context) {
		StringBuilder names = new StringBuilder();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
				continue;
			if (names.length() > 0)
				names.append(',');
			names.append(info.packageName);
		}
		return names.toString();
	}

	/**
	 * The apps of the reply whose version code is higher than the installed one's.
	 */
	public static List<ApplicationData> newerApps(Context context, ApplicationData[] apps) {
		List<ApplicationData> newer = new ArrayList<ApplicationData>();
		for (ApplicationData app : apps) {
			if (AppVersionUtil.compareInstalledVersion(context, app.getPackageName(), app.getVersioncode()) == 2)
				newer.add(app);
		}
		return newer;
	}
}
