package com.bralerex.augment_reality_ui;

import android.location.Location;

/**
 * A named place shown in the augmented-reality view.
 */
public class Marker {

	private final String name;
	private final Location physicalLocation = new Location("Marker");
	private final int color;
	protected boolean isInView = false;

	public Marker(String name, double latitude, double longitude, double altitude, int color) {
		this.name = name;
		physicalLocation.setLatitude(latitude);
		physicalLocation.setLongitude(longitude);
		physicalLocation.setAltitude(altitude);
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public Location getLocation() {
		return physicalLocation;
	}

	public int getColor() {
		return color;
	}

	public boolean isInView() {
		return isInView;
	}
}
