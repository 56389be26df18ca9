/*
 * Top-level category browser. onCreate shows an update notification when SP_UPDATE_NUMBER is
 * positive, sends a self-update check through WebServiceClient, and posts a DelayedStartRunnable
 * for 500 ms later. It builds three AppListFragment tabs holding game categories, home widgets and
 * book categories. These are shown through a CategoriesPagerAdapter and a SlidingTabLayout,
 * opening on the last tab. categoryId is fixed at 4224, none of the special ids, so hasSpecialTabs
 * returns false.
 */
package ir.lansatec.android.mobibook;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;

import ir.lansatec.android.mobibook.bo.CategoryApps;
import ir.lansatec.android.mobibook.util.NotificationHelper;
import ir.lansatec.android.mobibook.util.PreferenceStore;
import ir.lansatec.android.mobibook.util.pager.SlidingTabLayout;
import ir.lansatec.android.mobibook.webservice.WebServiceClient;

import java.util.ArrayList;
import java.util.Timer;
import java.util.Vector;

public class CategorysListActivity extends BaseActivity implements ActionBar.TabListener {
    /**
     * Set only to 4224, in onCreate; before that it is 0.
     */
    private int categoryId = 0;
    PreferenceStore updatePrefs = null;
    PreferenceStore loginPrefs = null;
    PreferenceStore firstTimePrefs;
    public ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    public ArrayList<CategoryApps> categoryApps = new ArrayList<CategoryApps>();
    /**
     * Public so other classes can read these ids. This class's own checks compare the ids directly
     * instead.
     */
    public static final int categoryIds[] = { 3283, 3254, 3293, 3302 };
    ViewPager viewPager;
    public final int tabTypes[] = { 0, 2, 2, 2, 2, 2, 1 }; // types of app in each tab

    private boolean isSpecialCategory() {
        return isCategory3254() || isCategory3293() || isCategory3302() || isCategory3283();
    }

    private boolean isCategory3254() {
        return (categoryId == 3254);
    }

    private boolean isCategory3293() {
        return (categoryId == 3293);
    }

    private boolean isCategory3283() {
        return (categoryId == 3283);
    }

    private boolean isCategory3302() {
        return (categoryId == 3302);
    }

    PreferenceStore getFirstTimePrefs() {
        if (firstTimePrefs == null)
            firstTimePrefs = new PreferenceStore(this, "SP_FIRST_TIME");
        return firstTimePrefs;
    }

    /**
     * Creates the SP_UPDATE store on the first call and reuses it afterwards.
     */
    PreferenceStore getUpdatePrefs() {
        if (updatePrefs == null)
            updatePrefs = new PreferenceStore(this, "SP_UPDATE");
        return updatePrefs;
    }

    void showUpdateNotification() {
        // Example: a stored count of 3 shows the notification with "3" formatted into
        // update_noti_message, while a count of 0 or less shows nothing.
        int count = getUpdatePrefs().getInt("SP_UPDATE_NUMBER");
        if (count > 0)
            NotificationHelper.showUpdateNotification(this, String.format(getString(R.string.update_noti_message), "" + count), getString(R.string.app_name));
    }

    @Override
    Vector<Integer> getTypeIds() {
        // No type ids are listed, and onResult ignores every result.
        return new Vector<Integer>();
    }

    @Override
    public void onResult(Object result, int typeId) {
    }

    @Override
    protected boolean hasSpecialTabs() {
        return isSpecialCategory();
    }

    private void requestCategories() {
    	// Passes this activity as both arguments; onResult here does nothing with any result.
    	new WebServiceClient(this, this).checkSelfUpdate();
    }

    public void buildFragments() {
        AppListFragment tab;
        // Every index from 0 to 2 has a case, so tab is never added as null: 0 is games, 1 is home
        // widgets and 2 is books.
        for (int i = 0; i < 3; i++) {
            tab = null;
            switch (i) {
            case 0:
                tab = new AppListFragment();
                tab.setCategories(MonoApplication.getGameCategories(getApplicationContext()));
                break;
            case 1:
                tab = new AppListFragment();
                tab.setCategories(MonoApplication.getHomeWidgets(getApplicationContext()));
                break;
            case 2:
                tab = new AppListFragment();
                tab.setCategories(MonoApplication.getBookCategories(getApplicationContext()));
                break;
            }
            // Appended in index order, so the list index matches the tab position.
            fragments.add(tab);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs on each creation of the activity, so a screen rotation shows the notification
        // again.
        showUpdateNotification();
        requestCategories();
        Handler handler = new Handler();
        // The Handler is created on the main thread, so the runnable runs there 500 ms later,
        // after onCreate has returned.
        handler.postDelayed(new DelayedStartRunnable(this), 500);

        // 4224 is not one of the special ids, so hasSpecialTabs returns false for this screen.
        categoryId = 4224;
        loginPrefs = new PreferenceStore(this, "SP_LOGIN");
        // Must fill fragments before the adapter is created with this activity below.
        buildFragments();

        CategoriesPagerAdapter adapter = new CategoriesPagerAdapter(this, getSupportFragmentManager());

        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        // The title text is hidden in the action bar.
        actionBar.setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.ic_back);
        viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        Timer timer = new Timer();
        // DelayedPageTask runs on the Timer's background thread 1 ms later, not on the UI thread.
        timer.schedule(new DelayedPageTask(this), 1);
        viewPager.setOnPageChangeListener(new CategorysPageListener(this));
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabLayout.setCustomTabView(R.layout.tab_title_view, R.id.title);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.actionbar_red_color_low), getResources().getColor(R.color.actionbar_red_color), getResources().getColor(R.color.actionbar_red_color_high),
                getResources().getColor(R.color.actionbar_red_color_high));
        slidingTabLayout.setViewPager(viewPager);

        // fragments.size() - 1 is 2, so the book categories tab opens first, without animation.
        viewPager.setCurrentItem(fragments.size() - 1, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menuitem, menu);
        return true;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Keeps the pager on the same index as the selected action-bar tab.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Replaces loginPrefs with a fresh store each time the menu is prepared.
        loginPrefs = new PreferenceStore(this, "SP_LOGIN");
        return super.onPrepareOptionsMenu(menu);
    }

}
