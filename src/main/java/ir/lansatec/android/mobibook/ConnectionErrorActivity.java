/*
 * Shows a screen after a connection failure, with retry and exit buttons that get shaped labels
 * and a red background. Creating the screen sets the static errorShown flag. Back goes to the home
 * screen and ends the process, and results from the base activity are ignored.
 */
package ir.lansatec.android.mobibook;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import ir.lansatec.android.mobibook.util.ArabicShaper;

import java.util.Vector;

public class ConnectionErrorActivity extends BaseActivity {
	/**
	 * This flag is static, so it stays set for the life of the process. onCreate sets it to true,
	 * and nothing in this class resets it.
	 */
	public static boolean errorShown = false;

	@Override
	public void onBackPressed() {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(startMain);
		this.finish();
		// Once home has been launched, System.exit(0) ends the whole process, not just this
		// activity.
		System.exit(0);
	}

	@Override
	Vector<Integer> getTypeIds() {
		return new Vector<Integer>();
	}

	@Override
	public void onResult(Object result, int requestCode) {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button exit;
		Button again;
		this.setContentView(R.layout.connectionerror);
		again = (Button) findViewById(R.id.retry);
		exit = (Button) findViewById(R.id.exit);
		// The casts assume getText returns a plain String. A styled label would make the cast
		// throw ClassCastException.
		again.setText(ArabicShaper.shapeArabic((String) again.getText()));
		exit.setText(ArabicShaper.shapeArabic((String) exit.getText()));
		again.setBackgroundColor(this.getResources().getColor(
				R.color.actionbar_red_color));
		exit.setBackgroundColor(this.getResources().getColor(
				R.color.actionbar_red_color));
		exit.setOnClickListener(new ConnectionExitListener(this));
		again.setOnClickListener(new ConnectionRetryListener(this));
		errorShown = true;
	}

}
