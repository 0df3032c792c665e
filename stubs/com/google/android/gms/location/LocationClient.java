// Stand-in for Google Play services' LocationClient (not served by any registry): hands location updates, the last fix and geofences to the platform's LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationClient {

	public interface OnAddGeofencesResultListener {

		void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
	}

	private static final String ACTION_PROXIMITY = "com.google.android.gms.location.ACTION_PROXIMITY";
	private static final String EXTRA_PENDING_INTENT = "com.google.android.gms.location.EXTRA_PENDING_INTENT";
	private static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";

	/** The application the proximity receiver is registered with (once per process). */
	private static Context proximityReceiverContext;

	private final Context context;
	private final LocationManager locationManager;
	private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final HashMap<LocationListener, List<android.location.LocationListener>> listeners = new HashMap<LocationListener, List<android.location.LocationListener>>();
	private boolean connected;

	private final Runnable connection = new Runnable() {
		@Override
		public void run() {
			connected = true;
			connectionCallbacks.onConnected(null);
		}
	};

	/**
	 * The platform's location service is always there, so connecting never fails and the failure
	 * listener is never called.
	 */
	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
		this.context = context;
		this.connectionCallbacks = connectionCallbacks;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void connect() {
		mainHandler.removeCallbacks(connection);
		if (!connected) {
			mainHandler.post(connection);
		}
	}

	/** Listener updates live on the connection, so they end with it. */
	public void disconnect() {
		mainHandler.removeCallbacks(connection);
		for (LocationListener listener : new ArrayList<LocationListener>(listeners.keySet())) {
			removeLocationUpdates(listener);
		}
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/** The newest fix any provider has. */
	public Location getLastLocation() {
		Location last = null;
		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime())) {
				last = location;
			}
		}
		return last;
	}

	/**
	 * Fixes come from the network provider, and from GPS too at high accuracy, on the main looper.
	 * Asking again for the same listener replaces its request.
	 */
	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		// Works while disconnected; Play services throws IllegalStateException here.
		removeLocationUpdates(listener);
		List<android.location.LocationListener> providerListeners = new ArrayList<android.location.LocationListener>();
		List<String> providers = new ArrayList<String>();
		if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		for (String provider : providers) {
			if (!locationManager.getAllProviders().contains(provider)) {
				continue;
			}
			android.location.LocationListener providerListener = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			// Fixes go to the main looper whatever the calling thread; Play services delivers them
			// on the caller's looper.
			locationManager.requestLocationUpdates(provider, request.interval, 0, providerListener, Looper.getMainLooper());
			providerListeners.add(providerListener);
		}
		listeners.put(listener, providerListeners);
	}

	public void removeLocationUpdates(LocationListener listener) {
		List<android.location.LocationListener> providerListeners = listeners.remove(listener);
		if (providerListeners != null) {
			for (android.location.LocationListener providerListener : providerListeners) {
				locationManager.removeUpdates(providerListener);
			}
		}
	}

	/**
	 * Each fence becomes a platform proximity alert. Its broadcast comes back to a receiver here,
	 * which sends the caller's PendingIntent (it must be mutable) with the transition and the fence
	 * filled in for getGeofenceTransition and getTriggeringGeofences to read. A fence added again
	 * under the same request id replaces the old one.
	 */
	public void addGeofences(List<Geofence> geofences, PendingIntent pendingIntent,
			final OnAddGeofencesResultListener listener) {
		registerProximityReceiver(context.getApplicationContext());
		final String[] requestIds = new String[geofences.size()];
		for (int i = 0; i < geofences.size(); i++) {
			CircularGeofence fence = (CircularGeofence) geofences.get(i);
			Intent alert = new Intent(ACTION_PROXIMITY, Uri.fromParts("geofence", fence.requestId, null));
			alert.setPackage(context.getPackageName());
			fence.writeTo(alert);
			alert.putExtra(EXTRA_PENDING_INTENT, pendingIntent);
			PendingIntent proximityIntent = PendingIntent.getBroadcast(context, 0, alert,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
			locationManager.removeProximityAlert(proximityIntent);
			locationManager.addProximityAlert(fence.latitude, fence.longitude, fence.radius, fence.expiration,
					proximityIntent);
			requestIds[i] = fence.requestId;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Always SUCCESS here; Play services can also report errors such as too many
				// geofences.
				listener.onAddGeofencesResult(LocationStatusCodes.SUCCESS, requestIds);
			}
		});
	}

	private static synchronized void registerProximityReceiver(Context applicationContext) {
		if (proximityReceiverContext == applicationContext) {
			return;
		}
		IntentFilter filter = new IntentFilter(ACTION_PROXIMITY);
		filter.addDataScheme("geofence");
		applicationContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				CircularGeofence fence = CircularGeofence.readFrom(intent);
				int transition = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)
						? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
				if ((fence.transitionTypes & transition) == 0) {
					return;
				}
				Intent transitionIntent = new Intent();
				fence.writeTo(transitionIntent);
				transitionIntent.putExtra(EXTRA_TRANSITION, transition);
				try {
					((PendingIntent) intent.getParcelableExtra(EXTRA_PENDING_INTENT)).send(context, 0, transitionIntent);
				} catch (PendingIntent.CanceledException e) {
					// The app has cancelled its intent, so there is no one left to tell.
				}
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
		proximityReceiverContext = applicationContext;
	}

	/** Geofence.GEOFENCE_TRANSITION_ENTER or _EXIT, or -1 if the intent is not a geofence transition. */
	public static int getGeofenceTransition(Intent intent) {
		return intent.getIntExtra(EXTRA_TRANSITION, -1);
	}

	/** The fence that fired, or null if the intent is not a geofence transition. */
	public static List<Geofence> getTriggeringGeofences(Intent intent) {
		if (!intent.hasExtra(EXTRA_TRANSITION)) {
			return null;
		}
		List<Geofence> geofences = new ArrayList<Geofence>();
		geofences.add(CircularGeofence.readFrom(intent));
		return geofences;
	}
}
