package ir.lansatec.android.mobibook.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A panel whose first child is the handle and whose second child is the content. A tap on the
 * handle opens or closes the content; the panel starts open when the content is visible in the
 * layout.
 */
public class ExpandablePanel extends LinearLayout {

	public interface OnExpandListener {
		void onExpand(View handle, View content);

		void onCollapse(View handle, View content);
	}

	private View handle;
	private View content;
	private boolean expanded;
	private OnExpandListener listener;

	public ExpandablePanel(Context context) {
		this(context, null);
	}

	public ExpandablePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() < 2)
			throw new IllegalStateException("ExpandablePanel needs a handle and a content child");
		handle = getChildAt(0);
		content = getChildAt(1);
		expanded = content.getVisibility() == View.VISIBLE;
		handle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setExpanded(!expanded);
			}
		});
	}

	public void setOnExpandListener(OnExpandListener listener) {
		this.listener = listener;
	}

	public boolean isExpanded() {
		return expanded;
	}

	void setExpanded(boolean expand) {
		expanded = expand;
		content.setVisibility(expand ? View.VISIBLE : View.GONE);
		if (listener != null) {
			if (expand)
				listener.onExpand(handle, content);
			else
				listener.onCollapse(handle, content);
		}
	}
}
