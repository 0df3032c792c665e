/*
 * Shows the contacts passed in the "data" argument, sorted by last name, and lets the user toggle
 * rows, filter by name or email, and send friend requests for the selected contacts or for every
 * listed one. contactList is the adapter's own list and is refiltered in place, while
 * contactListForSearch keeps the full set that each search starts from. Requests go to the service
 * as one JSON body through SendFriendRequestAsync. Entries the server rejects as not valid friend
 * requests are offered an email invitation in a multi-choice dialog. When nothing needs inviting,
 * or after the invitation chooser opens, two back-stack entries are popped.
 */
package com.bralerex.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bralerex.adapter.AddFriendListAdapter;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.AddFriendsListModel;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsFragment extends BaseFragment implements View.OnClickListener {

	ListView friendList;
	AddFriendListAdapter adapter;
	/**
	 * contactList is the same object handed to the adapter, so it must be mutated in place rather
	 * than reassigned for the list view to follow it.
	 */
	ArrayList<AddFriendsListModel> contactList, contactListForSearch;
	EditText searchWord;
	ImageView searchButton;
	SendFriendRequestAsync sendFriendRequest;
	/**
	 * Holds the same model objects as contactList; each tap toggles both the object's selected
	 * flag and its membership here.
	 */
	ArrayList<AddFriendsListModel> selectedFriends;
	private ProgressDialog progressDialog;
	private View view;

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View rowView, int pos, long id) {

			// pos indexes contactList, which after a search holds only the filtered rows, matching
			// what the adapter shows.
			if (contactList.get(pos).selected) {
				// deselect
				contactList.get(pos).selected = false;
				selectedFriends.remove(contactList.get(pos));
			}

			else {
				// select
				contactList.get(pos).selected = true;
				selectedFriends.add(contactList.get(pos));
			}
			adapter.notifyDataSetChanged();

		}
	};

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Add Friends View");
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.add_friends, container, false);

		((CartografreeActivity) getActivity()).setActionbarTitle(getString(R.string.heading_add_friends));
		Button btn_add_invite_selected = (Button) view.findViewById(R.id.btn_add_invite_selected);
		btn_add_invite_selected.setOnClickListener(this);
		searchWord = (EditText) view.findViewById(R.id.friends_search_name);
		searchButton = (ImageView) view.findViewById(R.id.friends_search_button);
		searchButton.setOnClickListener(this);
		friendList = (ListView) view.findViewById(R.id.list_view_add_friends);
		friendList.setOnItemClickListener(listener);

		selectedFriends = new ArrayList<AddFriendsListModel>();
		contactList = new ArrayList<AddFriendsListModel>();
		// Replaces the empty list made on the line before; the arguments must hold a parcelable
		// list under "data", or the sort below throws on null.
		contactList = getArguments().getParcelableArrayList("data");
		Collections.sort(contactList, new CustomComparator());
		adapter = new AddFriendListAdapter(getActivity(), R.id.list_view_add_friends, contactList);
		contactListForSearch = new ArrayList<AddFriendsListModel>();
		// Independent copy of the full list, taken after sorting; searches filter from it, so rows
		// hidden by a search are not lost.
		contactListForSearch.addAll(contactList);
		friendList.setAdapter(adapter);
		Button btn_add_invite_all = (Button) view.findViewById(R.id.btn_add_invite_all);
		btn_add_invite_all.setOnClickListener(this);

		return view;
	}

	/**
	 * Key is the last word followed by the whole name with a leading space, compared ignoring
	 * case: "Ann Lee" gives "Lee Ann Lee" and "Bo" gives " Bo", so single-word names sort first
	 * because a space orders before letters.
	 */
	public class CustomComparator implements Comparator<AddFriendsListModel> {
		@Override
		public int compare(AddFriendsListModel o1, AddFriendsListModel o2) {
			return (getLastName(o1.name) + getFirstName(o1.name)).compareToIgnoreCase((getLastName(o2.name) + getFirstName(o2.name)));
		}
	}

	/**
	 * Rebuilds every space-separated part with a space before each, so "Ann Lee" returns " Ann
	 * Lee"; null or empty names return "".
	 */
	public String getFirstName(String senderName) {
		if (senderName != null && senderName.length() > 0) {
			String[] senderNameArray = senderName.split(" ");
			String senderFirstName = "";
			for (int i = 0; i < senderNameArray.length; i++) {
				senderFirstName = senderFirstName + " " + senderNameArray[i];
			}
			return senderFirstName;
		} else {
			return "";
		}
	}

	/**
	 * Last space-separated word, or "" for one-word, null or empty names; "Ann " splits to just
	 * "Ann" and so also gives "".
	 */
	public String getLastName(String senderName) {
		String senderLastName = "";
		if (senderName != null && senderName.length() > 0) {
			String[] senderNameArray = senderName.split(" ");

			if (senderNameArray.length == 1) {
				senderLastName = "";
			} else {
				senderLastName = senderNameArray[senderNameArray.length - 1];
			}
		}
		return senderLastName;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.friends_search_button:
			// An empty search box leaves the current list as it is.
			if (searchWord.getText().length() > 0) {

				searchOnList(searchWord.getText().toString());
			}
			break;
		case R.id.btn_add_invite_selected:
			if (selectedFriends != null && selectedFriends.size() > 0) {
				do_invite_friends(selectedFriends);
			}
			break;
		case R.id.btn_add_invite_all:
			// Marks only the rows in contactList, which after a search are just the filtered ones,
			// and sends that list directly without changing selectedFriends.
			for (int i = 0; i < contactList.size(); i++) {
				contactList.get(i).selected = true;
			}
			adapter.notifyDataSetChanged();
			do_invite_friends(contactList);
			break;
		}
	}

	/**
	 * Builds {UniqueResortId, AuthToken, UserList:[{EmailId, PhoneNum, FbProfileId,
	 * TwitterProfileId}]}; when offline nothing is sent and an alert is shown instead.
	 */
	private void do_invite_friends(ArrayList<AddFriendsListModel> selected_Friends) {
		if (Utils.checkNetwork(getActivity())) {
			try {
				JSONObject postJson = new JSONObject();
				JSONArray friendListJsonArray = new JSONArray();
				// A new task per request, since an AsyncTask instance can execute only once.
				sendFriendRequest = new SendFriendRequestAsync();
				for (int i = 0; i < selected_Friends.size(); i++) {
					AddFriendsListModel friend = selected_Friends.get(i);
					String email = friend.email, phone = friend.phone;
					String fBprofileId = "", twitterProfileId = "";
					// The contact type decides which profile field gets friend.id: "twitter" fills
					// TwitterProfileId, "fb" fills FbProfileId, any other type leaves both empty.
					if (friend.type.equalsIgnoreCase("twitter")) {
						twitterProfileId = friend.id;
					} else if (friend.type.equalsIgnoreCase("fb")) {
						fBprofileId = friend.id;
					}

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("EmailId", email);
					jsonObject.put("PhoneNum", phone);
					jsonObject.put("FbProfileId", fBprofileId);
					jsonObject.put("TwitterProfileId", twitterProfileId);
					friendListJsonArray.put(jsonObject);
				}
				postJson.put("UniqueResortId", "DEERVALLEY");
				postJson.put("AuthToken", Utils.getStringSharedPreference(getActivity(), "AuthToken"));
				postJson.put("UserList", friendListJsonArray);
				sendFriendRequest.execute(postJson.toString());
			} catch (JSONException e) {
				DeerVallyLog.i(e.getMessage());
			}
		} else {
			showAlert(getActivity(), getString(R.string.alert_check_internet));
		}
	}

	private void searchOnList(String word) {

		ArrayList<AddFriendsListModel> data = new ArrayList<AddFriendsListModel>();

		for (int i = 0; i < contactListForSearch.size(); i++) {
			AddFriendsListModel model = contactListForSearch.get(i);

			if ((model.name != null && model.name.toLowerCase().contains(word.toLowerCase())) || (model.email != null && model.email.toLowerCase().contains(word.toLowerCase()))) {
				data.add(model);
			}
		}

		// Removing the list from itself empties it while keeping the object the adapter holds.
		contactList.removeAll(contactList);
		Collections.sort(data, new CustomComparator());
		contactList.addAll(data);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Sends the request off the UI thread while a progress dialog that ignores outside touches
	 * blocks the screen.
	 */
	public class SendFriendRequestAsync extends AsyncTask<String, Void, Response<ArrayList<AddFriendsListModel>>> // parameter
																													// (input
																													// param
																													// ..model
																													// result
																													// )
	{

		// make progress dialog here as a pre call :-
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		// call the service here :
		@Override
		protected Response<ArrayList<AddFriendsListModel>> doInBackground(String... params) {
			// Created before the call so any caught exception is recorded on it and returned
			// rather than thrown; onPostExecute then decides only by isSuccess.
			Response<ArrayList<AddFriendsListModel>> response = new Response<ArrayList<AddFriendsListModel>>();

			CartografreeService serviceImpl = CartografreeServiceFactory.getCartografreeService(getActivity());
			try {
				response = serviceImpl.SendFriendRequest(params[0]);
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

		// call back result here :-
		@Override
		protected void onPostExecute(Response<ArrayList<AddFriendsListModel>> result) {
			super.onPostExecute(result);
			final ArrayList<String> invite_mailids = new ArrayList<String>();
			progressDialog.dismiss();

			// Collects emails of entries whose status equals the not-a-valid-friend-request text,
			// ignoring case and skipping the literal text "null".
			if (result.isSuccess()) {
				ArrayList<AddFriendsListModel> friendRequestResponseList = result.getResult();
				for (int i = 0; i < friendRequestResponseList.size(); i++) {
					DeerVallyLog.d("friendRequestResponseList.get(i).status", "" + friendRequestResponseList.get(i).status);
					if (friendRequestResponseList.get(i).status.equalsIgnoreCase("Failure - Not a valid friend request")) {
						if (!friendRequestResponseList.get(i).email.equalsIgnoreCase("null")) {
							invite_mailids.add(friendRequestResponseList.get(i).email);
						}
					}

				}
				FragmentManager fm = null;
				// An empty invite list means every request went through, so the screen pops two
				// back-stack entries at once.
				if (invite_mailids.size() > 0) {
					popupdialog(invite_mailids);

				} else {

					fm = getActivity().getSupportFragmentManager();
					fm.popBackStack();
					fm.popBackStack();
				}

			} else {
				// On failure the server message is shown and the list and its selections stay as
				// they were.
				showAlert(getActivity(), result.getServerMessage());
			}
		}

		/**
		 * temp_invitemailds is the same list as invite_mailids, so checkbox changes edit it
		 * directly; all items start checked, unchecking removes an address and rechecking adds it
		 * back once.
		 */
		private void popupdialog(final ArrayList<String> invite_mailids) {
			final ArrayList<String> temp_invitemailds = invite_mailids;

			final CharSequence[] items = invite_mailids.toArray(new CharSequence[invite_mailids.size()]);

			boolean[] checkedItems = new boolean[items.length];
			for (int i = 0; i < checkedItems.length; i++)
				checkedItems[i] = true;
			AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());

			ad.setTitle("Do you want to invite friends to use the app?");

			ad.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

				public void onClick(DialogInterface dialog, int item, boolean isChecked) {
					if (isChecked) {
						if (!temp_invitemailds.contains(items[item])) {

							temp_invitemailds.add(items[item].toString());
						}
					} else {

						temp_invitemailds.remove(items[item].toString());

					}

				}
			}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Handle Ok

					String[] mail_ids = temp_invitemailds.toArray(new String[temp_invitemailds.size()]);
					;
					// The message/rfc822 type with a chooser offers only apps that handle email,
					// with the remaining addresses as recipients.
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("message/rfc822");
					i.putExtra(android.content.Intent.EXTRA_EMAIL, mail_ids);
					i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txt_invitation_mail_subject));
					i.putExtra(Intent.EXTRA_TEXT, "Hi," + "\n" + getString(R.string.txt_invitation_mail_body));
					try {
						startActivity(Intent.createChooser(i, "Send Invitation..."));
						// Pops only after the chooser starts; if no activity is found, the
						// exception is caught and the screen stays.
						FragmentManager fm = getActivity().getSupportFragmentManager();
						fm.popBackStack();
						fm.popBackStack();

					} catch (android.content.ActivityNotFoundException ex) {
						ex.printStackTrace();
					}
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Handle Cancel Event
					for (int i = 0; i < contactList.size(); i++) {
						contactList.get(i).selected = false;
					}
					selectedFriends.clear();
					adapter.notifyDataSetChanged();

				}
			});

			AlertDialog alert = ad.create();

			alert.show();

		}
	}
}
