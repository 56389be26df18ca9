/*
 * An activity that reads a title and a message from string extras of its launching intent and
 * shows them in two text views. It finishes when its root frame is tapped.
 */
package ir.lansatec.android.mobibook;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a message (EXTRA_MSG) with its title (EXTRA_TITLE) over the screen below; a tap closes it.
 */
public class TransparentMsg extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transparent_msg);
		String title = getIntent().getStringExtra("EXTRA_TITLE");
		String msg = getIntent().getStringExtra("EXTRA_MSG");
		TextView titleView = (TextView) findViewById(R.id.ftv_msg_title);
		// Without EXTRA_TITLE the title view is hidden rather than left blank.
		if (title == null)
			titleView.setVisibility(View.GONE);
		else
			titleView.setText(title);
		((TextView) findViewById(R.id.ftv_msg_text)).setText(msg);
		findViewById(R.id.fl_transparent_msg).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
