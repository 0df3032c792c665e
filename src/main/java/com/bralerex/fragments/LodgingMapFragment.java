/*
 * Displays one zoomable lodging map in a TouchImageView, picked by the "Position" int in the
 * fragment's arguments. LodgingListFragment supplies 1 to 3, and this code also accepts 4 and 5.
 */
package com.bralerex.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.Utils;
import com.bralerex.view.TouchImageView;

public class LodgingMapFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	int pos;

	public LodgingMapFragment() {
	}

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Lodging Map View");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.lodging_map, container, false);
		((CartografreeActivity) getActivity())
				.setActionbarTitle(getString(R.string.heading_lodging_map));

		// Arguments must be set before the view is created. getInt returns 0 for a missing key,
		// which falls to the default case and keeps R.drawable.snow.
		pos = getArguments().getInt("Position");
		int resourceId = R.drawable.snow;
		switch (pos) {
		case 1:
			resourceId = R.drawable.snowmap;
			break;
		case 2:
			resourceId = R.drawable.silvermap;
			break;
		case 3:
			resourceId = R.drawable.empiremap;
			break;
		case 4:
			resourceId = R.drawable.parkcity;
			break;
		case 5:
			resourceId = R.drawable.childrensmap1;
			break;
		default:
			break;
		}

		// The chosen id and the sizes 1944 and 1223 are passed to
		// Trail_MapFragment.decodebitmapbg, and the bitmap it returns becomes the map image.
		final Bitmap mapBitmap = Trail_MapFragment
				.decodebitmapbg(getResources(), resourceId, 1944,
						1223);
		final TouchImageView map_view = (TouchImageView) view
				.findViewById(R.id.lodgeimage);
		map_view.setImageBitmap(mapBitmap);
		return view;
	}

	@Override
	public void onClick(View v) {
	}
}
