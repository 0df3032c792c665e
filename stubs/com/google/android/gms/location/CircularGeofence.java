// Stand-in for Google Play services' built geofence (not served by any registry): the fence Geofence.Builder makes, carried in intent extras to and from the platform's proximity alert.
package com.google.android.gms.location;

import android.content.Intent;

class CircularGeofence implements Geofence {

	private static final String EXTRA_REQUEST_ID = "com.google.android.gms.location.EXTRA_REQUEST_ID";
	private static final String EXTRA_TRANSITION_TYPES = "com.google.android.gms.location.EXTRA_TRANSITION_TYPES";
	private static final String EXTRA_LATITUDE = "com.google.android.gms.location.EXTRA_LATITUDE";
	private static final String EXTRA_LONGITUDE = "com.google.android.gms.location.EXTRA_LONGITUDE";
	private static final String EXTRA_RADIUS = "com.google.android.gms.location.EXTRA_RADIUS";
	private static final String EXTRA_EXPIRATION = "com.google.android.gms.location.EXTRA_EXPIRATION";

	final String requestId;
	final int transitionTypes;
	final double latitude;
	final double longitude;
	final float radius;
	final long expiration;

	CircularGeofence(String requestId, int transitionTypes, double latitude, double longitude, float radius, long expiration) {
		this.requestId = requestId;
		this.transitionTypes = transitionTypes;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.expiration = expiration;
	}

	@Override
	public String getRequestId() {
		return requestId;
	}

	void writeTo(Intent intent) {
		intent.putExtra(EXTRA_REQUEST_ID, requestId);
		intent.putExtra(EXTRA_TRANSITION_TYPES, transitionTypes);
		intent.putExtra(EXTRA_LATITUDE, latitude);
		intent.putExtra(EXTRA_LONGITUDE, longitude);
		intent.putExtra(EXTRA_RADIUS, radius);
		intent.putExtra(EXTRA_EXPIRATION, expiration);
	}

	static CircularGeofence readFrom(Intent intent) {
		return new CircularGeofence(intent.getStringExtra(EXTRA_REQUEST_ID),
				intent.getIntExtra(EXTRA_TRANSITION_TYPES, 0),
				intent.getDoubleExtra(EXTRA_LATITUDE, 0),
				intent.getDoubleExtra(EXTRA_LONGITUDE, 0),
				intent.getFloatExtra(EXTRA_RADIUS, 0),
				intent.getLongExtra(EXTRA_EXPIRATION, NEVER_EXPIRE));
	}
}
