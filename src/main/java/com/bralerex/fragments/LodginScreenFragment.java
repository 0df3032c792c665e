/*
 * Lists lodging complexes and opens a details screen for the tapped row by passing its model as a
 * parcelable; a separate button opens LodgingListFragment. A list already held in the field is
 * bound again without fetching. Otherwise, when the network is up, GetLodgingComplexes shows a
 * progress dialog, calls the service off the UI thread, and on success stores and binds the
 * result, or else shows the server message. onDestroy cancels the task and closes the dialog.
 */
package com.bralerex.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bralerex.adapter.LodgingAdapter;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.LodgingModel;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseActivity;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class LodginScreenFragment extends BaseFragment implements View.OnClickListener {

	private View view;

	private LodgingAdapter adapter;
	private ListView listview;
	/**
	 * Null until a fetch succeeds; the item click indexes into it to pick the tapped model.
	 */
	ArrayList<LodgingModel> lodgingList;
	/**
	 * Created up front so onDestroy can always cancel without a null check; a new task replaces it
	 * before execute, because an AsyncTask runs only once.
	 */
	GetLodgingComplexes getLodgin = new GetLodgingComplexes();
	private ProgressDialog progressDialog;

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Lodge View");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.lodging_screen, container, false);

		((CartografreeActivity) getActivity()).setActionbarTitle(getString(R.string.heading_lodge_list));
		view.findViewById(R.id.show_lodging_map).setOnClickListener(this);
		listview = (ListView) view.findViewById(R.id.logding_screen_list);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				BaseFragment fragment = new LodgingDetailsScreenFragment();
				Bundle bundle = new Bundle();
				// The position maps straight into lodgingList because the adapter was built on
				// this same list object.
				bundle.putParcelable("Lodge Details Screen Fragment Tag", lodgingList.get(position));
				fragment.setArguments(bundle);
				((BaseActivity) getActivity()).startFragment(fragment, "Lodge Details Screen Fragment Tag");
			}
		});
		// Only a non-empty held list skips the fetch.
		if (lodgingList != null && lodgingList.size() > 0) {
			adapter = new LodgingAdapter(getActivity(), R.id.list_view_event_list, lodgingList);
			listview.setAdapter(adapter);
		} else if (Utils.checkNetwork(getActivity())) {
			getLodgin = new GetLodgingComplexes();
			getLodgin.execute();
		} else {
			showAlert(getActivity(), getString(R.string.alert_check_internet));
		}

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A pause lets the fetch finish and fill the list; only leaving the screen for good cancels
		// it, and then onPostExecute does not run, so the dialog is dismissed here.
		if (getLodgin != null)
			getLodgin.cancel(true);
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_lodging_map:
			((BaseActivity) getActivity()).startFragment(new LodgingListFragment(), "Lodge List Fragment Tag");
			break;
		}
	}

	public class GetLodgingComplexes extends AsyncTask<Void, Void, Response<ArrayList<LodgingModel>>> {
		@Override
		protected void onPreExecute() {
			// Built in onPreExecute on the UI thread and kept in the field so onDestroy can
			// dismiss it.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getActivity().getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Response<ArrayList<LodgingModel>> doInBackground(Void... params) {
			// Returned with the exception attached on a protocol or I/O error. A JSONException
			// leaves it empty, with no exception attached.
			Response<ArrayList<LodgingModel>> response = new Response<ArrayList<LodgingModel>>();

			CartografreeService serviceImpl = CartografreeServiceFactory.getCartografreeService(getActivity());
			try {

				response = serviceImpl.getLodgingComplexes();

			} catch (ClientProtocolException e) {
				response.setThrowable(e);
				e.printStackTrace();
			} catch (IOException e) {
				response.setThrowable(e);
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return response;

		}

		@Override
		protected void onPostExecute(Response<ArrayList<LodgingModel>> result) {
			// Dismissed before the result is checked, so the dialog closes on success and failure
			// alike.
			progressDialog.dismiss();
			if (result.isSuccess()) {
				lodgingList = new ArrayList<LodgingModel>();
				lodgingList = result.getResult();
				// The adapter shares the list object that the item click reads, keeping positions
				// aligned.
				adapter = new LodgingAdapter(getActivity(), R.id.list_view_event_list, lodgingList);
				listview.setAdapter(adapter);
			} else {
				showAlert(getActivity(), result.getServerMessage());
			}
		}
	}
}
