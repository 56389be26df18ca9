/*
 * Drives the home launcher, its navigation drawer, the connection-error path, the application's
 * start-up fetches and the row background cropping under Robolectric, against the local API server
 * that ApiTestSupport runs. Each test builds activities through Robolectric, waits with
 * ApiTestSupport.idleUntil until asynchronous replies have reached the views, and reads the
 * intents an activity asked to start through its shadow. The server is started before every test
 * and once more at class level, and homeRequestFailingLandsOnConnectionError stops it inside its
 * own body to force the failure branch.
 */
package ir.lansatec.android.mobibook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.lansatec.android.mobibook.util.NinePatchedRelativeLayout;
import ir.lansatec.android.mobibook.util.ScalableImageView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    @Before
    public void setUp() {
        // Every test begins with the server answering, so a test that stops it does so after this
        // point and only for itself.
        ApiTestSupport.start();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist when this
     * returns; replies from the server still have to be waited for.
     */
    private New2HomeActivity startHome() {
        return Robolectric.buildActivity(New2HomeActivity.class).setup().get();
    }

    /**
     * Takes and removes the next queued intent, or returns null when none is queued, so
     * consecutive calls see launches in the order they were made.
     */
    private Intent nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherShowsBothRowsWithTheirAppsAndOpensTappedAppAndRow() {
        New2HomeActivity home = startHome();
        // Waiting on the child count rather than a fixed delay lets the test go on as soon as both
        // catalogue rows are bound.
        ApiTestSupport.idleUntil(() -> home.rowsView.getChildCount() == 2);

        // Collects each row's title followed by its app titles, so the expected string reads row
        // by row: Puzzle with Notes and Chess, then Novels with Reader and Poems.
        List<String> shown = new ArrayList<String>();
        for (int r = 0; r < 2; r++) {
            View row = home.rowsView.getChildAt(r);
            shown.add(((TextView) row.findViewById(R.id.home_row_title)).getText().toString());
            LinearLayout apps = (LinearLayout) row.findViewById(R.id.home_row_apps);
            for (int a = 0; a < apps.getChildCount(); a++)
                shown.add(((TextView) apps.getChildAt(a).findViewById(R.id.home_app_title)).getText().toString());
        }
        assertEquals("[Puzzle, Notes, Chess, Novels, Reader, Poems]", shown.toString());
        // The progress indicator is hidden once the rows are shown.
        assertEquals(View.GONE, home.progress.getVisibility());
        // The icons come from the stand-in through the image loader.
        ImageView icon = (ImageView) home.rowsView.findViewById(R.id.home_app_icon);
        ApiTestSupport.idleUntil(() -> { // the loader's batching waits on the clock
            // Each check moves the main looper's clock 50 ms forward, so work that is scheduled
            // for later gets a chance to run between checks.
            shadowOf(home.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            // Passes only once a decoded bitmap has been set on the first app icon found in the
            // rows.
            return icon.getDrawable() instanceof BitmapDrawable;
        });
        // Each row takes its colour and background image from the catalogue: Puzzle the default
        // colour and an image, cropped to the row, Novels its own dark colour with light text.
        View firstRow = home.rowsView.getChildAt(0);
        // The cast expects the row background to be a plain ColorDrawable; a row given any other
        // kind of drawable would fail here.
        assertEquals(Color.rgb(238, 242, 246), ((ColorDrawable) firstRow.getBackground()).getColor());
        ImageView background = (ImageView) firstRow.findViewById(R.id.home_row_background);
        ApiTestSupport.idleUntil(() -> {
            shadowOf(home.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return background.getDrawable() instanceof BitmapDrawable;
        });
        // The image view's height is set to the row's height, so the picture covers the row
        // instead of keeping its own height.
        assertEquals(firstRow.getHeight(), background.getLayoutParams().height);
        View secondRow = home.rowsView.getChildAt(1);
        assertEquals(Color.rgb(40, 60, 90), ((ColorDrawable) secondRow.getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) secondRow.findViewById(R.id.home_row_title)).getCurrentTextColor());
        // A row that carries its own colour shows no background image.
        assertNull(((ImageView) secondRow.findViewById(R.id.home_row_background)).getDrawable());

        ((LinearLayout) secondRow.findViewById(R.id.home_row_apps)).getChildAt(1).performClick();
        Intent profile = nextStarted(home);
        assertEquals(ApplicationActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("com.example.poems", profile.getStringExtra("EXTRA_PACKAGE_NAME"));

        // Tapping a row title opens that row's category with its catalogue id and name.
        secondRow.findViewById(R.id.home_row_title).performClick();
        Intent category = nextStarted(home);
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(61, category.getIntExtra("EXTRA_ID", 0));
        assertEquals("Novels", category.getStringExtra("EXTRA_TITLE"));
    }

    /**
     * Drawer positions 1 to 7 must open screens[i - 1] in order, and position 0 is home. The short
     * class name begins with a dot for classes in the app's own package, hence substring(1).
     */
    @Test
    public void drawerOpensEachListedScreenAndMarksTheCurrentOne() {
        New2HomeActivity home = startHome();
        assertEquals(0, home.drawerList.getCheckedItemPosition());
        String[] screens = { "CategorysListActivity", "CategoryActivity 3302 Books", "CategoryActivity 3254 Games",
                "CategoryActivity 3293 Widgets", "DownloadingApplication", "AutoUpdateApplications", "AboutusActivity" };
        for (int i = 1; i <= screens.length; i++) {
            home.drawerList.performItemClick(null, i, i);
            Intent intent = nextStarted(home);
            String opened = intent.getComponent().getShortClassName().substring(1);
            // Category entries are told apart by id and title, so the three CategoryActivity
            // launches compare as distinct strings such as "CategoryActivity 3254 Games".
            if (intent.hasExtra("EXTRA_ID"))
                opened += " " + intent.getIntExtra("EXTRA_ID", 0) + " " + intent.getStringExtra("EXTRA_TITLE");
            assertEquals(screens[i - 1], opened);
        }
        // Opening the other screens does not move the check off the home item.
        assertEquals(0, home.drawerList.getCheckedItemPosition());
        // The home item only closes the drawer on the home screen itself.
        home.drawerList.performItemClick(null, 0, 0);
        // On the home screen itself, item 0 starts nothing.
        assertNull(nextStarted(home));

        // A special category marks its item (3254: type id 4) and its home button opens the drawer.
        Intent games = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("EXTRA_ID", 3254).putExtra("EXTRA_TITLE", "Games");
        // Built directly with the Games id and title, the same extras the drawer item sends.
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, games).setup().get();
        assertEquals(4, category.drawerItems.get(category.drawerList.getCheckedItemPosition()).typeId);
        assertFalse(category.drawerLayout.isDrawerOpen(category.drawerList));
        // A RoboMenuItem with android.R.id.home stands for the action-bar home button.
        category.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        for (int frame = 0; frame < 50; frame++) { // no drawing here: run the slide's frames by hand
            shadowOf(category.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            // computeScroll moves the drawer's slide one step per frame; 50 frames of 20 ms give
            // one second for the animation to settle.
            category.drawerLayout.computeScroll();
        }
        assertTrue(category.drawerLayout.isDrawerOpen(category.drawerList));
        // On this screen the home button opens the drawer and does not close the activity.
        assertFalse(category.isFinishing());
    }

    @Test
    public void homeRequestFailingLandsOnConnectionError() {
        // With the server stopped before launch, the first home request fails.
        ApiTestSupport.stop();
        New2HomeActivity home = startHome();
        ApiTestSupport.idleUntil(home::isFinishing);
        assertEquals(ConnectionErrorActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // The failure adds no rows before the activity finishes.
        assertEquals(0, home.rowsView.getChildCount());
    }

    @Test
    public void noNetworkOpensConnectionErrorWithoutAsking() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Only create() is run, because the activity already finishes during creation.
        ActivityController<New2HomeActivity> controller = Robolectric.buildActivity(New2HomeActivity.class).create();
        New2HomeActivity home = controller.get();
        assertTrue(home.isFinishing());
        assertEquals(ConnectionErrorActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // After 300 ms of idling the request log must still hold no home info request, so the
        // network check stopped the request before it went out.
        ApiTestSupport.idle(300);
        for (String request : ApiTestSupport.requests())
            assertFalse(request, request.contains("gethomeinfo"));
    }

    @BeforeClass
    public static void startBeforeTheApplication() {
        ApiTestSupport.start(); // so the application's own start-up reaches the stand-in
    }

    @Test
    public void applicationStoresChildCategoriesAndRegistersTheDeviceOnce() {
        MonoApplication app = (MonoApplication) RuntimeEnvironment.getApplication();
        // Waits until each of the four category lists holds two entries and a login user id of at
        // least 1001 has been stored.
        ApiTestSupport.idleUntil(() -> MonoApplication.getGraphCategories(app).size() == 2
                && MonoApplication.getGameCategories(app).size() == 2 && MonoApplication.getHomeWidgets(app).size() == 2
                && MonoApplication.getBookCategories(app).size() == 2
                && ir.lansatec.android.mobibook.util.UserSession.getLoginUserId(app) >= 1001);
        assertEquals("Puzzle", MonoApplication.getGameCategories(app).get(0).getCatName());
        assertEquals(52, MonoApplication.getHomeWidgets(app).get(1).getCatId());
        assertEquals("Novels", MonoApplication.getBookCategories(app).get(0).getCatName());
        // Running onCreate a second time and idling 500 ms must not add a device registration
        // request, so registration is sent once.
        int deviceCalls = countDeviceCalls();
        app.onCreate();
        ApiTestSupport.idle(500);
        assertEquals(deviceCalls, countDeviceCalls());
    }

    /**
     * Counts device registration requests from this device model; the trailing '&' matches the
     * whole model value and not a longer name that starts with it.
     */
    private int countDeviceCalls() {
        int calls = 0;
        for (String request : ApiTestSupport.requests())
            if (request.contains("setdeviceinfo") && request.contains("model=robolectric&"))
                calls++;
        return calls;
    }

    @Test
    public void backgroundIsCroppedFromTheLeftToTheRowWidthAndHeight() {
        Context context = RuntimeEnvironment.getApplication();
        NinePatchedRelativeLayout row = new NinePatchedRelativeLayout(context);
        ScalableImageView image = new ScalableImageView(context);
        row.addView(image);
        // layout() fixes the row at 150 by 100 without a measure pass, giving showBackground a
        // size to crop to.
        row.layout(0, 0, 150, 100);

        // A 200 by 100 bitmap is wider than the row at the same height, so it is cut to 150 by 100
        // and the image view is widened to 150.
        row.showBackground(image, Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // showBackground sets its result later, so the test waits for the drawable.
        ApiTestSupport.idleUntil(() -> image.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(150, shown.getWidth());
        assertEquals(100, shown.getHeight());
        assertEquals(150, image.getLayoutParams().width);

        // A narrower image is kept whole and keeps its own ratio at the row's height.
        image.setImageDrawable(null);
        // At the row height of 100 the 50 by 100 bitmap keeps its scale, and its width of 50 is
        // under the row's 150, so nothing is cut.
        row.showBackground(image, Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888));
        ApiTestSupport.idleUntil(() -> image.getDrawable() != null);
        assertEquals(50, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(50, image.getLayoutParams().width);
        assertEquals(100, image.getLayoutParams().height);
    }
}
