/*
 * Backs a list with one row per ApplicationComment, in the order of the list it was given. The
 * list is held by reference, so changes to it show after notifyDataSetChanged.
 */
package ir.lansatec.android.mobibook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import ir.lansatec.android.mobibook.db.ApplicationComment;

import java.util.List;

/**
 * Rows of the profile's comments: the writer's name, the rate, the text and the date as the
 * comment holds them.
 */
public class CommentAdapter extends BaseAdapter {
	private final Context context;
	private final List<ApplicationComment> comments;
	private final ApplicationActivity activity;

	public CommentAdapter(Context context, List<ApplicationComment> comments, ApplicationActivity activity) {
		this.context = context;
		this.comments = comments;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows use their position as their id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused, and only a new row is inflated, using the activity rather than
		// the stored context.
		if (row == null)
			row = LayoutInflater.from(activity).inflate(R.layout.row_profile_comment, parent, false);
		// Every field is set again on each call, so a reused row keeps nothing from its earlier
		// comment.
		ApplicationComment comment = comments.get(position);
		((TextView) row.findViewById(R.id.ftv_comment_name)).setText(comment.getUserName());
		((RatingBar) row.findViewById(R.id.rb_comment_rate)).setRating(comment.getRate());
		((TextView) row.findViewById(R.id.ftv_comment_text)).setText(comment.getCommenttext());
		((TextView) row.findViewById(R.id.ftv_comment_date)).setText(comment.getDate());
		return row;
	}
}
