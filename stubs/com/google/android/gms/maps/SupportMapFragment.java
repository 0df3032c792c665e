// Stand-in for the Google Maps Android API v2 (not served by any registry): a support Fragment whose view is the GoogleMap stand-in's plain rendering; getMap() gives the map once the view is made (from onActivityCreated on).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scroll = new ScrollView(inflater.getContext());
		scroll.setFillViewport(true);
		LinearLayout layout = new LinearLayout(inflater.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(layout);
		if (map == null)
			map = new GoogleMap(layout);
		else
			map.show(layout);
		return scroll;
	}

	/**
	 * Null until the fragment has made its view.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
