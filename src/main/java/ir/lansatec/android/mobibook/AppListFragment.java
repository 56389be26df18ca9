/*
 * Shows a list of category names handed in through setCategories, or an empty-view message when
 * there are none. Tapping a row starts CategoryActivity with that category's id and name as
 * extras. The adapter and the click handler read the same categories list, so a row's position is
 * also its index in that list.
 */
package ir.lansatec.android.mobibook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ir.lansatec.android.mobibook.db.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of sub-categories; a tapped one opens its CategoryActivity.
 */
public class AppListFragment extends Fragment implements AdapterView.OnItemClickListener {
	private List<Category> categories = new ArrayList<Category>();

	public void setCategories(List<Category> categories) {
		// A null list is replaced by an empty one, so the adapter and onItemClick never meet null.
		// The adapter wraps whichever list is held when onCreateView runs.
		this.categories = categories != null ? categories : new ArrayList<Category>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_app_list, container, false);
		ListView list = (ListView) view.findViewById(R.id.lv_categories);
		list.setEmptyView(view.findViewById(R.id.ftv_no_category));
		list.setAdapter(new ArrayAdapter<Category>(getActivity(), R.layout.category_list_item, R.id.ftv_category_name, categories) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				((TextView) row.findViewById(R.id.ftv_category_name)).setText(getItem(position).getCatName());
				return row;
			}
		});
		list.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the same list the adapter shows.
		Category category = categories.get(position);
		Intent intent = new Intent(getActivity(), CategoryActivity.class);
		intent.putExtra("EXTRA_ID", category.getCatId());
		intent.putExtra("EXTRA_TITLE", category.getCatName());
		startActivity(intent);
	}
}
