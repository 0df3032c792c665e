/*
 * Shows who is going, who is not going and who has not replied for one event, fetching the invitee
 * lists in the background and filling three ListViews. onCreateView reads the Events model from
 * its arguments. It shows the invite-more button only when the stored userId matches the event's
 * HostedBy, ignoring case. It then either reuses the response field from an earlier fetch or
 * starts an RsvpAsync. The task stores its result in that same field and passes it to setAdapters.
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

import com.bralerex.adapter.RsvpListApapter;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.httpmodel.HttpInviteesModel;
import com.bralerex.model.Events;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class RsvpFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	Events model;
	/**
	 * Kept across view recreation: when the view is rebuilt while this is already set,
	 * onCreateView skips the network call and reuses it.
	 */
	HttpInviteesModel response;
	ListView goingList, notGoingList, repliedList;
	ProgressDialog progressDialog;
	Button btn;

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Rsvp Status View");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.rsvp_status, container, false);
		((CartografreeActivity) getActivity())
				.setActionbarTitle(getString(R.string.heading_rsvp_status));

		model = getArguments().getParcelable("Rsvp Status Tag");

		goingList = (ListView) view.findViewById(R.id.rsvp_going_list);
		notGoingList = (ListView) view.findViewById(R.id.rsvp_not_going_list);
		repliedList = (ListView) view.findViewById(R.id.rsvp_replied_list);

		btn = (Button) view.findViewById(R.id.rsvp_invite_more);
		if (Utils.getStringSharedPreference(getActivity(), "userId")
				.equalsIgnoreCase(model.HostedBy)) {
			btn.setOnClickListener(this);
		} else {
			btn.setVisibility(View.GONE);
		}
		if (response != null) {
			setAdapters(response);
		} else {
			new RsvpAsync().execute(model.Id);
		}
		return view;
	}

	private void setAdapters(HttpInviteesModel response) {
		RsvpListApapter adapterGoing;
		RsvpListApapter adapterNotGoing;
		RsvpListApapter adapterNotReplied;
		// Any other response code leaves all three lists without adapters, and no message is
		// shown.
		if (response.responseCode == HttpURLConnection.HTTP_OK) {

			// An empty group is skipped, so its list gets no adapter; each adapter is given a
			// label string naming its group.
			if (response.Going.size() > 0) {
				adapterGoing = new RsvpListApapter(getActivity(),
						R.id.rsvp_going_list, response.Going, "Going");
				goingList.setAdapter(adapterGoing);
			}
			if (response.NotGoing.size() > 0) {
				adapterNotGoing = new RsvpListApapter(getActivity(),
						R.id.rsvp_not_going_list, response.NotGoing, "NotGoing");
				notGoingList.setAdapter(adapterNotGoing);
			}
			if (response.NotResponded.size() > 0) {
				adapterNotReplied = new RsvpListApapter(getActivity(),
						R.id.rsvp_replied_list, response.NotResponded,
						"NotResponded");
				repliedList.setAdapter(adapterNotReplied);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rsvp_invite_more:
			BaseFragment fragment = new InviteFriendsFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("Invite Friends Fragment Tag", model);
			fragment.setArguments(bundle);
			((CartografreeActivity) getActivity()).startFragment(fragment,
					"Invite Friends Fragment Tag");
			break;
		}
	}

	public class RsvpAsync extends
			AsyncTask<String, Void, HttpInviteesModel> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Uses getActivity() for both the dialog and its message string, so the fragment must
			// still be attached when the task starts.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getActivity().getString(
					R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected HttpInviteesModel doInBackground(String... params) {
			// Set before the call so that a caught exception still returns a model to
			// onPostExecute; the exception itself is only printed, not stored.
			response = new HttpInviteesModel();

			CartografreeService serviceImpl = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				response = serviceImpl.getRsvpStatus(params[0]);
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} catch (JSONException e) {

				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpInviteesModel response) {
			super.onPostExecute(response);
			progressDialog.dismiss();
			setAdapters(response);

		}

	}
}
