package ir.lansatec.android.mobibook.logging;

import android.content.Context;
import android.util.Log;

/**
 * Logs the app's caught errors; report is kept for the ones that a user may need to send on.
 */
public class ErrorLogger {
    public static void log(Context context, Throwable error) {
        Log.w("ErrorLogger", String.valueOf(error), error);
    }

    public static void report(Context context, Throwable error) {
        Log.e("ErrorLogger", String.valueOf(error), error);
    }
}
