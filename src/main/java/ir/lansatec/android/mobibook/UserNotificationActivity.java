/*
 * An activity that shows the notification text passed in its intent. On its first creation it
 * sends the notification id, with the signed-in user's id, to the server. Its onResult is empty,
 * so that reply changes nothing.
 */
package ir.lansatec.android.mobibook;

import android.os.Bundle;

import ir.lansatec.android.mobibook.util.ArabicShaper;
import ir.lansatec.android.mobibook.util.FarsiTextView;
import ir.lansatec.android.mobibook.util.UserSession;
import ir.lansatec.android.mobibook.webservice.WebServiceClient;

import java.util.Vector;

/**
 * Target of the user notification: shows its text and tells the server it has been read.
 */
public class UserNotificationActivity extends BaseActivity {

	@Override
	Vector<Integer> getTypeIds() {
		return new Vector<Integer>();
	}

	@Override
	public void onResult(Object result, int requestCode) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_notification);
		getSupportActionBar().setTitle(ArabicShaper.shapeArabic(getString(R.string.user_message_title)));

		String text = getIntent().getStringExtra("EXTRA_NOTIFICATION_TEXT");
		((FarsiTextView) findViewById(R.id.ftv_notification_text)).setText(ArabicShaper.shapeArabic(text));

		String notificationId = getIntent().getStringExtra("EXTRA_NOTIFICATION_ID");
		// savedInstanceState is null only on a fresh start, so a restored activity does not send
		// the update again. Without an id nothing is sent.
		if (savedInstanceState == null && notificationId != null)
			new WebServiceClient(this).updateNotificationStatus(UserSession.getLoginUserId(this), notificationId);
	}
}
