package com.bralerex.augment_reality_ui;

import android.graphics.Bitmap;

/**
 * A Marker drawn as a bitmap (the POI or trail icon with its name).
 */
public class IconMarker extends Marker {

	private final Bitmap bitmap;

	public IconMarker(String name, double latitude, double longitude, double altitude, int color,
			Bitmap bitmap) {
		super(name, latitude, longitude, altitude, color);
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
