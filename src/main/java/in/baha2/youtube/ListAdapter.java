/*
 * Turns a List<Video> into rows of R.layout.item. Each row shows the video name in a font from
 * assets and, when images are on (the default), reveals the thumbnail area and gives the image URL
 * to ImageLoader. getItem and getItemId both return the position, so callers index the shared list
 * themselves, as the activities do.
 */
package in.baha2.youtube;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.baha2.youtube.orafi.R;

import java.util.List;

public class ListAdapter extends BaseAdapter {

	private Activity ac;
	private List<Video> VideoList;
	/**
	 * Static, so it is shared by all adapters and each constructor replaces it with the inflater
	 * of the newest activity.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	private boolean isWithImg=true;
	ListAdapter(Activity _ac, List<Video> _VideoList) {
		VideoList = _VideoList;
		ac = _ac;
		inflater = (LayoutInflater) _ac
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(ac.getApplicationContext());
	}
	ListAdapter(Activity _ac, List<Video> _VideoList, Boolean _isWithImg) {
		VideoList = _VideoList;
		ac = _ac;
		inflater = (LayoutInflater) _ac
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(ac.getApplicationContext());
		isWithImg=_isWithImg;
	}

	@Override
	public int getCount() {
		return VideoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Video.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		// Recycled rows are reused as they are; only new rows are inflated.
		if (convertView == null)
			vi = inflater.inflate(R.layout.item, null);
			TextView textView1 = (TextView) vi.findViewById(R.id.textView1);
	
			textView1.setText(VideoList.get(position).getName());
			// The font is loaded from assets every time a row is bound.
			Typeface font = Typeface.createFromAsset(ac.getAssets(),
	                "JF Flat regular.ttf");
			textView1.setTypeface(font);
		// With images off, the thumbnail area keeps whatever visibility the layout gives it.
		if (isWithImg) {
			LinearLayout thumbnail = (LinearLayout) vi
					.findViewById(R.id.thumbnail);

			thumbnail.setVisibility(View.VISIBLE);

			ImageView myImage = (ImageView) vi.findViewById(R.id.imageView1);
			imageLoader.DisplayImage(VideoList.get(position).getImg(), myImage);

		}
		return vi;
	}
}
