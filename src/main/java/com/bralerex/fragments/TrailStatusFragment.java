/*
 * Shows either lift status or trail status in one list, fetched from a remote service on
 * background threads. onCreateView starts a lift fetch when the network is available, and the two
 * buttons start either fetch again and swap their backgrounds to mark the active choice. Each
 * AsyncTask shows the shared progressDialog in onPreExecute, calls CartografreeService in
 * doInBackground, and in onPostExecute dismisses the dialog and either gives listView a new
 * adapter or shows the server message. onPause cancels any task still referenced and dismisses the
 * dialog.
 */
package com.bralerex.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.bralerex.adapter.LiftStatusAdapter;
import com.bralerex.adapter.TrailStatusAdapter;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.LiftsOuterModel;
import com.bralerex.model.Response;
import com.bralerex.model.TrailConditionStatus;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.Utils;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * Class : TrailStatusFragment Extends BaseFragment {@link BaseFragment}.
 * Shows a list view with either the Lift Details or the Trail Details,
 * switched by two buttons.
 */

public class TrailStatusFragment extends BaseFragment implements View.OnClickListener {

	ListView listView;
	/**
	 * Both tasks assign this field in onPreExecute, so it refers to the dialog of the most
	 * recently started fetch.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Holds the latest lift fetch so onPause can cancel it; each click reassigns it, so an earlier
	 * task that is still running is no longer referenced.
	 */
	GetLiftsDetailsAsync liftsDetails;
	Button liftBtn,trailBtn;
	private View view;
	GetTrailDetailsAsync getTrailDetailsAsync;

