/*
 * Shows the signed-in user's profile: name, run and check-in counts, profile and cover pictures, a
 * visibility toggle that is saved to the server, and a list of social feed posts. Each resume
 * starts GetProfileDetailsAsync. On success it loads the images and chains further tasks:
 * FetchFacebookFeedsAsync when a Facebook id exists, which may then start
 * GetTwitterAccessTokenAsync, which starts GetTwitterFeeds. If there is no Facebook id, the
 * Twitter pair starts straight away. Facebook and Twitter posts all land in the shared feeds list,
 * which is then bound to feedsList. The progressDialog field is shared along this chain, and
 * onPause and onDestroy cancel the tasks they hold.
 */
package com.bralerex.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.bralerex.adapter.FeedsAdapter;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.FacebookFeedModel;
import com.bralerex.model.FeedSModel;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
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
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class ProfileDetailsFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Holds the running Facebook task so the dialog's cancel listener, onPause and onDestroy can
	 * cancel it.
	 */
	FetchFacebookFeedsAsync fetchFacebookFeeds;
	TextView isvisible_text, profilename, profile_runs, profile_checkins;
	LinearLayout linear_badges, linear_feeds, bg_feeds_badges;
	ListView feedsList;
	FeedsAdapter adapter;
	/**
	 * Shared list that both Facebook and Twitter results are appended to. It is created in
	 * onCreateView and handed to each new FeedsAdapter.
	 */
	ArrayList<FeedSModel> feeds;
	ImageView coverImageView;

	ImageView isvisible, btnbadge, btnfeeds;

	private IsvisibleAys isvisibleAsync;

	private View view;

	/**
	 * Shared by the profile, Facebook and Twitter tasks. Each task either replaces it or reuses it
	 * while it is showing, so whichever task finishes the chain is the one that dismisses it.
	 */
	private android.app.ProgressDialog progressDialog;

	/**
	 * Local copy of the server's visibility flag. True is drawn with the toggle_off image and
	 * false with toggle_on, both after loading and after a toggle.
	 */
	Boolean person_isvisible = true;
	GetProfileDetailsAsync getProfileDetails;

	/**
	 * Created up front so the dialog cancel listeners can call cancel on them even if no Twitter
	 * task has run yet.
	 */
	GetTwitterAccessTokenAsync getTwitterAccessToken = new GetTwitterAccessTokenAsync();
	GetTwitterFeeds getTwitterFeeds = new GetTwitterFeeds();

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "User Profile Details View");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is kept in a field because setProfilePic looks up the profile image through it
		// later.
		view = inflater.inflate(R.layout.profile_detailsnew, container, false);

		((CartografreeActivity) getActivity())
				.setActionbarTitle(getString(R.string.heading_people));

		initView();

		feeds = new ArrayList<FeedSModel>();

		Button run_stat = (Button) view
				.findViewById(R.id.btn_track_run_status);

		isvisible = (ImageView) view.findViewById(R.id.btn_toggle_visibility);
		isvisible_text = (TextView) view.findViewById(R.id.txt_toggle);
		btnbadge = (ImageView) view.findViewById(R.id.btn_profile_badge);
		btnfeeds = (ImageView) view.findViewById(R.id.btn_profile_feeds);

		linear_feeds = (LinearLayout) view.findViewById(R.id.view_profile_feeds);
		linear_badges = (LinearLayout) view
				.findViewById(R.id.view_profile_badges);
		bg_feeds_badges = (LinearLayout) view
				.findViewById(R.id.linear_profile_feeds);

		profilename = (TextView) view.findViewById(R.id.txt_profilename);
		profile_runs = (TextView) view.findViewById(R.id.txt_profile_runs);
		profile_checkins = (TextView) view
				.findViewById(R.id.txt_profilecheckin);

		feedsList = (ListView) view.findViewById(R.id.profile_feeds_list);
		// Keep the parent from stealing scroll gestures from the feeds list
		feedsList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false after this call lets the list still receive and scroll with the
				// event; only the parent's interception is blocked.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		isvisible.setOnClickListener(this);
		btnbadge.setOnClickListener(this);
		btnfeeds.setOnClickListener(this);
		run_stat.setOnClickListener(this);
		run_stat.setText(getResources()
				.getString(R.string.txt_run_status_btn_status)
				.toUpperCase(Locale.getDefault()));

		coverImageView = (ImageView) view
				.findViewById(R.id.img_profile_cover_pic);

		view.findViewById(R.id.icn_feeds_settings).setOnClickListener(this);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Profile data is reloaded on every resume, not only on first creation. When offline, the
		// profile picture is set with a null URL so it shows the default placeholder.
		if (Utils.checkNetwork(getActivity())) {
			getProfileDetails = new GetProfileDetailsAsync();
			getProfileDetails.execute();

		} else {
			setProfilePic(null);
			showAlert(getActivity(), getString(R.string.alert_check_internet));
		}

	}

	private void initView() {
	}

	@Override
	public void onClick(View v) {
		// Dispatches all five click targets registered in onCreateView. The feeds and badge
		// buttons swap which panel is visible and which button shows the tab background.
		switch (v.getId()) {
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

		// Opens the run-status screen for the stored user id. The empty start and end timestamps
		// are passed as arguments alongside it.
		case R.id.btn_track_run_status:
			BaseFragment fragment = new TrackRunViewDataFragment();
			Bundle bundle = new Bundle();
			bundle.putString("UserId",
					Utils.getStringSharedPreference(getActivity(), "userId"));
			bundle.putString("StartDateTimeStamp", "");
			bundle.putString("EndDateTimeStamp", "");
			fragment.setArguments(bundle);
			((CartografreeActivity) getActivity()).startFragment(fragment,
					"Track Run View Data Fragment Tag");
			break;

		case R.id.btn_toggle_visibility:
			// The network check happens before toggleVisibility because that method flips the
			// local flag immediately.
			if (Utils.checkNetwork(getActivity())) {
				toggleVisibility();
			} else
				showAlert(getActivity(),
						getString(R.string.alert_check_internet));
			break;
		default:
			break;
		}

	}

	@Override
	public void onPause() {
		// Cancels the profile, visibility and Facebook tasks and dismisses the shared dialog, so
		// their callbacks do not touch views after the fragment pauses.
		super.onPause();
		if (getProfileDetails != null)
			getProfileDetails.cancel(true);
		if (isvisibleAsync != null)
			isvisibleAsync.cancel(true);
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		if (fetchFacebookFeeds != null)
			fetchFacebookFeeds.cancel(true);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getProfileDetails != null)
			getProfileDetails.cancel(true);
		if (isvisibleAsync != null)
			isvisibleAsync.cancel(true);
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		if (fetchFacebookFeeds != null)
			fetchFacebookFeeds.cancel(true);
	}

	/**
	 * Sends one visibility value to the server and redraws the toggle icon from person_isvisible.
	 * The icon changes only on success. It uses its own dialog rather than the shared field.
	 */
	private class IsvisibleAys extends AsyncTask<String, Void, Response<Boolean>> {

		private ProgressDialog progressDialog;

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
			CartografreeService service = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				// params[0] is the string "True" or "False" chosen by toggleVisibility.
				response = service.profile_isvisble(params[0]);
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
		protected void onPostExecute(Response<Boolean> result) {
			super.onPostExecute(result);
			// person_isvisible was already flipped before the request, so the icon reflects the
			// new value. For example, a flag that was true is set to false, sent as "False", and
			// shown as toggle_on.
			if (result.isSuccess()) {
				if (person_isvisible)
					isvisible.setImageResource(R.drawable.toggle_off);
				else
					isvisible.setImageResource(R.drawable.toggle_on);

			}
			progressDialog.dismiss();
		}
	}

	/**
	 * The flag is flipped before execute, so onPostExecute reads the new value. A task is
	 * single-use, so a fresh one is created on each tap.
	 */
	private void toggleVisibility() {

		isvisibleAsync = new IsvisibleAys();

		// Flip the visibility flag and send the new value to the server
		if (person_isvisible) {
			person_isvisible = false;
			isvisibleAsync.execute("False");

		} else {
			person_isvisible = true;
			isvisibleAsync.execute("True");

		}

	}

	/**
	 * Fetches the profile as a map of strings for the stored user id, fills the views, and decides
	 * which feed chain to start.
	 */
	public class GetProfileDetailsAsync extends
			AsyncTask<Void, Void, Response<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Assigns the shared dialog field. The Twitter token task later calls isShowing on it,
			// so that task relies on this field having been set first.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

		}

		@Override
		protected Response<HashMap<String, String>> doInBackground(
				Void... params) {

			Response<HashMap<String, String>> response = new Response<HashMap<String, String>>();
			CartografreeService service = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {

				response = service.getProfileDetails(Utils
						.getStringSharedPreference(getActivity(), "userId"));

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
			// The dialog is dismissed before any feed task starts; the Facebook task then shows
			// its own.
			progressDialog.dismiss();

			if (result.isSuccess()) {
				HashMap<String, String> hashMap = result.getResult();
				setProfilePic(hashMap.get("ProfileImgPath"));

				// The server may send the literal text "null", so values are checked both for a
				// Java null and for that string, ignoring case.
				if (hashMap.get("FirstName") != null
						&& !hashMap.get("FirstName").equalsIgnoreCase("null"))
					profilename.setText(Utils.firstLetterToCapital(hashMap
							.get("FirstName")));

				// IsVisible is compared, ignoring case, to a string resource. Any other value
				// counts as not visible.
				if (hashMap.get("IsVisible").equalsIgnoreCase(
						getString(R.string.value_isvisible))) {
					person_isvisible = true;
					isvisible.setImageResource(R.drawable.toggle_off);
				} else {
					person_isvisible = false;
					isvisible.setImageResource(R.drawable.toggle_on);
				}

				profile_runs.setText(hashMap.get("TotalRunCount"));
				profile_checkins.setText(hashMap.get("TotalCheckins"));

				// Facebook takes priority. The Twitter id is handed to the Facebook task so its
				// posts are fetched after Facebook's. Only when there is no usable Facebook id
				// does the Twitter chain start directly.
				if (hashMap.get("FbProfileId") != null
						&& !hashMap.get("FbProfileId").equalsIgnoreCase("null")) {
					fetchFacebookFeeds = new FetchFacebookFeedsAsync(
							hashMap.get("TwitterProfileId"));
					fetchFacebookFeeds.execute(hashMap.get("FbProfileId"));
				} else if (hashMap.get("TwitterProfileId") != null
						&& !hashMap.get("TwitterProfileId").equalsIgnoreCase(
								"null")) {
					getTwitterAccessToken = new GetTwitterAccessTokenAsync();
					getTwitterAccessToken.execute(hashMap
							.get("TwitterProfileId"));
				}

				// The cover image is only requested when a path is present. Otherwise the view
				// keeps whatever the layout gives it.
				if (hashMap.get("CoverImgPath") != null
						&& !hashMap.get("CoverImgPath").equalsIgnoreCase("null")) {
					String imageUrl = hashMap.get("CoverImgPath");
					coverImageView.setTag(imageUrl);
					ImageLoader imageLoader = new ImageLoader(getActivity(),
							true, false);
					imageLoader.displayImage(imageUrl, getActivity(),
							coverImageView,
							R.drawable.img_profile_details_cover);
				}
			} else {
				setProfilePic(null);
				showAlert(getActivity(), result.getServerMessage());
			}
		}
	}

	/**
	 * Loads the given URL into the profile image and passes default_profileimg as the placeholder
	 * drawable. It is called with null on offline and error paths.
	 */
	private void setProfilePic(String imageurl) {
		ImageView profilepic = (ImageView) view
				.findViewById(R.id.img_profile_pic);
		profilepic.setTag(imageurl);
		ImageLoader imageload = new ImageLoader(getActivity(), true, true);
		imageload.displayImage(imageurl, getActivity(), profilepic,
				R.drawable.default_profileimg);
	}

	/**
	 * Fetches Facebook posts for params[0], converts each into a FeedSModel tagged "facebook", and
	 * adds them to feeds. It then either hands off to the Twitter chain or binds the list itself.
	 */
	public class FetchFacebookFeedsAsync extends
			AsyncTask<String, Void, Response<List<FacebookFeedModel>>> {
		String twitterId = "";

		public FetchFacebookFeedsAsync(String twitterId) {
			this.twitterId = twitterId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is cancelable. Backing out of it cancels this task and both Twitter
			// tasks, so the whole feed chain stops.
			progressDialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.progress_bar_loading), true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							fetchFacebookFeeds.cancel(true);
							getTwitterAccessToken.cancel(true);
							getTwitterFeeds.cancel(true);
						}
					});
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Response<List<FacebookFeedModel>> doInBackground(
				String... params) {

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
			super.onPostExecute(result);

			if (result.isSuccess()) {
				List<FacebookFeedModel> fbFeeds = result.getResult();

				for (int i = 0; i < fbFeeds.size(); i++) {
					FeedSModel singleFeed = new FeedSModel();
					// created_time is stored through its toString, and sortFeeds later orders
					// feeds by that same string.
					singleFeed.relativeCreatedTime = fbFeeds.get(i).created_time
							.toString();
					singleFeed.feed = fbFeeds.get(i).message;
					singleFeed.type = "facebook";
					feeds.add(singleFeed);

				}

				// Append Twitter feeds before showing the list when a Twitter id is present
				if (twitterId != null && !twitterId.equalsIgnoreCase("null")
						&& twitterId.length() >= 2) {
					getTwitterAccessToken = new GetTwitterAccessTokenAsync();
					getTwitterAccessToken.execute(twitterId);
				}

				else {
					progressDialog.dismiss();

					adapter = new FeedsAdapter(getActivity(),
							R.id.list_view_social_feeds, feeds);
					feedsList.setAdapter(adapter);

				}

			} else {

				// On failure only the dialog is closed; no adapter is set, so the list keeps its
				// previous contents.
				progressDialog.dismiss();
			}

		}
	}

	/**
	 * Gets a Twitter access token and passes it, with the Twitter id from params[0], to a new
	 * GetTwitterFeeds task.
	 */
	public class GetTwitterAccessTokenAsync extends
			AsyncTask<String, Void, Response<String>> {
		String twitterId;

		@Override
		protected void onPreExecute() {

			// When chained from the Facebook task, the dialog is still showing and is reused, so
			// only one dialog stays on screen. Otherwise a new cancelable one is shown.
			if (!progressDialog.isShowing()) {
				progressDialog = ProgressDialog.show(getActivity(), "",
						getString(R.string.progress_bar_loading), true, true,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								getTwitterAccessToken.cancel(true);
								getTwitterFeeds.cancel(true);
							}
						});
				progressDialog.setCanceledOnTouchOutside(false);
			}
			super.onPreExecute();
		}

		@Override
		protected Response<String> doInBackground(String... params) {
			Response<String> response = new Response<String>();
			CartografreeService service = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				// The id is saved on the task so onPostExecute can pass it on to GetTwitterFeeds.
				this.twitterId = params[0];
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
			super.onPostExecute(result);

			if (result.isSuccess()) {
				String accessToken = result.getResult();

				getTwitterFeeds = new GetTwitterFeeds();
				getTwitterFeeds.execute(accessToken, twitterId);
			} else {
				// On failure the chain ends here, so this branch must close the dialog.
				showAlert(getActivity(), result.getServerMessage());
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Fetches posts using the access token in params[0] and the Twitter id in params[1]. It
	 * appends them to feeds, sorts, and rebinds the list.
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
			CartografreeService service = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {

				response = service.getTwitterFeedsByUser(params[0], params[1]);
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

				feeds.addAll(twitterModels);

				// Sorting happens only on this path, so Facebook posts are mixed into the Twitter
				// posts by time only when Twitter results arrive.
				sortFeeds();
				DeerVallyLog.i("Feeds count" + feeds.size());

				adapter = new FeedsAdapter(getActivity(),
						R.id.list_view_social_feeds, feeds);
				feedsList.setAdapter(adapter);

			} else {
				showAlert(getActivity(), result.getServerMessage());
			}

			// Closes the dialog on both outcomes because this is the last task in the chain.
			progressDialog.dismiss();
		}
	}

	// Newest first, by the created time string
	private void sortFeeds() {

		// Ordering uses String.compareTo on relativeCreatedTime with the arguments swapped, which
		// gives descending order. For example, with lhs "a" and rhs "b" the result is positive, so
		// "b" comes first. Every feed must have a non-null relativeCreatedTime.
		Collections.sort(feeds, new Comparator<FeedSModel>() {

			@Override
			public int compare(FeedSModel lhs, FeedSModel rhs) {
				return rhs.relativeCreatedTime
						.compareTo(lhs.relativeCreatedTime);
			}
		});

	}

}
