/*
 * Shows one run from string values in the argument bundle. Each value is parsed as a double, and
 * the date and duration are formatted. The four measures are converted with MetricToImperial and
 * labelled in imperial units when the "Distance Unit" preference equals "imperial" in any letter
 * case, and in metric units otherwise.
 */
package com.bralerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DateTimeFormatter;
import com.bralerex.utils.MetricToImperial;
import com.bralerex.utils.Utils;

/**
 * Shows one run's figures as RunListFragment passes them: the date (seconds), duration (seconds),
 * top speed (metres per second), distance, vertical and altitude (metres), in the chosen unit.
 */
public class IndividualRun extends BaseFragment {

	private View view;

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Individual Run View");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.individual_run, container, false);
		((CartografreeActivity) getActivity()).setActionbarTitle(getString(R.string.heading_tracks_run));

		// Every key must hold a number string, because Double.parseDouble throws on null or other
		// text. A RunDateTimeStamp of "12.5" becomes 12500 ms, and a RunDuration of "95.7" is cut
		// to 95 seconds by the long cast.
		Bundle run = getArguments();
		((TextView) view.findViewById(R.id.individual_run_date)).setText(DateTimeFormatter.getLocalDate(
				(long) (Double.parseDouble(run.getString("RunDateTimeStamp")) * 1000), "MMMM, dd yyyy HH:mm:ss"));
		((TextView) view.findViewById(R.id.individual_run_duration)).setText(Utils.secondToTime((long) Double
				.parseDouble(run.getString("RunDuration"))));

		// Parsed once, so both unit branches format the same values.
		double topSpeed = Double.parseDouble(run.getString("TopSpeed"));
		double distance = Double.parseDouble(run.getString("Distance"));
		double vertical = Double.parseDouble(run.getString("Vertical"));
		double altitude = Double.parseDouble(run.getString("Altitude"));
		// A missing preference is null and, like any value other than "imperial", takes the metric
		// branch. In the default locale's number format, "%.0f" rounds 35.6 to "36", while
		// distance keeps two decimals, so 1.234 shows as "1.23".
		if (Utils.getStringSharedPreference(getActivity(), "Distance Unit") != null
				&& Utils.getStringSharedPreference(getActivity(), "Distance Unit").equalsIgnoreCase("imperial")) {
			((TextView) view.findViewById(R.id.individual_run_top_speed)).setText(String.format("%.0f",
					MetricToImperial.meterPerSecToMilesPerHour(topSpeed)) + " MPH");
			((TextView) view.findViewById(R.id.individual_run_distance)).setText(String.format("%.2f",
					MetricToImperial.meterToMiles(distance)) + " MI");
			((TextView) view.findViewById(R.id.individual_run_vertical)).setText(String.format("%.0f",
					MetricToImperial.meterToFeet(vertical)) + " FT");
			((TextView) view.findViewById(R.id.individual_run_altitude)).setText(String.format("%.0f",
					MetricToImperial.meterToFeet(altitude)) + " FT");
		} else {
			((TextView) view.findViewById(R.id.individual_run_top_speed)).setText(String.format("%.0f",
					MetricToImperial.meterPerSecToKMPerHour(topSpeed)) + " KMPH");
			((TextView) view.findViewById(R.id.individual_run_distance)).setText(String.format("%.2f",
					MetricToImperial.meterToKM(distance)) + " KM");
			((TextView) view.findViewById(R.id.individual_run_vertical)).setText(String.format("%.0f", vertical)
					+ " M");
			((TextView) view.findViewById(R.id.individual_run_altitude)).setText(String.format("%.0f", altitude)
					+ " M");
		}
		return view;
	}
}
