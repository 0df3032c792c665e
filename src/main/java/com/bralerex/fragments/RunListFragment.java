/*
 * Lists a user's runs between a start and an end time stamp, fetching them again on each resume,
 * and opens a single run or a time-frame chooser on tap. The arguments carry UserId and the two
 * stamps in seconds; a missing UserId falls back to the stored userId preference. onResume starts
 * a GetRunListAsync that converts the stamps and calls getTrackRunList. Its result fills both the
 * list adapter and runListData, which the item listener indexes by position. onPause cancels the
 * running task and dismisses the shared progressDialog.
 */
package com.bralerex.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerex.adapter.RunListAdapter;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.Response;
import com.bralerex.model.RunListModel;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseActivity;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DateTimeFormatter;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class RunListFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private ProgressDialog progressDialog;
	ListView listView;
	TextView txtFor;
	/**
	 * Set only when a fetch succeeds; item clicks read it by the tapped position, so it has to be
	 * the same list the adapter shows.
	 */
	ArrayList<RunListModel> runListData;
	String UserId;
	/**
	 * Starts as a task that has not run, so onPause can call cancel on it before any fetch;
	 * onResume replaces it each time because an AsyncTask can execute only once.
	 */
	GetRunListAsync getRunList = new GetRunListAsync();
	String startDate = "";
	String endDate = "";

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Run List View");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.run_list, container, false);
		((CartografreeActivity) getActivity())
				.setActionbarTitle(getString(R.string.heading_run_list));

		listView = (ListView) view.findViewById(R.id.list_view_run_list);
		listView.setOnItemClickListener(listener);
		Button timeFrame = (Button) view
				.findViewById(R.id.btn_view_data_time_frame);
		timeFrame.setOnClickListener(this);
		txtFor = (TextView) view.findViewById(R.id.txt_for);
		UserId = getArguments().getString("UserId");
		startDate = getArguments().getString("StartDateTimeStamp");
		endDate = getArguments().getString("EndDateTimeStamp");

		// The header date is shown only for a non-empty start stamp; appending "000" turns seconds
		// into milliseconds, e.g. "1234" becomes 1234000 ms.
		if (startDate != null && startDate.length() > 0) {
			try {
				Date sdate = new Date(Long.parseLong(startDate + "000"));
				// The Date.toString output is parsed with its own pattern and rewritten as month,
				// day, year and time; any parse failure is printed and the header keeps its layout
				// text.
				txtFor.setText(getResources().getString(R.string.txt_for)
						+ " "
						+ DateTimeFormatter.getDateInFormatForFormat(
								sdate.toString(), "MMMM, dd yyyy HH:mm:ss",
								"EEE MMM dd HH:mm:ss zzz yyyy"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (UserId == null) {
			UserId = Utils.getStringSharedPreference(getActivity(), "userId");
		}
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling here pairs with the new task each onResume starts. The dialog is dismissed
		// separately because a cancelled AsyncTask goes to onCancelled instead of onPostExecute.
		if (getRunList != null)
			getRunList.cancel(true);

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_view_data_time_frame:
			BaseFragment fragment1 = new TimeFrameListFragment();
			Bundle bundle1 = new Bundle();
			// Passes on the current user and stamps unchanged, with FromViewDataPage set to false.
			bundle1.putString("UserId", UserId);
			bundle1.putString("StartDateTimeStamp", startDate);
			bundle1.putString("EndDateTimeStamp", endDate);
			bundle1.putBoolean("FromViewDataPage", false);
			fragment1.setArguments(bundle1);
			((CartografreeActivity) getActivity()).startFragment(fragment1,
					"Time Frame Fragment Tag");
			break;
		}
	}

	@Override
	public void onResume() {

		// Arguments are reread on every resume and the list is fetched again each time; a missing
		// stamp is read as empty.
		UserId = getArguments().getString("UserId");
		startDate = getArguments().getString("StartDateTimeStamp", "");
		endDate = getArguments().getString("EndDateTimeStamp", "");

		if (UserId == null) {
			UserId = Utils.getStringSharedPreference(getActivity(), "userId");
		}
		if (Utils.checkNetwork(getActivity())) {
			getRunList = new GetRunListAsync();
			getRunList.execute(UserId, startDate, endDate);
		} else {
			showAlert(getActivity(), getString(R.string.alert_check_internet));
		}
		super.onResume();
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			BaseFragment fragment = new IndividualRun();
			Bundle bundle = new Bundle();
			bundle.putString("UserId", UserId);
			// Copies the tapped run's fields as strings into the IndividualRun arguments, next to
			// the user id.
			bundle.putString("RunId", runListData.get(pos).RunId);
			bundle.putString("RunDuration", runListData.get(pos).RunDuration);
			bundle.putString("TopSpeed", runListData.get(pos).TopSpeed);
			bundle.putString("Distance", runListData.get(pos).Distance);
			bundle.putString("Vertical", runListData.get(pos).Vertical);
			bundle.putString("Altitude", runListData.get(pos).Altitude);
			bundle.putString("RunDateTimeStamp", runListData.get(pos).RunDateTimeStamp);
			fragment.setArguments(bundle);
			((BaseActivity) getActivity()).startFragment(fragment,
					"Individual Run Tag");
		}
	};

	private class GetRunListAsync extends
			AsyncTask<String, Void, Response<ArrayList<RunListModel>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Response<ArrayList<RunListModel>> doInBackground(
				String... params) {
			Response<ArrayList<RunListModel>> response = new Response<ArrayList<RunListModel>>();
			CartografreeService serviceImpl = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				// Seconds are turned into milliseconds for getUtcDate, then back into seconds for
				// the request; an empty argument is read as 0.
				String startDate = (DateTimeFormatter.getUtcDate(Long.parseLong(params[1]+"000")) / 1000)+"";
				String endDate = (DateTimeFormatter.getUtcDate(Long.parseLong(params[2]+"000")) / 1000)+"";
				// The converted seconds, not the raw arguments, go to getTrackRunList, with the
				// user id first.
				response = serviceImpl.getTrackRunList(params[0], startDate, endDate);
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
		protected void onPostExecute(Response<ArrayList<RunListModel>> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if (result.isSuccess()) {
				// runListData and the adapter hold the same list, so positions from item clicks
				// index the shown rows. On failure the earlier data stays and the server message
				// is shown.
				runListData = result.getResult();
				RunListAdapter adapter = new RunListAdapter(getActivity(),
						R.id.list_view_run_list, result.getResult());
				listView.setAdapter(adapter);
			} else {
				showAlert(getActivity(), result.getServerMessage());
			}
		}
	}
}
