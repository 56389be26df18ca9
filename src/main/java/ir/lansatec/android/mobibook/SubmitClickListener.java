package ir.lansatec.android.mobibook;

import android.view.View;
import android.widget.Toast;

import ir.lansatec.android.mobibook.util.ArabicShaper;
import ir.lansatec.android.mobibook.util.UserSession;
import ir.lansatec.android.mobibook.webservice.WebServiceClient;

/**
 * Sends the comment (with its rating) or the report (with the app's version code) of the
 * AddComment screen as the signed-in user. The reply goes to AddComment.onResult.
 */
public class SubmitClickListener implements View.OnClickListener {
	private final AddComment activity;

	public SubmitClickListener(AddComment activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String message = activity.messageInput.getText().toString().trim();
		if (message.length() == 0) {
			Toast.makeText(activity, ArabicShaper.shapeArabic(activity.getString(R.string.comment_empty_msg)),
					Toast.LENGTH_LONG).show();
			return;
		}
		activity.progressBar.setVisibility(View.VISIBLE);
		long userId = UserSession.getLoginUserId(activity);
		WebServiceClient client = new WebServiceClient(activity);
		if (activity.isComment)
			client.submitComment(userId, AddComment.appId, message, (int) activity.ratingBar.getRating());
		else
			client.sendReport(userId, AddComment.appId, activity.versionCode, message);
	}
}
