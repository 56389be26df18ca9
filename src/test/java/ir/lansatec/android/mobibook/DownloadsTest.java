/*
 * Tests DownloadManager end to end under Robolectric against the local web API: the bytes saved to
 * the app's downloads folder, the row's status in the database, the installer intent, the
 * notification and the progress broadcast, then pausing and resuming, failure and removal, and the
 * DownloadingApplication screen. apk asks WebServiceClient for a real download URL before each
 * transfer, row and status read the stored state back, and served fetches the same URL directly so
 * the saved file can be compared byte for byte.
 */
package ir.lansatec.android.mobibook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.lansatec.android.mobibook.db.DatabaseHelper;
import ir.lansatec.android.mobibook.db.DownloadingAPK;
import ir.lansatec.android.mobibook.dl.DownloadManager;
import ir.lansatec.android.mobibook.util.NotificationHelper;
import ir.lansatec.android.mobibook.webservice.WebServiceClient;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	Application app;
	DownloadManager mgr;

	@Before
	public void setUp() {
		ApiTestSupport.start();
		app = RuntimeEnvironment.getApplication();
		// A new manager per test, created after start so it uses the restarted API.
		mgr = new DownloadManager(app);
	}

	DownloadingAPK apk(long appId, String pkg) {
		String[] url = new String[1];
		// Result code 13 carries the URL; any other code stores "", so the wait below ends even on
		// failure.
		new WebServiceClient(app, (r, code) -> url[0] = code == 13 ? (String) r : "")
				.requestDownloadUrl(appId, 0, "dev");
		ApiTestSupport.idleUntil(() -> url[0] != null);
		DownloadingAPK a = new DownloadingAPK();
		a.setDlURL(url[0]);
		a.setPackageName(pkg);
		a.setFileName(pkg + ".apk");
		a.setTitle(pkg);
		return a;
	}

	DownloadingAPK row(String pkg) throws Exception {
		List<DownloadingAPK> rows = new DatabaseHelper(app).getDlApksDao().queryForEq("packageName", pkg);
		// A new helper per call reads what the manager committed; null when the package has no
		// row.
		return rows.isEmpty() ? null : rows.get(0);
	}

	int status(String pkg) throws Exception {
		// Throws if the package has no row.
		return row(pkg).getStatus();
	}

	static byte[] served(String url) throws Exception {
		// Goes through the JVM's HTTP proxy setting to the same server the app downloads from.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void downloadsTheBytesThenNotifiesAndOpensTheInstaller() throws Exception {
		DownloadingAPK a = apk(101, "com.example.notes");
		mgr.enqueue(a);
		// The installer start marks the transfer's end, after the file, row and notification are
		// written.
		ApiTestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		File file = new File(app.getFilesDir(), "downloads/com.example.notes.apk");
		byte[] bytes = served(a.getDlURL());
		assertTrue(bytes.length > 1000);
		assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
		DownloadingAPK r = row("com.example.notes");
		assertEquals(DownloadingAPK.DL_FINISHED, r.getStatus());
		// Downloaded and total length both equal the served size when finished.
		assertEquals(bytes.length, r.getDownloaded());
		assertEquals(bytes.length, r.getLengh());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getPath(), install.getData().getPath());
		// The installer is started from the application context, which needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Notification n = shadowOf(NotificationHelper.getNotificationManager(app)).getNotification(1);
		assertEquals("com.example.notes", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Finished 100%", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		// The last broadcast tells the app profile screen that this package finished at 100%.
		assertEquals("ir.lansatec.android.mobibook.ApplicationProfile.DLInfoReceiver", last.getAction());
		assertEquals("com.example.notes", last.getStringExtra("EXTRA_PACKAGE_NAME"));
		assertEquals(DownloadingAPK.DL_FINISHED, last.getIntExtra("EXTRA_STATUS", -1));
		assertEquals(100, last.getIntExtra("EXTRA_PROGRESS", -1));
		assertFalse(mgr.isDownloading("com.example.notes"));
	}

	@Test
	public void pauseStopsARunningTransferAndEnqueueResumesIt() throws Exception {
		DownloadingAPK a = apk(103, "com.example.reader");
		// the stand-in answers nothing while its data is held, so the transfer cannot end before pause
		synchronized (ApiTestSupport.data()) {
			mgr.enqueue(a);
			assertTrue(mgr.isDownloading("com.example.reader"));
			mgr.pause("com.example.reader");
		}
		// Paused mid-transfer the row is stopped, and 300 ms later it still is, with no installer
		// started.
		assertEquals(DownloadingAPK.DL_STOPPED, status("com.example.reader"));
		assertFalse(mgr.isDownloading("com.example.reader"));
		ApiTestSupport.idle(300);
		assertEquals(DownloadingAPK.DL_STOPPED, status("com.example.reader"));
		assertNull(shadowOf(app).getNextStartedActivity());

		// A fresh record for the same package is enqueued; it finishes and the file holds the full
		// served bytes.
		mgr.enqueue(apk(103, "com.example.reader"));
		ApiTestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(DownloadingAPK.DL_FINISHED, status("com.example.reader"));
		assertArrayEquals(served(a.getDlURL()),
				Files.readAllBytes(new File(app.getFilesDir(), "downloads/com.example.reader.apk").toPath()));
	}

	@Test
	public void failedTransferIsAnErrorAndRemoveDeletesRowAndFile() throws Exception {
		DownloadingAPK a = apk(101, "com.example.notes");
		// With the API stopped the transfer can't connect, so the first download ends as an error.
		ApiTestSupport.stop();
		mgr.enqueue(a);
		ApiTestSupport.idleUntil(() -> mgr.getDownloads().get(0).getStatus() == DownloadingAPK.DL_ERROR);
		assertFalse(mgr.isDownloading("com.example.notes"));
		File file = new File(app.getFilesDir(), "downloads/com.example.notes.apk");
		// A file is written by hand so that removeDownload is seen deleting the file as well as
		// the row.
		Files.write(file.toPath(), new byte[10]);
		mgr.removeDownload("com.example.notes");
		assertNull(row("com.example.notes"));
		assertFalse(file.exists());
	}

	ListView page(DownloadingApplication act, int page) {
		// Picks the downloads page by its "page" argument rather than its place in the fragment
		// list.
		for (Fragment f : act.getSupportFragmentManager().getFragments())
			if (f instanceof DownloadPageFragment && f.getArguments().getInt("page") == page)
				return (ListView) f.getView().findViewById(R.id.lv_downloads);
		throw new AssertionError("no page " + page);
	}

	void assertRow(ListView list, String title, int status, int percent) {
		// The expected status text and colour come from a probe with the same status, so the test
		// checks the row against DownloadingAPK's own mapping.
		DownloadingAPK probe = new DownloadingAPK();
		probe.setStatus(status);
		probe.setDownloaded(512);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals(title, ((TextView) row.findViewById(R.id.ftv_dl_title)).getText().toString());
		TextView text = row.findViewById(R.id.ftv_dl_status);
		assertEquals(probe.getStatusText(app), text.getText().toString());
		assertEquals(probe.getStatusColor(app), text.getCurrentTextColor());
		assertEquals(percent, ((ProgressBar) row.findViewById(R.id.pb_dl_progress)).getProgress());
	}

	@Test
	public void downloadsScreenShowsRowsStopsAllAndOpensAccount() throws Exception {
		// Rows go straight into the database: 512 of 2048 bytes is the 25% shown.
		DownloadingAPK running = new DownloadingAPK();
		running.setPackageName("com.example.chess");
		running.setTitle("Chess");
		running.setStatus(DownloadingAPK.DL_INPROGRESS);
		running.setDownloaded(512);
		running.setLengh(2048);
		DownloadingAPK done = new DownloadingAPK();
		done.setPackageName("com.example.poems");
		done.setTitle("Poems");
		done.setStatus(DownloadingAPK.DL_FINISHED);
		done.setDownloaded(2048);
		done.setLengh(2048);
		new DatabaseHelper(app).getDlApksDao().create(running);
		new DatabaseHelper(app).getDlApksDao().create(done);

		DownloadingApplication act = Robolectric.buildActivity(DownloadingApplication.class).setup().get();
		ApiTestSupport.idle(100);
		// Page 0 lists only the running download; the finished one appears on page 1.
		assertEquals(1, page(act, 0).getAdapter().getCount());
		assertRow(page(act, 0), "Chess", DownloadingAPK.DL_INPROGRESS, 25);
		assertRow(page(act, 1), "Poems", DownloadingAPK.DL_FINISHED, 100);

		// The stop-all control sets the running download to stopped and keeps its 25% progress.
		act.findViewById(R.id.ftv_update_all).performClick();
		ApiTestSupport.idle(100);
		assertEquals(DownloadingAPK.DL_STOPPED, status("com.example.chess"));
		assertRow(page(act, 0), "Chess", DownloadingAPK.DL_STOPPED, 25);

		// The menu item opens sign-in without a session and the profile once one is stored.
		shadowOf(act).clickMenuItem(R.id.action_more);
		assertEquals(SignInActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		ApiTestSupport.signIn(act, 1, "ali");
		shadowOf(act).clickMenuItem(R.id.action_more);
		assertEquals(UserProfileActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}
