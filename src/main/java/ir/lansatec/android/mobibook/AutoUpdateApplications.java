/*
 * Hosts the update screen. onCreate sets the action-bar title, loads the login preferences and
 * puts a MainPagerAdapter2 into the view pager. Each onResume calls updateChecker.check() and logs
 * any exception it throws. onResult and the action-bar tab callbacks do nothing.
 */
package ir.lansatec.android.mobibook;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import ir.lansatec.android.mobibook.logging.ErrorLogger;
import ir.lansatec.android.mobibook.update.UpdateChecker;
import ir.lansatec.android.mobibook.util.ArabicShaper;
import ir.lansatec.android.mobibook.util.PreferenceStore;

import java.util.Vector;

public class AutoUpdateApplications extends BaseActivity implements ActionBar.TabListener {
	PreferenceStore	prefs		= null;
	/**
	 * Created with this activity as soon as the instance is. Because it is volatile, reads from
	 * other threads see the latest reference.
	 */
	public volatile UpdateChecker updateChecker = new UpdateChecker(this);

	@Override
	Vector<Integer> getTypeIds() {
		Vector<Integer> typeIds = new Vector<Integer>();
		// The only type id listed is 10. onResult ignores every result.
		typeIds.add(10);
		return typeIds;
	}

	@Override
	public void onResult(Object result, int typeId) {
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		getSupportActionBar().setTitle(ArabicShaper.shapeArabic(getString(R.string.update)));

		prefs = new PreferenceStore(this, "SP_LOGIN");

		// Built with this activity and the support fragment manager.
		MainPagerAdapter2 mainPagerAdapter2 = new MainPagerAdapter2(this, getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(mainPagerAdapter2);
		// Keeps one page on each side of the current page alive.
		viewPager.setOffscreenPageLimit(1);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_update, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home behaves like the back button and consumes the event.
			onBackPressed();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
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
		try {
			// Runs on every resume, not only the first, so returning to the screen repeats the
			// check. An exception is logged and the activity carries on.
			updateChecker.check();
		} catch (Exception e) {
			ErrorLogger.log(getApplicationContext(), e);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Replaces prefs with a fresh store each time the menu is prepared.
		prefs = new PreferenceStore(this, "SP_LOGIN");
		return super.onPrepareOptionsMenu(menu);
	}
}
