package com.bralerex.augment_reality_activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.bralerex.augment_reality_data.ARData;
import com.bralerex.augment_reality_data.POIListFromServer;
import com.bralerex.deervalley.R;

/**
 * The augmented-reality screen: the points of interest, or the trails, around the user as markers
 * over the camera preview; the POI/Trails radio group switches between them.
 */
public class AR_Activity extends AugmentedReality {

	/** True while the POIs are shown, false for the trails. */
	public static boolean isshowinpoi = true;

	/** The marker template: an icon (child 0) that each marker's name is added beside. */
	public static LinearLayout linearLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated once per onCreate and kept static. POIListFromServer builds each marker from
		// this template.
		linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.ar_marker, null);

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showMarkers();
			}
		});
		showMarkers();
	}

	private void showMarkers() {
		// Re-reads the radio button on each change. The old markers are cleared first, so the POIs
		// and the trails never show together.
		isshowinpoi = poi.isChecked();
		ARData.removeallmarkers();
		new POIListFromServer(getResources(), linearLayout, getApplicationContext())
				.showingmarkers(isshowinpoi);
	}
}
