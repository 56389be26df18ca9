package ir.lansatec.android.mobibook.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells its ScrollListener when the user scrolls near the bottom. After a report
 * it stays quiet until the listener calls setLoading(false).
 */
public class ObservableScrollView extends ScrollView {

	/** Distance from the bottom, in pixels, that counts as near the bottom. */
	private static final int NEAR_BOTTOM = 100;

	private ScrollListener scrollViewListener = null;
	private boolean loading = false;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		if (scrollViewListener == null || loading || getChildCount() == 0)
			return;
		View content = getChildAt(getChildCount() - 1);
		if (content.getBottom() - (getHeight() + y) <= NEAR_BOTTOM) {
			loading = true;
			scrollViewListener.onScrolled(this, x, y, oldX, oldY);
		}
	}
}
