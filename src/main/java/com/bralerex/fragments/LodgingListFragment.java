/*
 * Shows three lodging rows whose labels take the typeface from Utils.getfont. Tapping a row opens
 * a LodgingMapFragment through the host BaseActivity, passing a "Position" int of 1, 2 or 3 that
 * the map fragment turns into a drawable. Each time the fragment starts, it reports a page view to
 * Utils.GoogleAnalytics.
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

public class LodgingListFragment extends BaseFragment implements View.OnClickListener
{
	private View view;

	@Override
	public void onStart()
	{
		super.onStart();
		Utils.GoogleAnalytics(getActivity(),"Lodge List View");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// The view is inflated with attachToRoot false because the fragment manager attaches the
		// returned view itself. The host must be a CartografreeActivity, or the cast on the next
		// line throws ClassCastException.
		view = inflater.inflate(R.layout.lodging_list, container, false);
		((CartografreeActivity)getActivity()).setActionbarTitle(getString(R.string.heading_lodge_list));

		// The click listener goes on the row layout, not its text views, so a tap anywhere on the
		// row reaches onClick.
		view.findViewById(R.id.lodging_snow_layout).setOnClickListener(this);

		final TextView snowText = (TextView)view.findViewById(R.id.lodging_snow);
		snowText.setTypeface(Utils.getfont(getActivity()));
		final TextView snowBaseText = (TextView)view.findViewById(R.id.lodging_snow_base);
		snowBaseText.setTypeface(Utils.getfont(getActivity()));
		
		view.findViewById(R.id.lodging_silver_layout).setOnClickListener(this);
		
		final TextView silverText = (TextView)view.findViewById(R.id.lodging_silver);
		silverText.setTypeface(Utils.getfont(getActivity()));
		final TextView silverBaseText = (TextView)view.findViewById(R.id.lodging_silver_base);
		silverBaseText.setTypeface(Utils.getfont(getActivity()));
		
		view.findViewById(R.id.lodging_empire_layout).setOnClickListener(this);
		
		final TextView empireText = (TextView)view.findViewById(R.id.lodging_empire);
		empireText.setTypeface(Utils.getfont(getActivity()));
		final TextView empireBaseText = (TextView)view.findViewById(R.id.lodging_empire_base);
		empireBaseText.setTypeface(Utils.getfont(getActivity()));
		
		return view;
	}

	@Override
	public void onClick(final View v)
	{
		// A fresh LodgingMapFragment is built on every tap, and the row id picks its Position
		// argument. For example, the silver row puts 2, which LodgingMapFragment maps to
		// R.drawable.silvermap. Any other id leaves the fragment with no arguments at all.
		final BaseFragment fragment = new LodgingMapFragment();
		final Bundle bundle = new Bundle();
		switch (v.getId())
		{
			case R.id.lodging_snow_layout:
					bundle.putInt("Position",1);
					fragment.setArguments(bundle);
				break;
			case R.id.lodging_silver_layout:
				bundle.putInt("Position",2);
				fragment.setArguments(bundle);
				break;
			case R.id.lodging_empire_layout:
				bundle.putInt("Position",3);
				fragment.setArguments(bundle);
				break;
			default:
				break;
		}
		((BaseActivity)getActivity()).startFragment(fragment, "Lodging Map Fragment Tag");
	}
}
