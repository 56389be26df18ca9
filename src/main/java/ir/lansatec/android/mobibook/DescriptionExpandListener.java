package ir.lansatec.android.mobibook;

import android.view.View;
import android.widget.TextView;

import ir.lansatec.android.mobibook.util.ExpandablePanel;

/**
 * Follows the profile's description panel: its handle shows the title with an arrow that tells
 * whether a tap opens or closes the panel.
 */
public class DescriptionExpandListener implements ExpandablePanel.OnExpandListener {
	private final ApplicationActivity activity;

	public DescriptionExpandListener(ApplicationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onExpand(View handle, View content) {
		((TextView) handle).setText(activity.getString(R.string.profile_description) + activity.getString(R.string.profile_open_arrow));
	}

	@Override
	public void onCollapse(View handle, View content) {
		((TextView) handle).setText(activity.getString(R.string.profile_description) + activity.getString(R.string.profile_closed_arrow));
	}
}
