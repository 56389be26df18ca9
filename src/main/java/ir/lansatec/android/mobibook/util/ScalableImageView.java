/*
 * Measures an ImageView at the fixed size set by setDimensions, and measures it normally until
 * such a size is set.
 */
package ir.lansatec.android.mobibook.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that takes the size given by setDimensions instead of measuring its image.
 */
public class ScalableImageView extends ImageView {
	private int fixedWidth;
	private int fixedHeight;

	public ScalableImageView(Context context) {
		this(context, null);
	}

	public ScalableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDimensions(int width, int height) {
		fixedWidth = width;
		fixedHeight = height;
		// Without a new layout pass, the view would keep its old measured size.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sides must be positive; setDimensions(300, 0) still measures from the image.
		if (fixedWidth > 0 && fixedHeight > 0)
			setMeasuredDimension(fixedWidth, fixedHeight);
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
