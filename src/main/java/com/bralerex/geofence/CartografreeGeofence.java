package com.bralerex.geofence;

import com.google.android.gms.location.Geofence;

/**
 * A circular fence as the app describes it: an id, a centre, a radius in metres, how long it lasts
 * (Geofence.NEVER_EXPIRE is -1) and the transitions to report (1 enter, 2 exit, 3 both).
 */
public class CartografreeGeofence {

	private final String id;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final long expirationDuration;
	private final int transitionType;

	public CartografreeGeofence(String id, double latitude, double longitude, float radius, long expirationDuration,
			int transitionType) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.expirationDuration = expirationDuration;
		this.transitionType = transitionType;
	}

	/**
	 * Builds the location service's fence from these fields. The id comes back in transition
	 * events to say which fence fired, so it should be unique among the fences added together.
	 */
	public Geofence toGeofence() {
		return new Geofence.Builder()
				.setRequestId(id)
				.setTransitionTypes(transitionType)
				.setCircularRegion(latitude, longitude, radius)
				.setExpirationDuration(expirationDuration)
				.build();
	}
}
