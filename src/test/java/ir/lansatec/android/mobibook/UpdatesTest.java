/*
 * Robolectric tests of the app's update checks, auto-update list, update downloads and
 * notifications, run against the API that ApiTestSupport starts before each test. Each test starts
 * with a signed-in user 1 and two fake installed packages, one older than its catalogue version
 * and one equal to it, so exactly one update is expected. Tests drive the real activities,
 * UpdateChecker and NotificationHelper, then poll with ApiTestSupport.idleUntil until replies
 * reach views, the update preferences, the download list or the notification manager. Some tests
 * stop the API midway to check that a failure leaves the stored state as it was.
 */
package ir.lansatec.android.mobibook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import ir.lansatec.android.mobibook.db.DownloadingAPK;
import ir.lansatec.android.mobibook.dl.DownloadManager;
import ir.lansatec.android.mobibook.update.UpdateChecker;
import ir.lansatec.android.mobibook.util.NotificationHelper;
import ir.lansatec.android.mobibook.util.UpdatePreferencesProvider;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
	/**
	 * The Robolectric application shared by setUp, the helpers and each test; it is cast to
	 * MonoApplication so its onCreate can be run again.
	 */
	Application app;

	@Before
	public void setUp() {
		// The API is started before signIn and the installs, so the sign-in and every later call
		// in the test have something to reach.
		ApiTestSupport.start();
		app = RuntimeEnvironment.getApplication();
		ApiTestSupport.signIn(app, 1, "ali");
		install("com.example.notes", 1); // the stand-in has 3
		install("com.example.reader", 2); // the same as the stand-in's
	}

	/**
	 * Registers a package at the given version code with Robolectric's shadow package manager, so
	 * any code reading installed versions sees it.
	 */
	void install(String pkg, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Reads the update count kept in the update preferences; tests poll it because it is written
	 * only after an asynchronous reply arrives.
	 */
	int storedCount() {
		return UpdatePreferencesProvider.getUpdatePreferences(app).getInt("SP_UPDATE_NUMBER");
	}

	/** The user's app with its flag, a toggle that reaches the stand-in, the count on resume. */
	@Test
	public void autoUpdateToggleReachesStandIn() {
		// Marks app 101 as bought by user 1 in the API data, so the user's auto-update list has
		// exactly one row.
		ApiTestSupport.setBought(1, 101);
		AutoUpdateApplications a = Robolectric.buildActivity(AutoUpdateApplications.class).setup().get();
		ListView list = a.findViewById(R.id.lv_auto_update);
		// Both the list and the stored count (1, for the one installed package that is older than
		// its catalogue entry) arrive after setup() returns, so the test waits for both.
		ApiTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1 && storedCount() == 1);
		// getView with a null convertView inflates a new row from the adapter's current data, so
		// each lookup shows the latest flag, not a recycled view.
		CheckBox box = list.getAdapter().getView(0, null, list).findViewById(R.id.cb_auto_update);
		assertFalse(box.isChecked());
		// The click sends the change to the API; success is seen first as the toast and then in
		// the user's data.
		box.performClick();
		ApiTestSupport.idleUntil(() -> "Auto-update is on for this app".equals(ShadowToast.getTextOfLatestToast()));
		// users[0] is the signed-in user; reading its autoUpdate array straight from the API data
		// proves the change reached the server side.
		JsonObject ali = ApiTestSupport.data().getAsJsonArray("users").get(0).getAsJsonObject();
		assertTrue(ali.getAsJsonArray("autoUpdate").contains(new JsonPrimitive(101)));

		// a toggle that fails leaves the flag as it was
		ApiTestSupport.stop();
		// A fresh row now shows the flag on; clicking it while the API is down must toast an error
		// and keep the flag on.
		box = list.getAdapter().getView(0, null, list).findViewById(R.id.cb_auto_update);
		box.performClick();
		ApiTestSupport.idleUntil(() -> "An error occurred".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cb_auto_update)).isChecked());
	}

	/** Only a newer version counts; a failed check keeps the stored count. */
	@Test
	public void checkerCountsOnlyNewerVersions() {
		// The first check stores 1: only the package installed at version 1 has a newer catalogue
		// version, the one at version 2 does not.
		new UpdateChecker(app).check();
		ApiTestSupport.idleUntil(() -> storedCount() == 1);
		// With the API stopped the second check fails; idle(1500) lets it finish before asserting
		// that the count stayed 1 instead of being reset.
		ApiTestSupport.stop();
		new UpdateChecker(app).check();
		ApiTestSupport.idle(1500);
		assertEquals(1, storedCount());
	}

	/** The newer app is listed and its update is really downloaded. */
	@Test
	public void updatesScreenDownloadsNewerApp() {
		// Only the package with a newer version is listed, so the list settles at one row titled
		// after that app.
		UpdateApplication a = Robolectric.buildActivity(UpdateApplication.class).setup().get();
		ListView list = a.findViewById(R.id.lv_updates);
		ApiTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Notes", ((TextView) row.findViewById(R.id.ftv_row_title)).getText().toString());
		// Tapping the row's update button must end with a finished download entry for that package
		// in DownloadManager, not just a started one.
		row.findViewById(R.id.ftv_row_update).performClick();
		ApiTestSupport.idleUntil(() -> new DownloadManager(app).getDownloads().stream().anyMatch(
				d -> d.getPackageName().equals("com.example.notes") && d.getStatus() == DownloadingAPK.DL_FINISHED));
	}

	/**
	 * Adds an unread (Status 1) notification to the API data and returns the same object, so a
	 * test can watch its Status change; Message is the short text of the posted notification, Text
	 * the long one shown on tap, and UserId 0 targets every user.
	 */
	JsonObject message(String id, long userId, String title, String text) {
		JsonObject n = new JsonObject();
		n.addProperty("Id", id);
		n.addProperty("UserId", userId);
		n.addProperty("Status", 1);
		n.addProperty("Title", title);
		n.addProperty("Message", "Short " + id);
		n.addProperty("Text", text);
		ApiTestSupport.data().getAsJsonArray("notifications").add(n);
		return n;
	}

	/**
	 * The app's start posts the newest new message (first the one for every user, then the
	 * signed-in user's); tapped, it shows its text and is marked read, so no later start posts it.
	 */
	@Test
	public void userMessagePostedAtStartShownAndMarkedRead() {
		ApiTestSupport.idle(200); // the start-up of this test's application has had its reply
		// Message 8, for every user, is added after message 7, for user 1, so it is the newest and
		// is posted first; the loop counts i down from 1 to expect that order.
		JsonObject[] messages = { message("7", 1, "Credit", "Your credit was added"),
				message("8", 0, "News", "A new version is out") };
		ShadowNotificationManager nm = shadowOf(NotificationHelper.getNotificationManager(app));
		for (int i = 1; i >= 0; i--) {
			JsonObject m = messages[i];
			// Clearing the posted notifications lets idleUntil see the next post; onCreate then
			// repeats the start-up check for a new message.
			NotificationHelper.getNotificationManager(app).cancelAll();
			((MonoApplication) app).onCreate();
			// Id 4 is the user-message notification, as fourNotificationsWithTargets asserts.
			ApiTestSupport.idleUntil(() -> nm.getNotification(4) != null);
			Notification n = nm.getNotification(4);
			assertEquals(m.get("Title").getAsString(), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals(m.get("Message").getAsString(), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			// The activity is built from the notification's saved content intent, as a tap would
			// start it, and must show the long Text.
			UserNotificationActivity a = Robolectric.buildActivity(UserNotificationActivity.class,
					shadowOf(n.contentIntent).getSavedIntent()).setup().get();
			assertEquals(m.get("Text").getAsString(), ((TextView) a.findViewById(R.id.ftv_notification_text)).getText().toString());
			// Opening the message marks it read: the API sets Status to 2 on this same object, so
			// the next start posts the older message instead.
			ApiTestSupport.idleUntil(() -> m.get("Status").getAsInt() == 2);
		}
		// With both messages read, one more start must post nothing; after 500 ms of idling slot 4
		// is still empty.
		NotificationHelper.getNotificationManager(app).cancelAll();
		((MonoApplication) app).onCreate();
		ApiTestSupport.idle(500);
		assertNull(nm.getNotification(4));
	}

	/** The four notifications with their titles, texts and targets. */
	@Test
	public void fourNotificationsWithTargets() {
		// The four show methods post under ids 1 to 4 in the order called here, which the loop
		// maps to the rows of want.
		NotificationHelper.showDownloadNotification(app, "Notes 40%", "Downloading");
		NotificationHelper.showUpdateNotification(app, "1 apps have updates", "Mobibook");
		NotificationHelper.showSelfUpdateNotification(app);
		NotificationHelper.showUserNotification(app, "7", "Short", "Long text", "Hello");
		ShadowNotificationManager nm = shadowOf(NotificationHelper.getNotificationManager(app));
		Object[][] want = { { "Downloading", "Notes 40%", DownloadingApplication.class },
				{ "Mobibook", "1 apps have updates", UpdateApplication.class },
				{ "New version of Mobibook", "A new version is being downloaded", DownloadingApplication.class },
				{ "Hello", "Short", UserNotificationActivity.class } };
		// Each notification must carry the expected title, text and target activity, and be
		// cancelled automatically when tapped.
		for (int id = 1; id <= 4; id++) {
			Notification n = nm.getNotification(id);
			assertEquals(want[id - 1][0], n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals(want[id - 1][1], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			Intent target = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(((Class<?>) want[id - 1][2]).getName(), target.getComponent().getClassName());
			assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		}
		// The user notification also hands its long text to the activity as an extra, which
		// UserNotificationActivity shows.
		assertEquals("Long text", shadowOf(nm.getNotification(4).contentIntent).getSavedIntent()
				.getStringExtra("EXTRA_NOTIFICATION_TEXT"));
	}
}
