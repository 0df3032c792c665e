/*
 * Builds one list of FeedSModel rows from two sources by running three AsyncTasks one after
 * another, each started from the previous one's onPostExecute. The feeds list is created in
 * onCreateView and filled by the Facebook and tweet stages. showFeeds then sorts and binds it and
 * dismisses the dialog the first stage opened. The task fields are shared so the dialog's cancel
 * listener and onPause can stop whichever stage is running. Without network nothing starts and the
 * list gets no adapter.
 */
package com.bralerex.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bralerex.adapter.FeedsAdapter;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.FacebookFeedModel;
import com.bralerex.model.FeedSModel;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * The resort's Facebook page posts and Twitter timeline in one list, newest first. The feeds are
 * fetched in a chain, as on the profile details screen: Facebook, then the Twitter access token,
 * then the tweets; one progress dialog covers the chain. Tapping a row expands or collapses it.
 */
public class SocialFeedsFragment extends BaseFragment {

	/**
	 * The resort's Facebook page; the Twitter account is fixed inside getTwitterFeeds.
	 */
	private static final String FACEBOOK_PAGE_ID = "sampleresort";

	private View view;
	ListView feedsList;
	FeedsAdapter adapter;
	/**
	 * Created only when the network check passes. Both fetch stages append to it, and showFeeds
	 * sorts it in place.
	 */
	ArrayList<FeedSModel> feeds;
	private ProgressDialog progressDialog;

