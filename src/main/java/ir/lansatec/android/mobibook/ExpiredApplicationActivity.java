/*
 * Variant of ApplicationActivity for an expired app. It has no drawer, uses fixed values in place
 * of intent extras, ignores the back key and turns off home/up in the action bar. On creation it
 * opens TransparentMsg with the message and title taken from its own intent. After the base class
 * handles reply 2, it requests a download URL, unless DownloadManager reports a download already
 * running for this package, and then shows progress and sends an analytics event.
 */
package ir.lansatec.android.mobibook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

import ir.lansatec.android.mobibook.webservice.WebServiceClient;
import ir.lansatec.android.mobibook.dl.DownloadManager;
import ir.lansatec.android.mobibook.util.AppUtil;
import ir.lansatec.android.mobibook.util.UserSession;

public class ExpiredApplicationActivity extends ApplicationActivity {

	@Override
	protected int getLayoutId() {

		return R.layout.activity_application_nodrawer;
	}

	@Override
	protected void readIntentExtras() {
		// The application id is fixed at 2 and the package is this app's own, so the profile and
		// download requests always target this app.
		applicationId = 2L;
		counter = 0;
		packageName = this.getPackageName();

	}

	@Override
	protected boolean usesDrawer() {
		return false;
	}

	/**
	 * The expired message takes the place of the app-description intro.
	 */
	@Override
	void showAppDescIntro() {
	}

	/**
	 * EXTRA_MSG and EXTRA_TITLE are passed on unchanged; if either is missing, null is forwarded.
	 */
	void showExpiredMessage() {
		Intent intent = this.getIntent();
		String msg = intent.getStringExtra("EXTRA_MSG");
		String title = intent.getStringExtra("EXTRA_TITLE");
		Intent intnet = new Intent(this, TransparentMsg.class);
		intnet.putExtra("EXTRA_MSG", msg);
		intnet.putExtra("EXTRA_TITLE", title);
		startActivity(intnet);
	}

	/**
	 * The empty body swallows the back key, so the base class never closes the screen this way.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = this.getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setHomeButtonEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		this.showExpiredMessage();
	}

	@Override
	public void onResult(Object object, int requestId) {
		// The base class handles the reply first, which the download request below relies on.
		super.onResult(object, requestId);
		// The download URL is asked once the profile (2) has filled appData, whose package the
		// download row takes.
		if (requestId != 2)
			return;
		DownloadManager dl = new DownloadManager(this);
		// This check stops a second download request for a package that DownloadManager already
		// reports as downloading.
		boolean isDownloading = dl.isDownloading(packageName);
		if (!isDownloading) {
			WebServiceClient client = new WebServiceClient(this);
			client.requestDownloadUrl(applicationId,
					 UserSession.getLoginUserId(this), AppUtil.getDeviceId(this.getApplicationContext()));
			this.downloadProgress.setVisibility(View.VISIBLE);
			getTracker().send(MapBuilder.createEvent("Downloads", "Mobibook expired. Force DL", this.getPackageName(),
					Long.valueOf(1L)).build());

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater menuInflater = getMenuInflater();
		// A menu resource separate from the base screen's is used for the expired case.
		menuInflater.inflate(R.menu.expired_appprofilemenu, menu);
		return true;
	}

}
