/*
 * An adapter that turns a list of image URL strings into one ImageView per URL for a list widget.
 * getView reuses a recycled view when it gets one, and Picasso fills the view asynchronously from
 * the URL at that position.
 */
package ir.lansatec.android.mobibook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of the profile's screenshot strip: one image per screenshot URL, loaded by the image
 * loader.
 */
public class ScreenshotAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> imageUrls;
	private final ApplicationActivity activity;

	public ScreenshotAdapter(Context context, List<String> imageUrls, ApplicationActivity activity) {
		this.context = context;
		this.imageUrls = imageUrls;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		// A null convertView means there is no view to recycle, so one is inflated from
		// row_profile_screenshot. A recycled view must already be an ImageView, or the cast fails.
		if (image == null)
			image = (ImageView) LayoutInflater.from(activity).inflate(R.layout.row_profile_screenshot, parent, false);
		// Same URL clean-up as the profile's icon.
		Picasso.with(context).load(imageUrls.get(position).replace("%%20", "%20")).into(image);
		return image;
	}
}
