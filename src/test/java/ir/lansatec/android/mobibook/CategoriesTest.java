/*
 * Tests the category screens under Robolectric against the local web API: CategoryActivity's
 * filter tabs, each with its own paged grid of apps; a special category's extra tab of
 * sub-categories; loading further pages on scroll; and CategorysListActivity's tabs, update-count
 * notification, delayed intro and self-update download. setUp restarts the API and waits until
 * MonoApplication holds both sub-category lists, which the screens read. The helpers walk view
 * trees: tabStrip takes the first child of the sliding tabs, list fetches a page's list from the
 * activity's fragments, and texts reads one TextView from each child.
 */
package ir.lansatec.android.mobibook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import ir.lansatec.android.mobibook.db.DatabaseHelper;
import ir.lansatec.android.mobibook.util.NotificationHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
	Application app;

	@Before
	public void setUp() {
		ApiTestSupport.start();
		// A new application per test, so it is fetched after start has cleared the cached stores.
		app = RuntimeEnvironment.getApplication();
		// MonoApplication keeps the sub-categories it asks for at start.
		ApiTestSupport.idleUntil(() -> MonoApplication.getBookCategories(app).size() == 2 && MonoApplication.getGameCategories(app).size() == 2);
	}

	CategoryActivity category(int id, String title) {
		// EXTRA_ID is the category id sent as catgid, and EXTRA_TITLE the title shown.
		Intent i = new Intent(app, CategoryActivity.class).putExtra("EXTRA_ID", id).putExtra("EXTRA_TITLE", title);
		return Robolectric.buildActivity(CategoryActivity.class, i).setup().get();
	}

	static List<String> texts(ViewGroup group, int textId) {
		// Reads only the attached child views, so for a list it gives the rows on screen, not the
		// adapter's full count.
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++)
			shown.add(((TextView) group.getChildAt(i).findViewById(textId)).getText().toString());
		return shown;
	}

	static ViewGroup tabStrip(BaseActivity a) {
		return (ViewGroup) ((ViewGroup) a.findViewById(R.id.sliding_tabs)).getChildAt(0);
	}

	static List<String> tabs(BaseActivity a) {
		return texts(tabStrip(a), R.id.title);
	}

	static AbsListView list(BaseActivity a, int page, int listId) {
		// Supports only these two activities; a fragment's getView() is null until the pager has
		// created it, which is why one test waits for it.
		android.support.v4.app.Fragment f = a instanceof CategoryActivity ? ((CategoryActivity) a).fragments.get(page) : ((CategorysListActivity) a).fragments.get(page);
		return (AbsListView) f.getView().findViewById(listId);
	}

	static List<String> apps(CategoryActivity a, int page) {
		return texts(list(a, page, R.id.gv_category_apps), R.id.ftv_category_app_title);
	}

	@Test
	public void categoryShowsItsAppsPerFilterTabAndATappedAppOpensItsProfile() {
		// The screen opens on tab index 2, so only that tab's grid loads at first; here it orders
		// Notes before Chess.
		CategoryActivity a = category(41, "Puzzle");
		assertEquals("[Newest, Most downloaded, Best rated]", tabs(a).toString());
		ApiTestSupport.idleUntil(() -> apps(a, 2).size() == 2);
		assertEquals("[Notes, Chess]", apps(a, 2).toString());

		// Clicking the first tab moves the pager and the selected state; that tab then loads its
		// own page of apps, in the opposite order.
		tabStrip(a).getChildAt(0).performClick();
		ApiTestSupport.idleUntil(() -> a.viewPager.getCurrentItem() == 0 && apps(a, 0).size() == 2);
		assertEquals("[Chess, Notes]", apps(a, 0).toString());
		assertTrue(tabStrip(a).getChildAt(0).isSelected() && !tabStrip(a).getChildAt(2).isSelected());
		// a tab asks for its apps only once shown
		String asked = ApiTestSupport.requests().toString();
		// Page 1 of ten for category 41 must have been asked for, and the test expects no Filter=2
		// request because the middle tab was never shown.
		assertTrue(asked.contains("catgid=41&pageNumber=1&pageSize=10&Filter=5"));
		assertFalse(asked.contains("Filter=2"));

		AbsListView grid = list(a, 0, R.id.gv_category_apps);
		// Row 0 is Chess, so the profile intent carries its package name and id 102.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(ApplicationActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("com.example.chess", profile.getStringExtra("EXTRA_PACKAGE_NAME"));
		assertEquals(102L, profile.getLongExtra("EXTRA_ID", 0));
	}

	@Test
	public void specialCategoryHasAFourthTabOfSubCategoriesThatOpenTheirCategory() {
		// Category 3254 gets a fourth Categories tab; the pager is moved there without animation,
		// and the test waits until that fragment's view exists.
		CategoryActivity a = category(3254, "Games");
		assertEquals("[Newest, Most downloaded, Best rated, Categories]", tabs(a).toString());
		a.viewPager.setCurrentItem(3, false);
		ApiTestSupport.idleUntil(() -> a.fragments.get(3).getView() != null);
		AbsListView subs = list(a, 3, R.id.lv_categories);
		assertEquals("[Puzzle, Racing]", texts(subs, R.id.ftv_category_name).toString());
		// Row 1 is Racing; its click starts a plain CategoryActivity with id 42 and the title,
		// which has only the three filter tabs.
		subs.performItemClick(subs.getChildAt(1), 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(42, next.getIntExtra("EXTRA_ID", 0));
		assertEquals("Racing", next.getStringExtra("EXTRA_TITLE"));
		CategoryActivity racing = Robolectric.buildActivity(CategoryActivity.class, next).setup().get();
		assertEquals(3, racing.fragments.size());
		TextView message = (TextView) racing.fragments.get(2).getView().findViewById(R.id.ftv_category_message);
		ApiTestSupport.idleUntil(() -> message.getVisibility() == View.VISIBLE);
		// Once the reply for the open tab holds no apps, the message view is made visible with
		// this text.
		assertEquals("No apps here yet", message.getText().toString());
	}

	@Test
	public void moreAppsLoadOnlyWhenTheGridIsScrolledToItsEndAndWhileTheDataHasThem() {
		// Appends twelve copies of the second app to the live data the API answers from, each with
		// its own id and package, all in category 42.
		JsonArray all = ApiTestSupport.data().getAsJsonArray("apps");
		for (int n = 0; n < 12; n++) {
			JsonObject app = all.get(1).getAsJsonObject().deepCopy();
			app.addProperty("id", 500 + n);
			app.addProperty("package", "com.example.racing" + n);
			app.addProperty("title", "Racing " + n);
			app.addProperty("category", 42);
			all.add(app);
		}
		CategoryActivity a = category(42, "Racing");
		// The first page holds ten; 300 ms of idling without a page-2 request shows that loading
		// more waits for a scroll.
		ApiTestSupport.idleUntil(() -> list(a, 2, R.id.gv_category_apps).getCount() == 10);
		ApiTestSupport.idle(300);
		assertFalse(ApiTestSupport.requests().toString().contains("catgid=42&pageNumber=2"));

		AbsListView grid = list(a, 2, R.id.gv_category_apps);
		// Selecting the last of ten rows reaches the grid's end and loads page 2, which adds the
		// remaining two (10 + 2 = 12).
		grid.setSelection(9);
		ApiTestSupport.idleUntil(() -> grid.getCount() == 12);
		// Reaching the end again asks for no page 3, since the test expects no more once a page
		// comes back with fewer than ten.
		grid.setSelection(11);
		ApiTestSupport.idle(300);
		assertFalse(ApiTestSupport.requests().toString().contains("catgid=42&pageNumber=3"));
	}

	@Test
	public void categoriesListShowsItsTabsTheUpdateCountAndTheIntroOnce() throws Exception {
		// An update count of 3 must show as notification id 2 with the count in its text.
		app.getSharedPreferences("SP_UPDATE", 0).edit().putInt("SP_UPDATE_NUMBER", 3).commit();
		CategorysListActivity a = Robolectric.buildActivity(CategorysListActivity.class).setup().get();
		assertEquals("[Games, Widgets, Books]", tabs(a).toString());
		// The list screen opens on its third tab, Books, with the two book sub-categories loaded
		// in setUp.
		assertEquals(2, a.viewPager.getCurrentItem());
		assertEquals("[Novels, Poetry]", texts(list(a, 2, R.id.lv_categories), R.id.ftv_category_name).toString());
		Notification n = shadowOf(NotificationHelper.getNotificationManager(app)).getNotification(2);
		assertEquals("3 apps have updates", shadowOf(n).getContentText().toString());

		// No intro starts at once; idleFor advances the looper's clock by 500 ms, after which
		// IntroApplicationActivity is started.
		assertNull(shadowOf(a).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(IntroApplicationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// the intro, once closed, is not shown again; no count, no notification; no newer version, no self-update
		app.getSharedPreferences("SP_FIRST_TIME", 0).edit().putBoolean("SP_FIRST_TIME_DIALOG", true).commit();
		// Count 0 and the cancelled notifications let the test prove that the second screen posts
		// nothing; the intro flag is set as closing the intro would set it.
		app.getSharedPreferences("SP_UPDATE", 0).edit().putInt("SP_UPDATE_NUMBER", 0).commit();
		NotificationHelper.getNotificationManager(app).cancelAll();
		CategorysListActivity again = Robolectric.buildActivity(CategorysListActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ApiTestSupport.idle(300);
		assertNull(shadowOf(again).getNextStartedActivity());
		assertNull(shadowOf(NotificationHelper.getNotificationManager(app)).getNotification(2));
		// The screen still asks for the newest versions, yet with no newer copy of this app in the
		// catalogue no download row for it appears.
		assertTrue(ApiTestSupport.requests().toString().contains("getLastversion"));
		assertTrue(new DatabaseHelper(app).getDlApksDao().queryForEq("packageName", app.getPackageName()).isEmpty());
	}

	@Test
	public void aNewerVersionOfThisAppIsDownloadedWithItsNotification() throws Exception {
		// A copy of the first app given this app's package and version code 99 makes the catalogue
		// offer a newer version of the app itself.
		JsonObject self = ApiTestSupport.data().getAsJsonArray("apps").get(0).getAsJsonObject().deepCopy();
		self.addProperty("id", 900);
		self.addProperty("package", app.getPackageName());
		self.addProperty("versionCode", 99);
		ApiTestSupport.data().getAsJsonArray("apps").add(self);
		Robolectric.buildActivity(CategorysListActivity.class).setup();
		DatabaseHelper db = new DatabaseHelper(app);
		// BooleanSupplier can't throw the DAO's checked exception, so it is rethrown unchecked;
		// the wait ends once a download row for this package exists.
		ApiTestSupport.idleUntil(() -> {
			try {
				return !db.getDlApksDao().queryForEq("packageName", app.getPackageName()).isEmpty();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The self-update download posts its notification under id 3.
		Notification n = shadowOf(NotificationHelper.getNotificationManager(app)).getNotification(3);
		assertEquals(app.getString(R.string.self_update_title), shadowOf(n).getContentTitle().toString());
	}
}
