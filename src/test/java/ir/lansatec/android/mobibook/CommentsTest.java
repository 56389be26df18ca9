/*
 * Tests reading and writing reviews of app 101 under Robolectric against the local web API:
 * AllReviewActivity's paged list and its add-comment link, and AddComment in comment mode and
 * report mode. reviews opens the list and waits for a given number of rows; send fills the message
 * and clicks submit without waiting, so each test waits for the reply itself and then checks
 * toasts and the recorded request queries.
 */
package ir.lansatec.android.mobibook;

import static ir.lansatec.android.mobibook.ApiTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;



import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		start();
	}

	AllReviewActivity reviews(int rows) {
		Intent i = new Intent(ctx, AllReviewActivity.class).putExtra("EXTRA_ID", 101L).putExtra("EXTRA_TITLE", "Notes");
		AllReviewActivity a = Robolectric.buildActivity(AllReviewActivity.class, i).setup().get();
		// Waiting for an exact row count lets a test both load the list and check how many rows it
		// shows.
		idleUntil(() -> a.reviewLayout.getChildCount() == rows);
		return a;
	}

	static String row(AllReviewActivity a, int n) {
		return ((TextView) a.reviewLayout.getChildAt(n).findViewById(R.id.ftv_review_text)).getText().toString();
	}

	/**
	 * Returns straight after the click, so the caller decides how to wait.
	 */
	AddComment send(Intent i, String msg) {
		AddComment a = Robolectric.buildActivity(AddComment.class, i).setup().get();
		((EditText) a.findViewById(R.id.comment_msg)).setText(msg);
		a.findViewById(R.id.setcomment).performClick();
		return a;
	}

	@Test
	public void commentFromAllReviewsIsStoredAndShown() {
		signIn(ctx, 1, "ali");
		AllReviewActivity all = reviews(7);
		all.findViewById(R.id.ll_allcomment_add_comment).performClick();
		Intent next = shadowOf(all).getNextStartedActivity();
		assertEquals(AddComment.class.getName(), next.getComponent().getClassName());
		AddComment a = send(next.putExtra("EXTRA_RAIT", 4), "Great app");
		assertEquals(View.VISIBLE, a.progressBar.getVisibility());
		idleUntil(a::isFinishing);
		assertEquals(ctx.getString(R.string.submitcommentSuccessnotifi), ShadowToast.getTextOfLatestToast());
		// The request query carries user, app, the comment with its space form-encoded as "+", and
		// the rating; reopened, the list has one more row with the new comment first.
		assertTrue(requests().toString().contains("addcomment/get?uid=1&appid=101&comment=Great+app&rate=4"));
		assertEquals("Great app", row(reviews(8), 0));
	}

	@Test
	public void reportIsStoredEmptyMessageRefused() {
		// EXTRA_IS_COMMENT false puts AddComment in report mode, which hides the rating bar and
		// sends the version code.
		signIn(ctx, 2, "sara");
		Intent i = new Intent(ctx, AddComment.class).putExtra("EXTRA_ID", 101L)
				.putExtra("EXTRA_IS_COMMENT", false).putExtra("EXTRA_VERSION_CODE", 3);
		// A message of only spaces is refused on the device like an empty one, so exactly one
		// report request follows.
		AddComment a = send(i, "  ");
		assertEquals(ctx.getString(R.string.comment_empty_msg), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals(View.GONE, a.ratingBar.getVisibility());
		a = send(i, "Crashes on start");
		idleUntil(a::isFinishing);
		assertEquals(ctx.getString(R.string.submitreportSuccessnotifi), ShadowToast.getTextOfLatestToast());
		assertEquals(1, requests().stream().filter(r -> r.contains("setApplicationReport")).count());
		assertTrue(requests().toString().contains("UserId=2&AppId=101&AppVCode=3&Msg=Crashes+on+start"));
	}

	@Test
	public void pagesLoadOnScrollAndLinkAsksSignIn() {
		// Adds comments 8 to 17 by user id 2 to app 101 in the live data, so the list has
		// seventeen in all.
		JsonArray comments = null;
		for (com.google.gson.JsonElement app : data().getAsJsonArray("apps"))
			if (app.getAsJsonObject().get("id").getAsInt() == 101)
				comments = app.getAsJsonObject().getAsJsonArray("comments");
		for (int n = 8; n <= 17; n++) {
			JsonObject c = new JsonObject();
			c.addProperty("id", n);
			c.addProperty("user", 2);
			c.addProperty("text", "Comment " + n);
			c.addProperty("rate", 3);
			c.addProperty("date", "2024-04-" + (n + 2));
			comments.add(c);
		}
		// Ten rows at open with no pageNumber=3 request; each scroll to the bottom then adds one
		// more page, 10 → 15 → 17, with "Comment 17" newest on top.
		AllReviewActivity a = reviews(10);
		assertEquals("Comment 17", row(a, 0));
		assertFalse(requests().toString().contains("pageNumber=3"));
		a.scrollView.scrollTo(0, 100000);
		a.scrollView.scrollTo(0, 0);
		a.scrollView.scrollTo(0, 100000); // still loading page 3: no second request
		idleUntil(() -> a.reviewLayout.getChildCount() == 15);
		assertFalse(requests().toString().contains("pageNumber=4"));
		// Scrolling back up and down again is needed to ask for the next page once page 3 is
		// shown.
		a.scrollView.scrollTo(0, 0);
		a.scrollView.scrollTo(0, 100000);
		idleUntil(() -> a.reviewLayout.getChildCount() == 17);
		// The last row is the oldest comment from the catalogue.
		assertEquals("Simple and quick.", row(a, 16));

		// Without a session the add link opens sign-in, with this screen's reason in EXTRA_ID.
		a.findViewById(R.id.ll_allcomment_add_comment).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ctx.getString(R.string.add_comment_msg), next.getStringExtra("EXTRA_ID"));
	}
}
