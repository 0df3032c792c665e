// Stand-in for the Google Maps Android API v2 (not served by any registry): a marker on a GoogleMap; remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final MarkerOptions options;
	private final List<Marker> markers;
	private final Runnable redraw;

	/**
	 * Made by GoogleMap.addMarker: markers is the map's marker list and redraw repaints the map.
	 */
	public Marker(MarkerOptions options, List<Marker> markers, Runnable redraw) {
		this.options = options;
		this.markers = markers;
		this.redraw = redraw;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public void remove() {
		markers.remove(this);
		redraw.run();
	}
}
