package com.bralerex.augment_reality_ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A Marker drawn as a bitmap (the POI or trail icon with its name).
 */
public class IconMarker extends Marker {

	private final Bitmap bitmap;

	public IconMarker(String name, double latitude, double longitude, double altitude, int color,
			Bitmap bitmap) {
		super(name, latitude, longitude, altitude, color);
		// Must not be null, because draw reads its size.
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/** Draws the bitmap centred on the marker's place on screen. */
	@Override
	public void draw(Canvas canvas) {
		// A 64-pixel-wide bitmap at screenX 100 starts at x 68.
		canvas.drawBitmap(bitmap, screenX - bitmap.getWidth() / 2f,
				screenY - bitmap.getHeight() / 2f, null);
	}
}
