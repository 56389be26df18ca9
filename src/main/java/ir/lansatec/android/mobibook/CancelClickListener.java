/*
 * Ends the AddComment screen when its cancel control is clicked; nothing is sent or saved.
 */
package ir.lansatec.android.mobibook;

import android.view.View;

/**
 * Closes the comment/report screen without sending anything.
 */
public class CancelClickListener implements View.OnClickListener {
	private final AddComment activity;

	public CancelClickListener(AddComment activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
