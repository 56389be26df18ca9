package ir.lansatec.android.mobibook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the profile's permission list, one text row per permission. The list is kept, not
 * copied, so a row added to it later is counted.
 */
public class PermissionAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> permissions;
	private final ApplicationActivity activity;

	public PermissionAdapter(Context context, List<String> permissions, ApplicationActivity activity) {
		this.context = context;
		this.permissions = permissions;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return permissions.size();
	}

	@Override
	public Object getItem(int position) {
		return permissions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(activity).inflate(R.layout.row_profile_permission, parent, false);
		((TextView) row.findViewById(R.id.ftv_permission_row)).setText(permissions.get(position));
		return row;
	}
}
