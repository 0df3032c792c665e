package com.bralerex.fragments;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Map centred on the point given by the "Lat" and "Lng" arguments, with one marker on it.
 */
public class PointMapFragment extends SupportMapFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getMap returns null when the map is not available, and then nothing is shown.
		GoogleMap map = getMap();
		if (map != null) {
			// The fragment needs its arguments set. A missing "Lat" or "Lng" key reads as 0.0.
			LatLng point = new LatLng(getArguments().getDouble("Lat"), getArguments().getDouble("Lng"));

			// Zoom 15 with bearing 0 and tilt 0 gives a flat, north-up view of the point.
			CameraPosition mCameraPosition = new CameraPosition.Builder().target(point)
					.zoom(15f).bearing(0).tilt(0).build();

			map.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
			map.addMarker(new MarkerOptions().position(point));
		}
	}
}
