/*
 * Checks the smaller screens one at a time: about, the SMS intro, the description intro, the
 * connection-error screen and the ArabicShaper text rules. Each test builds its activity through
 * Robolectric setup and reads what it started, sent or stored through shadows and PreferenceStore,
 * and none of them starts the API server.
 */
package ir.lansatec.android.mobibook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import ir.lansatec.android.mobibook.util.ArabicShaper;
import ir.lansatec.android.mobibook.util.NetworkUtil;
import ir.lansatec.android.mobibook.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Consumes the next started intent and returns its target class name.
	 */
	static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void aboutShowsVersionAndHomeGoesHome() {
		AboutusActivity a = Robolectric.buildActivity(AboutusActivity.class).setup().get();
		String text = ((TextView) a.findViewById(R.id.aboutus_text)).getText().toString();
		assertTrue(text, text.startsWith("Mobibook, the app market. Version 1.2.0\nChanges in this version:"));
		// The action-bar home item opens the home screen.
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertEquals(New2HomeActivity.class.getName(), started(a));
	}

	/** The question row toggles the box, which the SMS then carries; the intro closes. */
	@Test
	public void introSendsSmsOrGoesOnFree() {
		IntroApplicationActivity a = Robolectric.buildActivity(IntroApplicationActivity.class).setup().get();
		// Toggling the question row changes the text that the SMS carries.
		a.findViewById(R.id.rl_question).performClick();
		a.findViewById(R.id.ftv_send_sms).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("30001234", sms.getDestinationAddress());
		assertEquals("MOBIBOOK NEWS NOSHARE", sms.getText());
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Sending marks the first-time dialog as shown.
		assertTrue(new PreferenceStore(a, "SP_FIRST_TIME").getBoolean("SP_FIRST_TIME_DIALOG"));

		// Clearing the last SMS lets the null check below see only what the cancel path sends.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		a = Robolectric.buildActivity(IntroApplicationActivity.class).setup().get();
		// Cancel sends nothing but still closes the intro.
		a.findViewById(R.id.ftv_cancel).performClick();
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertTrue(a.isFinishing());
	}

	@Test
	public void appDescIntroMarksShownAndClosesOnTouch() {
		AppDescIntroActivity a = Robolectric.buildActivity(AppDescIntroActivity.class).setup().get();
		// The intro-shown flag is already stored once creation finishes.
		assertTrue(new PreferenceStore(a, "SP_INTRO").getBoolean("SP_INTRO_APPDESC"));
		// A single down touch is enough to close it.
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(a.isFinishing());
	}

	/** Exit would end the JVM through System.exit: only its call is checked. */
	public static class GuardedErrorActivity extends ConnectionErrorActivity {
		/**
		 * Set by the exit button in place of ending the process.
		 */
		boolean backPressed;

		@Override
		public void onBackPressed() {
			backPressed = true;
		}
	}

	/** No network opens the error screen; retry stays until a network is there; exit. */
	@Test
	public void connectionErrorRetryAndExit() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no network the check returns false and, asked to, starts the error screen from the
		// application.
		assertFalse(NetworkUtil.checkNetworkConnection(app, true));
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(ConnectionErrorActivity.class.getName(), shown.getComponent().getClassName());
		GuardedErrorActivity a = Robolectric.buildActivity(GuardedErrorActivity.class, shown).setup().get();
		Button retry = a.findViewById(R.id.retry);
		assertEquals("Try again", retry.getText().toString());
		// Retrying without a network keeps the screen open and shows a toast.
		retry.performClick();
		assertFalse(a.isFinishing());
		assertEquals("Connection failed, try again", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Once a connected Wi-Fi network is present, retry opens home and finishes.
		retry.performClick();
		assertEquals(New2HomeActivity.class.getName(), started(a));
		assertTrue(a.isFinishing());
		// Exit goes through onBackPressed, which the subclass records.
		a.findViewById(R.id.exit).performClick();
		assertTrue(a.backPressed);
	}

	/** Persian digits; below API 14 letters take their joined forms and lam-alef ligatures. */
	@Test
	public void arabicShaperRules() {
		// Only the digits are converted; other characters are kept.
		assertEquals("v\u06f1.\u06f2\u06f0", ArabicShaper.toPersianDigits("v1.20"));
		// On current devices text passes through unchanged.
		assertEquals("\u062f\u0633\u062a", ArabicShaper.shapeArabic("\u062f\u0633\u062a"));
		// The static flag is forced for these checks and reset in finally, so later tests see the
		// normal path.
		ArabicShaper.isLegacyDevice = true;
		try {
			assertEquals("\ufea9\ufeb3\ufe96", ArabicShaper.shapeArabic("\u062f\u0633\u062a"));
			assertEquals("\ufefb \ufeb3\ufefc", ArabicShaper.shapeArabic("\u0644\u0627\u200c\u0633\u0644\u0627"));
			// null yields an empty string.
			assertEquals("", ArabicShaper.shapeArabic(null));
		} finally {
			ArabicShaper.isLegacyDevice = false;
		}
	}
}
