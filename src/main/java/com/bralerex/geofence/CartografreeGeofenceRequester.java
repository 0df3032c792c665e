package com.bralerex.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.util.List;

/**
 * Hands geofences to the location service: it connects, adds them with a PendingIntent that starts
 * CartografreeGeoFenceService on each transition, then disconnects (the fences stay).
 */
public class CartografreeGeofenceRequester implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationClient.OnAddGeofencesResultListener {

	private Context context;
	private LocationClient locationClient;
	private List<Geofence> currentGeofences;

	public CartografreeGeofenceRequester(Context context) {
		this.context = context;
	}

	/**
	 * Each call makes a new client and stores the list; onConnected reads the list, so it must not
	 * change before the connection completes.
	 */
	public void addGeofences(List<Geofence> geofences) {
		currentGeofences = geofences;
		locationClient = new LocationClient(context, this, this);
		locationClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// The service is given mutable so the location service can fill in the transition.
		Intent intent = new Intent(context, CartografreeGeoFenceService.class);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every add reuse one PendingIntent to the
		// same service.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		locationClient.addGeofences(currentGeofences, pendingIntent, this);
	}

	@Override
	public void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds) {
		Log.d("Geofence", "Add geofences status " + statusCode + " for " + geofenceRequestIds.length + " fences");
		// Disconnects whatever the status; registered fences stay with the location service.
		locationClient.disconnect();
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// On failure nothing is added and no retry is made.
		Log.d("Geofence", "Location service connection failed");
	}
}
