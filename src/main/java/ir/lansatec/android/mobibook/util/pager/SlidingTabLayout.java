package ir.lansatec.android.mobibook.util.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one tab per page title (sharing the width, or scrolling when they
 * don't fit), an indicator under the selected tab that follows the pager, and a tap on a tab
 * selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private int tabViewLayoutId;
	private int tabViewTextViewId;
	private ViewPager viewPager;
	private final TabStrip tabStrip;
	private final PageListener pageListener = new PageListener();

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Each tab is inflated from layoutId, its title put in the TextView textViewId.
	 */
	public void setCustomTabView(int layoutId, int textViewId) {
		tabViewLayoutId = layoutId;
		tabViewTextViewId = textViewId;
	}

	/**
	 * The indicator under tab i takes colors[i % colors.length].
	 */
	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.colors = colors;
		tabStrip.invalidate();
	}

	public void setViewPager(ViewPager pager) {
		if (viewPager != null)
			viewPager.removeOnPageChangeListener(pageListener);
		tabStrip.removeAllViews();
		viewPager = pager;
		if (pager != null) {
			// Added beside the screen's own listener, which stays in place.
			pager.addOnPageChangeListener(pageListener);
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter == null)
			return;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = inflater.inflate(tabViewLayoutId, tabStrip, false);
			TextView title = (TextView) tabView.findViewById(tabViewTextViewId);
			title.setText(adapter.getPageTitle(i));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			tabStrip.addView(tabView, lp);
		}
		tabStrip.select(viewPager.getCurrentItem());
		tabStrip.moveIndicator(viewPager.getCurrentItem(), 0f);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The tabs have their places only now: brings the selected one into view.
		if (changed && viewPager != null)
			scrollToTab(viewPager.getCurrentItem(), 0f);
	}

	private void scrollToTab(int position, float offset) {
		View tab = tabStrip.getChildAt(position);
		if (tab == null)
			return;
		int x = tab.getLeft() + (int) (offset * tab.getWidth());
		// Keeps the selected tab in the middle of the strip.
		scrollTo(x - (getWidth() - tab.getWidth()) / 2, 0);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (position < 0 || position >= tabStrip.getChildCount())
				return;
			tabStrip.moveIndicator(position, positionOffset);
			scrollToTab(position, positionOffset);
		}

		private int scrollState;

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;
		}

		@Override
		public void onPageSelected(int position) {
			tabStrip.select(position);
			// While the pager moves, onPageScrolled moves the indicator.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.moveIndicator(position, 0f);
				scrollToTab(position, 0f);
			}
		}
	}

	/**
	 * The row of tabs; draws the indicator under the selected one.
	 */
	private static class TabStrip extends LinearLayout {
		private final Paint paint = new Paint();
		private final int indicatorHeight;
		int[] colors = { 0xFF33B5E5 };
		private int selectedPosition;
		private float selectionOffset;

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
			setOrientation(HORIZONTAL);
			indicatorHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
		}

		void select(int position) {
			for (int i = 0; i < getChildCount(); i++)
				getChildAt(i).setSelected(i == position);
		}

		void moveIndicator(int position, float offset) {
			selectedPosition = position;
			selectionOffset = offset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			View tab = getChildAt(selectedPosition);
			if (tab == null)
				return;
			int left = tab.getLeft();
			int right = tab.getRight();
			// Slides the indicator toward the next tab while the pager is dragged.
			View next = getChildAt(selectedPosition + 1);
			if (selectionOffset > 0f && next != null) {
				left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
				right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
			}
			paint.setColor(colors[selectedPosition % colors.length]);
			canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
		}
	}
}
