package com.bralerex.augment_reality_activity;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.view.View;

import com.bralerex.augment_reality_data.ARData;
import com.bralerex.augment_reality_ui.Marker;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Draws the markers over the camera preview: each one is placed from where it lies from the user
 * and where the camera points, and those within the radius that fall on screen are drawn, the
 * farthest first so the nearer ones stay on top.
 */
public class AugmentedView extends View {

	public AugmentedView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Location location = ARData.getCurrentLocation();
		List<Marker> markers = ARData.getMarkers();
		// Positions are recomputed on every draw, because the heading and pitch keep changing.
		for (Marker marker : markers) {
			marker.calcRelativePosition(location, SensorsActivity.heading, SensorsActivity.pitch,
					getWidth(), getHeight(), ARData.getRadius());
		}
		// Farthest first. Sorting the copy from getMarkers leaves ARData's own list in its order.
		Collections.sort(markers, new Comparator<Marker>() {
			@Override
			public int compare(Marker first, Marker second) {
				return Float.compare(second.getDistance(), first.getDistance());
			}
		});
		for (Marker marker : markers) {
			// isInView was set by calcRelativePosition just above, for this frame's size and
			// heading.
			if (marker.isInView()) {
				marker.draw(canvas);
			}
		}
	}
}
