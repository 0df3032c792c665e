/*
 * Shows four lodging entries, each made clickable and given the font from Utils.getfont, and opens
 * a LodgingMapFragment when one is tapped. onClick builds a new fragment with a Position argument
 * chosen from the tapped id. It then pushes that fragment through the host BaseActivity under one
 * fixed tag.
 */
package com.bralerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.utils.BaseActivity;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.Utils;

public class ResortMapListFragment extends BaseFragment implements
		View.OnClickListener {

	private View view;

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Resort Map List View");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.resortmap_layout, container, false);
		((CartografreeActivity) getActivity()).setActionbarTitle(getString(R.string.btn_mtn_info_glossary)); 

		// Clicks are bound to the id that onClick switches on, while the font goes to a separate
		// TextView id.
		view.findViewById(R.id.lodging_children_adventure).setOnClickListener(this);
		TextView btn = (TextView) view.findViewById(R.id.children_adventure);
		btn.setTypeface(Utils.getfont(getActivity()));
		
		view.findViewById(R.id.lodging_snow_layout).setOnClickListener(this);
		TextView btn1 = (TextView) view.findViewById(R.id.lodging_snow);
		btn1.setTypeface(Utils.getfont(getActivity()));
		
		
		view.findViewById(R.id.lodging_silver_layout).setOnClickListener(this);
		TextView btn2 = (TextView) view.findViewById(R.id.lodging_silver);
		btn2.setTypeface(Utils.getfont(getActivity()));
		
		view.findViewById(R.id.lodging_empire_layout).setOnClickListener(this);
		TextView btn3 = (TextView) view.findViewById(R.id.lodging_empire);
		btn3.setTypeface(Utils.getfont(getActivity()));
		return view;
	}

	@Override
	public void onClick(View v) {
		BaseFragment fragment = new LodgingMapFragment();
		Bundle bundle = new Bundle();
		// Each case stores a different Position int (1, 2, 3 or 5) before attaching the bundle;
		// the fragment is pushed after the switch for every id.
		switch (v.getId()) {
		case R.id.lodging_snow_layout:
			bundle.putInt("Position", 1);
			fragment.setArguments(bundle);
			break;
		case R.id.lodging_silver_layout:
			bundle.putInt("Position", 2);
			fragment.setArguments(bundle);
			break;
		case R.id.lodging_empire_layout:
			bundle.putInt("Position", 3);
			fragment.setArguments(bundle);
			break;
		case R.id.lodging_children_adventure:
			bundle.putInt("Position", 5);
			fragment.setArguments(bundle);
			break;
		}

		((BaseActivity) getActivity()).startFragment(fragment,
				"Lodging Map Fragment Tag");

	}
}
