package ir.lansatec.android.mobibook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.analytics.tracking.android.Tracker;

import ir.lansatec.android.mobibook.util.PreferenceStore;
import ir.lansatec.android.mobibook.webservice.ResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Base of the app's screens. A screen that uses the drawer gets it wrapped around its content
 * after onCreate; the item whose type id the screen lists in getTypeIds() is marked.
 */
public abstract class BaseActivity extends AppCompatActivity implements ResponseListener {

	/** One entry of the navigation drawer: its title, the type id it stands for and its screen. */
	static class DrawerItem {
		final String title;
		final int typeId;
		final Intent intent;

		DrawerItem(String title, int typeId, Intent intent) {
			this.title = title;
			this.typeId = typeId;
			this.intent = intent;
		}

		@Override
		public String toString() {
			return title;
		}
	}

	private static Tracker tracker;

	protected PreferenceStore preferenceStore;

	DrawerLayout drawerLayout;
	ListView drawerList;
	final List<DrawerItem> drawerItems = new ArrayList<DrawerItem>();

	/**
	 * Type ids of this screen; the drawer item carrying one of them is marked as the current one.
	 */
	abstract Vector<Integer> getTypeIds();

	protected boolean hasSpecialTabs() {
		return false;
	}

	protected boolean usesDrawer() {
		return true;
	}

	public Tracker getTracker() {
		if (tracker == null)
			tracker = new Tracker();
		return tracker;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferenceStore = new PreferenceStore(this, "SP_LOGIN");
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		initBaseLayout();
	}

	Intent categoryIntent(int categoryId, int titleId) {
		Intent intent = new Intent(this, CategoryActivity.class);
		intent.putExtra("EXTRA_ID", categoryId);
		intent.putExtra("EXTRA_TITLE", getString(titleId));
		return intent;
	}

	private void buildDrawerItems() {
		drawerItems.clear();
		Intent home = new Intent(this, New2HomeActivity.class);
		home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		drawerItems.add(new DrawerItem(getString(R.string.drawer_home), New2HomeActivity.TYPE_ID, home));
		drawerItems.add(new DrawerItem(getString(R.string.drawer_categories), 2, new Intent(this, CategorysListActivity.class)));
		drawerItems.add(new DrawerItem(getString(R.string.drawer_books), 3, categoryIntent(3302, R.string.drawer_books)));
		drawerItems.add(new DrawerItem(getString(R.string.drawer_games), 4, categoryIntent(3254, R.string.drawer_games)));
		drawerItems.add(new DrawerItem(getString(R.string.drawer_widgets), 5, categoryIntent(3293, R.string.drawer_widgets)));
		drawerItems.add(new DrawerItem(getString(R.string.drawer_downloads), 9, new Intent(this, DownloadingApplication.class)));
		drawerItems.add(new DrawerItem(getString(R.string.update), 10, new Intent(this, AutoUpdateApplications.class)));
		drawerItems.add(new DrawerItem(getString(R.string.aboutus), 13, new Intent(this, AboutusActivity.class)));
	}

	/**
	 * Wraps the current content view in a DrawerLayout holding the item list. Called after
	 * onCreate, and again by a screen that sets its content view anew.
	 */
	public void initBaseLayout() {
		if (!usesDrawer())
			return;
		ViewGroup contentFrame = (ViewGroup) findViewById(android.R.id.content);
		if (contentFrame == null || contentFrame.getChildCount() == 0 || contentFrame.getChildAt(0) == drawerLayout)
			return;
		View content = contentFrame.getChildAt(0);
		contentFrame.removeView(content);

		buildDrawerItems();
		drawerLayout = new DrawerLayout(this);
		drawerLayout.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		drawerList = new ListView(this);
		drawerList.setBackgroundColor(getResources().getColor(R.color.drawer_background));
		drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		drawerList.setAdapter(new ArrayAdapter<DrawerItem>(this, R.layout.drawer_item, R.id.drawer_item_title, drawerItems));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openDrawerItem(position);
			}
		});
		drawerLayout.addView(drawerList, new DrawerLayout.LayoutParams(
				(int) (getResources().getDisplayMetrics().density * 240), ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));
		contentFrame.addView(drawerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		markCurrentItem();
	}

	/** Marks the item of this screen's type ids (none when it lists none). */
	void markCurrentItem() {
		drawerList.clearChoices();
		Vector<Integer> typeIds = getTypeIds();
		for (int i = 0; i < drawerItems.size(); i++) {
			if (typeIds.contains(drawerItems.get(i).typeId))
				drawerList.setItemChecked(i, true);
		}
		drawerList.requestLayout();
	}

	/** Opens the screen of a drawer item; the current screen's own item only closes the drawer. */
	void openDrawerItem(int position) {
		DrawerItem item = drawerItems.get(position);
		// A tap checks the tapped row; the mark stays on this screen's own item.
		markCurrentItem();
		drawerLayout.closeDrawer(drawerList);
		if (!getTypeIds().contains(item.typeId))
			startActivity(item.intent);
	}

	void openDrawer() {
		if (drawerLayout != null)
			drawerLayout.openDrawer(drawerList);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && hasSpecialTabs() && drawerLayout != null) {
			openDrawer();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
