/*
 * Reads the user id and the period from the arguments in onCreateView. It fetches the totals in
 * onResume on every return to the screen and cancels the fetch in onPause. GetTrackRunDataAsync
 * passes the user id, start and end to the service in that order and hands the returned map to
 * showTrackRunData, which fills the TextViews. Both buttons open another screen with the user id.
 * The run list also gets the period, with the end filled in when it is empty.
 */
package com.bralerex.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DateTimeFormatter;
import com.bralerex.utils.MetricToImperial;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a user's track run totals for a period (second-based timestamps; empty strings for all
 * runs) from the server, in the chosen distance unit, with buttons to pick another period or list
 * the period's runs.
 */
public class TrackRunViewDataFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	/**
	 * Shared by the task and onPause, and replaced by a new dialog on each fetch.
	 */
	private ProgressDialog progressDialog;
	TextView distance, vertical, altitude, topSpeed, averageSpeed, duration, runCount, latestRun;
	String UserId;
	/**
	 * Defaults that the argument values read in onCreateView replace.
	 */
	String startDate = "";
	String endDate = "";
	/**
	 * Starts as an unexecuted task so onPause has one to cancel even when onResume skipped the
	 * fetch for lack of network.
	 */
	GetTrackRunDataAsync getTrackRunData = new GetTrackRunDataAsync();

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Track Run View Data View");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.track_run_view_data, container, false);
		((CartografreeActivity) getActivity()).setActionbarTitle(getString(R.string.heading_tracks_run));

		distance = (TextView) view.findViewById(R.id.view_data_distance);
		vertical = (TextView) view.findViewById(R.id.view_data_vertical);
		altitude = (TextView) view.findViewById(R.id.view_data_altitude);
		topSpeed = (TextView) view.findViewById(R.id.view_data_top_speed);
		averageSpeed = (TextView) view.findViewById(R.id.view_data_average_speed);
		duration = (TextView) view.findViewById(R.id.view_data_duration);
		runCount = (TextView) view.findViewById(R.id.view_data_run_count);
		latestRun = (TextView) view.findViewById(R.id.view_data_latest_run);
		view.findViewById(R.id.btn_view_data_time_frame).setOnClickListener(this);
		view.findViewById(R.id.btn_view_data_run_list).setOnClickListener(this);

		UserId = getArguments().getString("UserId");
		startDate = getArguments().getString("StartDateTimeStamp");
		endDate = getArguments().getString("EndDateTimeStamp");

		// Only a non-empty start gets a heading. The argument is in seconds, multiplied by 1000
		// because getLocalDate is given milliseconds.
		if (startDate != null && startDate.length() > 0) {
			((TextView) view.findViewById(R.id.txt_for)).setText(getResources().getString(R.string.txt_for) + " "
					+ DateTimeFormatter.getLocalDate(Long.parseLong(startDate) * 1000, "MMMM, dd yyyy HH:mm:ss"));
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Utils.checkNetwork(getActivity())) {
			// A new task on each resume, since an AsyncTask instance can be executed only once.
			getTrackRunData = new GetTrackRunDataAsync();
			getTrackRunData.execute(UserId, startDate, endDate);
		} else {
			showAlert(getActivity(), getString(R.string.alert_check_internet));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A cancelled task skips onPostExecute, so the views are not written after the screen is
		// left.
		getTrackRunData.cancel(true);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		BaseFragment fragment;
		// Both targets receive the user id, and each branch adds its own extras to the same
		// bundle.
		Bundle bundle = new Bundle();
		bundle.putString("UserId", UserId);
		switch (v.getId()) {
		case R.id.btn_view_data_time_frame:
			fragment = new TimeFrameListFragment();
			bundle.putBoolean("FromViewDataPage", true);
			fragment.setArguments(bundle);
			((CartografreeActivity) getActivity()).startFragment(fragment, "Time Frame Fragment Tag");
			break;
		case R.id.btn_view_data_run_list:
			fragment = new RunListFragment();
			bundle.putString("StartDateTimeStamp", startDate);
			// RunListFragment reads an empty end as 0, so all runs end now.
			bundle.putString("EndDateTimeStamp", endDate.length() > 0 ? endDate : System.currentTimeMillis() / 1000 + "");
			fragment.setArguments(bundle);
			((CartografreeActivity) getActivity()).startFragment(fragment, "Run List Fragment Tag");
			break;
		}
	}

	/**
	 * Distances and heights come in metres, speeds in metres per second and the duration in
	 * seconds; the latest run is a run object's JSON text, or empty when there is none.
	 */
	private void showTrackRunData(HashMap<String, String> data) throws JSONException {
		// Imperial only when the saved unit equals imperial, ignoring case. A missing preference
		// or any other value falls to the metric branch.
		if (Utils.getStringSharedPreference(getActivity(), "Distance Unit") != null
				&& Utils.getStringSharedPreference(getActivity(), "Distance Unit").equalsIgnoreCase("imperial")) {
			// Distance keeps two decimals, while the other four values are rounded to whole
			// numbers by %.0f.
			distance.setText(String.format("%.2f", MetricToImperial.meterToMiles(Double.parseDouble(data.get("TotalDistance")))) + " MI");
			vertical.setText(String.format("%.0f", MetricToImperial.meterToFeet(Double.parseDouble(data.get("TotalVertical")))) + " FT");
			altitude.setText(String.format("%.0f", MetricToImperial.meterToFeet(Double.parseDouble(data.get("TotalAltitude")))) + " FT");
			topSpeed.setText(String.format("%.0f", MetricToImperial.meterPerSecToMilesPerHour(Double.parseDouble(data.get("TopSpeed")))) + " MPH");
			averageSpeed.setText(String.format("%.0f", MetricToImperial.meterPerSecToMilesPerHour(Double.parseDouble(data.get("AverageSpeed")))) + " MPH");
		} else {
			distance.setText(String.format("%.2f", MetricToImperial.meterToKM(Double.parseDouble(data.get("TotalDistance")))) + " KM");
			// Metric heights need no conversion: a TotalVertical of 1234.6 shows as 1235 M.
			vertical.setText(String.format("%.0f", Double.parseDouble(data.get("TotalVertical"))) + " M");
			altitude.setText(String.format("%.0f", Double.parseDouble(data.get("TotalAltitude"))) + " M");
			topSpeed.setText(String.format("%.0f", MetricToImperial.meterPerSecToKMPerHour(Double.parseDouble(data.get("TopSpeed")))) + " KMPH");
			averageSpeed.setText(String.format("%.0f", MetricToImperial.meterPerSecToKMPerHour(Double.parseDouble(data.get("AverageSpeed")))) + " KMPH");
		}
		// The cast truncates: 3725.9 seconds becomes 3725 before formatting.
		duration.setText(Utils.secondToTime((long) Double.parseDouble(data.get("TotalRunDuration"))));
		// Shown exactly as the server sent it.
		runCount.setText(data.get("TotalRunCount"));
		// An empty value leaves the field's layout text in place.
		if (data.get("LatestRun").length() > 0) {
			JSONObject run = new JSONObject(data.get("LatestRun"));
			// The stamp is in seconds; for example, 1700000000.5 times 1000 gives 1700000000500
			// milliseconds after the cast.
			latestRun.setText(DateTimeFormatter.getLocalDate((long) (run.getDouble("RunDateTimeStamp") * 1000),
					"MMMM, dd yyyy HH:mm:ss"));
		}
	}

	private class GetTrackRunDataAsync extends AsyncTask<String, Void, Response<HashMap<String, String>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh dialog per run; onPause dismisses whichever one the field holds.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Response<HashMap<String, String>> doInBackground(String... params) {
			// Kept as an empty Response when a call fails, so onPostExecute always gets an object
			// and reports the failure through showAlert.
			Response<HashMap<String, String>> response = new Response<HashMap<String, String>>();
			CartografreeService serviceImpl = CartografreeServiceFactory.getCartografreeService(getActivity());
			try {
				// params are UserId, startDate and endDate, in the order execute was given them.
				response = serviceImpl.getTrackRunData(params[0], params[1], params[2]);
			} catch (ClientProtocolException e) {
				response.setThrowable(e);
				e.printStackTrace();
			} catch (JSONException e) {
				response.setThrowable(e);
				e.printStackTrace();
			} catch (IOException e) {
				response.setThrowable(e);
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Response<HashMap<String, String>> result) {
			super.onPostExecute(result);
			// Dismissed first so the dialog closes on success and failure alike.
			progressDialog.dismiss();

			if (result.isSuccess()) {
				try {
					// A JSONException can only come from parsing LatestRun, the last step, so the
					// totals already set stay on screen.
					showTrackRunData(result.getResult());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showAlert(getActivity(), result.getServerMessage());
			}
		}
	}
}
