/*
 * Shows a static about screen. onCreate gives the support action bar a red background and a back
 * icon, then fills one text view with the about text, the installed version name and the change
 * log. The options menu comes from menu_update. The home item relaunches New2HomeActivity and then
 * passes the item on to the base class.
 */
package ir.lansatec.android.mobibook;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import ir.lansatec.android.mobibook.logging.ErrorLogger;
import ir.lansatec.android.mobibook.util.FarsiTextView;

import java.util.Vector;

public class AboutusActivity extends BaseActivity {
	FarsiTextView					aboutText;

	/**
	 * Reads versionName from the package manager for this app's own package. If the lookup throws
	 * NameNotFoundException, the error is logged and the hard-coded "1.1.5" default is returned.
	 */
	private String getAppVersion() {
		String versionName = "1.1.5";
		try {
			String packageName = getPackageName();
			PackageInfo pInfo = getPackageManager().getPackageInfo(packageName, 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			ErrorLogger.log(getApplicationContext(), e);
		}
		return versionName;
	}

	@Override
	Vector<Integer> getTypeIds() {
		// Returns a single type id, 13, to the base class; onResult below does nothing with any
		// result.
		Vector<Integer> typeIds = new Vector<Integer>();
		typeIds.add(13);
		return typeIds;
	}

	@Override
	public void onResult(Object result, int typeId) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_red_color)));
		actionBar.setIcon(R.drawable.ic_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		actionBar.setTitle(getString(R.string.aboutus));

		getSupportActionBar().setDisplayShowHomeEnabled(true);

		aboutText = (FarsiTextView) findViewById(R.id.aboutus_text);

		// The text reads: about text, a space, the version, a newline, the change log title, a
		// newline, then the change log body.
		aboutText.setText(getString(R.string.aboutustext) + " " + getAppVersion() + "\n"
				+ getString(R.string.change_log_title) + "\n" + getString(R.string.change_log_text));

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
			Intent intent = new Intent(this, New2HomeActivity.class);
			// CLEAR_TOP reuses an existing home activity in the task and finishes the activities
			// above it, instead of stacking a new one on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		default:
			break;
		}
		// The item reaches the base class even after the home case has run, so the return value
		// always comes from there.
		return super.onOptionsItemSelected(item);
	}

}
