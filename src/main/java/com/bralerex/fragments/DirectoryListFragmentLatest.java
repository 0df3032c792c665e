/*
 * Loads the resort directory from the server in GetDirectoryListAsync and shows it in the list.
 * onCreateView starts the task only when Utils.checkNetwork passes. The task shows a progress
 * dialog and fetches the list in the background, keeping any failure on the Response. Back on the
 * main thread it either builds the adapter or shows an alert with the server message. onPause
 * cancels the task and closes the dialog, so both are kept in fields.
 */
package com.bralerex.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bralerex.adapter.DirectoryAdapter;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.Directory;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * The resort's phone directory: names and numbers from the server; tapping a number calls it.
 */
public class DirectoryListFragmentLatest extends BaseFragment {

	private View view;
	ListView listView;
	private ProgressDialog progressDialog;
	GetDirectoryListAsync getDirectoryList;

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Directory List View");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.directory_list_latest, container, false);
		((CartografreeActivity) getActivity()).setActionbarTitle("DIRECTORY");
		listView = (ListView) view.findViewById(R.id.list_view_directory);

		// Without a network the list stays empty and no task runs, so a later onPause finds
		// getDirectoryList null.
		if (Utils.checkNetwork(getActivity())) {
			getDirectoryList = new GetDirectoryListAsync();
			getDirectoryList.execute();
		} else {
			showAlert(getActivity(), getString(R.string.alert_check_internet));
		}
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// cancel(true) interrupts the background thread, and a cancelled AsyncTask runs
		// onCancelled instead of onPostExecute, so no adapter is set after the pause.
		if (getDirectoryList != null)
			getDirectoryList.cancel(true);
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	public class GetDirectoryListAsync extends
			AsyncTask<Void, Void, Response<List<Directory>>> {

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			// Touches outside the dialog don't close it while the list loads.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Response<List<Directory>> doInBackground(Void... params) {
			Response<List<Directory>> response = new Response<List<Directory>>();
			CartografreeService serviceImpl = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				response = serviceImpl.getDirectoryList("DEERVALLEY");
			} catch (ClientProtocolException e) {
				// Each of the three checked exceptions is stored on the response and printed, so
				// onPostExecute still runs and reads it.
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
		protected void onPostExecute(Response<List<Directory>> result) {
			progressDialog.dismiss();
			// The parser leaves a non-200 reply successful with no result, so the result is
			// checked too.
			if (result.isSuccess() && result.getResult() != null) {
				List<Directory> directory = result.getResult();
				// Parallel arrays: names[i] and numbers[i] come from the same entry, so three
				// entries give two arrays of length three.
				String[] names = new String[directory.size()];
				String[] numbers = new String[directory.size()];
				for (int i = 0; i < directory.size(); i++) {
					names[i] = directory.get(i).name;
					numbers[i] = directory.get(i).phone;
				}
				DirectoryAdapter adapter = new DirectoryAdapter(getActivity(),
						R.id.list_view_directory, names, numbers);
				listView.setAdapter(adapter);
			} else {
				// Failures, including a reply with no result, show the server message carried by
				// the response.
				showAlert(getActivity(), result.getServerMessage());
			}
		}
	}
}
