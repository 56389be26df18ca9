package ir.lansatec.android.mobibook.bo;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import ir.lansatec.android.mobibook.db.AllComment;
import ir.lansatec.android.mobibook.db.ApplicationData;
import ir.lansatec.android.mobibook.db.ApplicationImageUrl;
import ir.lansatec.android.mobibook.db.ApplicationStatistics;
import ir.lansatec.android.mobibook.db.CategoryApplicationData;
import ir.lansatec.android.mobibook.db.Search;
import ir.lansatec.android.mobibook.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns the web service's replies (JSON, see each call of WebServiceClient) into the app's
 * objects. A reply that does not have the expected form throws, so the caller reports the
 * request's failure code.
 */
public class ObjectWrapper {

	/** EXTRA_LOGIN_RESULT / EXTRA_PASS_FRG value of a successful login, sign-up or reminder. */
	static final int RESULT_SUCCESS = 100;

	private static final Gson gson = new Gson();

	private static <T> T parse(String response, Class<T> type) {
		T result = gson.fromJson(response, type);
		if (result == null)
			throw new JsonParseException("empty reply: " + response);
		return result;
	}

	/**
	 * A JSON string reply without its quotes; a bare value (number, true/false) trimmed.
	 */
	private static String parseString(String response) {
		String text = response.trim();
		if (text.startsWith("\""))
			return parse(text, String.class);
		return text;
	}

	public static CategoryApps convertObjectToCategoryApps(String response) {
		return new CategoryApps(new ArrayList<CategoryApplicationData>(
				Arrays.asList(parse(response, CategoryApplicationData[].class))));
	}

	/**
	 * The profile of one app; a reply without one (null) throws.
	 */
	public static ApplicationData convertObjectToApplicationDescription(String response, Context context) {
		ApplicationData data = parse(response, ApplicationData.class);
		if (data.getPackageName() == null)
			throw new JsonParseException("no application in reply: " + response);
		return data;
	}

	/**
	 * A successful login stores the session in the SP_LOGIN store; EXTRA_LOGIN_RESULT is 100
	 * then, else the server's code (-1 for a wrong name or password).
	 */
	public static Bundle convertObjectToLoginResult(String response, Context context) {
		return convertObjectToSession(response, context);
	}

	/**
	 * Like a login: a new account is signed in at once.
	 */
	public static Bundle convertObjectToSignUpResult(String response, Context context) {
		return convertObjectToSession(response, context);
	}

	private static Bundle convertObjectToSession(String response, Context context) {
		Bundle bundle = new Bundle();
		JsonElement reply = JsonParser.parseString(response);
		if (reply.isJsonObject() && reply.getAsJsonObject().has("UserId")
				&& reply.getAsJsonObject().get("UserId").getAsLong() > 0) {
			JsonObject user = reply.getAsJsonObject();
			PreferenceStore prefs = new PreferenceStore(context, "SP_LOGIN");
			prefs.putLong("SP_LOGIN_USERID", user.get("UserId").getAsLong());
			prefs.putString("SP_LOGIN_USERNAME", getText(user, "UserName"));
			prefs.putString("SP_LOGIN_EMAIL", getText(user, "Email"));
			prefs.putBoolean("SP_LOGIN_ISLOGGED", true);
			bundle.putInt("EXTRA_LOGIN_RESULT", RESULT_SUCCESS);
		} else if (reply.isJsonPrimitive() && reply.getAsJsonPrimitive().isNumber()) {
			bundle.putInt("EXTRA_LOGIN_RESULT", reply.getAsInt());
		} else {
			bundle.putInt("EXTRA_LOGIN_RESULT", -1);
		}
		return bundle;
	}

	private static String getText(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return (value == null || value.isJsonNull()) ? null : value.getAsString();
	}

	public static boolean convertObjectToCommentSubmitResult(String response, Context context) {
		return Boolean.parseBoolean(parseString(response));
	}

	/**
	 * EXTRA_PASS_FRG is 100 when the server sent the reminder, -1 when it knows no such user.
	 */
	public static Bundle convertObjectToForgetpass(String response, Context context) {
		Bundle bundle = new Bundle();
		bundle.putInt("EXTRA_PASS_FRG", Boolean.parseBoolean(parseString(response)) ? RESULT_SUCCESS : -1);
		return bundle;
	}

	public static AllComment convertObjectToApplicationCommentArray(String response) {
		return parse(response, AllComment.class);
	}

	public static List<String> convertObjectToApplicationImageUrl(String response) {
		List<String> urls = new ArrayList<String>();
		for (ApplicationImageUrl image : parse(response, ApplicationImageUrl[].class))
			urls.add(image.getPicturs());
		return urls;
	}

	public static ApplicationData[] convertObjectToApplicationDataArray(String response) {
		return parse(response, ApplicationData[].class);
	}

	public static Search convertObjectToSearchApplicationDataArray(String response) {
		Search search = parse(response, Search.class);
		if (search.getApplication() == null)
			search.setApplication(new ArrayList<ApplicationData>());
		return search;
	}

	public static ApplicationStatistics convertObjectToApplicationStatistics(String response) {
		return parse(response, ApplicationStatistics.class);
	}

	/**
	 * The temporary user id the server gives this device.
	 */
	public static String convertObjectToStringUserId(String response) {
		String id = parseString(response);
		Long.parseLong(id);
		return id;
	}

	/**
	 * The address of the top-up page.
	 */
	public static String convertObjectToStringPayment(String response) {
		String url = parseString(response);
		if (url.length() == 0)
			throw new JsonParseException("no payment address");
		return url;
	}

	/**
	 * The apk address, or the server's word when there is none ("false", "-1" for pay first).
	 */
	public static String convertObjectToApkURL(String response, Context context) {
		return parseString(response);
	}

	public static AutoUpdateApps convertObjectToAutoUpdateApps(String response) {
		return parse(response, AutoUpdateApps.class);
	}

	public static ContactUsMessage[] convertObjectToContactMessages(String response) {
		return parse(response, ContactUsMessage[].class);
	}

	public static MobiBookNotification convertObjectToNotification(String response) {
		return parse(response, MobiBookNotification.class);
	}

	/**
	 * The comma-separated permission names of a profile as a list the caller may add to; none
	 * gives an empty list.
	 */
	public static List<String> convertPermissionToPermissionList(String permissions) {
		List<String> list = new ArrayList<String>();
		if (permissions != null) {
			for (String permission : permissions.split(",")) {
				if (permission.trim().length() > 0)
					list.add(permission.trim());
			}
		}
		return list;
	}
}