	/**
	 * Reports the screen view through Utils.GoogleAnalytics().
	 */
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Trail Status View");
	}

	/*
	 * Inflates the layout and loads the Lift Details when the network is
	 * available.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.trail_status, container, false);

		((CartografreeActivity) getActivity())
				.setActionbarTitle(getString(R.string.heading_trail_condition));
		listView = (ListView) view.findViewById(R.id.list_view_trail_status);

		liftBtn = (Button) view.findViewById(R.id.btn_trail_status_lifts);
		liftBtn.setOnClickListener(this);
		trailBtn = (Button) view.findViewById(R.id.btn_trail_status_trails);
		trailBtn.setOnClickListener(this);

		// Without a connection no task starts and the list stays empty; the lift button is
		// highlighted only when a fetch actually begins.
		if (Utils.checkNetwork(getActivity())) {
			liftBtn.setBackgroundResource(R.drawable.btn_pressed_bg);
			liftsDetails = new GetLiftsDetailsAsync();
			liftsDetails.execute();
		} else {
			showAlert(getActivity(), getString(R.string.alert_check_internet));
		}

		return view;
	}

	/*
	 * Cancels the running tasks and dismisses the Progress dialog.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// cancel(true) may interrupt doInBackground, and a cancelled AsyncTask runs onCancelled
		// instead of onPostExecute, so the list is not touched after the pause.
		if (getTrailDetailsAsync != null)
			getTrailDetailsAsync.cancel(true);
		if (liftsDetails != null)
			liftsDetails.cancel(true);
		// The dialog stays null until some task has reached onPreExecute, for example when the
		// fragment was created offline.
		if (progressDialog != null)
			if (progressDialog.isShowing())
				progressDialog.dismiss();
	}

	/*
	 * Switches between the Lift Details and the Trail Details.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_trail_status_lifts:
			if (Utils.checkNetwork(getActivity())) {
				// Lifts choice: pressed background on liftBtn and the plain trail drawable on
				// trailBtn; the trails case below mirrors this with its own drawables.
				liftBtn.setBackgroundResource(R.drawable.btn_pressed_bg);
				trailBtn.setBackgroundResource(R.drawable.trail);
				liftsDetails = new GetLiftsDetailsAsync();
				liftsDetails.execute();
			} else {
				showAlert(getActivity(),
						getString(R.string.alert_check_internet));
			}
			break;
		case R.id.btn_trail_status_trails:
			if (Utils.checkNetwork(getActivity())) {
				liftBtn.setBackgroundResource(R.drawable.lift);
				trailBtn.setBackgroundResource(R.drawable.left_btn_pressed_bg);
				getTrailDetailsAsync = new GetTrailDetailsAsync();
				getTrailDetailsAsync.execute();
			} else {
				showAlert(getActivity(),
						getString(R.string.alert_check_internet));
			}

			break;
		}
	}

	/**
	 * GetLiftsDetailsAsync Extends AsyncTask <Void, Void,
	 * Response<LiftsOuterModel>>. Gets the Lift Details from the server and
	 * shows them in the list view.
	 */
	public class GetLiftsDetailsAsync extends
			AsyncTask<Void, Void, Response<LiftsOuterModel>> {

		@Override
		protected void onPreExecute() {

			// Created on the UI thread; setCanceledOnTouchOutside(false) stops a tap outside the
			// dialog from hiding it while the request runs.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Response<LiftsOuterModel> doInBackground(Void... params) {
			// Starts as an empty Response so the catch blocks have an object to store the
			// exception on; on success the service's own Response replaces it.
			Response<LiftsOuterModel> response = new Response<LiftsOuterModel>();

			CartografreeService serviceImpl = CartografreeServiceFactory
					.getCartografreeService(getActivity());

			// Each of the three exception types is stored with setThrowable and printed, and the
			// task still returns normally, so onPostExecute decides the outcome through
			// isSuccess().
			try {
				response = serviceImpl.getLiftsDetails();
			} catch (ClientProtocolException e) {
				response.setThrowable(e);

				e.printStackTrace();
			} catch (IOException e) {
				response.setThrowable(e);

				e.printStackTrace();
			} catch (JSONException e) {
				response.setThrowable(e);

				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(Response<LiftsOuterModel> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Only model.Lifts goes to the adapter; the open and total lift counts from the
			// summary are only logged.
			if (result.isSuccess()) {
				LiftsOuterModel model = result.getResult();
				DeerVallyLog.i("CurrentOpenLifts"
						+ model.OpenLiftsSummary.CurrentOpenLifts
						+ "ScheduledOpenLifts"
						+ model.OpenLiftsSummary.ScheduledOpenLifts);
				DeerVallyLog.i("TotalLifts" + model.OpenLiftsSummary.TotalLifts);

				LiftStatusAdapter adapter = new LiftStatusAdapter(
						getActivity(), R.id.list_view_trail_status,
						model.Lifts);
				listView.setAdapter(adapter);
			} else {
				// On failure the alert text comes from getServerMessage() of the returned
				// Response.
				showAlert(getActivity(), result.getServerMessage());
			}

		}
	}

	/**
	 * GetTrailDetailsAsync Extends AsyncTask<Void, Void,
	 * Response<TrailConditionStatus>>. Gets the Trail Details from the server
	 * and shows them in the list view.
	 */
	public class GetTrailDetailsAsync extends
			AsyncTask<Void, Void, Response<TrailConditionStatus>> {

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Response<TrailConditionStatus> doInBackground(Void... params) {
			// Same error handling as the lift task: exceptions are recorded on this empty
			// Response, which is then returned.
			Response<TrailConditionStatus> response = new Response<TrailConditionStatus>();

			CartografreeService serviceImpl = CartografreeServiceFactory
					.getCartografreeService(getActivity());

			try {
				response = serviceImpl.getTrailDetails();
			} catch (ClientProtocolException e) {
				response.setThrowable(e);

				e.printStackTrace();
			} catch (IOException e) {
				response.setThrowable(e);

				e.printStackTrace();
			} catch (JSONException e) {
				response.setThrowable(e);

				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(Response<TrailConditionStatus> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result.isSuccess()) {
				TrailConditionStatus model = result.getResult();

				// The new adapter replaces whatever list was shown before, including a lift list.
				TrailStatusAdapter adapter = new TrailStatusAdapter(
						getActivity(), R.id.list_view_trail_status,
						model.SkiRuns);
				listView.setAdapter(adapter);
			} else {
				showAlert(getActivity(), result.getServerMessage());
			}

		}
	}
}
