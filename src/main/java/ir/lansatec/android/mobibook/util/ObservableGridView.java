package ir.lansatec.android.mobibook.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that reports its scroll position to a GridScrollListener: x and y are the scroll
 * offsets, moveX and moveY how far they moved since the last report.
 */
public class ObservableGridView extends GridView {
	private GridScrollListener scrollListener;
	private int lastX;
	private int lastY;

	public ObservableGridView(Context context) {
		super(context);
	}

	public ObservableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollListener(GridScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/**
	 * A GridView moves its rows instead of its own scroll position; it calls this after every
	 * scroll and layout, so the offsets are worked out from the rows here.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener == null)
			return;
		int x = computeHorizontalScrollOffset();
		int y = computeVerticalScrollOffset();
		scrollListener.onScrolled(this, x, y, x - lastX, y - lastY);
		lastX = x;
		lastY = y;
	}
}