	/**
	 * Each stays null until its stage is created, which is why the later two are null-checked
	 * before cancel.
	 */
	FetchFacebookFeedsAsync fetchFacebookFeeds;
	GetTwitterAccessTokenAsync getTwitterAccessToken;
	GetTwitterFeeds getTwitterFeeds;

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Social Feeds View");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.social_feeds, container, false);
		((CartografreeActivity) getActivity()).setActionbarTitle("SOCIAL FEEDS");
		feedsList = (ListView) view.findViewById(R.id.list_view_social_feeds);
		feedsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Flips the tapped row's flag in the model and lets the adapter redraw. The
				// position indexes feeds directly because the adapter is built on that same list.
				feeds.get(position).expandStatus = !feeds.get(position).expandStatus;
				adapter.notifyDataSetChanged();
			}
		});

		if (Utils.checkNetwork(getActivity())) {
			feeds = new ArrayList<FeedSModel>();
			fetchFacebookFeeds = new FetchFacebookFeedsAsync();
			fetchFacebookFeeds.execute(FACEBOOK_PAGE_ID);
		} else {
			showAlert(getActivity(), getString(R.string.alert_check_internet));
		}
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling with true interrupts the background work, and a cancelled AsyncTask does not
		// reach onPostExecute. So no later stage is started and showFeeds does not run after the
		// pause.
		if (fetchFacebookFeeds != null)
			fetchFacebookFeeds.cancel(true);
		if (getTwitterAccessToken != null)
			getTwitterAccessToken.cancel(true);
		if (getTwitterFeeds != null)
			getTwitterFeeds.cancel(true);
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Shows whatever has been gathered, newest first.
	 */
	private void showFeeds() {
		// The dialog is created in FetchFacebookFeedsAsync.onPreExecute, so showFeeds must only be
		// reached after that stage has started.
		progressDialog.dismiss();
		// Comparing rhs to lhs gives descending order. Times 100 and 200 compare as 200 against
		// 100, a positive result, so the 200 row comes first. Each relativeCreatedTime must parse
		// as a long.
		Collections.sort(feeds, new Comparator<FeedSModel>() {
			@Override
			public int compare(FeedSModel lhs, FeedSModel rhs) {
				// Both sources give the time as epoch seconds in a string.
				return Long.valueOf(rhs.relativeCreatedTime).compareTo(
						Long.valueOf(lhs.relativeCreatedTime));
			}
		});
		// A new adapter is built on each call, bound to the sorted list.
		adapter = new FeedsAdapter(getActivity(), R.id.list_view_social_feeds,
				feeds);
		feedsList.setAdapter(adapter);
	}

	public class FetchFacebookFeedsAsync extends
			AsyncTask<String, Void, Response<List<FacebookFeedModel>>> {

		@Override
		protected void onPreExecute() {
			// Cancelable by back but not by an outside touch. The listener stops the stages, and
			// the dialog closes on cancel.
			progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.progress_bar_loading), true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Any stage of the chain may be the one running.
							fetchFacebookFeeds.cancel(true);
							if (getTwitterAccessToken != null)
								getTwitterAccessToken.cancel(true);
							if (getTwitterFeeds != null)
								getTwitterFeeds.cancel(true);
						}
					});
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Response<List<FacebookFeedModel>> doInBackground(
				String... params) {
			// Starts as an empty Response so a caught network error still returns an object
			// carrying the throwable. That lets onPostExecute call isSuccess on it without a null
			// check.
			Response<List<FacebookFeedModel>> response = new Response<List<FacebookFeedModel>>();
			CartografreeService service = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				response = service.getFacebookFeedList(params[0]);
			} catch (ClientProtocolException e) {
				response.setThrowable(e);
				e.printStackTrace();
			} catch (IOException e) {
				response.setThrowable(e);
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Response<List<FacebookFeedModel>> result) {
			if (result.isSuccess()) {
				List<FacebookFeedModel> fbFeeds = result.getResult();
				for (int i = 0; i < fbFeeds.size(); i++) {
					// Each post becomes a row tagged facebook, keeping its time as a string for
					// the sort and its message as the text.
					FeedSModel singleFeed = new FeedSModel();
					singleFeed.relativeCreatedTime = fbFeeds.get(i).created_time
							.toString();
					singleFeed.feed = fbFeeds.get(i).message;
					singleFeed.type = "facebook";
					feeds.add(singleFeed);
				}
			} else {
				showAlert(getActivity(), result.getServerMessage());
			}
			// The Twitter posts are fetched whether or not Facebook answered.
			getTwitterAccessToken = new GetTwitterAccessTokenAsync();
			getTwitterAccessToken.execute();
		}
	}

	public class GetTwitterAccessTokenAsync extends
			AsyncTask<Void, Void, Response<String>> {

		@Override
		protected Response<String> doInBackground(Void... params) {
			// Same empty-response pattern as the Facebook stage; JSONException is caught here too
			// because the token call can throw it.
			Response<String> response = new Response<String>();
			CartografreeService service = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				response = service.getTwitterAccessToken();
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
		protected void onPostExecute(Response<String> result) {
			// The token is passed straight to the tweet stage. On failure the chain ends here and
			// whatever Facebook gave is shown.
			if (result.isSuccess()) {
				getTwitterFeeds = new GetTwitterFeeds();
				getTwitterFeeds.execute(result.getResult());
			} else {
				showAlert(getActivity(), result.getServerMessage());
				showFeeds();
			}
		}
	}

	public class GetTwitterFeeds extends
			AsyncTask<String, Void, Response<ArrayList<FeedSModel>>> {

		@Override
		protected Response<ArrayList<FeedSModel>> doInBackground(
				String... params) {
			Response<ArrayList<FeedSModel>> response = new Response<ArrayList<FeedSModel>>();
			CartografreeService service = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				// params[0] is the access token.
				response = service.getTwitterFeeds(params[0]);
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
		protected void onPostExecute(Response<ArrayList<FeedSModel>> result) {
			if (result.isSuccess()) {
				// Tweets arrive already as FeedSModel rows and are appended after the Facebook
				// ones; the sort in showFeeds interleaves them by time.
				feeds.addAll(result.getResult());
			} else {
				showAlert(getActivity(), result.getServerMessage());
			}
			// Runs on both outcomes, so the dialog closes and any gathered rows appear even when
			// Twitter fails.
			showFeeds();
		}
	}
}
