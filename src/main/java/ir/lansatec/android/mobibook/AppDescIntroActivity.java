/*
 * Shows an intro overlay for the app description screen. Opening it stores SP_INTRO_APPDESC as
 * true in the SP_INTRO preferences, custom animations play on open and close, and a touch
 * dismisses it.
 */
package ir.lansatec.android.mobibook;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import ir.lansatec.android.mobibook.util.PreferenceStore;

public class AppDescIntroActivity extends Activity {
	PreferenceStore	prefs;

	/**
	 * Creates the SP_INTRO store on first use and reuses it afterwards.
	 */
	PreferenceStore getPrefs() {
		if (prefs == null)
			prefs = new PreferenceStore(this, "SP_INTRO");
		return prefs;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_desc_intro);
		overridePendingTransition(R.anim.intro_open, R.anim.no_anim);
		getPrefs().putBoolean("SP_INTRO_APPDESC", true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.no_anim, R.anim.intro_close);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch event closes the screen through onBackPressed.
		onBackPressed();
		return super.onTouchEvent(event);
	}
}
