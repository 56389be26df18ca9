/*
 * Runs when the app process starts and fires its background requests, whose replies come to
 * onResult. onCreate asks for the children of each id in SPECIAL_CATEGORIES, sends device details
 * only while no temporary user id is stored, and asks for the logged-in user's notifications.
 * Child category lists are kept as raw JSON in the SP_CHILD_CATEGORIES store, one key per parent
 * id; saveChildCategories checks the text parses before storing, and the getters parse it again on
 * each read.
 */
package ir.lansatec.android.mobibook;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.lansatec.android.mobibook.bo.MobiBookNotification;
import ir.lansatec.android.mobibook.db.Category;
import ir.lansatec.android.mobibook.logging.ErrorLogger;
import ir.lansatec.android.mobibook.util.AppUtil;
import ir.lansatec.android.mobibook.util.NotificationHelper;
import ir.lansatec.android.mobibook.util.PreferenceStore;
import ir.lansatec.android.mobibook.util.UserSession;
import ir.lansatec.android.mobibook.webservice.ResponseListener;
import ir.lansatec.android.mobibook.webservice.WebServiceClient;

import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Sets up the request queue, fetches the child categories of the special categories, registers
 * the device once, keeping the temporary user id the server gives it, and posts the user's new message.
 */
public class MonoApplication extends Application implements ResponseListener {

	/**
	 * Parent ids whose children are fetched at start; the four named getters at the end each read
	 * one of them.
	 */
	static final int[] SPECIAL_CATEGORIES = { 3254, 3293, 3302, 3283 };

	@Override
	public void onCreate() {
		super.onCreate();
		WebServiceClient.initRequestQueue(this);
		// A client keeps the state of one request, so each call gets its own.
		for (int categoryId : SPECIAL_CATEGORIES)
			new WebServiceClient(this, this).loadChildCategories(categoryId);
		// Once a reply has stored a temporary user id, later starts skip sending the device
		// details.
		if (new PreferenceStore(this, "SP_LOGIN").getString("SP_TEMP_USERID") == null)
			new WebServiceClient(this, this).setDeviceInfo(getDeviceDetails());
		new WebServiceClient(this, this).loadNotifications(UserSession.getLoginUserId(this));
	}

	@Override
	public void onResult(Object result, int requestCode) {
		// A non-empty reply with code 10 is kept as the temporary user id.
		if (requestCode == 10 && result != null && result.toString().length() > 0)
			new PreferenceStore(this, "SP_LOGIN").putString("SP_TEMP_USERID", result.toString());
		// The user's newest message, posted while it is new (Status 1); an empty reply comes as -24.
		if (requestCode == 24 && ((MobiBookNotification) result).getStatus() == 1) {
			MobiBookNotification notification = (MobiBookNotification) result;
			NotificationHelper.showUserNotification(this, notification.getId(), notification.getMessage(),
					notification.getText(), notification.getTitle());
		}
	}

	HashMap<String, String> getDeviceDetails() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		HashMap<String, String> details = new HashMap<String, String>();
		details.put("mac", encode(getMacAddress()));
		details.put("model", encode(Build.MODEL));
		// Screen size as width x height in pixels, e.g. "720x1280".
		details.put("size", encode(metrics.widthPixels + "x" + metrics.heightPixels));
		details.put("manufacture", encode(Build.MANUFACTURER));
		details.put("Operator", encode(telephony == null ? "" : telephony.getNetworkOperatorName()));
		details.put("version", encode(Build.VERSION.RELEASE));
		details.put("Imei", encode(getImei(telephony)));
		details.put("AndroidId", encode(AppUtil.getDeviceId(this)));
		return details;
	}

	/**
	 * Any failure here, a missing permission or a null service included, gives an empty IMEI.
	 */
	private String getImei(TelephonyManager telephony) {
		try {
			return telephony.getDeviceId();
		} catch (Exception e) {
			// Not readable without the phone-state permission.
			return "";
		}
	}

	private String getMacAddress() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = networkInterface.getHardwareAddress();
				// Only the wlan0 interface counts; if it has no address, or listing fails, the
				// result is empty.
				if (networkInterface.getName().equalsIgnoreCase("wlan0") && mac != null) {
					StringBuilder text = new StringBuilder();
					for (byte b : mac)
						text.append(text.length() > 0 ? ":" : "").append(String.format("%02X", b));
					return text.toString();
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(this, e);
		}
		return "";
	}

	private String encode(String value) {
		try {
			// Null becomes empty and each value is URL-encoded as UTF-8, so "Galaxy S" is sent as
			// "Galaxy+S".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static PreferenceStore getCategoryStore(Context context) {
		return new PreferenceStore(context.getApplicationContext(), "SP_CHILD_CATEGORIES");
	}

	/**
	 * Gson gives null for empty input; turning that into an exception lets callers treat it like
	 * malformed JSON.
	 */
	private static List<Category> parseChildCategories(String response) {
		List<Category> categories = new Gson().fromJson(response, new TypeToken<List<Category>>() {
		}.getType());
		if (categories == null)
			throw new IllegalArgumentException("no child categories in " + response);
		return categories;
	}

	/**
	 * Keeps the child categories of categoryId (the reply of loadChildCategories); a reply that is
	 * not a list of categories throws and leaves the stored list as it was.
	 */
	public static void saveChildCategories(Context context, int categoryId, String response) {
		// Parsed only to check it; the raw text is what gets stored.
		parseChildCategories(response);
		getCategoryStore(context).putString("SP_CHILD_" + categoryId, response);
	}

	static List<Category> getChildCategories(Context context, int categoryId) {
		String response = getCategoryStore(context).getString("SP_CHILD_" + categoryId);
		// Nothing stored yet, as before the first reply, gives an empty list.
		if (response == null)
			return new ArrayList<Category>();
		try {
			return parseChildCategories(response);
		} catch (Exception e) {
			// Stored text that no longer parses is logged and read as an empty list instead of
			// throwing to the caller.
			ErrorLogger.log(context, e);
			return new ArrayList<Category>();
		}
	}

	public static List<Category> getGameCategories(Context context) {
		return getChildCategories(context, 3254);
	}

	public static List<Category> getHomeWidgets(Context context) {
		return getChildCategories(context, 3293);
	}

	public static List<Category> getBookCategories(Context context) {
		return getChildCategories(context, 3302);
	}

	public static List<Category> getGraphCategories(Context context) {
		return getChildCategories(context, 3283);
	}
}
