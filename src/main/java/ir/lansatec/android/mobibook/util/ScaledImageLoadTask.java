package ir.lansatec.android.mobibook.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

/**
 * Crops a bitmap off the UI thread, then sizes the view to fit it. Only a weak reference to the
 * view is held, so a view that is gone on completion is skipped.
 */
class ScaledImageLoadTask extends AsyncTask<Integer, Integer, Bitmap> {
	//the reference to the imageview
	private final WeakReference<ScalableImageView> imageViewRef;
	//original parent layout of imageview
	final NinePatchedRelativeLayout parentLayout;
	//the bitmap to be loaded
	Bitmap sourceBitmap;
	//the aspect ratio and target ratio of the bitmap
	double aspectRatio, targetRatio;
	int targetWidth, targetHeight;

	public ScaledImageLoadTask(NinePatchedRelativeLayout parentLayout, ScalableImageView imageview, Bitmap sourceBitmap, double aspectRatio, double targetRatio, int targetWidth, int targetHeight) {
		this.parentLayout = parentLayout;
		this.imageViewRef = new WeakReference<ScalableImageView>(imageview);
		this.aspectRatio = aspectRatio;
		this.targetRatio = targetRatio;
		this.sourceBitmap = sourceBitmap;
		this.targetHeight = targetHeight;
		this.targetWidth = targetWidth;
	}



	@Override
	protected Bitmap doInBackground(Integer... params) {

		// Example: aspectRatio 2.0, targetRatio 1.5 and width 800 keep the leftmost 600 pixels.
		// The crop always starts at x 0 and keeps the full height.
		//if the bitmap is wider than the target ratio, crop its width to match the target ratio
		return (aspectRatio > targetRatio) ? Bitmap.createBitmap(sourceBitmap, 0, 0, (int)(sourceBitmap.getWidth()*targetRatio/aspectRatio), sourceBitmap.getHeight())
										 : Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if(imageViewRef != null && sourceBitmap != null){
			final ScalableImageView imageView = imageViewRef.get();
			if(imageView != null) {
				// If aspectRatio was the source's width over height, a cropped bitmap gets exactly
				// targetWidth. An uncropped one gets targetWidth scaled down by aspectRatio /
				// targetRatio.
				aspectRatio = (double) bitmap.getWidth() / (double) bitmap.getHeight();
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageDrawable(new BitmapDrawable(parentLayout.getResources(), bitmap));
				imageView.setDimensions((int)(targetWidth * aspectRatio / targetRatio), targetHeight);
				imageView.setLayoutParams(new RelativeLayout.LayoutParams((int)(targetWidth * aspectRatio / targetRatio), targetHeight));
			}
		}
	}
}
