/*
 * Tests the account screens (sign-in, password reminder, user-info change and profile) under
 * Robolectric against the local web API that ApiTestSupport runs on the sample catalogue. Each
 * test opens an activity from an intent, types into its fields and clicks; send then waits on the
 * main looper until the reply hides the progress bar, after which the test checks toasts, texts,
 * entries of the SP_LOGIN store and the intents the activity started. setUp calls start before
 * every test so the catalogue and the util classes' cached stores are fresh.
 */
package ir.lansatec.android.mobibook;

import static ir.lansatec.android.mobibook.ApiTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;



import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Reads the same SP_LOGIN store and keys that the app writes at sign-in, so the tests can
	 * check the stored session directly.
	 */
	SharedPreferences login = ctx.getSharedPreferences("SP_LOGIN", Context.MODE_PRIVATE);

	@Before
	public void setUp() {
		start();
	}

	<T extends Activity> T open(Class<T> c, Intent i) {
		// setClass points the caller's intent at c, so the extras put on it are kept; setup() runs
		// the activity through its start-up lifecycle so its views exist before the test uses
		// them.
		return Robolectric.buildActivity(c, i.setClass(ctx, c)).setup().get();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		// Works on EditText ids too, because EditText is a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks id and waits until the reply hid the progress bar. */
	static void send(Activity a, int id, View progress) {
		// The VISIBLE check right after the click shows a request is in flight; idleUntil then
		// runs the paused main looper until the reply hides the bar, failing after 10 s.
		a.findViewById(id).performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());
		idleUntil(() -> progress.getVisibility() == View.GONE);
	}

	@Test
	public void signInStoresSessionWrongPasswordSaysSo() {
		// EXTRA_ID carries the reason text that the screen shows above the form.
		SignInActivity a = open(SignInActivity.class, new Intent().putExtra("EXTRA_ID", "Sign in to buy this app."));
		assertEquals("Sign in to buy this app.", text(a, R.id.ftv_signin_reason));
		type(a, R.id.et_signin_username, "ali");
		type(a, R.id.et_signin_password, "wrong");
		// A wrong password keeps the screen open, shows the failure text and stores no session.
		send(a, R.id.btn_signin, a.progressBar);
		assertFalse(a.isFinishing());
		assertEquals(ctx.getString(R.string.signin_failed), text(a, R.id.ftv_signin_error));
		assertFalse(login.getBoolean("SP_LOGIN_ISLOGGED", false));

		// Retried on the same activity: the test expects the catalogue to accept this password for
		// user id 1, after which the screen finishes with RESULT_OK and the session keys hold that
		// id and name.
		type(a, R.id.et_signin_password, "secret1");
		send(a, R.id.btn_signin, a.progressBar);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(login.getBoolean("SP_LOGIN_ISLOGGED", false));
		assertEquals(1, login.getLong("SP_LOGIN_USERID", 0));
		assertEquals("ali", login.getString("SP_LOGIN_USERNAME", null));

		a.findViewById(R.id.ftv_signin_forget).performClick();
		assertEquals(Forgetpass.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reminderForKnownUnknownAndEmptyEmail() {
		// Sending with the field left empty must be refused on the device: a toast and no
		// RememberPassword request in the recorded list.
		Forgetpass a = open(Forgetpass.class, new Intent());
		a.findViewById(R.id.forgetpass_btnsend).performClick();
		assertEquals(ctx.getString(R.string.forget_empty_email), ShadowToast.getTextOfLatestToast());
		assertTrue(requests().stream().noneMatch(r -> r.contains("RememberPassword")));

		// An address the catalogue doesn't know gives the failure toast and keeps the screen; a
		// known one gives the success toast and closes it.
		type(a, R.id.editText_frgpass_email, "nobody@example.com");
		send(a, R.id.forgetpass_btnsend, a.progressBar);
		assertEquals(ctx.getString(R.string.forget_failed_toast), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		type(a, R.id.editText_frgpass_email, "sara@example.com");
		send(a, R.id.forgetpass_btnsend, a.progressBar);
		assertEquals(ctx.getString(R.string.forget_success_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	/**
	 * Change type 1 is the password form and 2 the email form, as the profile test's extras show;
	 * all three fields are filled before the click.
	 */
	ChangeUserInfo change(int type, String current, String value, String repeat) {
		ChangeUserInfo a = open(ChangeUserInfo.class, new Intent().putExtra("EXTRA_CHANGE_TYPE", type));
		type(a, R.id.currentPass, current);
		type(a, R.id.value, value);
		type(a, R.id.repeatedValue, repeat);
		return a;
	}

	@Test
	public void passwordChangeWrongPasswordMismatchAndTakenEmail() {
		// ChangeUserInfo needs a stored session to send its request.
		signIn(ctx, 1, "ali");
		ChangeUserInfo a = change(1, "secret1", "newpass1", "newpass2");
		// Clicked directly rather than through send, because a mismatch is caught on the device,
		// the progress bar never shows and no changeUserInfo request is sent.
		a.sendButton.performClick();
		assertEquals(ctx.getString(R.string.change_user_repeat_mismatch), ShadowToast.getTextOfLatestToast());
		assertTrue(requests().stream().noneMatch(r -> r.contains("changeUserInfo")));

		a = change(1, "bad", "newpass1", "newpass1");
		send(a, R.id.btnSend, a.progressBar);
		assertEquals(ctx.getString(R.string.change_user_wrong_pass), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// After this success the current password is newpass1, which is why the email change below
		// sends that value.
		a = change(1, "secret1", "newpass1", "newpass1");
		send(a, R.id.btnSend, a.progressBar);
		assertEquals(ctx.getString(R.string.change_user_pass_changed), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());

		// In email mode the repeat field is hidden and the input type is email; the address
		// already belongs to another account, so the server's taken-email reply is shown.
		a = change(2, "newpass1", "sara@example.com", "");
		assertEquals(View.GONE, a.repeatedValueInput.getVisibility());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, a.valueInput.getInputType());
		send(a, R.id.btnSend, a.progressBar);
		assertEquals(ctx.getString(R.string.change_user_exist_email), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileShowsUserAndOpensChanges() {
		signIn(ctx, 1, "ali");
		// The username comes from the session stored by signIn; each change button starts
		// ChangeUserInfo with its own change type.
		UserProfileActivity a = open(UserProfileActivity.class, new Intent());
		assertEquals("ali", text(a, R.id.ftv_profile_username));
		a.findViewById(R.id.btn_change_email).performClick();
		assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("EXTRA_CHANGE_TYPE", 0));
		a.findViewById(R.id.btn_change_password).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ChangeUserInfo.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("EXTRA_CHANGE_TYPE", 0));
	}
}
