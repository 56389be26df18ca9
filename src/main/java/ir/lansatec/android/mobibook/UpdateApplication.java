/*
 * On creation the activity sends the installed package list to the server. A reply with code 100
 * is filtered by UpdateChecker.newerApps into the adapter, and code -100 puts an error text into
 * the empty view. Each row's button asks for its app's download URL. A DownloadUrlListener bound
 * to that app either enqueues the download or shows a toast, then re-binds the rows.
 */
package ir.lansatec.android.mobibook;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.lansatec.android.mobibook.db.ApplicationData;
import ir.lansatec.android.mobibook.db.DownloadingAPK;
import ir.lansatec.android.mobibook.dl.DownloadManager;
import ir.lansatec.android.mobibook.update.UpdateChecker;
import ir.lansatec.android.mobibook.util.AppUtil;
import ir.lansatec.android.mobibook.util.ArabicShaper;
import ir.lansatec.android.mobibook.util.UserSession;
import ir.lansatec.android.mobibook.webservice.ResponseListener;
import ir.lansatec.android.mobibook.webservice.WebServiceClient;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Target of the update notification: the installed apps that the server has in a newer version,
 * each with an update button that asks for its download URL and hands it to the download manager.
 */
public class UpdateApplication extends BaseActivity {

	/**
	 * The adapter starts empty, so the list shows ftv_no_update until a reply arrives.
	 */
	ArrayAdapter<ApplicationData> adapter;
	DownloadManager downloadManager;

	@Override
	Vector<Integer> getTypeIds() {
		return new Vector<Integer>();
	}

	@Override
	public void onResult(Object result, int requestCode) {
		if (requestCode == 100) {
			adapter.clear();
			// clear before addAll replaces the rows, so a repeated reply does not duplicate them.
			adapter.addAll(UpdateChecker.newerApps(this, (ApplicationData[]) result));
		} else if (requestCode == -100) {
			((TextView) findViewById(R.id.ftv_no_update)).setText(getString(R.string.an_error_occured));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_application);
		getSupportActionBar().setTitle(ArabicShaper.shapeArabic(getString(R.string.update)));
		downloadManager = new DownloadManager(this);

		ListView list = (ListView) findViewById(R.id.lv_updates);
		list.setEmptyView(findViewById(R.id.ftv_no_update));
		adapter = new ArrayAdapter<ApplicationData>(this, R.layout.update_row, R.id.ftv_row_title,
				new ArrayList<ApplicationData>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				final ApplicationData app = getItem(position);
				((TextView) row.findViewById(R.id.ftv_row_title)).setText(ArabicShaper.shapeArabic(app.getTitle()));
				((TextView) row.findViewById(R.id.ftv_row_version)).setText(getString(R.string.version) + " " + app.getVersion());
				final TextView button = (TextView) row.findViewById(R.id.ftv_row_update);
				// The button state is read from the download rows each time a row is bound. A
				// package in DL_TO_BE_STARTED or DL_INPROGRESS shows update_started and stays
				// disabled.
				boolean downloading = downloadManager.isDownloading(app.getPackageName());
				button.setText(getString(downloading ? R.string.update_started : R.string.update_app));
				button.setEnabled(!downloading);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The button is disabled at once, so a second tap cannot send another
						// request. The listener's notifyDataSetChanged re-binds the row and
						// enables it again if no download started.
						button.setEnabled(false);
						new WebServiceClient(UpdateApplication.this, new DownloadUrlListener(app)).requestDownloadUrl(
								app.getID(), UserSession.getLoginUserId(UpdateApplication.this), AppUtil.getDeviceId(getApplicationContext()));
					}
				});
				return row;
			}
		};
		list.setAdapter(adapter);

		new WebServiceClient(this).loadUpdatableApp(UpdateChecker.installedPackages(this));
	}

	/**
	 * Takes the download URL of one app: a URL is enqueued, anything else (pay first, no money,
	 * unknown app, failure) is told with a toast.
	 */
	class DownloadUrlListener implements ResponseListener {
		final ApplicationData app;

		DownloadUrlListener(ApplicationData app) {
			this.app = app;
		}

		@Override
		public void onResult(Object result, int requestCode) {
			// Only code 13 carries a URL. Any other code becomes "", which fails the http check
			// and picks a message: 1301 or 1302 gives not_enough_money, and 1303 gives
			// app_error_on_dl. A code-13 reply such as "false" also fails the check and gets
			// an_error_occured.
			String url = requestCode == 13 ? (String) result : "";
			if (url.startsWith("http") && !url.contains(" ")) {
				app.setUrl(url);
				DownloadingAPK apk = new DownloadingAPK(app);
				apk.setServerID(app.getID());
				downloadManager.enqueue(apk);
			} else {
				int message = requestCode == 1301 || requestCode == 1302 ? R.string.not_enough_money
						: requestCode == 1303 ? R.string.app_error_on_dl : R.string.an_error_occured;
				Toast.makeText(UpdateApplication.this, ArabicShaper.shapeArabic(getString(message)), Toast.LENGTH_SHORT).show();
			}
			adapter.notifyDataSetChanged();
		}
	}
}
