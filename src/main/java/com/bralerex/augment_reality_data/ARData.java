package com.bralerex.augment_reality_data;

import android.location.Location;

import com.bralerex.augment_reality_ui.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared augmented-reality state: the user's location, the radius and zoom label the view shows,
 * and the markers around the user.
 */
public abstract class ARData {

	/** The resort's centre, the location used when no fix is known and for the on-mountain test. */
	public static final Location hardFix = new Location("ATL");
	static {
		// The resort centre: latitude, longitude, and altitude in metres.
		hardFix.setLatitude(40.62294);
		hardFix.setLongitude(-111.49082);
		hardFix.setAltitude(2000);
	}

	private static final List<Marker> markers = new ArrayList<Marker>();
	/**
	 * Starts at hardFix, and the setter rejects null, so readers such as SensorsActivity.onResume
	 * always get a location.
	 */
	private static Location currentLocation = hardFix;
	/**
	 * In kilometres; Marker multiplies it by 1000.
	 */
	private static float radius = 20;
	private static String zoomLevel = null;

	public static synchronized void setCurrentLocation(Location location) {
		if (location == null) {
			throw new NullPointerException();
		}
		currentLocation = location;
	}

	public static synchronized Location getCurrentLocation() {
		return currentLocation;
	}

	public static synchronized void setRadius(float radius) {
		ARData.radius = radius;
	}

	public static synchronized float getRadius() {
		return radius;
	}

	public static synchronized void setZoomLevel(String zoomLevel) {
		ARData.zoomLevel = zoomLevel;
	}

	public static synchronized void addMarkers(List<Marker> newMarkers) {
		// Appends with no duplicate check. AR_Activity clears the list before each reload.
		markers.addAll(newMarkers);
	}

	public static synchronized void removeallmarkers() {
		markers.clear();
	}

	/** A copy of the markers, so a caller may iterate while others are added. */
	public static synchronized List<Marker> getMarkers() {
		// All access is synchronized on the class.
		return new ArrayList<Marker>(markers);
	}
}
