/*
 * Exercises the app profile screen, the payment screens and their download, wishlist and
 * auto-update side effects against the local API server, whose JSON data() the tests both read and
 * edit. Helpers build profile intents by package, launch through setup, wait until the profile
 * container is shown, and read download and auto-update rows directly from the DatabaseHelper
 * tables. Tests that must see a state before a reply arrives lock data() and use holding() or a
 * synchronized block, and leaving the block lets replies through. The statically imported
 * ApiTestSupport helpers start, stop, idleUntil, idle, requests, signIn and setCredit carry the
 * timing and the server state.
 */
package ir.lansatec.android.mobibook;

import static ir.lansatec.android.mobibook.ApiTestSupport.*;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ir.lansatec.android.mobibook.db.ApplicationComment;
import ir.lansatec.android.mobibook.db.DatabaseHelper;
import ir.lansatec.android.mobibook.db.DownloadingAPK;
import ir.lansatec.android.mobibook.util.ArabicShaper;
import ir.lansatec.android.mobibook.util.DownloadCountFormatter;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Field initialisers run for each test instance, so every test reads the application of its
	 * own run.
	 */
	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Each test starts with the server answering; failedLoadShowsRetryAndRetryLoads stops it
		// inside its own body.
		start();
	}

	Intent pkg(String p) {
		return new Intent(ctx, ApplicationActivity.class).putExtra("EXTRA_PACKAGE_NAME", p);
	}

	<T extends Activity> T launch(Class<T> c, Intent i) {
		// setup() runs create, start and resume, so the activity's views are in place when it
		// returns.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	ApplicationActivity open(Intent i) {
		ApplicationActivity a = launch(ApplicationActivity.class, i);
		// Waits for the loaded profile, then drops every launch queued so far, such as the
		// description intro seen in the first test, so callers see only what their own actions
		// start.
		idleUntil(() -> a.profileContainer.getVisibility() == VISIBLE);
		shadowOf(a).clearNextStartedActivities();
		return a;
	}

	String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * First download row for the package, or null when none has been written yet.
	 */
	DownloadingAPK row(String p) {
		List<DownloadingAPK> r = rows(true, p);
		return r.isEmpty() ? null : r.get(0);
	}

	<T> List<T> rows(boolean dl, String p) {
		try {
			DatabaseHelper h = new DatabaseHelper(ctx);
			// dl selects the download table, otherwise the auto-update table, and both are queried
			// on the packageName column; the unchecked cast lets the caller pick the row type.
			return (List<T>) (dl ? h.getDlApksDao() : h.getLocalAutoUpdateDao()).queryForEq("packageName", p);
		} catch (Exception e) {
			// A database failure becomes an AssertionError, so the test fails with the cause
			// attached.
			throw new AssertionError(e);
		}
	}

	JsonObject user1() {
		// The first user record in the server's data, read back for credit, wishlist and
		// auto-update changes.
		return data().getAsJsonArray("users").get(0).getAsJsonObject();
	}

	MenuItem menu(ApplicationActivity a, int id) {
		// A fresh menu is built each time and filled by the activity, so its items and icons show
		// the activity's current state; two calls return different MenuItem objects for the same
		// id.
		Menu m = new PopupMenu(a, a.iconImage).getMenu();
		a.onCreateOptionsMenu(m);
		return m.findItem(id);
	}

	/** Caller holds data(): the stand-in answers only in wait(). */
	static void holding(BooleanSupplier done) throws Exception {
		// Up to 2000 rounds of a 5 ms wait, about ten seconds, before failing.
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			// wait() needs the caller to hold data()'s monitor, otherwise it throws
			// IllegalMonitorStateException, and it releases the monitor while it waits.
			data().wait(5);
		}
		fail();
	}

	@Test
	public void profileByPackageAndDeepLinksShowsTheApp() {
		ApplicationActivity a = launch(ApplicationActivity.class, pkg("com.example.notes"));
		// Opening a profile first starts the description intro.
		assertEquals(AppDescIntroActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		idleUntil(() -> a.profileContainer.getVisibility() == VISIBLE);
		assertEquals("Notes", text(a.appNameText));
		assertEquals("Lansa Soft", text(a.developerText));
		// Size begins with its label, the download count ends with the band string for 1000, and
		// the version ends with 1.2.
		assertTrue(text(a.sizeText).startsWith(a.getString(R.string.size)));
		assertTrue(text(a.downloadCountText).endsWith(a.getString(R.string.dl_count_1000)));
		assertTrue(text(a.versionText).endsWith("1.2"));
		assertEquals(VISIBLE, a.freeImage.getVisibility());
		assertEquals(GONE, a.priceText.getVisibility());
		assertEquals(2, a.screenshotContainer.getChildCount());
		assertEquals(5, a.commentContainer.getChildCount());
		assertEquals("Crashed once.", text(a.commentContainer.getChildAt(0).findViewById(R.id.ftv_comment_text)));
		assertEquals(2, a.permissionContainer.getChildCount());
		assertTrue(a.fiveStarBar.getProgress() > 0);
		// The permission list stays hidden until its header is tapped, and the header then ends
		// with the open-arrow string.
		assertEquals(GONE, a.permissionContainer.getVisibility());
		a.permissionPanel.getChildAt(0).performClick();
		assertEquals(VISIBLE, a.permissionContainer.getVisibility());
		assertTrue(text(a.permissionPanel.getChildAt(0)).endsWith(a.getString(R.string.profile_open_arrow)));
		a.screenshotContainer.getChildAt(1).performClick();
		// Tapping a screenshot opens it in a dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Store links in several forms, with or without extra query parameters, must all resolve
		// to the Chess package and show its price; the link is passed as the assertion message so
		// a failing form is named.
		for (String link : new String[] { "https://play.google.com/store/apps/details?id=com.example.chess",
				"http://play.google.com/store/apps/details?id=com.example.chess",
				"https://cafebazaar.ir/app/com.example.chess?l=fa", "market://details?id=com.example.chess",
				"https://play.google.com/store/apps/details?id=com.example.chess&hl=fa", "https://cafebazaar.ir/app/com.example.chess",
				"market://details?id=com.example.chess&referrer=home" }) {
			ApplicationActivity d = open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			assertEquals(link, "Chess", text(d.appNameText));
			assertEquals("5000 ت", text(d.priceText));
			assertEquals(GONE, d.freeImage.getVisibility());
			assertEquals(link, "com.example.chess", d.packageName);
		}

		// rotated while the profile is still on its way: loading shows until it arrives
		ActivityController<ApplicationActivity> c;
		// Holding data() keeps the profile reply back; configurationChange recreates the activity,
		// and c.get() then returns the new instance, which must still show no profile.
		synchronized (data()) {
			c = Robolectric.buildActivity(ApplicationActivity.class, pkg("com.example.notes")).setup();
			Configuration land = new Configuration(c.get().getResources().getConfiguration());
			land.orientation = Configuration.ORIENTATION_LANDSCAPE;
			c.configurationChange(land);
			assertEquals(GONE, c.get().profileContainer.getVisibility());
		}
		// Once the lock is released the reply reaches the recreated activity.
		idleUntil(() -> c.get().profileContainer.getVisibility() == VISIBLE);
		assertEquals("Notes", text(c.get().appNameText));
	}

	@Test
	public void installOfAFreeAppDownloadsAndPauseResumeFollowTheRow() throws Exception {
		ApplicationActivity a = open(pkg("com.example.notes"));
		// The lock keeps the download from moving on, so the row can be seen at DL_TO_BE_STARTED
		// and paused before any reply arrives.
		synchronized (data()) {
			a.installText.performClick();
			holding(() -> a.pauseText.getVisibility() == VISIBLE);
			assertEquals(DownloadingAPK.DL_TO_BE_STARTED, row("com.example.notes").getStatus());
			a.pauseText.performClick();
		}
		// After release the row is stopped and the resume button is shown.
		assertEquals(DownloadingAPK.DL_STOPPED, row("com.example.notes").getStatus());
		assertEquals(VISIBLE, a.resumeText.getVisibility());
		// Resuming runs the download to DL_FINISHED, after which install shows again and the
		// progress bar is hidden.
		a.resumeText.performClick();
		idleUntil(() -> a.installText.getVisibility() == VISIBLE);
		assertEquals(DownloadingAPK.DL_FINISHED, row("com.example.notes").getStatus());
		assertEquals(GONE, a.downloadProgress.getVisibility());
	}

	@Test
	public void paidAppSignsInChecksThePurchaseAndPaysFromCredit() throws Exception {
		ApplicationActivity a = open(pkg("com.example.chess"));
		// With no user signed in, install asks for sign-in with request code 1.
		a.installText.performClick();
		IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
		assertEquals(1, signIn.requestCode);
		signIn(a, 1, "ali");
		// After signIn stores the user, an OK result makes the profile check the purchase for user
		// 1 and app 102.
		shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_OK, null);
		idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		assertTrue(requests().toString().contains("GetUserApplicationStatus?userId=1&appid=102"));
		IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
		// An app not yet bought then goes to payment with request code 2.
		assertEquals(2, pay.requestCode);

		// Credit of 5000 equals the price, so paying leaves 0.
		setCredit(1, 5000);
		MobiBookPaymaentListActivity p = launch(MobiBookPaymaentListActivity.class, pay.intent);
		idleUntil(() -> p.mobibookPayButton.getVisibility() == VISIBLE);
		assertEquals("5000" + a.getString(R.string.toman), text(p.appPriceView));
		p.passwordInput.setText("secret1");
		p.mobibookPayButton.performClick();
		idleUntil(p::isFinishing);
		// Forwards the payment screen's own result and data back to the profile, as the platform
		// would.
		shadowOf(a).receiveResult(pay.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		// A paid purchase leads to a download row for the package.
		idleUntil(() -> row("com.example.chess") != null);
		assertEquals(0, user1().get("credit").getAsInt());
	}

	@Test
	public void wishlistTogglesTheStandInTheLocalRowAndTheIcon() {
		signIn(ctx, 1, "ali");
		ApplicationActivity a = open(pkg("com.example.notes"));
		MenuItem w = menu(a, R.id.action_addtowishlist);
		a.onOptionsItemSelected(w);
		idleUntil(() -> user1().get("wishlist").toString().contains("101"));
		assertTrue(a.appData.isWished("com.example.notes", a));
		// A menu built afresh shows the wished icon too, so the state outlives the item that was
		// tapped.
		assertEquals(R.drawable.wished, shadowOf(w.getIcon()).getCreatedFromResId());
		assertEquals(R.drawable.wished, shadowOf(menu(a, R.id.action_addtowishlist).getIcon()).getCreatedFromResId());
		// A second selection removes the app from the server's wishlist and resets the icon.
		a.onOptionsItemSelected(w);
		idleUntil(() -> !user1().get("wishlist").toString().contains("101"));
		assertFalse(a.appData.isWished("com.example.notes", a));
		assertEquals(R.drawable.star, shadowOf(w.getIcon()).getCreatedFromResId());
	}

	@Test
	public void autoUpdateToggleReachesTheStandInToastAndLocalRow() throws Exception {
		signIn(ctx, 1, "ali");
		ApplicationActivity a = open(pkg("com.example.notes"));
		// Toast text passes through ArabicShaper, so the expected text is shaped the same way.
		String on = ArabicShaper.shapeArabic(a.getString(R.string.auto_update_added));
		a.onOptionsItemSelected(menu(a, R.id.action_auto_update));
		idleUntil(() -> on.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(user1().get("autoUpdate").toString().contains("101"));
		// Turning auto-update on also writes one local auto-update row, and turning it off removes
		// it.
		idleUntil(() -> rows(false, "com.example.notes").size() == 1);
		a.onOptionsItemSelected(menu(a, R.id.action_auto_update));
		idleUntil(() -> rows(false, "com.example.notes").size() == 0);
		assertEquals(ArabicShaper.shapeArabic(a.getString(R.string.auto_update_removed)), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsDescriptionAndLink() {
		ApplicationActivity a = open(pkg("com.example.notes"));
		a.onOptionsItemSelected(menu(a, R.id.action_share));
		Intent s = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, s.getAction());
		String t = s.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The shared text begins with the app description and ends with a link carrying the app id
		// and package.
		assertTrue(t, t.startsWith("Write short notes") && t.endsWith("appId=101&UniqName=com.example.notes"));
	}

	@Test
	public void failedLoadShowsRetryAndRetryLoads() {
		// With the server stopped the profile load fails and the retry button appears; restarting
		// the server before the tap lets the retry load.
		stop();
		ApplicationActivity a = launch(ApplicationActivity.class, pkg("com.example.notes"));
		idleUntil(() -> a.retryButton.getVisibility() == VISIBLE);
		start();
		a.retryButton.performClick();
		idleUntil(() -> a.profileContainer.getVisibility() == VISIBLE);
		assertEquals("Notes", text(a.appNameText));
	}

	@Test
	public void paymentWithoutCreditTopsUpAndRechecksTheCredit() {
		// A price of 5000 with no credit on record shows the top-up button.
		Intent i = new Intent(ctx, MobiBookPaymaentListActivity.class).putExtra("EXTRA_TITLE", "Chess").putExtra("EXTRA_PRICE", 5000);
		MobiBookPaymaentListActivity p = launch(MobiBookPaymaentListActivity.class, i);
		idleUntil(() -> p.increaseButton.getVisibility() == VISIBLE);
		p.passwordInput.setText("secret1");
		p.increaseButton.performClick(); // no user name stored: nothing is sent
		// No Login request appears in the log.
		assertFalse(requests().toString().contains("Login"));
		signIn(ctx, 1, "ali");
		// With a user stored, the tap requests a top-up and opens the payment page for user 1.
		p.increaseButton.performClick();
		idleUntil(() -> shadowOf(p).peekNextStartedActivityForResult() != null);
		IntentForResult top = shadowOf(p).getNextStartedActivityForResult();
		assertEquals("http://api.appmarket.example/payment/topup?userid=1", top.intent.getStringExtra("EXTRA_URL"));

		PaymentActivity pa = launch(PaymentActivity.class, top.intent);
		assertEquals("http://api.appmarket.example/payment/topup?userid=1", shadowOf(pa.webView).getLastLoadedUrl());
		// Back on the payment page cancels.
		pa.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pa).getResultCode());
		pa = launch(PaymentActivity.class, top.intent);
		// onPaymentPage returns false for a page still inside the flow and true for the return
		// page, which also sets RESULT_OK.
		assertFalse(pa.onPaymentPage("http://api.appmarket.example/payment/topup?userid=1&step=2"));
		assertTrue(pa.onPaymentPage("http://api.appmarket.example/payment/return?status=ok"));
		assertEquals(Activity.RESULT_OK, shadowOf(pa).getResultCode());
		// An OK top-up makes the list screen check the credit again and show a dialog; -1 is the
		// dialog's positive button, which closes it while the screen stays open.
		shadowOf(p).receiveResult(top.intent, Activity.RESULT_OK, null);
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertFalse(p.isFinishing());
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
		idle(10);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void expiredScreenShowsItsMessageKeepsTheUserAndDownloadsOnce() throws Exception {
		// Copies the third catalogue app under id 2 and an unlisted package, so the first profile
		// load fails.
		JsonObject self = data().getAsJsonArray("apps").get(2).getAsJsonObject().deepCopy();
		self.addProperty("id", 2);
		// listed under another package at first: the profile fails, so a URL reply would come before it
		self.addProperty("package", "com.example.unlisted");
		data().getAsJsonArray("apps").add(self);
		Intent i = new Intent(ctx, ExpiredApplicationActivity.class).putExtra("EXTRA_MSG", "Update now").putExtra("EXTRA_TITLE", "Expired");
		ExpiredApplicationActivity e = launch(ExpiredApplicationActivity.class, i);
		Intent t; // skips the installer
		while ((t = shadowOf(e).getNextStartedActivity()).getComponent() == null);
		TransparentMsg m = launch(TransparentMsg.class, t);
		assertEquals("Update now", text(m.findViewById(R.id.ftv_msg_text)));
		assertEquals("Expired", text(m.findViewById(R.id.ftv_msg_title)));
		// Tapping the message layout closes it.
		m.findViewById(R.id.fl_transparent_msg).performClick();
		assertTrue(m.isFinishing());
		// Back does not close the expired screen.
		e.onBackPressed();
		assertFalse(e.isFinishing());
		idleUntil(() -> e.retryButton.getVisibility() == VISIBLE);
		// Waits 300 ms so that a URL reply, had one been requested before the profile, would
		// already have arrived.
		idle(300); // time for a URL reply, had one been asked before the profile
		synchronized (data()) {
			// Switching the copy to this app's own package under the lock lets the retry find the
			// profile.
			self.addProperty("package", ctx.getPackageName());
		}
		e.retryButton.performClick();
		idleUntil(() -> row(ctx.getPackageName()) != null && row(ctx.getPackageName()).getStatus() == DownloadingAPK.DL_FINISHED);
		DownloadingAPK done = row(ctx.getPackageName());
		// The saved file must match the served bytes exactly.
		assertArrayEquals(DownloadsTest.served(done.getDlURL()), java.nio.file.Files.readAllBytes(
				new java.io.File(ctx.getFilesDir(), "downloads/" + done.getFileName()).toPath()));
		// Exactly one download request is sent for app 2.
		assertEquals(1, requests().stream().filter(r -> r.contains("downloadApp/get?AppId=2&")).count());
	}

	@Test
	public void downloadBroadcastsOfThisAppDriveProgressAndButtons() {
		ApplicationActivity a = open(pkg("com.example.notes"));
		for (String p : new String[] { "com.example.chess", "com.example.notes" })
			ctx.sendBroadcast(new Intent("ir.lansatec.android.mobibook.ApplicationProfile.DLInfoReceiver")
					.putExtra("EXTRA_PACKAGE_NAME", p).putExtra("EXTRA_STATUS", p.endsWith("chess") ? 3 : 2).putExtra("EXTRA_PROGRESS", 40));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40, a.downloadProgress.getProgress());
		// Status 2 shows resume and hides install.
		assertEquals(VISIBLE, a.resumeText.getVisibility());
		assertEquals(GONE, a.installText.getVisibility());
	}

	@Test
	public void filterCommentsKeepsCommentsWithTextInOrder() {
		// A null list gives an empty list; comments with empty text are dropped and the others
		// keep their order.
		assertTrue(ApplicationActivity.filterComments(null).isEmpty());
		ApplicationComment[] c = new Gson().fromJson("[{Commenttext:'a'},{Commenttext:''},{Commenttext:'b'}]", ApplicationComment[].class);
		List<ApplicationComment> kept = ApplicationActivity.filterComments(java.util.Arrays.asList(c));
		assertEquals(2, kept.size());
		assertEquals("b", kept.get(1).getCommenttext());
	}

	@Test
	public void downloadCountBandsStartAtTheirLowerBound() {
		// Each band starts at its lower bound: 9 falls under 10, 10 opens its band, 99999 stays in
		// the 50000 band and 100000 opens the next.
		assertEquals(R.string.dl_count_under_10, DownloadCountFormatter.format(9));
		assertEquals(R.string.dl_count_10, DownloadCountFormatter.format(10));
		assertEquals(R.string.dl_count_50000, DownloadCountFormatter.format(99999));
		assertEquals(R.string.dl_count_100000, DownloadCountFormatter.format(100000));
	}
}
