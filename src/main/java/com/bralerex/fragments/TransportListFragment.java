/*
 * Shows a menu of three transport entries and opens TrasportDetailsFragment for the one tapped.
 * onCreateView makes this fragment the click listener of the three entry views and applies the
 * Utils.getfont typeface to six text views. onClick stores a "Position" number in the new
 * fragment's arguments, and the details fragment reads that number to pick the page it loads.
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

/**
 * Class : TransportListFragment. Lists 3 entries Bus Transport , Lodging Transport , Real Time. 
 */

public class TransportListFragment extends BaseFragment implements
		View.OnClickListener {

	private View view;

	/**
	 * Reports the screen view through Utils.GoogleAnalytics().
	 */
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Transport List View");
	}

	/*
	 * Inflates the layout and sets the font of the text views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.transport_list, container, false);

		((CartografreeActivity) getActivity())
				.setActionbarTitle(getString(R.string.heading_transport));

		view.findViewById(R.id.trasport_bus).setOnClickListener(this);
		view.findViewById(R.id.trasport_real_time).setOnClickListener(this);
		view.findViewById(R.id.trasport_lodging).setOnClickListener(this);

		// Each entry has two labels, and all six get the same typeface.
		TextView tx = (TextView) view.findViewById(R.id.trasport_bus1);
		tx.setTypeface(Utils.getfont(getActivity()));

		TextView tx1 = (TextView) view.findViewById(R.id.trasport_bus2);
		tx1.setTypeface(Utils.getfont(getActivity()));

		TextView tx2 = (TextView) view.findViewById(R.id.trasport_lodging1);
		tx2.setTypeface(Utils.getfont(getActivity()));

		TextView tx3 = (TextView) view.findViewById(R.id.trasport_lodging2);
		tx3.setTypeface(Utils.getfont(getActivity()));

		TextView tx4 = (TextView) view.findViewById(R.id.trasport_real_time1);
		tx4.setTypeface(Utils.getfont(getActivity()));

		TextView tx5 = (TextView) view.findViewById(R.id.trasport_real_time2);
		tx5.setTypeface(Utils.getfont(getActivity()));

		return view;
	}

	/*
	 * Opens TrasportDetailsFragment with the position of the clicked entry.
	 */
	@Override
	public void onClick(View v) {
		// A new fragment and bundle are built on every tap. Mapping: bus is 1, real time is 2,
		// lodging is 3; these numbers must match the cases in
		// TrasportDetailsFragment.onCreateView.
		BaseFragment fragment = new TrasportDetailsFragment();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.trasport_bus:
			bundle.putInt("Position", 1);
			fragment.setArguments(bundle);
			break;
		case R.id.trasport_real_time:
			bundle.putInt("Position", 2);
			fragment.setArguments(bundle);
			break;
		case R.id.trasport_lodging:
			bundle.putInt("Position", 3);
			fragment.setArguments(bundle);
			break;
		}
		((BaseActivity) getActivity()).startFragment(fragment,
				"Trasport Details Tag");


	}
}
