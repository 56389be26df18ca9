/*
 * Shows one category's apps in swipeable tabs. onCreate reads the category id and title from the
 * intent and fills the public fragments and categoryApps lists through buildFragments. It then
 * creates a CategoryPagerAdapter with this activity and wires the pager to a SlidingTabLayout. The
 * ids 3254, 3293, 3302 and 3283 get a fourth tab listing subcategories; other ids get three. The
 * pager is set to index 2, and an InitialPageTask is scheduled on a Timer 1 ms later.
 */
package ir.lansatec.android.mobibook;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import ir.lansatec.android.mobibook.bo.CategoryApps;
import ir.lansatec.android.mobibook.util.PreferenceStore;
import ir.lansatec.android.mobibook.util.pager.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.Vector;

public class CategoryActivity extends BaseActivity implements ActionBar.TabListener {
	/**
	 * Set from EXTRA_ID in onCreate. It is -2 when that extra is missing, which matches none of
	 * the four special ids.
	 */
	private int						categoryId	= 0;
	PreferenceStore					prefs		= null;
	public ArrayList<Fragment>		fragments	= new ArrayList<Fragment>();
	public ArrayList<CategoryApps>	categoryApps= new ArrayList<CategoryApps>();
	ViewPager						viewPager;
	/**
	 * Tab type by index: tab 0 gets 5, tab 1 gets 2 and tab 2 gets 1. The fourth tab of special
	 * categories is not a CategoryFragment and uses no entry.
	 */
	public final int				tabTypes[]	= { 5, 2, 1 };			// types of app in each tab

	/**
	 * Decides both the tab count in buildFragments and whether the home item finishes the
	 * activity.
	 */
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
	@Override
	Vector<Integer> getTypeIds() {
		Vector<Integer> typeIds = new Vector<Integer>();
		if (isCategory3293())
			typeIds.add(5);
		if (isCategory3254())
			typeIds.add(4);
		if (isCategory3302())
			typeIds.add(3);

		return typeIds;
	}

	@Override
	public void onResult(Object result, int typeId) {
	}

	public void buildFragments() {
		// Example: categoryId 3302 gives four tabs: three CategoryFragments of types 5, 2 and 1,
		// plus an AppListFragment holding the book categories. categoryId 100 gives only the first
		// three.
		int numOfTabs = isSpecialCategory() ? 4 : 3;
		for (int i = 0; i < numOfTabs; i++) {
			// Pads categoryApps with nulls so that get(i) below stays in range. An existing entry
			// at index i is kept and passed to the fragment.
			while (categoryApps != null && categoryApps.size() < (i + 1))
				categoryApps.add(null);
			Fragment fragment;
			// Index 3 exists only for special categories, so a non-special category never gets an
			// AppListFragment.
			if (i == 3) {
				fragment = new AppListFragment();
				if (isCategory3293())
					((AppListFragment) fragment).setCategories(MonoApplication
							.getHomeWidgets(this));
				else if (isCategory3254())
					((AppListFragment) fragment).setCategories(MonoApplication
							.getGameCategories(this));
				else if (isCategory3302()) {
					((AppListFragment) fragment)
							.setCategories(MonoApplication.getBookCategories(this));
				} else if (isCategory3283())
					((AppListFragment) fragment)
							.setCategories(MonoApplication.getGraphCategories(this));
			} else {
				Log.d("LEE", "pppppppppppp");
				fragment = new CategoryFragment();
				((CategoryFragment) fragment).setCategoryId(categoryId);
				((CategoryFragment) fragment).setTabType(tabTypes[i]);
				// A null entry leaves the fragment without preset apps.
				if (categoryApps != null && categoryApps.get(i) != null)
					((CategoryFragment) fragment).setCategoryApps(categoryApps.get(i));
			}

			// The list is appended to, not cleared, so a second call would add the tabs again.
			fragments.add(fragment);
		}

	}

	@Override
	protected boolean hasSpecialTabs() {
		return isSpecialCategory();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Intent i = this.getIntent();
		categoryId = i.getIntExtra("EXTRA_ID", -2);
		String title = i.getStringExtra("EXTRA_TITLE");
		if (title == null)
			title = "SLS";
		prefs = new PreferenceStore(this, "SP_LOGIN");

		// Must run after categoryId is read, because the tab count depends on it, and before the
		// adapter is created.
		buildFragments();

		CategoryPagerAdapter adapter = new CategoryPagerAdapter(this, getSupportFragmentManager());

		ActionBar bar = this.getSupportActionBar();
		bar.setDisplayShowCustomEnabled(true);
		bar.setTitle(title);
		bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_red_color)));
		bar.setIcon(R.drawable.ic_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		viewPager = (ViewPager) this.findViewById(R.id.viewPager);
		viewPager.setAdapter(adapter);

		Timer timer = new Timer();
		// InitialPageTask runs on the Timer's background thread 1 ms later, not on the UI thread.
		timer.schedule(new InitialPageTask(this), 1);
		viewPager.setOnPageChangeListener(new CategoryPageListener(this));
		SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		slidingTabLayout.setCustomTabView(R.layout.tab_title_view, R.id.title);
		slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.actionbar_red_color_low), getResources().getColor(R.color.actionbar_red_color), getResources().getColor(R.color.actionbar_red_color_high), getResources().getColor(R.color.actionbar_red_color_high));
		slidingTabLayout.setViewPager(viewPager);
		// Opens on index 2, the type-1 tab, without animating the swipe.
		viewPager.setCurrentItem(2, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menuitem, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Special categories skip finish and fall through to default, which leaves the item to
			// the base class.
			if (!isSpecialCategory()) {
				finish();
				return true;
			}

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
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
		prefs = new PreferenceStore(this, "SP_LOGIN");
		return super.onPrepareOptionsMenu(menu);
	}
}
