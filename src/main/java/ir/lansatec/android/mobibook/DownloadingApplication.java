/*
 * Shows the downloads screen. It builds a custom action bar view holding a "stop all" text, clears
 * notification 3, and fills a ViewPager from DownloadPagerAdapter. The options menu has a single
 * entry that depends on login state, read fresh from the SP_LOGIN store each time. That entry
 * shows an avatar icon when the user is logged in, and it opens either the profile screen or the
 * sign-in screen. The tab listener callbacks are all empty.
 */
package ir.lansatec.android.mobibook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.Tab;
import android.support.v7.app.ActionBar.TabListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import ir.lansatec.android.mobibook.util.FarsiTextView;
import ir.lansatec.android.mobibook.util.NotificationHelper;
import ir.lansatec.android.mobibook.util.PreferenceStore;

import java.util.Vector;

public class DownloadingApplication
extends BaseActivity implements TabListener {

	/**
	 * This field is replaced with a new store whenever the menu is prepared or used, so the login
	 * flag is read as it is at that moment rather than as it was in onCreate.
	 */
	PreferenceStore prefs = null;

	/**
	 * The field is volatile, so when another thread replaces the reference, the UI thread sees the
	 * new one.
	 */
	public volatile DownloadState state = new DownloadState();

	@Override
	Vector<Integer> getTypeIds() {

		Vector<Integer> typeIds = new Vector<Integer>();
		// Only type id 9 (the drawer's downloads item) is listed for this screen.
		typeIds.add(9);
		return typeIds;
	}

	@Override
	public void onResult(Object result, int requestCode) {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActionBar bar = this.getSupportActionBar();
		bar.setDisplayShowTitleEnabled(false);

		// The custom view is inflated without a parent and then handed to the action bar, which
		// shows it in place of the hidden title.
		View customView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
		FarsiTextView stopAllTv = (FarsiTextView) customView.findViewById(R.id.ftv_update_all);
		stopAllTv.setText(this.getString(R.string.dl_stop_all));
		stopAllTv.setOnClickListener(new StopAllListener(this));
		bar.setCustomView(customView);
		bar.setDisplayShowCustomEnabled(true);
		
		// Opening this screen dismisses any notification that was posted with id 3.
		NotificationHelper.getNotificationManager(this).cancel(3);
		this.prefs = new PreferenceStore(this, "SP_LOGIN");
		
		DownloadPagerAdapter adapter = new DownloadPagerAdapter(
		this, this.getSupportFragmentManager());

		ViewPager pager = (ViewPager) this.findViewById(R.id.viewPager);

		pager.setAdapter(adapter);
		
		// With a limit of 1, the pager keeps one page on each side of the visible page alive.
		pager.setOffscreenPageLimit(1);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	// Options menu (actionbar item)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menuitem, menu);
		return true;
	}

	// Options menu (actionbar item)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Items handled here return true; any other item falls through to the base class.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			break;
		case R.id.action_more:
			// The store is re-created so that a sign-in or sign-out made on another screen since
			// onCreate decides which screen opens.
			this.prefs = new PreferenceStore(this, "SP_LOGIN");
			boolean loggedIn = prefs.getBoolean("SP_LOGIN_ISLOGGED");
			if (loggedIn) {
				Intent intent = new Intent(this, UserProfileActivity.class);
				startActivity(intent);

			} else {
				Intent intent = new Intent(this, SignInActivity.class);
				startActivity(intent);

			}

			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		this.prefs = new PreferenceStore(this, "SP_LOGIN");
		boolean isLogged = prefs.getBoolean("SP_LOGIN_ISLOGGED");
		for (int i = 0; i < menu.size(); i++) {
			switch (menu.getItem(i).getItemId()) {
			case R.id.action_more:
				// The icon is only replaced when the user is logged in. Otherwise the item keeps
				// the icon from the menu resource.
				if (isLogged)
					menu.getItem(i).setIcon(R.drawable.avatar_smal);
				break;
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onTabReselected(Tab tab, FragmentTransaction fragmentTransaction) {

	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction fragmentTransaction) {

	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction fragmentTransaction) {

	}
}
