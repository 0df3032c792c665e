/*
 * Inflates the transport list screen and, as soon as its view is created, registers two 20-unit
 * geofences built from paired latitude and longitude arrays through CartografreeGeofenceRequester.
 */
package com.bralerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.geofence.CartografreeGeofence;
import com.bralerex.geofence.CartografreeGeofenceRequester;
import com.bralerex.utils.BaseFragment;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.List;

public class GeoFenceDemo extends BaseFragment {
	
	CartografreeGeofence geofence;
	CartografreeGeofenceRequester geofencerequest;
	private List<Geofence> fenceList;
	private View view;
	/**
	 * latt[i] pairs with lon[i]; the loop runs over latt.length, so lon must be at least as long.
	 */
	double latt[] = {10.009282,10.009887};
	double lon[] = {76.366468,76.365982};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.transport_list, container, false);
		((CartografreeActivity) getActivity()).setActionbarTitle(getString(R.string.heading_transport));
		
		fenceList = new ArrayList<Geofence>();
		geofencerequest = new CartografreeGeofenceRequester(getActivity());
		for(int i=0; i<latt.length;i++){
		// Ids come out as "Testing Demo0" and "Testing Demo1", and the fences never expire.
		CartografreeGeofence geofence =new CartografreeGeofence("Testing Demo"+i,latt[i],lon[i],20.0f,Geofence.NEVER_EXPIRE,3);
		fenceList.add(geofence.toGeofence());
		}
		
		geofencerequest.addGeofences(fenceList);
				
		return view;
	}
}
