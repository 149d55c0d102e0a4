/*
 * Loads thumbnails into ImageViews. A bitmap already in the cache is set at once. Otherwise the
 * view shows the placeholder while a thread pool shared by every instance downloads and decodes
 * the image, caches it, and posts it back to the main thread. The imageViews map holds the URL
 * last asked for each view, so a late download cannot overwrite a view that has since been given
 * another URL.
 */
package in.baha2.youtube;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import in.baha2.youtube.orafi.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	/**
	 * Static, so every ImageLoader shares three download threads, and further requests wait in the
	 * pool's queue.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(3);
	private Map<String, Bitmap> cache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let an entry go once its ImageView is no longer referenced anywhere else.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Handler handler;

	public ImageLoader(Context context) {
		// Handler on the main looper, because views may only be changed on the UI thread, not on a
		// pool thread.
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// This is recorded before the cache check, so even a cache hit becomes the view's latest
		// URL and makes any pending download for an older URL skip this view.
		imageViews.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.thumb_placeholder);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed download caches nothing, so the placeholder stays and the next
				// DisplayImage for this URL tries again.
				if (bitmap == null)
					return;
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					public void run() {
						// the row may have been recycled for another video
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private Bitmap download(String url) {
		try {
			InputStream is = new URL(url).openStream();
			try {
				// decodeStream gives null for bytes it cannot decode, and DisplayImage then treats
				// the download as failed.
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
