/*
 * Turns the two address extras from the launching intent into coordinates with the platform
 * geocoder, then hosts a PointMapFragment in fragment_container. The fragment gets a latitude and
 * longitude pair in its arguments bundle under the keys "Lat" and "Lng". The fragment is added
 * only on first creation, so a recreated activity keeps the one the fragment manager restores.
 */
package com.bralerex.deervalley;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.bralerex.fragments.PointMapFragment;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapActivity extends FragmentActivity {

	/**
	 * Stays 0.0 when geocoding throws, finds no match, or the match lacks either coordinate;
	 * otherwise it is set from the first geocoder result.
	 */
	double selectedLat;
	double selectedLng;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view);
		Bundle gpbundle = new Bundle();

		String address1 = getIntent().getStringExtra("Address1");
		String address2 = getIntent().getStringExtra("Address2");
		Geocoder coder = new Geocoder(getApplicationContext(), Locale.getDefault());
		List<Address> address = null;

		try {
			// Joins both extras with a space, so a missing extra becomes the text "null" in the
			// query, and asks for at most one match.
			address = coder.getFromLocationName(address1 + " " + address2, 1);
			// The geocoder may find no match for the given address
			if (address != null && !address.isEmpty()) {
				Address location = address.get(0);
				if (location.hasLatitude() && location.hasLongitude()) {
					selectedLat = location.getLatitude();
					selectedLng = location.getLongitude();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.i("testing", "lat" + selectedLat);
		gpbundle.putDouble("Lat", 40.622940); /* Hardcoded latitude and longitude for deer valley resort */
		gpbundle.putDouble("Lng", -111.490820);

		// On recreation savedInstanceState is non-null and the fragment manager restores the
		// earlier fragment with its arguments, so adding here again would stack a second map in
		// the container.
		if (savedInstanceState == null) {
			/*
			 * Create initial fragments.
			 */
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			PointMapFragment fragment = new PointMapFragment();
			fragment.setArguments(gpbundle);
			transaction.add(R.id.fragment_container, fragment);
			transaction.commit();
		}
	}
}
