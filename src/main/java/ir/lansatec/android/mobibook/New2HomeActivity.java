/*
 * Builds the home screen from one server reply. onCreate sets up the action bar with a drawer
 * button and, when a network is found, asks for HOME_TILES rows of HOME_CATEGORY; without one it
 * finishes at once. onResult draws code 8 as the home data and treats code -8 as a failure that
 * swaps in the error screen. showRows makes one row per category, colouring its text against the
 * row colour, and the click classes carry a package name or category to the next screen.
 */
package ir.lansatec.android.mobibook;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import ir.lansatec.android.mobibook.db.ApplicationData;
import ir.lansatec.android.mobibook.db.Category;
import ir.lansatec.android.mobibook.db.HomeData;
import ir.lansatec.android.mobibook.util.FarsiTextView;
import ir.lansatec.android.mobibook.util.NetworkUtil;
import ir.lansatec.android.mobibook.util.NinePatchedRelativeLayout;
import ir.lansatec.android.mobibook.util.RoundedCornersTransformation;
import ir.lansatec.android.mobibook.util.ScalableImageView;
import ir.lansatec.android.mobibook.webservice.WebServiceClient;

import java.util.Vector;

/**
 * The launcher: asks the server for the home rows and shows each category with its apps. A tapped
 * app opens its profile, a tapped row title opens the category.
 */
public class New2HomeActivity extends BaseActivity {
	/** Type id of the home screen, carried by the drawer's home item. */
	static final int TYPE_ID = 1;
	/** How many rows (tiles) the home asks for, and of which category (0: the home's own). */
	static final int HOME_TILES = 10;
	static final int HOME_CATEGORY = 0;

	/**
	 * showRows empties and refills rowsView; progress is hidden once the home data arrives.
	 */
	LinearLayout rowsView;
	View progress;

	@Override
	Vector<Integer> getTypeIds() {
		Vector<Integer> typeIds = new Vector<Integer>();
		typeIds.add(TYPE_ID);
		return typeIds;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_red_color)));
		getSupportActionBar().setTitle(getString(R.string.app_name));
		// The home button opens the drawer.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
		rowsView = (LinearLayout) findViewById(R.id.home_rows);
		progress = findViewById(R.id.home_progress);

		// Without a network the screen finishes and the return stops onCreate before any request
		// is sent.
		if (!NetworkUtil.checkNetworkConnection(this, true)) {
			finish();
			return;
		}
		new WebServiceClient(this).loadHomeInfo(HOME_TILES, HOME_CATEGORY);
	}

	@Override
	public void onResult(Object result, int requestCode) {
		if (requestCode == 8) {
			progress.setVisibility(View.GONE);
			showRows((HomeData) result);
		} else if (requestCode == -8) {
			// The home could not be loaded: the error screen's retry comes back here.
			startActivity(new Intent(this, ConnectionErrorActivity.class));
			// Finishing leaves only the error screen, whose retry starts a fresh launcher.
			finish();
		}
	}

	void showRows(HomeData homeData) {
		// Old rows are removed first, so a second reply replaces the rows instead of adding to
		// them.
		rowsView.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (Category category : homeData.getApplicationCatg()) {
			NinePatchedRelativeLayout row = (NinePatchedRelativeLayout) inflater.inflate(R.layout.home_row, rowsView, false);
			int bgColor = category.getBgColor();
			row.setBackgroundColor(bgColor);
			FarsiTextView title = (FarsiTextView) row.findViewById(R.id.home_row_title);
			title.setText(category.getCatName());
			title.setOnClickListener(new CategoryClick(category));
			// Dark rows get light text and light rows dark text.
			boolean dark = Color.red(bgColor) * 299 + Color.green(bgColor) * 587 + Color.blue(bgColor) * 114 < 128000;
			int textColor = dark ? Color.WHITE : getResources().getColor(R.color.appItemTitle);
			title.setTextColor(textColor);
			if (category.hasBackground())
				row.loadBackground(category.getBackground(), (ScalableImageView) row.findViewById(R.id.home_row_background));

			LinearLayout appsView = (LinearLayout) row.findViewById(R.id.home_row_apps);
			// A category with no app list still shows its row with the title alone.
			if (category.getApplication() != null) {
				for (ApplicationData app : category.getApplication()) {
					View cell = inflater.inflate(R.layout.home_app_item, appsView, false);
					FarsiTextView appTitle = (FarsiTextView) cell.findViewById(R.id.home_app_title);
					appTitle.setText(app.getTitle());
					appTitle.setTextColor(textColor);
					ImageView icon = (ImageView) cell.findViewById(R.id.home_app_icon);
					String imageLink = app.getImage_link();
					// The literal "%%20" in a link is replaced by "%20" before loading; an empty
					// or null link leaves the icon unloaded.
					if (imageLink != null && imageLink.length() > 0)
						Picasso.with(getApplicationContext()).load(imageLink.replace("%%20", "%20"))
								.transform(new RoundedCornersTransformation(12, 0)).into(icon);
					cell.setOnClickListener(new AppClick(app.getPackageName()));
					appsView.addView(cell);
				}
			}
			rowsView.addView(row);
		}
	}

	/**
	 * Opens one app's profile, passing only its package name in EXTRA_PACKAGE_NAME.
	 */
	class AppClick implements View.OnClickListener {
		final String packageName;

		AppClick(String packageName) {
			this.packageName = packageName;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(New2HomeActivity.this, ApplicationActivity.class);
			intent.putExtra("EXTRA_PACKAGE_NAME", packageName);
			startActivity(intent);
		}
	}

	/**
	 * Opens the category screen with the category's id and name as extras.
	 */
	class CategoryClick implements View.OnClickListener {
		final Category category;

		CategoryClick(Category category) {
			this.category = category;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(New2HomeActivity.this, CategoryActivity.class);
			intent.putExtra("EXTRA_ID", category.getCatId());
			intent.putExtra("EXTRA_TITLE", category.getCatName());
			startActivity(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// onCreate set the home button up to open the drawer, not to go up.
		if (item.getItemId() == android.R.id.home) {
			openDrawer();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
