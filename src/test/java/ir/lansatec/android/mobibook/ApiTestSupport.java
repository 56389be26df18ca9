package ir.lansatec.android.mobibook;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;

import ir.lansatec.android.mobibook.util.NotificationHelper;
import ir.lansatec.android.mobibook.util.UpdatePreferencesProvider;
import ir.lansatec.android.mobibook.util.UserSession;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ApiStandIn;

/**
 * Runs the stand-in for the app's web API (stubs/standin) in-process on a fresh copy of
 * stubs/sample-catalogue.json and points the JVM's HTTP proxy at it, so the app's own URLs reach it.
 */
final class ApiTestSupport {

    private static ApiStandIn standIn;

    static {
        start();
    }

    private ApiTestSupport() {
    }

    /**
     * Starts the stand-in on the sample catalogue, or gives the running one a fresh copy of it (so
     * requests already sent by the application's start-up still reach it); call it in @Before. It
     * also drops the stores and manager that util classes keep from an earlier test's application.
     */
    static synchronized void start() {
        JsonObject fresh = ApiStandIn.load(new File("stubs/sample-catalogue.json"));
        if (standIn != null) {
            standIn.reset(fresh);
        } else {
            standIn = new ApiStandIn(fresh).start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(standIn.port()));
            System.clearProperty("http.nonProxyHosts");
        }
        try {
            for (Field cached : new Field[] { UserSession.class.getDeclaredField("loginPreferences"),
                    UpdatePreferencesProvider.class.getDeclaredField("updatePreferences"),
                    NotificationHelper.class.getDeclaredField("notificationManager") }) {
                cached.setAccessible(true);
                cached.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the stand-in: requests then fail until the next start(). */
    static synchronized void stop() {
        if (standIn != null) {
            standIn.stop();
            standIn = null;
        }
    }

    /** The live data the stand-in answers from. */
    static JsonObject data() {
        return standIn.data();
    }

    static void setCredit(long userId, int credit) {
        standIn.setCredit(userId, credit);
    }

    static void setBought(long userId, long appId) {
        standIn.setBought(userId, appId);
    }

    /** The request paths+queries received since start(), in order (a POST's form body as its query). */
    static List<String> requests() {
        return standIn.requests();
    }

    /** Runs the paused main looper with short real sleeps until done holds; fails after 10 s. */
    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s; requests: " + requests());
            }
            sleep();
        }
    }

    /** Runs the paused main looper for a fixed real time. */
    static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores the session in the SP_LOGIN store as a successful login does. */
    static void signIn(Context ctx, long userId, String userName) {
        ctx.getSharedPreferences("SP_LOGIN", Context.MODE_PRIVATE).edit()
                .putBoolean("SP_LOGIN_ISLOGGED", true)
                .putLong("SP_LOGIN_USERID", userId)
                .putString("SP_LOGIN_USERNAME", userName)
                .commit();
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
