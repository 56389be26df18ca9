package ir.lansatec.android.mobibook;

import android.view.View;
import android.widget.CheckBox;

/**
 * A tap anywhere on the question row toggles its check box.
 */
public class IntroQuestionClickListener implements View.OnClickListener {
	final IntroApplicationActivity activity;
	final CheckBox checkBox;

	public IntroQuestionClickListener(IntroApplicationActivity activity, CheckBox checkBox) {
		this.activity = activity;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(View v) {
		checkBox.setChecked(!checkBox.isChecked());
	}
}
