package ir.lansatec.android.mobibook.util;

import android.content.Context;
import android.provider.Settings;

public class AppUtil {

	/**
	 * The device's Android id, which the server ties downloads and the temporary user to; "" when
	 * the device has none.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
