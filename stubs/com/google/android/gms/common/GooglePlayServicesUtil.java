// Stand-in for Google Play services' GooglePlayServicesUtil (not served by any registry): location here is the platform's own LocationManager, which every device has.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS here. Play services reports missing or outdated installs.
		return ConnectionResult.SUCCESS;
	}
}
