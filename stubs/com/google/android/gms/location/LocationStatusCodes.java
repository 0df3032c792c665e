// Stand-in for Google Play services' LocationStatusCodes (not served by any registry): the status LocationClient reports for a geofence request.
package com.google.android.gms.location;

public final class LocationStatusCodes {

	public static final int SUCCESS = 0;
}
