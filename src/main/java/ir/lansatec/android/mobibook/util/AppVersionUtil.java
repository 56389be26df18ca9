/*
 * Reads installed-package data through PackageManager to report version codes, version names and
 * whether a package is present. Lookup failures of the NameNotFoundException kind are logged
 * through ErrorLogger and turned into a fallback value instead of being thrown.
 * compareInstalledVersion checks presence with isAppInstalled first, then treats any
 * getTargetVersionStatus result other than 2 as up to date.
 */
package ir.lansatec.android.mobibook.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import java.util.List;

import ir.lansatec.android.mobibook.logging.ErrorLogger;

public class AppVersionUtil {
	
	/*
	 * get app versionCode
	 */
	public static int getAppVersionCode (Context context)
	{
		// Integer.MAX_VALUE is returned when the app's own package cannot be found, so any
		// comparison against it reads as the newest version.
		int version = Integer.MAX_VALUE;
		
		try {
			String packageName = context.getPackageName();
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			version = pInfo.versionCode;
		} catch (NameNotFoundException e) {
			ErrorLogger.log(context, e);
		}
		
		return version;
	}
	
	/*
	 * not installed(0), installed and up to date(1), upgrade(2)
	 */
	public static int compareInstalledVersion(Context context,String pkg,int targetVersionCode)
	{
		int status;
		// Example: installed versionCode 5 with target 7 gives 2, target 5 or lower gives 1, and a
		// missing package gives 0.
		if(!isAppInstalled(context, pkg))
			status = 0;
		else if(getTargetVersionStatus(context,targetVersionCode,pkg) == 2)
			status = 2;
		else 
			status = 1;
		
		return status;
	}
	
	/*
	 * null if not found, installed and up to date(1), upgrade(2)
	 */
	public static Integer getTargetVersionStatus(Context context,int targetVersionCode,String pkg)
	{
		Integer status = null;
		
		try {
			try {
				PackageManager manager = context.getPackageManager();
			    PackageInfo info = manager.getPackageInfo(pkg, 0);
			    //get versionCode!
				int version = info.versionCode;
				
				Log.d("targetVersion___________________________________>", ""+targetVersionCode);
				Log.d("version___________________________________>", ""+version);
				// Once the package is found, these two branches cover every case, so status
				// becomes 1 or 2. It stays null only when the lookup fails.
				if(version >= targetVersionCode)
					status = 1;
				else if (version < targetVersionCode)
					status = 2;

			} catch (NameNotFoundException e) {
				ErrorLogger.log(context, e);
				e.printStackTrace();
			}
		}catch(Throwable e){}
		return status;
	}
	
	/*
	 * is App Installed ?
	 */
	public static boolean isAppInstalled(Context context, String pkg) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		// Scans the whole installed-applications list one entry at a time; a null pkg never
		// matches, so it gives false.
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(pkg)) {
				installed = true;
				break;
			} else
				installed = false;
		}


		return installed;
	}
	
	/*
	 * get version name
	 */
	public static String getAppVersionName(Context context, String pkg)
	{
		// The empty string is returned when the package is not found; otherwise versionName is
		// returned as stored.
		String version = "";
		
		try {
			
			PackageManager packageManager = context.getPackageManager();
			PackageInfo pInfo = packageManager.getPackageInfo(pkg, PackageManager.GET_META_DATA);
			version = pInfo.versionName;
			
		} catch (NameNotFoundException e) {
			ErrorLogger.log(context, e);
		}
		
		return version;
	}
	
	
	/*
	 * check install at least version
	 */
	public static boolean isVersionAtLeast(Context context, String packageName, int versionCode)
	{
		boolean res = false;
		try {
			PackageManager packageManager = context.getPackageManager();
	    	PackageInfo pInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
	    	Log.i("TAGTEST", "vers " + pInfo.versionCode + "   " + versionCode);
	    	// Equal codes count as at least the given version; a missing package leaves the result
	    	// false.
	    	if(pInfo.versionCode>=versionCode)
	    		res = true;
		} catch (NameNotFoundException e) {
			ErrorLogger.log(context, e);
		}
		return res;
	}
}
