package com.bralerex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.LruCache;
import android.widget.ImageView;


import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image from a URL into an ImageView: the placeholder is shown at once, the download and
 * decode run on a background thread, and the bitmap is applied on the UI thread only if the view's
 * tag still holds the same URL (rows are recycled). Callers make a new loader for every row, so
 * the thread pool and the memory cache are static and shared by all instances.
 */
public class ImageLoader {

	/**
	 * At most five downloads run at once across all loaders.
	 */
	private static final ExecutorService executorService = Executors
			.newFixedThreadPool(5);

	/**
	 * Decoded bitmaps by key (URL plus rounding), sized in kilobytes to an eighth of the heap.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Size in kilobytes, matching the cache limit. A 400×300 ARGB_8888 bitmap has 1600 row
			// bytes, so 1600 × 300 / 1024 = 468.
			return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		}
	};

	private Context context;
	/**
	 * Set for single images that change (own profile picture, covers, web cams, weather icons):
	 * these are always downloaded again rather than taken from the memory cache.
	 */
	private boolean fresh;
	/**
	 * Set for avatars and list thumbnails: the bitmap gets rounded corners.
	 */
	private boolean rounded;

	public ImageLoader(Context context) {
		this(context, false, false);
	}

	public ImageLoader(Context context, boolean fresh, boolean rounded) {
		this.context = context;
		this.fresh = fresh;
		this.rounded = rounded;
	}

	/**
	 * The third flag is passed only by the event list and has no effect here.
	 */
	public ImageLoader(Context context, boolean fresh, boolean rounded,
			boolean unused) {
		this(context, fresh, rounded);
	}

	/**
	 * The caller must set imageView's tag to url beforehand. Otherwise the bitmap is cached but
	 * never shown.
	 */
	public void displayImage(final String url, final Activity activity,
			final ImageView imageView, int placeholderResId) {
		// Rounded and plain copies of one URL are cached under different keys.
		final String key = url + (rounded ? "#rounded" : "");
		// A fresh loader skips the cache read but still stores what it downloads.
		Bitmap cached = (url == null || fresh) ? null : memoryCache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// The placeholder replaces whatever a recycled row showed before.
		imageView.setImageResource(placeholderResId);
		// With a null or empty URL, only the placeholder is shown.
		if (url == null || url.length() == 0) {
			return;
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = downloadBitmap(url);
				if (bitmap == null) {
					return;
				}
				if (rounded) {
					bitmap = getRoundedRectBitmap(bitmap);
				}
				memoryCache.put(key, bitmap);
				final Bitmap result = bitmap;
				// The ImageView may only be touched on the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A recycled row may already want another URL.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/**
	 * Downloads and decodes, sampled down so neither side is needlessly larger than the screen
	 * width; returns null on any failure (bad URL, network error, not an image).
	 */
	private Bitmap downloadBitmap(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url)
					.openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setInstanceFollowRedirects(true);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			byte[] data = out.toByteArray();

			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
			// The screen width is the target size for both sides.
			int required = context.getResources().getDisplayMetrics().widthPixels;
			int sample = 1;
			// Doubles while both sides would still reach the target. With a 1080-pixel-wide screen
			// and a 4000×3000 image: 2000 and 1500 pass, then 1000 fails. So sample is 2, and the
			// decode is 2000×1500.
			while (bounds.outWidth / (sample * 2) >= required
					&& bounds.outHeight / (sample * 2) >= required) {
				sample *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			DeerVallyLog.e("ImageLoader: " + url + " " + e);
			return null;
		} catch (OutOfMemoryError e) {
			// Dropping cached bitmaps frees memory for later loads. This image is skipped.
			memoryCache.evictAll();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Returns a copy of the bitmap with rounded corners.
	 */
	public static Bitmap getRoundedRectBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Corner radius is an eighth of the shorter side: 200×160 gives 20 px.
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f;
		// Clears to transparent so the cut corners stay see-through.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded rectangle was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
