package com.bralerex.augment_reality_data;

import com.bralerex.augment_reality_ui.Marker;

import java.util.List;

/**
 * Base type for anything that supplies markers to the augmented reality view; callers must treat a
 * null list as still loading and an empty list as no data.
 */
public abstract class DataSource {

	/**
	 * The return value can be null, which means the data has not been received yet, or it is received already, it is loading,
	 * but the data is not there. These events should give information to the user about what is happening. If the return value 
	 * is => List<Marker>.isEmpty() then there is no data for the area.
	 * @return The list of markers or null if no data yet available.
	 */
	public abstract List<Marker> getMarkers();
	
}
