// Stand-in for Google Play services' ConnectionResult (not served by any registry): the result code LocationHandlingService compares.
package com.google.android.gms.common;

public final class ConnectionResult {

	public static final int SUCCESS = 0;
}
