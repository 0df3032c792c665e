/*
 * Shows the profile of a friend or child whose FriendList arrives as the first item of the "data"
 * argument list, and lets the user switch the relation, locate the person or open related screens.
 * On every resume GetFriendProfileDetailsAsync loads the profile. Its result starts a feed chain:
 * Facebook feeds first if there is a Facebook id, then a Twitter access token, then Twitter feeds,
 * all collected into the shared feeds list and shown in feedsList. All the tasks share one
 * progressDialog field, and a later task in the chain may reuse or replace the dialog an earlier
 * one opened.
 */
package com.bralerex.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bralerex.adapter.FeedsAdapter;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.FacebookFeedModel;
import com.bralerex.model.FeedSModel;
import com.bralerex.model.FriendList;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseActivity;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.ImageLoader;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class FriendProfileDetailsFragment extends BaseFragment implements
		View.OnClickListener {

	private static final String GOOGLE_ANALYTICS_PREFIX = "Friend Profile Details View";
	TextView profilename, profile_runs, profile_checkins;
	private View view;
	private RegisterAsChild registeraschild;
	private Button btn;
	Button setaschild, locate_child, locate_friend;
	/**
	 * Shared by the profile, feed, locate and registration tasks. Each task's onPreExecute may
	 * replace it, so whichever task ran last owns the dialog that onPause and onDestroy dismiss.
	 */
	private ProgressDialog progressDialog;
	ImageView btnbadge, btnfeeds;
	LinearLayout linear_feeds, linear_badges, bg_feeds_badges;
	/**
	 * True while the friend layout is shown, false for the child layout; set in onCreateView from
	 * friend_details.type and flipped by RegisterAsChild after each successful call.
	 */
	Boolean friend_or_childflag = true;
	FetchFacebookFeedsAsync fetchFacebookFeeds;
	GetFriendProfileDetailsAsync getFriendProfileDetails;
	/**
	 * Created here rather than only when needed, so the Facebook dialog's cancel listener can call
	 * cancel on it even when the chain has not reached the Twitter step yet; a null field there
	 * would throw.
	 */
	GetTwitterAccessTokenAsync getTwitterAccessToken = new GetTwitterAccessTokenAsync();

	/**
	 * Created here for the same reason: both cancel listeners call getTwitterFeeds.cancel before
	 * any GetTwitterFeeds has been started.
	 */
	GetTwitterFeeds getTwitterFeeds = new GetTwitterFeeds();

	FeedsAdapter adapter;
	/**
	 * Facebook items are appended first and Twitter items after them; FeedsAdapter is rebuilt over
	 * this same list each time the chain finishes a step that shows feeds.
	 */
	ArrayList<FeedSModel> feeds;
	ListView feedsList;
	ToggleButton isvisible;
	ImageView coverImageView;
	LinearLayout child_button_view;
	RelativeLayout friend_view;
	private TraceUserlocation traceuserlocation;
	FriendList friend_details;
	private ArrayList<FriendList> detailsList;

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), GOOGLE_ANALYTICS_PREFIX);

	}

	/**
	 * Requires a "data" parcelable list with at least one element in the arguments, since get(0)
	 * has no guard. Any type other than "Friend" (case ignored) gets the child layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.friend_profile_detailsnew, container,
				false);
		feeds = new ArrayList<FeedSModel>();
		btn = (Button) view.findViewById(R.id.btn_status);
		coverImageView = (ImageView) view
				.findViewById(R.id.img_profile_cover_pic);
		btnbadge = (ImageView) view.findViewById(R.id.btn_profile_badge);
		btnfeeds = (ImageView) view.findViewById(R.id.btn_profile_feeds);
		linear_feeds = (LinearLayout) view.findViewById(R.id.view_profile_feeds);
		linear_badges = (LinearLayout) view
				.findViewById(R.id.view_profile_badges);
		bg_feeds_badges = (LinearLayout) view
				.findViewById(R.id.linear_profile_feeds);
		feedsList = (ListView) view.findViewById(R.id.profile_feeds_list);
		// Keep the parent from stealing touch events so the list can scroll
		feedsList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		setaschild = (Button) view.findViewById(R.id.btn_reg_child);
		// The register or unregister button starts hidden; its label is still set below because
		// reg_child decides what to send by reading that label.
		setaschild.setVisibility(View.GONE);
		locate_friend = (Button) view.findViewById(R.id.btn_locate_friend);
		locate_child = (Button) view.findViewById(R.id.btn_locatechild);
		friend_view = (RelativeLayout) view.findViewById(R.id.friend_row);
		child_button_view = (LinearLayout) view.findViewById(R.id.childrow);
		profilename = (TextView) view.findViewById(R.id.txt_profilename);
		profile_runs = (TextView) view.findViewById(R.id.txt_profile_runs);
		profile_checkins = (TextView) view.findViewById(R.id.txt_profilecheckin);
		setaschild.setOnClickListener(this);
		btnbadge.setOnClickListener(this);
		btnfeeds.setOnClickListener(this);
		locate_child.setOnClickListener(this);
		locate_friend.setOnClickListener(this);
		btn.setOnClickListener(this);
		view.findViewById(R.id.btn_setmetting_point).setOnClickListener(this);
		view.findViewById(R.id.btn_set_boundry).setOnClickListener(this);
		detailsList = new ArrayList<FriendList>();
		// The list made on the line before is replaced at once by the argument list; only its
		// first element is used.
		detailsList = getArguments().getParcelableArrayList("data");
		friend_details = detailsList.get(0);
		// getting friend relation friend or child

		if (friend_details.type.equalsIgnoreCase("Friend")) {
			((CartografreeActivity) getActivity()).setActionbarTitle(
					getString(R.string.heading_friend));
			setaschild.setText(getString(R.string.btn_register_as_child));
			friend_view.setVisibility(View.VISIBLE);
			child_button_view.setVisibility(View.GONE);
			friend_or_childflag = true;
		} else {
			((CartografreeActivity) getActivity()).setActionbarTitle(getString(R.string.heading_child));
			setaschild.setText(getString(R.string.btn_unregister_child));
			friend_view.setVisibility(View.GONE);
			child_button_view.setVisibility(View.VISIBLE);
			friend_or_childflag = false;
		}
		view.findViewById(R.id.icn_feeds_settings).setOnClickListener(this);
		// Shows the image path from the arguments at once; GetFriendProfileDetailsAsync replaces
		// it when the server answers.
		setProfilePic(friend_details.ProfileImgPath);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The profile and feeds are fetched again on each resume, so returning from a pushed
		// fragment refreshes them. Without network, setProfilePic(null) replaces the argument
		// image with the default one.
		if (Utils.checkNetwork(getActivity())) {
			getFriendProfileDetails = new GetFriendProfileDetailsAsync();
			getFriendProfileDetails.execute();
		} else {
			setProfilePic(null);
			showAlert(getActivity(), getString(R.string.alert_check_internet));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The feeds and badges tabs are exclusive: each case hides the other panel and swaps the
		// box background to match.
		case R.id.btn_profile_feeds:
			btnfeeds.setBackgroundResource(getResources().getColor(
					android.R.color.transparent));
			btnbadge.setBackgroundResource(R.drawable.bg_badges_btn);
			bg_feeds_badges.setBackgroundResource(R.drawable.bg_feeds_box);
			linear_badges.setVisibility(View.GONE);
			linear_feeds.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_profile_badge:
			btnbadge.setBackgroundResource(getResources().getColor(
					android.R.color.transparent));
			btnfeeds.setBackgroundResource(R.drawable.bg_badges_btn);
			bg_feeds_badges.setBackgroundResource(R.drawable.bg_badges_box);
			linear_badges.setVisibility(View.VISIBLE);
			linear_feeds.setVisibility(View.GONE);
			break;
		case R.id.icn_feeds_settings:
			((CartografreeActivity) getActivity()).startFragment(
					new SettingsFragment(), "Settings Fragment Tag");
			break;
		case R.id.btn_status:
			// Empty start and end timestamps are passed along with the friend's id; how they are
			// read is up to TrackRunViewDataFragment.
			BaseFragment fragment = new TrackRunViewDataFragment();
			Bundle bundle = new Bundle();
			bundle.putString("UserId", friend_details.Id);
			bundle.putString("StartDateTimeStamp", "");
			bundle.putString("EndDateTimeStamp", "");
			fragment.setArguments(bundle);
			((BaseActivity) getActivity()).startFragment(fragment,
					"Track Run View Data Fragment Tag");
			break;
		case R.id.btn_setmetting_point:
			((CartografreeActivity) getActivity()).startFragment(new CreateEventFragment(), "Create Event Fragment Tag");
			break;
		case R.id.btn_reg_child:
			reg_child();
			break;
		// The friend layout and the child layout each have their own locate button, and both run
		// the same lookup.
		case R.id.btn_locate_friend:
			locate();
			break;
		case R.id.btn_locatechild:
			locate();
			break;

		case R.id.btn_set_boundry:
			// The whole FriendList is passed, under the same string that is used as the fragment
			// tag.
			BaseFragment fragment2 = new SetBoundaryFragment();
			Bundle bundle3 = new Bundle();
			bundle3.putParcelable("Set Boundary Fragment Tag",
					friend_details);
			fragment2.setArguments(bundle3);
			((CartografreeActivity) getActivity()).startFragment(fragment2,
					"Set Boundary Fragment Tag");
			break;

		}
	}

	// Cancel the async if running
	@Override
	public void onPause() {
		super.onPause();
		if (getFriendProfileDetails != null) {
			getFriendProfileDetails.cancel(true);
		}
		if (registeraschild != null) {
			registeraschild.cancel(true);
		}
		// The dialog dismissed here is whichever one the most recently started task created.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	@Override
	public void onDestroy() {
		// Repeats the onPause cleanup, so a task or dialog created after the last pause is also
		// stopped when the fragment is destroyed.
		super.onDestroy();
		if (getFriendProfileDetails != null) {
			getFriendProfileDetails.cancel(true);
		}
		if (registeraschild != null) {
			registeraschild.cancel(true);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	private void locate() {
		// The id goes to the server, and the first name is handed back to the map screen as its
		// label.
		traceuserlocation = new TraceUserlocation();
		traceuserlocation.execute(friend_details.Id, friend_details.FirstName);

	}

	/**
	 * Chooses the request from the button's current label: the "register as child" label sends
	 * api_accept, and any other label sends api_ignore. The label therefore has to stay in step
	 * with friend_or_childflag, which RegisterAsChild makes sure of.
	 */
	private void reg_child() {
		String register = setaschild.getText().toString();
		 String reg_or_unreg = null;
		 if (register.equalsIgnoreCase(getString(R.string.btn_register_as_child))) {
			 reg_or_unreg = getString(R.string.api_accept);
		 } else {
			 reg_or_unreg = getString(R.string.api_ignore);
		 }
		if (reg_or_unreg != null) {
			registeraschild = new RegisterAsChild();
			registeraschild.execute(reg_or_unreg, friend_details.Id);
		}
	}


	/**
	 * Asks the service for the person's last location and, on success, opens the map screen with
	 * it; on failure it shows the server message.
	 */
	private class TraceUserlocation extends
			AsyncTask<String, Void, Response<HashMap<String, String>>> {
		/**
		 * Set on the background thread from params[1] and read in onPostExecute, which runs after
		 * doInBackground finishes.
		 */
		String name = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.show();
		}

		@Override
		protected Response<HashMap<String, String>> doInBackground(
				String... params) {
			Response<HashMap<String, String>> response = new Response<HashMap<String, String>>();
			CartografreeService task = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				name = params[1];
				response = task.traceUserLocation(params[0]);
			} catch (ClientProtocolException | JSONException e) {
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
			// When the fragment is no longer attached, this returns before the dialog is
			// dismissed.
			if (getActivity() == null)
				return;
			if (result.isSuccess()) {
				HashMap<String, String> data = result.getResult();
				Intent mapview = new Intent(getActivity(),
						Trail_MapFragment.class);
				mapview.putExtra("Isfromprofile", "true");
				// The "Latitude" and "Longitude" strings from the result are parsed to doubles; a
				// missing or non-numeric value throws here on the UI thread.
				mapview.putExtra("Lattitude",
						Double.parseDouble(data.get("Latitude")));
				mapview.putExtra("Longitude",
						Double.parseDouble(data.get("Longitude")));
				mapview.putExtra("Name", name);

				startActivity(mapview);

			} else {
				showAlert(getActivity(), result.getServerMessage());
			}
			// Dismisses in both branches, after the map activity has been started or the alert
			// shown.
			progressDialog.dismiss();
		}
	}

	private void setProfilePic(String imageUrl) {
		// The URL is stored as the view's tag and the image is handed to ImageLoader, with
		// default_profileimg passed as the default drawable.
		ImageView profilePic = (ImageView) view
				.findViewById(R.id.img_profile_pic);
		profilePic.setTag(imageUrl);
		ImageLoader mImageLoader = new ImageLoader(getActivity(), false, true);
		mImageLoader.displayImage(imageUrl, getActivity(), profilePic,
				R.drawable.default_profileimg);
	}

	/**
	 * Loads counts, names and image paths for friend_details.Id, then decides which feed tasks to
	 * start from the social ids in the result.
	 */
	public class GetFriendProfileDetailsAsync extends
			AsyncTask<Void, Void, Response<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			// The dialog can't be closed by touching outside it; it closes in onPostExecute or in
			// onPause/onDestroy.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Response<HashMap<String, String>> doInBackground(
				Void... params) {
			Response<HashMap<String, String>> response = new Response<HashMap<String, String>>();
			CartografreeService task = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				response = task.getProfileDetails(friend_details.Id);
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

			// Closed before any feed task starts. The Twitter-only path relies on this, because
			// GetTwitterAccessTokenAsync opens a new dialog only when none is showing.
			progressDialog.dismiss();
			if (result.isSuccess()) {
				final HashMap<String, String> hashMap = result.getResult();
				setProfilePic(hashMap.get("ProfileImgPath"));
				// The server may send the literal text "null", so that text is treated the same as
				// a missing value, here and for the ids and cover path below.
				if (hashMap.get("FirstName") != null && !hashMap.get("FirstName").equalsIgnoreCase("null")) {
					profilename.setText(Utils.firstLetterToCapital(hashMap.get("FirstName")));
				}
				profile_runs.setText(hashMap.get("TotalRunCount"));
				profile_checkins.setText(hashMap.get("TotalCheckins"));
				// Each load runs the feed chain again, so it starts from an empty list.
				feeds = new ArrayList<FeedSModel>();

				// When both ids exist, the Twitter id goes into the Facebook task, which starts
				// the Twitter steps after it; Twitter is never fetched in parallel with Facebook.
				if (hashMap.get("FbProfileId") != null
						&& !hashMap.get("FbProfileId").equalsIgnoreCase("null")) {
					DeerVallyLog.i("First");
					fetchFacebookFeeds = new FetchFacebookFeedsAsync(hashMap
							.get("TwitterProfileId"));
					fetchFacebookFeeds.execute(hashMap.get("FbProfileId"));
				} else {
					// With only a Twitter id, the chain starts at the token step.
					if (hashMap.get("TwitterProfileId") != null
							&& !hashMap.get("TwitterProfileId")
									.equalsIgnoreCase("null")) {
						DeerVallyLog.i("Second");

						getTwitterAccessToken = new GetTwitterAccessTokenAsync();
						getTwitterAccessToken.execute(hashMap
								.get("TwitterProfileId"));
					}
				}

				// The cover image is loaded only when a path is present, so without one the view
				// keeps whatever image it already has.
				if (hashMap.get("CoverImgPath") != null
						&& !hashMap.get("CoverImgPath").equalsIgnoreCase(
								"null")) {

					String imageUrl = hashMap.get("CoverImgPath");
					coverImageView.setTag(imageUrl);
					ImageLoader mImageLoader = new ImageLoader(getActivity(),
							true, false);
					mImageLoader.displayImage(imageUrl, getActivity(),
							coverImageView,
							R.drawable.img_profile_details_cover);
				}
			} else {
				setProfilePic(null);
				showAlert(getActivity(), result.getServerMessage());
			}
		}
	}

	// Newest feeds first
	private void sortFeeds() {
		Collections.sort(feeds, new Comparator<FeedSModel>() {

			@Override
			public int compare(FeedSModel lhs, FeedSModel rhs) {

				// The relativeCreatedTime values are compared as strings, rhs against lhs, so
				// larger strings come first. For example, "b" sorts before "a". This sort runs
				// only after Twitter feeds arrive; a Facebook-only list keeps the order it was
				// received in.
				return rhs.relativeCreatedTime
						.compareTo(lhs.relativeCreatedTime);
			}
		});

	}

	/**
	 * Fetches Facebook posts for the given id and turns each one into a FeedSModel tagged
	 * "facebook". It then either shows the list or passes on to the Twitter token step, keeping
	 * the same dialog open.
	 */
	public class FetchFacebookFeedsAsync extends
			AsyncTask<String, Void, Response<List<FacebookFeedModel>>> {

		/**
		 * The Twitter id to continue with once the Facebook feeds are in; it is checked in
		 * onPostExecute to decide whether the chain ends here.
		 */
		String twitterId = "";

		public FetchFacebookFeedsAsync(String twitterId) {
			this.twitterId = twitterId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog can be cancelled with back, and cancelling stops every task in the feed
			// chain.
			progressDialog = ProgressDialog
					.show(getActivity(), "",
							getString(R.string.progress_bar_loading), true,
							true, new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									fetchFacebookFeeds.cancel(true);
									getTwitterAccessToken.cancel(true);
									getTwitterFeeds.cancel(true);
								}
							});
			// Touching outside does not close the dialog, so back is the only way to cancel it.
			progressDialog.setCanceledOnTouchOutside(false);

		}

		@Override
		protected Response<List<FacebookFeedModel>> doInBackground(
				String... params) {
			Response<List<FacebookFeedModel>> response = new Response<List<FacebookFeedModel>>();
			CartografreeService task = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				response = task.getFacebookFeedList(params[0]);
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
		protected void onPostExecute(
				Response<List<FacebookFeedModel>> result) {
			super.onPostExecute(result);
			if (result.isSuccess()) {
				List<FacebookFeedModel> fbFeeds = result.getResult();
				// Each Facebook entry's created_time is turned into a string for
				// relativeCreatedTime so it can later be sorted together with the Twitter items.
				for (int i = 0; i < fbFeeds.size(); i++) {
					FeedSModel singleFeed = new FeedSModel();
					singleFeed.relativeCreatedTime = fbFeeds.get(i).created_time
							.toString();
					singleFeed.feed = fbFeeds.get(i).message;
					singleFeed.type = "facebook";
					feeds.add(singleFeed);
				}
				// A null id, the text "null", or an id shorter than 2 characters all count as no
				// Twitter account. A one-character id like "7" ends the chain here.
				if (twitterId == null
						|| twitterId.equalsIgnoreCase("null")
						|| twitterId.length() < 2) {
					progressDialog.dismiss();
					adapter = new FeedsAdapter(getActivity(),
							R.id.list_view_social_feeds, feeds);
					feedsList.setAdapter(adapter);
				} else {
					// The Facebook dialog is still showing, so the token task reuses it instead of
					// opening another.
					getTwitterAccessToken = new GetTwitterAccessTokenAsync();
					getTwitterAccessToken.execute(twitterId);
				}
			} else {
				// A failed Facebook fetch ends the chain without trying Twitter and without
				// showing an alert.
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * The last step of the chain: it adds the Twitter items to feeds, sorts the list, shows it,
	 * and closes the chain's dialog.
	 */
	public class GetTwitterFeeds extends
			AsyncTask<String, Void, Response<ArrayList<FeedSModel>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Response<ArrayList<FeedSModel>> doInBackground(
				String... params) {
			Response<ArrayList<FeedSModel>> response = new Response<ArrayList<FeedSModel>>();
			CartografreeService task = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				// params[0] is the access token and params[1] is the Twitter id, in the order
				// GetTwitterAccessTokenAsync passes them.
				response = task.getTwitterFeedsByUser(params[0], params[1]);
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
			super.onPostExecute(result);
			if (result.isSuccess()) {
				ArrayList<FeedSModel> twitterModels = result.getResult();
				// Appended after any Facebook items that are already in feeds; sortFeeds then
				// interleaves them.
				feeds.addAll(twitterModels);
				sortFeeds();
				DeerVallyLog.i("Feeds count" + feeds.size());
				adapter = new FeedsAdapter(getActivity(),
						R.id.list_view_social_feeds, feeds);
				feedsList.setAdapter(adapter);
			} else {
				showAlert(getActivity(), result.getServerMessage());
			}
			// This dismiss closes the dialog opened by the Facebook task or by the token task,
			// whichever one started the chain.
			progressDialog.dismiss();
		}
	}

	/**
	 * Gets an access token from the service and passes it, together with the Twitter id, to a new
	 * GetTwitterFeeds.
	 */
	public class GetTwitterAccessTokenAsync extends
			AsyncTask<String, Void, Response<String>> {

		String twitterId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// progressDialog must already be set, which GetFriendProfileDetailsAsync does first. A
			// dialog still showing from the Facebook step is reused; otherwise a new cancelable
			// one is opened.
			if (!progressDialog.isShowing()) {
				progressDialog = ProgressDialog
						.show(getActivity(), "",
								getString(R.string.progress_bar_loading), true,
								true, new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										getTwitterAccessToken.cancel(true);
										getTwitterFeeds.cancel(true);
									}
								});
				progressDialog.setCanceledOnTouchOutside(false);
			}

		}

		@Override
		protected Response<String> doInBackground(String... params) {
			Response<String> response = new Response<String>();
			CartografreeService task = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				// Saved on the background thread so onPostExecute can forward it with the token.
				twitterId = params[0];
				response = task.getTwitterAccessToken();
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
			super.onPostExecute(result);
			if (result.isSuccess()) {
				String accessToken = result.getResult();
				getTwitterFeeds = new GetTwitterFeeds();
				// The dialog is left open on success; GetTwitterFeeds dismisses it when it
				// finishes.
				getTwitterFeeds.execute(accessToken, twitterId);
			} else {
				showAlert(getActivity(), result.getServerMessage());
				// A token failure ends the chain, closing the dialog after the alert.
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Sends the register or unregister request for the given id and, on success, switches the
	 * screen between the friend and child layouts.
	 */
	public class RegisterAsChild extends
			AsyncTask<String, Void, Response<Boolean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Response<Boolean> doInBackground(String... params) {
			Response<Boolean> response = new Response<Boolean>();
			CartografreeService task = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				// params[0] is the api_accept or api_ignore string from reg_child, and params[1]
				// is the friend's id.
				response = task.setchild(params[0], params[1]);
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
		protected void onPostExecute(Response<Boolean> result) {
			super.onPostExecute(result);

			progressDialog.dismiss();
			if (result.isSuccess()) {
				// The flag still holds the old relation here. True means the person was a friend
				// and is now registered as a child; false means the reverse.
				if (friend_or_childflag) {
					friend_or_childflag = false;
					((CartografreeActivity) getActivity()).setActionbarTitle(getString(R.string.heading_child));
					setaschild.setText(getString(R.string.btn_unregister_child));
					friend_view.setVisibility(View.GONE);
					child_button_view.setVisibility(View.VISIBLE);
					friend_or_childflag = false;
					// friend_details.type follows each change, so a view made again from the
					// arguments shows the new relation.
					friend_details.type = "Child";
				} else {
					friend_or_childflag = true;
					((CartografreeActivity) getActivity()).setActionbarTitle(getString(R.string.heading_friend));
					setaschild.setText(getString(R.string.btn_register_as_child));
					friend_view.setVisibility(View.VISIBLE);
					child_button_view.setVisibility(View.GONE);
					friend_or_childflag = true;
					friend_details.type = "Friend";
				}
			} else {
				showAlert(getActivity(), result.getServerMessage());
			}
		}
	}

}
