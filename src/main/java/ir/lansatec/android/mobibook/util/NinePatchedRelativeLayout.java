package ir.lansatec.android.mobibook.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * RelativeLayout that shows a background image in a ScalableImageView: the image fills the
 * layout's height and is cropped from the left to the layout's width when wider.
 */
public class NinePatchedRelativeLayout extends RelativeLayout {
	// The loader holds its target weakly, so the layout keeps it until the image arrives.
	private Target backgroundTarget;

	public NinePatchedRelativeLayout(Context context) {
		this(context, null);
	}

	public NinePatchedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Loads the image at url and shows it, scaled to this layout, in imageView. */
	public void loadBackground(String url, final ScalableImageView imageView) {
		backgroundTarget = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				showBackground(imageView, bitmap);
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		};
		Picasso.with(getContext()).load(url).into(backgroundTarget);
	}

	/** Crops and sizes bitmap to this layout (once it has a size) off the UI thread. */
	public void showBackground(final ScalableImageView imageView, final Bitmap bitmap) {
		if (getWidth() == 0 || getHeight() == 0) {
			post(new Runnable() {
				@Override
				public void run() {
					if (getWidth() > 0 && getHeight() > 0)
						showBackground(imageView, bitmap);
				}
			});
			return;
		}
		double aspectRatio = (double) bitmap.getWidth() / bitmap.getHeight();
		double targetRatio = (double) getWidth() / getHeight();
		new ScaledImageLoadTask(this, imageView, bitmap, aspectRatio, targetRatio, getWidth(), getHeight()).execute();
	}
}
