/*
 * Builds one page of the downloads screen and keeps it current while resumed. newInstance stores
 * the page index in the arguments, onCreateView makes the list adapter, and onResume registers for
 * the download manager's info broadcast and refreshes at once, while onPause unregisters. Each
 * refresh reloads the whole DownloadState, stores it on the hosting DownloadingApplication and
 * refills the list with this page's rows.
 */
package ir.lansatec.android.mobibook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.lansatec.android.mobibook.db.DownloadingAPK;
import ir.lansatec.android.mobibook.dl.DownloadManager;

import java.util.ArrayList;

/**
 * One page of the downloads screen: a list of download rows (title, status text in its colour,
 * progress), read again whenever the download manager reports a change.
 */
public class DownloadPageFragment extends Fragment {

	/**
	 * refresh reads the page index back under this key, so the fragment expects arguments like
	 * those newInstance sets.
	 */
	private static final String ARG_PAGE = "page";

	private ArrayAdapter<DownloadingAPK> adapter;

	/**
	 * Any broadcast, whatever its extras, leads to a full reload, not an update of one row.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	static DownloadPageFragment newInstance(int page) {
		DownloadPageFragment fragment = new DownloadPageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.download_page, container, false);
		ListView list = (ListView) view.findViewById(R.id.lv_downloads);
		list.setEmptyView(view.findViewById(R.id.ftv_no_download));
		// The base ArrayAdapter fills ftv_dl_title with each item's toString; getView then
		// overwrites the title and fills the other fields.
		adapter = new ArrayAdapter<DownloadingAPK>(getActivity(), R.layout.download_row, R.id.ftv_dl_title,
				new ArrayList<DownloadingAPK>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				DownloadingAPK apk = getItem(position);
				int percent = DownloadManager.percentOf(apk);
				((TextView) row.findViewById(R.id.ftv_dl_title)).setText(apk.getTitle());
				TextView status = (TextView) row.findViewById(R.id.ftv_dl_status);
				status.setText(apk.getStatusText(getContext()));
				status.setTextColor(apk.getStatusColor(getContext()));
				((ProgressBar) row.findViewById(R.id.pb_dl_progress)).setProgress(percent);
				((TextView) row.findViewById(R.id.ftv_dl_percent)).setText(percent + "%");
				return row;
			}
		};
		list.setAdapter(adapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Active only between onResume and onPause; the refresh right after registering picks up
		// changes made while the page was paused.
		getActivity().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DL_INFO));
		refresh();
	}

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(receiver);
		super.onPause();
	}

	/** Reads the rows again and shows this page's part of them. */
	void refresh() {
		DownloadingApplication activity = (DownloadingApplication) getActivity();
		if (activity == null || adapter == null)
			return;
		activity.state = DownloadState.load(activity);
		// clear then addAll replaces every row; a page with no rows leaves the list empty, so the
		// ftv_no_download view shows.
		adapter.clear();
		adapter.addAll(activity.state.getPage(getArguments().getInt(ARG_PAGE)));
	}
}
