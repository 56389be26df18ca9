/*
 * Fetches the signed-in user's updatable apps a page at a time, starting at page 1 when the view
 * is built. Each reply asks for the next page until the last one, and every page is appended to
 * one shared adapter. A tap on a row's check box sends its new state through setUpdateUserApp. A
 * ToggleListener made for that tap stores the server's answer in the app and redraws the list.
 * Request code 17 is a page, -17 a failed page and 16 a successful toggle.
 */
package ir.lansatec.android.mobibook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.lansatec.android.mobibook.bo.AutoUpdateApps;
import ir.lansatec.android.mobibook.db.AutoUpdateApp;
import ir.lansatec.android.mobibook.util.ArabicShaper;
import ir.lansatec.android.mobibook.util.UserSession;
import ir.lansatec.android.mobibook.webservice.ResponseListener;
import ir.lansatec.android.mobibook.webservice.WebServiceClient;

import java.util.ArrayList;

/**
 * Lists the signed-in user's apps (loadUpdatableApps, every page) with a check box for each app's
 * auto-update flag; a tap sends the new flag (setUpdateUserApp) and the box follows the reply.
 */
public class AutoUpdatePageFragment extends Fragment implements ResponseListener {

	/**
	 * Created in onCreateView; onResult ignores any reply that arrives before it exists.
	 */
	ArrayAdapter<AutoUpdateApp> adapter;
	TextView emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.auto_update_page, container, false);
		ListView list = (ListView) view.findViewById(R.id.lv_auto_update);
		emptyView = (TextView) view.findViewById(R.id.ftv_no_auto_update);
		list.setEmptyView(emptyView);
		adapter = new ArrayAdapter<AutoUpdateApp>(getActivity(), R.layout.auto_update_row, R.id.ftv_au_title,
				new ArrayList<AutoUpdateApp>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				final AutoUpdateApp app = getItem(position);
				((TextView) row.findViewById(R.id.ftv_au_title)).setText(ArabicShaper.shapeArabic(app.getTitle()));
				((TextView) row.findViewById(R.id.ftv_au_writer)).setText(ArabicShaper.shapeArabic(app.getWriter()));
				final CheckBox box = (CheckBox) row.findViewById(R.id.cb_auto_update);
				// Rows are reused, so the box is reset from the stored flag each time a row is
				// drawn.
				box.setChecked(app.isActive());
				box.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// By the time onClick runs the click has already toggled the box, so
						// isChecked() is the flag being asked for.
						new WebServiceClient(getActivity(), new ToggleListener(app)).setUpdateUserApp(
								UserSession.getLoginUserId(getActivity()), app.getId(), box.isChecked());
					}
				});
				return row;
			}
		};
		list.setAdapter(adapter);
		loadPage(1);
		return view;
	}

	void loadPage(int pageNo) {
		new WebServiceClient(getActivity(), this).loadUpdatableApps(UserSession.getLoginUserId(getActivity()), pageNo);
	}

	@Override
	public void onResult(Object result, int requestCode) {
		// A reply can arrive after the fragment has left its activity, and getString needs an
		// attached one.
		if (adapter == null || getActivity() == null)
			return;
		if (requestCode == 17) {
			AutoUpdateApps page = (AutoUpdateApps) result;
			if (page.getApps() != null)
				adapter.addAll(page.getApps());
			// Example: a reply for page 2 of 5 asks for page 3, while page 5 of 5 ends the chain.
			if (page.getPageNumber() < page.getTotalPage())
				loadPage(page.getPageNumber() + 1);
		} else if (requestCode == -17) {
			emptyView.setText(getString(R.string.an_error_occured));
		}
	}

	/**
	 * Takes the reply to one app's toggle: the flag is kept on success, the box goes back on
	 * failure.
	 */
	class ToggleListener implements ResponseListener {
		final AutoUpdateApp app;

		ToggleListener(AutoUpdateApp app) {
			this.app = app;
		}

		@Override
		public void onResult(Object result, int requestCode) {
			if (getActivity() == null)
				return;
			String message;
			if (requestCode == 16) {
				// The flag the server sends back, not the box, becomes the stored state.
				app.setActive((Boolean) result);
				message = getString(app.isActive() ? R.string.auto_update_added : R.string.auto_update_removed);
			} else {
				message = getString(R.string.an_error_occured);
			}
			// Redrawing resets each box from its app's flag, so after a failure the tapped box
			// returns to its old state.
			adapter.notifyDataSetChanged();
			Toast.makeText(getActivity(), ArabicShaper.shapeArabic(message), Toast.LENGTH_SHORT).show();
		}
	}
}
