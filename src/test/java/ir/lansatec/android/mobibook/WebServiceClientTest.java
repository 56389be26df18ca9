/*
 * Robolectric tests that drive each WebServiceClient call against the API that ApiTestSupport
 * starts, checking both the decoded result and the integer code passed to the client's callback.
 * Every client records its (result, code) pairs into one shared list; reply(code) waits for the
 * next unread pair, consumes it and asserts its code, so calls are awaited one at a time in the
 * order issued. Some tests also check side effects in the SP_LOGIN preferences or in the shared
 * API data, and the last one stops the API to reach the failure codes.
 */
package ir.lansatec.android.mobibook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import ir.lansatec.android.mobibook.bo.AutoUpdateApps;
import ir.lansatec.android.mobibook.bo.CategoryApps;
import ir.lansatec.android.mobibook.bo.ContactUsMessage;
import ir.lansatec.android.mobibook.bo.ObjectWrapper;
import ir.lansatec.android.mobibook.db.AllComment;
import ir.lansatec.android.mobibook.db.ApplicationData;
import ir.lansatec.android.mobibook.db.Category;
import ir.lansatec.android.mobibook.db.HomeData;
import ir.lansatec.android.mobibook.db.Search;
import ir.lansatec.android.mobibook.util.PreferenceStore;
import ir.lansatec.android.mobibook.webservice.WebServiceClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each call family of WebServiceClient against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceClientTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Every callback from every client made in a test, in arrival order.
     */
    private final List<Object[]> replies = new ArrayList<>();
    /**
     * Index of the next unread entry in replies; it only grows, so each reply is read once.
     */
    private int taken;

    @Before
    public void setUp() {
        // Each test gets a freshly started API, and the request queue is set up before any client
        // call is made.
        ApiTestSupport.start();
        WebServiceClient.initRequestQueue(ctx);
    }

    /**
     * A new client for each call, all reporting into the same replies list.
     */
    private WebServiceClient client() {
        return new WebServiceClient(ctx, (result, code) -> replies.add(new Object[]{result, code}));
    }

    /** The next reply, which must carry the code. */
    private Object reply(int code) {
        // Polls until a callback beyond the last read one is recorded; the code assertion then
        // ties that reply to the call that was just made.
        ApiTestSupport.idleUntil(() -> replies.size() > taken);
        Object[] r = replies.get(taken++);
        assertEquals(code, r[1]);
        return r[0];
    }

    @Test
    public void catalogueCalls() {
        client().loadHomeInfo(10, 0);
        List<Category> rows = ((HomeData) reply(8)).getApplicationCatg();
        assertEquals("Novels", rows.get(1).getCatName());
        assertEquals("Notes", rows.get(0).getApplication().get(0).getTitle());
        client().loadFilteredApps(41, 1, 5);
        CategoryApps apps = (CategoryApps) reply(4);
        assertEquals(2, apps.getApps().size());
        assertEquals("com.example.chess", apps.getApps().get(0).getPackageName());
        client().loadChildCategories(3254);
        // This call's result is the requested category id; the child list itself is read back
        // through MonoApplication.getGameCategories.
        assertEquals(3254, reply(12));
        assertEquals("Racing", MonoApplication.getGameCategories(ctx).get(1).getCatName());
        client().loadAppImage(101);
        assertEquals(2, ((List<?>) reply(4)).size());
        // The search is case-insensitive: CHESS finds the Chess title.
        client().searchApps("CHESS", 1, 0, "");
        assertEquals("Chess", ((Search) reply(102)).getApplication().get(0).getTitle());
        client().loadUpdatableApp("com.example.notes");
        assertEquals(3, ((ApplicationData[]) reply(100))[0].getVersioncode());
    }

    @Test
    public void profileAndComments() {
        client().loadAppProfile("com.example.notes", 0);
        ApplicationData app = (ApplicationData) reply(2);
        assertEquals(101, app.getApplicationId());
        assertEquals(2, app.getAppImage().size());
        assertEquals(7, app.getAppRate().getReviewCount());
        assertEquals(2, app.getAppComment().getTotalPage());
        assertEquals(5, app.getAppComment().getApplicationComments().size());
        assertEquals(2, ObjectWrapper.convertPermissionToPermissionList(app.getPermission()).size());
        // An unknown package yields the code -2, which the stopped-API test also expects for this
        // call.
        client().loadAppProfile("com.example.none", 0);
        reply(-2);
        client().submitComment(1, 101, "Nice one", 5);
        assertEquals(true, reply(1));
        // The 7 reviews plus the comment just added make 8, so page 2 holds the 3 left after the
        // first 5.
        client().loadComments(101, 2);
        AllComment page = (AllComment) reply(3);
        assertEquals(2, page.getPageNumber());
        assertEquals(3, page.getApplicationComments().size());
        client().loadComments(999, 1);
        reply(-3);
        // A comment with id 100, above the others, is pushed straight into the API data and must
        // come first on page 1 with its text unchanged.
        JsonObject comment = new JsonObject();
        comment.addProperty("id", 100);
        comment.addProperty("text", "Not false at all.");
        ApiTestSupport.data().getAsJsonArray("apps").get(0).getAsJsonObject().getAsJsonArray("comments").add(comment);
        client().loadComments(101, 1);
        assertEquals("Not false at all.", ((AllComment) reply(3)).getApplicationComments().get(0).getCommenttext());
        client().sendReport(1, 101, 3, "crashes");
        reply(20);
        // A report for an unknown app gets -20 instead of 20.
        client().sendReport(1, 999, 3, "crashes");
        reply(-20);
    }

    @Test
    public void accountCalls() {
        PreferenceStore login = new PreferenceStore(ctx, "SP_LOGIN");
        // A wrong password gives login result -1 and leaves the logged-in flag false.
        client().login("ali", "wrong1");
        assertEquals(-1, ((Bundle) reply(1)).getInt("EXTRA_LOGIN_RESULT"));
        assertFalse(login.getBoolean("SP_LOGIN_ISLOGGED"));
        // A wrong current password reports code -21 with result -2; the right one gives code 21
        // and result 1, after which only the new password logs in.
        client().changeUserInfo(1, "wrong1", 1, "newpass1");
        assertEquals(-2, reply(-21));
        client().changeUserInfo(1, "secret1", 1, "newpass1");
        assertEquals(1, reply(21));
        client().login("ali", "newpass1");
        assertEquals(100, ((Bundle) reply(1)).getInt("EXTRA_LOGIN_RESULT"));
        assertTrue(login.getBoolean("SP_LOGIN_ISLOGGED"));
        assertEquals(1, login.getLong("SP_LOGIN_USERID"));
        assertEquals("ali", login.getString("SP_LOGIN_USERNAME"));
        // A reminder can be asked by e-mail alone; a known address gives 100, an unknown one -1.
        client().requestPasswordReminder("", "sara@example.com");
        assertEquals(100, ((Bundle) reply(14)).getInt("EXTRA_PASS_FRG"));
        client().requestPasswordReminder("", "nobody@example.com");
        assertEquals(-1, ((Bundle) reply(14)).getInt("EXTRA_PASS_FRG"));
        // Sign-up also logs the new user in: the stored user name switches to the new account.
        client().signUp("neda@example.com", "secret3", "neda", "1001", "Neda", "09120000003", null);
        assertEquals(100, ((Bundle) reply(1)).getInt("EXTRA_LOGIN_RESULT"));
        assertEquals("neda", login.getString("SP_LOGIN_USERNAME"));
        WebServiceClient client = client();
        client.login("neda", "secret3");
        // onResponse is called directly with a body that is not a session, as if it were this
        // client's login reply; the callback must report -1.
        client.onResponse("Service Unavailable"); // a reply that is no session
        reply(-1);
    }

    /** A paid app needs payment first; credit set by the test buys it on download. */
    @Test
    public void purchaseCalls() {
        // A free app's download gives a URL at once, while app 102 is not owned, so its download
        // gives "-1" until the user has credit.
        client().requestDownloadUrl(101, 1, "dev");
        assertTrue(((String) reply(13)).startsWith("http://"));
        client().loadUserAppStatus(1, 102);
        assertEquals(false, reply(19));
        client().requestDownloadUrl(102, 1, "dev");
        assertEquals("-1", reply(13));
        // An app that does not exist gives the code 1303.
        client().requestDownloadUrl(999, 1, "dev");
        reply(1303);
        client().loadUserCredit(1);
        // The credit comes back as the JSON string form, quotes included.
        assertEquals("\"0\"", reply(15));
        client().loadPaymentAddress(1);
        assertTrue(((String) reply(11)).startsWith("http://"));
        // With credit set to 6000 the download of 102 buys it; 1000 is left, so its price here is
        // 5000, and its status then turns true.
        ApiTestSupport.setCredit(1, 6000);
        client().requestDownloadUrl(102, 1, "dev");
        assertTrue(((String) reply(13)).startsWith("http://"));
        client().loadUserCreditAfterPurchase(1);
        assertEquals("\"1000\"", reply(18));
        client().loadUserAppStatus(1, 102);
        assertEquals(true, reply(19));
    }

    @Test
    public void userDataCalls() {
        client().setWishlist(1, 101, true);
        assertEquals(true, reply(7));
        // The auto-update flag set here shows up as active in the user's list read next.
        client().setUpdateUserApp(1, 101, true);
        assertEquals(true, reply(16));
        client().loadUpdatableApps(1, 1);
        AutoUpdateApps mine = (AutoUpdateApps) reply(17);
        assertEquals("com.example.notes", mine.getApps().get(0).getPackageName());
        assertTrue(mine.getApps().get(0).isActive());
        client().sendContactMessage(1, "hello there");
        assertEquals(1, reply(23));
        client().loadAllContactMessages(1);
        assertEquals("hello there", ((ContactUsMessage[]) reply(22))[0].getMsg());
        // With no notification for this user, loadNotifications reports -24.
        client().loadNotifications(1);
        reply(-24);
        HashMap<String, String> device = new HashMap<>();
        device.put("AndroidId", "dev");
        // The result is a new device id as a string, so it is parsed before the check.
        client().setDeviceInfo(device);
        assertTrue(Long.parseLong((String) reply(10)) > 2);
    }

    /** After three failed tries each call with a failure code reports it once. */
    @Test
    public void stoppedStandInReachesFailureCodes() {
        ApiTestSupport.stop();
        WebServiceClient profile = client();
        profile.loadAppProfile("com.example.notes", 0);
        reply(-2);
        profile.loadAppProfile("com.example.notes", 0); // its next request gets three tries too
        reply(-2);
        client().loadHomeInfo(10, 0);
        reply(-8);
        client().requestDownloadUrl(101, 1, "dev");
        // A failed download URL request carries the string "false", a failed changeUserInfo the
        // number 0.
        assertEquals("false", reply(-13));
        client().loadUserCredit(1);
        reply(-15);
        client().changeUserInfo(1, "secret1", 1, "newpass1");
        assertEquals(0, reply(-21));
        // A failed login reports no callback: after 300 ms nothing beyond the replies already read
        // has been recorded.
        client().login("ali", "secret1");
        ApiTestSupport.idle(300);
        assertEquals(taken, replies.size());
    }
}
