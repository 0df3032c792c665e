// Stand-in for Google Play services' LocationRequest (not served by any registry): how often and how precisely a LocationClient asks the platform for fixes.
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	/** Play services' defaults: one fix an hour, balanced power (network positioning only). */
	long interval = 60 * 60 * 1000;
	int priority = 102;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		// Negative values are kept here; Play services throws IllegalArgumentException.
		interval = millis;
		return this;
	}

	/**
	 * Nothing to cap: the platform paces each provider by the interval alone, and no other client
	 * shares these updates to make them come faster.
	 */
	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}
}
