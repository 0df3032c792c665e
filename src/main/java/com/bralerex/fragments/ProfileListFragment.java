/*
 * Shows the signed-in user's profile summary and a grouped friend list, and reloads both on every
 * resume. onResume starts GetProfileDetailsAsync, which loads the profile for the stored userId,
 * may swap in a Facebook picture and fills the header views. Only when that succeeds does it start
 * profileFriendlistAsync, which groups and sorts the friends into friendsList and binds a
 * ProfileListAdapter. The edit button rebuilds that adapter with editStatus flipped. onPause
 * cancels both tasks and dismisses whichever progress dialogs are still showing, since the tasks
 * write into the fragment's shared view, dialog and list fields.
 */
package com.bralerex.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerex.adapter.ProfileListAdapter;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.FriendList;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseActivity;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.ImageLoader;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * The onClick below handles the settings icon, the add-friends button and the edit button; the
 * header row has its own anonymous listener.
 */
public class ProfileListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private View view;
	private ListView friendlistview;
	TextView userProfileName;
	TextView runsCount;
	TextView totalcheckins;
	Button btnedit;

	private ProgressDialog progressDialog;
	private ProgressDialog progressDialogProfile;

	/**
	 * Holds the grouped, sorted friends. It is replaced by a new list on each friend-list result,
	 * so it is empty after a failed load, and it is handed to FindFriendsFragment under the key
	 * "data".
	 */
	ArrayList<FriendList> friendsList;
	profileFriendlistAsync profilefriendslist;
	GetProfileDetailsAsync getProfileDetails;

	private ProfileListAdapter adapter;
	String imageUrl = "http://www.fnordware.com/superpng/pnggrad16rgb.png";
	private boolean isFromback;
	/**
	 * Edit mode given to every ProfileListAdapter built here; the edit button flips it, and a
	 * friend-list reload keeps its current value.
	 */
	boolean editStatus = false;

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "People List View");
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.profile_list, container, false);
		((CartografreeActivity) this.getActivity())
				.setActionbarTitle(getString(R.string.heading_people));
		userProfileName = (TextView) view
				.findViewById(R.id.txt_profile_list_user_profile);
		runsCount = (TextView) view.findViewById(R.id.txt_profile_list_row_runs);
		totalcheckins = (TextView) view
				.findViewById(R.id.txt_profile_list_row_checkin);
		btnedit = (Button) view
				.findViewById(R.id.btn_profile_list_edit);
		// Shows the default drawable until the profile details arrive.
		setProfilePic(null);
		friendlistview = (ListView) view
				.findViewById(R.id.list_view_profile_list);
		LinearLayout myProfile = (LinearLayout) view
				.findViewById(R.id.lay_profile_list_my_profile);
		myProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseFragment fragment = new ProfileDetailsFragment();
				Bundle bundle = new Bundle();
				fragment.setArguments(bundle);
				((BaseActivity) getActivity()).startFragment(fragment,
						"Profile Details Tag");

			}
		});

		ImageView settings = (ImageView) view
				.findViewById(R.id.img_profile_settings);
		settings.setOnClickListener(this);

		Button btn = (Button) view.findViewById(R.id.btn_profile_list_add_friends);
		btn.setOnClickListener(this);

		Button btn1 = (Button) view.findViewById(R.id.btn_profile_list_edit);
		btn1.setOnClickListener(this);
		// Starts empty so that add-friends and edit, tapped before any load finishes, see an empty
		// list rather than null.
		friendsList = new ArrayList<FriendList>();
		return view;
	}

	public void onResume() {
		super.onResume();
		// The fetch runs on every resume, so coming back from settings or find-friends reloads
		// counts and friends; offline, the header falls back to the default picture.
		if (Utils.checkNetwork(getActivity())) {
			getProfileDetails = new GetProfileDetailsAsync();
			getProfileDetails.execute();
		} else {
			setProfilePic(null);
			showAlert(getActivity(), getString(R.string.alert_check_internet));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_profile_settings:
			((CartografreeActivity) getActivity()).startFragment(
					new SettingsFragment(), "Settings Fragment Tag");
			break;
		case R.id.btn_profile_list_add_friends:
			BaseFragment fragment = new FindFriendsFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("data", friendsList);
			fragment.setArguments(bundle);
			((CartografreeActivity) getActivity()).startFragment(fragment,
					"Find Friends Fragment Tag");
			break;
		case R.id.btn_profile_list_edit:
			// Edit mode only toggles when there is at least one friend, so an empty list never
			// enters edit mode.
			if (friendsList != null) {
				if (friendsList.size() > 0) {
					if (editStatus) {
						editStatus = false;
					} else {
						editStatus = true;
					}
					// Clears the list view before binding a fresh adapter that carries the new
					// editStatus over the same friendsList.
					friendlistview.setAdapter(null);
					adapter = new ProfileListAdapter(getActivity(),
							R.id.list_view_profile_list, friendsList, this,
							editStatus);
					friendlistview.setAdapter(adapter);
				}
			}
			break;
		default:
			break;
		}
	}

	public class GetProfileDetailsAsync extends
			AsyncTask<Void, Void, Response<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

		}

		@Override
		protected Response<HashMap<String, String>> doInBackground(
				Void... params) {
			Response<HashMap<String, String>> response = new Response<HashMap<String, String>>();
			CartografreeService cartografreeService = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				// The user id comes from shared preferences under "userId"; a caught network or
				// JSON failure leaves the empty response carrying the throwable.
				response = cartografreeService
						.getProfileDetails(Utils
								.getStringSharedPreference(getActivity(),
										"userId"));
				// The picture lookup is in its own try, so any failure there is only logged and
				// the profile response already loaded is still returned.
				try {
					String fbID = response.getResult().get("FbProfileId");
					// The service can give the literal text "null", so it is skipped like a
					// missing id; otherwise the fetched picture replaces ProfileImgPath.
					if (fbID != null && !fbID.equalsIgnoreCase("null")) {
						Response<String> res = cartografreeService
								.getFacebookImage(fbID, "picture");
						response.getResult().put("ProfileImgPath",
								res.getResult());

					}
				} catch (Exception e) {
					Log.d("Refresh facebook last profile img error",
							e.getMessage());
				}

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

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Response<HashMap<String, String>> result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it closes on both success
			// and failure.
			progressDialog.dismiss();
			if (result.isSuccess()) {
				HashMap<String, String> details = result.getResult();
				setProfilePic(details.get("ProfileImgPath"));
				// The name line is only set for a real first name; for example "anna" becomes
				// "Anna's " followed by the profile string, while a missing value or the text
				// "null" leaves the view unchanged.
				if(details.get("FirstName")!=null){
					if(!details.get("FirstName").equalsIgnoreCase("null")){
						userProfileName.setText(Utils.firstLetterToCapital(details.get("FirstName")) + "'s"
								+ " " + getResources().getString(R.string.profile_userprofile));
					}
				}
				runsCount.setText(details.get("TotalRunCount") + " "
						+ getResources().getString(R.string.txt_profile_runs));
				totalcheckins.setText(details.get("TotalCheckins")
						+ " "
						+ getResources().getString(R.string.txt_profile_checkin));

				// The friend list is only requested after a successful profile load, so a failed
				// profile call leaves the previous list on screen.
				profilefriendslist = new profileFriendlistAsync(getActivity());
				profilefriendslist.execute();

			} else {
				setProfilePic(null);
				showAlert(getActivity(), result.getServerMessage());
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Both tasks are cancelled here and new ones are created in onResume and in the details
		// callback.
		if (getProfileDetails != null) {
			getProfileDetails.cancel(true);
		}
		if (profilefriendslist != null) {
			profilefriendslist.cancel(true);
		}
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		if (progressDialogProfile != null) {
			if (progressDialogProfile.isShowing()) {
				progressDialogProfile.dismiss();
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long arg3) {
		BaseFragment fragment = new ProfileDetailsFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		((BaseActivity) getActivity()).startFragment(fragment,
				"Profile Details Tag");
	}

	/**
	 * The ImageView's tag is set to the requested path (null means the default) before ImageLoader
	 * is asked to show it, with default_profileimg as the fallback.
	 */
	private void setProfilePic(String pic) {
		ImageView imageView = (ImageView) view
				.findViewById(R.id.img_profile_list_my_profile);
		imageView.setTag(pic);
		ImageLoader image = new ImageLoader(getActivity(), true, true);
		image.displayImage(pic, getActivity(), imageView,
				R.drawable.default_profileimg);
	}

	public class profileFriendlistAsync extends
			AsyncTask<String, Void, Response<ArrayList<FriendList>>> {

		Context context;

		public profileFriendlistAsync(Context context) {
			this.context = context;
			// The dialog is stored in the fragment field rather than in the task, so onPause can
			// dismiss it.
			progressDialogProfile = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			progressDialogProfile.setMessage(context
					.getString(R.string.progress_bar_loading));
			progressDialogProfile.setCanceledOnTouchOutside(false);
			progressDialogProfile.show();
		}

		@Override
		protected Response<ArrayList<FriendList>> doInBackground(
				String... params) {
			Response<ArrayList<FriendList>> response = new Response<ArrayList<FriendList>>();
			CartografreeService cartografreeService = CartografreeServiceFactory
					.getCartografreeService(context);
			try {
				response = cartografreeService.getProfileFriendList();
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
				Response<ArrayList<FriendList>> profilefriendlist) {
			progressDialogProfile.dismiss();
			// The list is reset before the success check, so a failed load also empties it.
			friendsList = new ArrayList<FriendList>();
			if (profilefriendlist.isSuccess()) {
				if (adapter != null) {
					adapter.clear();
				}
				// The edit button is shown only after a successful load and hidden on failure.
				btnedit.setVisibility(View.VISIBLE);
				ArrayList<FriendList> fullList = profilefriendlist.getResult();
				if (fullList != null) {
					// Friend requests first, then children, then friends; each group sorted by first name
					ArrayList<FriendList> sortList = new ArrayList<FriendList>();
					// Three passes pick FriendRequest, Child and Friend entries, matched without
					// regard to case. For example a request from "bob", a child "Cal" and a friend
					// "Amy" end up in the order bob, Cal, Amy. Any other type is not copied into
					// friendsList.
					for (int i = 0; i < fullList.size(); i++) {
						if ((fullList.get(i).type)
								.equalsIgnoreCase("FriendRequest")) {
							sortList.add(fullList.get(i));
						}
					}
					Collections.sort(sortList, new CustomComparator());
					friendsList.addAll(sortList);
					sortList = new ArrayList<FriendList>();
					for (int i = 0; i < fullList.size(); i++) {
						if ((fullList.get(i).type)
								.equalsIgnoreCase("Child")) {
							sortList.add(fullList.get(i));
						}
					}
					Collections.sort(sortList, new CustomComparator());
					friendsList.addAll(sortList);
					sortList = new ArrayList<FriendList>();
					for (int i = 0; i < fullList.size(); i++) {
						if ((fullList.get(i).type)
								.equalsIgnoreCase("Friend")) {
							sortList.add(fullList.get(i));
						}
					}
					Collections.sort(sortList, new CustomComparator());
					friendsList.addAll(sortList);
				}

				// The adapter is rebuilt with the current editStatus, so edit mode stays on after
				// a reload.
				adapter = new ProfileListAdapter(context,
						R.id.list_view_profile_list, friendsList,
						ProfileListFragment.this, editStatus);
				friendlistview.setAdapter(adapter);
			} else {
				if (adapter != null) {
					adapter.clear();
				}
				btnedit.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Returns the last space-separated word when there is more than one; for example "Mary Ann
	 * Lee" gives "Lee", while "Mary", an empty string or null give "".
	 */
	public String getLastName(String string) {
		String str = "";
		if (string != null && string.length() > 0) {
			String[] splittedString = string.split(" ");
			if (splittedString.length == 1) {
				str = "";
			} else {
				str = splittedString[splittedString.length - 1];
			}
		}
		return str;
	}

	/**
	 * Orders entries by first name, ignoring case; a null on either side makes the two compare
	 * equal.
	 */
	public class CustomComparator implements Comparator<FriendList> {
		@Override
		public int compare(FriendList object1, FriendList object2) {
			int compare = 0;
			if (object1 != null && object2 != null) {
				// Null names are replaced with "" on the objects themselves, so after a sort the
				// shared FriendList entries hold empty strings in place of null.
				if (object1.FirstName == null) {
					object1.FirstName = "";
				}
				if (object1.LastName == null) {
					object1.LastName = "";
				}
				if (object2.FirstName == null) {
					object2.FirstName = "";
				}
				if (object2.LastName == null) {
					object2.LastName = "";
				}
				compare = object1.FirstName.compareToIgnoreCase(object2.FirstName);
			}
			return compare;
		}
	}
	
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(
				AdapterView<?> adapterView, View view,
				int position, long arg) {
		}
	};

}
