/*
 * Builds the display texts for one page of comments on a worker thread. It then, on the main
 * thread, inflates a review row per comment and appends it to the activity's reviewLayout, so each
 * page is added below the rows already shown.
 */
package ir.lansatec.android.mobibook;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import java.util.ArrayList;
import java.util.List;

import ir.lansatec.android.mobibook.db.AllComment;
import ir.lansatec.android.mobibook.db.ApplicationComment;
import ir.lansatec.android.mobibook.util.ArabicShaper;
import ir.lansatec.android.mobibook.util.FarsiTextView;

/**
 * Prepares the texts of one page of comments off the main thread, then adds a row per comment to
 * the all-reviews list on the main thread.
 */
public class CommentLoadThread extends Thread {
	private final AllReviewActivity activity;
	private final AllComment comments;

	public CommentLoadThread(AllReviewActivity activity, AllComment comments) {
		this.activity = activity;
		this.comments = comments;
	}

	@Override
	public void run() {
		final List<ApplicationComment> list = comments.getApplicationComments();
		// texts holds the user, date and text for each comment at the same index as list, and the
		// main-thread pass relies on that match.
		final List<String[]> texts = new ArrayList<String[]>();
		for (ApplicationComment comment : list) {
			String userName = comment.getUserName();
			// A null or empty name shows the anonymous label.
			if (userName == null || userName.length() == 0)
				userName = activity.getString(R.string.review_anonymous);
			texts.add(new String[] { ArabicShaper.shapeArabic(userName), comment.getDate(),
					ArabicShaper.shapeArabic(comment.getCommenttext()) });
		}
		// Views may only be changed on the main thread, so inflation and addView run there.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LayoutInflater inflater = LayoutInflater.from(activity);
				for (int i = 0; i < list.size(); i++) {
					View row = inflater.inflate(R.layout.review_row, activity.reviewLayout, false);
					((FarsiTextView) row.findViewById(R.id.ftv_review_user)).setText(texts.get(i)[0]);
					((FarsiTextView) row.findViewById(R.id.ftv_review_date)).setText(texts.get(i)[1]);
					((FarsiTextView) row.findViewById(R.id.ftv_review_text)).setText(texts.get(i)[2]);
					((RatingBar) row.findViewById(R.id.rb_review_rate)).setRating(list.get(i).getRate());
					activity.reviewLayout.addView(row);
				}
			}
		});
	}
}
