/*
 * On a click, builds a dialog with no title that holds a single ImageView filling the window on
 * black. It loads the screenshot URL picked by index into that view with Picasso, then shows the
 * dialog. The image's own click listener dismisses it.
 */
package ir.lansatec.android.mobibook;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Opens the profile's screenshot at its index full size over the screen; a tap closes it.
 */
public class ScreenshotClickListener implements View.OnClickListener {
	private final ApplicationActivity activity;
	private final int index;

	public ScreenshotClickListener(ApplicationActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		// The index is looked up in appData only when the click happens, so it must be in range
		// for getAppImage() at that moment, or get throws.
		String url = activity.appData.getAppImage().get(index).getPicturs();
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView image = new ImageView(activity);
		image.setContentDescription(activity.getString(R.string.profile_screenshot));
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The dialog is declared final so this anonymous listener can capture it and close it.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(image);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		Picasso.with(activity.getApplicationContext()).load(url.replace("%%20", "%20")).into(image);
		dialog.show();
	}
}
