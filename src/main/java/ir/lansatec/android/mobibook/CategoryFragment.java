/*
 * Shows one category's apps under one filter (tabType) in a grid, fetched from loadFilteredApps a
 * page at a time. A request starts when the tab has been shown and its view exists, and again
 * whenever the grid reports its last cell in view. The loading flag keeps one request in flight,
 * and pageNumber and totalPage decide whether any page is left. Each reply, and apps given through
 * setCategoryApps, is appended to the apps list that the adapter and the click handler share.
 * updateViews turns the flags into the spinner and the message.
 */
package ir.lansatec.android.mobibook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;

import ir.lansatec.android.mobibook.bo.CategoryApps;
import ir.lansatec.android.mobibook.db.CategoryApplicationData;
import ir.lansatec.android.mobibook.util.FarsiTextView;
import ir.lansatec.android.mobibook.util.GridScrollListener;
import ir.lansatec.android.mobibook.util.ObservableGridView;
import ir.lansatec.android.mobibook.webservice.ResponseListener;
import ir.lansatec.android.mobibook.webservice.WebServiceClient;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of a category: its apps under one filter, a page at a time. The first page is asked for
 * when the tab is shown, the next ones when the grid is scrolled to its end; a tapped app opens its
 * profile.
 */
public class CategoryFragment extends Fragment implements ResponseListener, GridScrollListener, AdapterView.OnItemClickListener {
	private int categoryId;
	private int tabType;
	/**
	 * Grows by appending pages; positions in the grid index this list.
	 */
	private final List<CategoryApplicationData> apps = new ArrayList<CategoryApplicationData>();
	private int pageNumber;
	private int totalPage;
	private boolean firstPageLoaded;
	private boolean loading;
	/**
	 * Set by onPageShown, so onCreateView can start loading when the tab was shown before its view
	 * existed.
	 */
	private boolean shown;
	private boolean failed;

	private ObservableGridView grid;
	private ProgressBar progress;
	private FarsiTextView messageText;
	private final AppsAdapter adapter = new AppsAdapter();

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setTabType(int tabType) {
		this.tabType = tabType;
	}

	/**
	 * Apps already at hand: shown as the first page(s) without asking the server.
	 */
	public void setCategoryApps(CategoryApps categoryApps) {
		addPage(categoryApps);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category, container, false);
		grid = (ObservableGridView) view.findViewById(R.id.gv_category_apps);
		progress = (ProgressBar) view.findViewById(R.id.pb_category_loading);
		messageText = (FarsiTextView) view.findViewById(R.id.ftv_category_message);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		grid.setScrollListener(this);
		if (shown)
			loadNextPage();
		updateViews();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Views are dropped so updateViews and onPageShown skip UI work while no view exists. The
		// data fields are kept for the next view.
		grid = null;
		progress = null;
		messageText = null;
	}

	/**
	 * The tab came into view: its first page is asked for unless it is already there.
	 */
	void onPageShown() {
		shown = true;
		if (grid != null && !firstPageLoaded)
			loadNextPage();
	}

	private boolean hasMorePages() {
		// Before the first page there is always more to ask for. After it, pageNumber 2 with
		// totalPage 3, for example, still allows page 3.
		return !firstPageLoaded || pageNumber < totalPage;
	}

	private void loadNextPage() {
		// Only one request runs at a time, and a detached fragment has no activity to give the
		// client.
		if (loading || !hasMorePages() || getActivity() == null)
			return;
		loading = true;
		failed = false;
		updateViews();
		// The request is for the page after the last one stored, so the first call asks for page
		// 1.
		new WebServiceClient(getActivity(), this).loadFilteredApps(categoryId, pageNumber + 1, tabType);
	}

	private void addPage(CategoryApps page) {
		firstPageLoaded = true;
		if (page.getApps().isEmpty()) {
			// A page past the end: nothing more to ask for.
			totalPage = pageNumber;
			return;
		}
		apps.addAll(page.getApps());
		pageNumber = page.getPageNumber();
		totalPage = page.getTotalPage();
	}

	@Override
	public void onResult(Object result, int requestCode) {
		loading = false;
		// 4 is the code of a filtered-apps page; any other code counts as a failure and shows the
		// error message.
		if (requestCode == 4)
			addPage((CategoryApps) result);
		else
			failed = true;
		adapter.notifyDataSetChanged();
		updateViews();
	}

	private void updateViews() {
		if (grid == null)
			return;
		progress.setVisibility(loading ? View.VISIBLE : View.GONE);
		if (failed) {
			messageText.setText(R.string.category_load_failed);
			messageText.setVisibility(View.VISIBLE);
		} else if (firstPageLoaded && apps.isEmpty()) {
			messageText.setText(R.string.category_no_app);
			messageText.setVisibility(View.VISIBLE);
		} else {
			messageText.setVisibility(View.GONE);
		}
	}

	/**
	 * The grid reports every scroll and layout: when its last app is in view, the next page is
	 * asked for.
	 */
	@Override
	public void onScrolled(ObservableGridView grid, int x, int y, int moveX, int moveY) {
		// While failed is set, scrolling asks for nothing more.
		if (firstPageLoaded && !failed && adapter.getCount() > 0 && grid.getLastVisiblePosition() >= adapter.getCount() - 1)
			loadNextPage();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CategoryApplicationData app = apps.get(position);
		Intent intent = new Intent(getActivity(), ApplicationActivity.class);
		intent.putExtra("EXTRA_PACKAGE_NAME", app.getPackageName());
		intent.putExtra("EXTRA_ID", (long) app.getId());
		startActivity(intent);
	}

	private class AppsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public CategoryApplicationData getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return apps.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View cell = convertView;
			if (cell == null)
				cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_app_item, parent, false);
			CategoryApplicationData app = apps.get(position);
			((FarsiTextView) cell.findViewById(R.id.ftv_category_app_title)).setText(app.getTitle());
			((FarsiTextView) cell.findViewById(R.id.ftv_category_app_creator)).setText(app.getCreator());
			FarsiTextView price = (FarsiTextView) cell.findViewById(R.id.ftv_category_app_price);
			if (app.getPrice() > 0)
				price.setText(app.getPrice() + getString(R.string.toman));
			else
				price.setText(R.string.category_app_free);
			ImageView icon = (ImageView) cell.findViewById(R.id.iv_category_app_icon);
			// The reused cell's old icon is cleared first, so a row with no image stays blank.
			icon.setImageDrawable(null);
			String image = app.getImage();
			if (image != null && image.length() > 0)
				Picasso.with(parent.getContext().getApplicationContext()).load(image.replace("%%20", "%20")).into(icon);
			return cell;
		}
	}
}
