/*
 * Lets the user find friend candidates from Twitter followers, Facebook friends or device contacts
 * that have an email address, then opens an AddFriendsFragment with them. Each source builds a
 * list of AddFriendsListModel, drops entries that match the existing friends passed in under
 * "data" (via removeFriends), and passes the remainder on under the same "data" key. Facebook goes
 * through session opening, a /me request and then getFriends; Twitter authorizes first when no
 * token is stored, and its listener then runs GetTwitterFriendList. Whichever load is running
 * shares the single progressDialog field, which it creates before loading and dismisses before
 * navigating.
 */
package com.bralerex.fragments;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.CartografreeApplication;
import com.bralerex.deervalley.PickFriendsActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.AddFriendsListModel;
import com.bralerex.model.FriendList;
import com.bralerex.parser.CartografreeParser;
import com.bralerex.twitter.TwitterApp;
import com.bralerex.utils.BaseActivity;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.Utils;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

import twitter4j.User;

public class FindFriendsFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	/**
	 * Recreated by each load; onDestroy dismisses whichever one is current.
	 */
	private ProgressDialog progressDialog;
	private UiLifecycleHelper lifecycleHelper;
	/**
	 * Reacts to Facebook session state changes from both branches of doFacebookLogin.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	boolean pickFriendsWhenSessionOpened;
	private TwitterApp mTwitter;
	/**
	 * Holds the latest Twitter or Facebook result, filtered before it is handed to
	 * AddFriendsFragment.
	 */
	ArrayList<AddFriendsListModel> friendList;
	getContactsAsyncTask getContact;
	GetTwitterFriendList getTwitterFriendList;
	/**
	 * Existing friends that removeFriends matches candidates against.
	 */
	ArrayList<FriendList> listofFriends;

	/**
	 * Set as a side effect of fetchThumbnailUri, so fetchThumbnail must call that first before it
	 * can query.
	 */
	private ContentResolver contentResolver;

	/**
	 * Request code passed to startActivityForResult by startPickFriendsActivity.
	 */
	private static final int PICK_FRIENDS_ACTIVITY = 1;
	/**
	 * Single-column projection, so the photo blob is always at column index 0.
	 */
	private static final String[] PHOTO_BITMAP_PROJECTION = new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO };

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Find Friends View");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.find_friends, container, false);
		((CartografreeActivity) getActivity()).setActionbarTitle(getString(R.string.heading_find_friends));

		// Without arguments the list is empty, so removeFriends matches nothing and every
		// candidate is kept.
		if (getArguments() != null)
			listofFriends = getArguments().getParcelableArrayList("data");
		else
			listofFriends = new ArrayList<FriendList>();

		Button btnTwitter = (Button) view.findViewById(R.id.btn_twitter_friends);
		btnTwitter.setOnClickListener(this);

		Button btnfb = (Button) view.findViewById(R.id.btn_facebook_friends);
		btnfb.setOnClickListener(this);

		Button btnContacts = (Button) view.findViewById(R.id.btn_my_contacts);
		btnContacts.setOnClickListener(this);

		mTwitter = new TwitterApp(getActivity(), "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		// The listener receives the outcome of authorize() and starts the follower fetch on
		// success.
		mTwitter.setListener(mTwLoginDialogListener);

		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_twitter_friends:
			// Only the Twitter path checks connectivity before starting.
			if (Utils.checkNetwork(getActivity())) {
				if (mTwitter.hasAccessToken()) {
					getTwitterFriendList = new GetTwitterFriendList();
					getTwitterFriendList.execute();
				} else {
					mTwitter.authorize();
				}
			} else {
				showAlert(getActivity(), getString(R.string.alert_check_internet));
			}
			break;
		case R.id.btn_facebook_friends:
			pickFacebookFriends();
			break;
		case R.id.btn_my_contacts:
			getContact = new getContactsAsyncTask();
			getContact.execute();
			break;
		}
	}

	public void pickFacebookFriends() {
		doFacebookLogin();
	}

	private void doFacebookLogin() {
		Session session = Session.getActiveSession();
		// A session that exists but is neither opened nor closed is opened in place with the email
		// read permission; in every other case (no session, or one already opened or closed)
		// openActiveSession is asked to create one, allowing the login UI.
		if (!(session != null && !session.isOpened() && !session.isClosed())) {
			Session.openActiveSession((BaseActivity) getActivity(), true, statusCallback);
		} else {
			session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback).setPermissions(Arrays.asList("email")));
		}
	}

	private void startPickFriendsActivity() {
		CartografreeApplication application = (CartografreeApplication) getActivity().getApplication();
		// Clears any earlier selection so the picker starts empty.
		application.setSelectedUsers(null);

		Intent intent = new Intent(getActivity(), PickFriendsActivity.class);
		PickFriendsActivity.populateParameters(intent, null, true, true);

		startActivityForResult(intent, PICK_FRIENDS_ACTIVITY);
	}

	/**
	 * Shows the dialog on the UI thread, reads contacts in the background and navigates in
	 * onPostExecute.
	 */
	public class getContactsAsyncTask extends AsyncTask<Void, Void, List<AddFriendsListModel>> {

		ArrayList<AddFriendsListModel> contactList = new ArrayList<AddFriendsListModel>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected List<AddFriendsListModel> doInBackground(Void... params) {

			// getActivity() returns null once the fragment detaches; onDestroy cancels the task,
			// but a query already running still continues.
			ContentResolver cr = getActivity().getContentResolver();
			// Null projection and selection return every column of every contact.
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
			if (cur != null && cur.getCount() > 0) {
				try {
					DeerVallyLog.i(cur.getCount() + " Contacts.");
					while (cur.moveToNext()) {
						AddFriendsListModel contact = new AddFriendsListModel();
						String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
						String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						String photoId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
						contact.id = id;
						contact.name = name;
						// Only contacts with a PHOTO_ID get a thumbnail; a failed load leaves
						// prfImg null.
						if (photoId != null) {
							try {
								contact.prfImg = fetchThumbnail(photoId);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						ArrayList<String> emailList = new ArrayList<String>();
						// Email rows for this contact only; the first row wins, so a contact with
						// rows a@x and b@y gets a@x.
						Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID
								+ " = ?", new String[] { id }, null);
						if (emailCur != null && emailCur.moveToFirst()) {
							do {
								String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
								emailList.add(email);
							} while (emailCur.moveToNext());
							if (!emailCur.isClosed())
								emailCur.close();
							contact.email = emailList.get(0);
						} else if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
							ArrayList<String> phoneList = new ArrayList<String>();
							Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
									new String[] { id }, null);
							while (pCur.moveToNext()) {
								String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
								phoneList.add(phoneNo);
							}
							pCur.close();
							if (phoneList.size() > 0)
								contact.phone = phoneList.get(0);
						}

						// Closes the email cursor in the case where it existed but held no rows.
						if (emailCur != null && !emailCur.isClosed())
							emailCur.close();
						// Blank or missing emails are skipped, so every kept contact has an email
						// for removeFriends to compare.
						if (contact.email != null && contact.email.trim().length() > 0) {
							contact.type = "dv";
							contactList.add(contact);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!cur.isClosed())
					cur.close();
			}
			// Returns the field itself, so onPostExecute reads the same list through contactList.
			return contactList;
		}

		@Override
		protected void onPostExecute(List<AddFriendsListModel> result) {
			if (contactList.size() > 0) {
				// Drops contacts whose email equals an existing friend's Id.
				contactList.removeAll(removeFriends("dv", contactList));
				BaseFragment addfrag = new AddFriendsFragment();
				Bundle args = new Bundle();
				args.putParcelableArrayList("data", contactList);
				addfrag.setArguments(args);
				// The dialog is dismissed before the fragment switch.
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				((CartografreeActivity) getActivity()).startFragment(addfrag, "Add Friends Fragment Tag");
			} else {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(getActivity(), "No email contact.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The contacts load goes on across a pause; leaving the screen cancels it and closes its
		// dialog.
		if (getContact != null)
			getContact.cancel(true);
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Shows the dialog, then asks for the friend list with id, name, picture and installed fields;
	 * the request runs only on an opened session.
	 */
	private void getFriends() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.progress_bar_loading));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		Session activeSession = Session.getActiveSession();
		if (activeSession.getState().isOpened()) {
			Request friendRequest = Request.newMyFriendsRequest(activeSession, new Request.GraphUserListCallback() {
				@Override
				public void onCompleted(List<GraphUser> users, Response response) {
					// The response can arrive after the fragment has detached, when there is no
					// activity to show results in.
					if (getActivity() == null)
						return;
					// A failed request has no graph object.
					if (response.getGraphObject() == null) {
						progressDialog.dismiss();
						showAlert(getActivity(), getString(R.string.facebook_alert));
						return;
					}
					try {
						// Parses the raw inner JSON of the response into models, then removes
						// friends whose id matches an FbProfileId.
						friendList = CartografreeParser.parseFbFriendList(response.getGraphObject().getInnerJSONObject().toString());
						friendList.removeAll(removeFriends("fb", friendList));
						BaseFragment addfrag = new AddFriendsFragment();
						Bundle args = new Bundle();
						args.putParcelableArrayList("data", friendList);
						addfrag.setArguments(args);
						progressDialog.dismiss();
						((CartografreeActivity) getActivity()).startFragment(addfrag, "Add Friends Fragment Tag");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			Bundle params = new Bundle();
			params.putString("fields", "id, name, picture, installed");
			friendRequest.setParameters(params);
			friendRequest.executeAsync();
		}
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Called on every state change; only an opened session leads to a /me request and then
			// getFriends, and only when a user comes back and the fragment is still attached.
			if (session.isOpened()) {
				Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (user != null && getActivity() != null) {
							getFriends();
						}
					}
				});
			}
		}

	}

	/**
	 * Same contact scan as getContactsAsyncTask but on the calling thread; it tries a thumbnail
	 * for every contact using its contact id, and navigates only when something is left to show.
	 */
	private void getContactList() {

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.progress_bar_loading));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		ArrayList<AddFriendsListModel> contactList = new ArrayList<AddFriendsListModel>();

		ContentResolver cr = getActivity().getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			try {
				DeerVallyLog.i(cur.getCount() + "");
				while (cur.moveToNext()) {
					AddFriendsListModel contact = new AddFriendsListModel();
					String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
					String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					contact.id = id;
					contact.name = name;
					try {
						contact.prfImg = fetchThumbnail(id);
					} catch (Exception e) {
						e.printStackTrace();
					}

					ArrayList<String> emailList = new ArrayList<String>();
					Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
							new String[] { id }, null);
					if (emailCur != null && emailCur.moveToFirst()) {
						do {
							String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
							emailList.add(email);
						} while (emailCur.moveToNext());
						if (!emailCur.isClosed())
							emailCur.close();
						contact.email = emailList.get(0);
					} else if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						ArrayList<String> phoneList = new ArrayList<String>();
						Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
								new String[] { id }, null);
						while (pCur.moveToNext()) {
							String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
							phoneList.add(phoneNo);
						}
						pCur.close();
						if (phoneList.size() > 0)
							contact.phone = phoneList.get(0);
					}

					if (emailCur != null && !emailCur.isClosed())
						emailCur.close();
					if (contact.email != null && contact.email.trim().length() > 0) {
						contact.type = "dv";
						contactList.add(contact);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!cur.isClosed())
				cur.close();
		}

		if (contactList.size() > 0) {
			contactList.removeAll(removeFriends("dv", contactList));
			BaseFragment addfrag = new AddFriendsFragment();
			Bundle args = new Bundle();
			args.putParcelableArrayList("data", contactList);
			addfrag.setArguments(args);
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			((CartografreeActivity) getActivity()).startFragment(addfrag, "Add Friends Fragment Tag");
		}
	}

	/**
	 * Builds the Data row URI from a numeric id, for example "42" appended to
	 * ContactsContract.Data.CONTENT_URI; a non-numeric value throws inside the try and yields
	 * null.
	 */
	public final Uri fetchThumbnailUri(final String number) {
		Uri uri = null;
		try {
			contentResolver = getActivity().getContentResolver();
			uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, Long.parseLong(number));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uri;
	}

	/**
	 * Reads the photo blob of that Data row and decodes it; returns null when the row is missing,
	 * the blob is null or anything throws, and always closes the cursor.
	 */
	public final BitmapDrawable fetchThumbnail(final String number) {
		BitmapDrawable thumbnail = null;
		final Uri uri = fetchThumbnailUri(number);
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(uri, PHOTO_BITMAP_PROJECTION, null, null, null);
			if (cursor.moveToFirst()) {
				final byte[] thumbnailBytes = cursor.getBlob(0);
				if (thumbnailBytes != null) {
					// Decodes the raw bytes into a drawable, cast as a bitmap drawable.
					thumbnail = (BitmapDrawable) Drawable.createFromStream(new ByteArrayInputStream(thumbnailBytes), "imagename");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return thumbnail;
	}

	/**
	 * Receives the outcome of mTwitter.authorize().
	 */
	private TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {

		@Override
		public void onComplete(String value) {
			if (getActivity() == null)
				return;
			// After successful authorization the followers are fetched immediately, without
			// another tap.
			getTwitterFriendList = new GetTwitterFriendList();
			getTwitterFriendList.execute();

		}

		@Override
		public void onError(String value) {
			if (getActivity() == null)
				return;
			showAlert(getActivity(), getResources().getString(R.string.twitter_login_failed));
			// Clears the stored token so the next tap asks for authorization again.
			mTwitter.resetAccessToken();
		}
	};

	/**
	 * Fetches followers off the UI thread, then converts them to models tagged "twitter" and opens
	 * AddFriendsFragment.
	 */
	public class GetTwitterFriendList extends AsyncTask<Void, Void, List<User>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected List<User> doInBackground(Void... params) {
			return mTwitter.getFollowersList();
		}

		@Override
		protected void onPostExecute(List<User> result) {
			super.onPostExecute(result);
			// Skips the UI work if the fragment detached while loading.
			if (getActivity() == null)
				return;

			friendList = new ArrayList<AddFriendsListModel>();

			for (int i = 0; i < result.size(); i++) {
				AddFriendsListModel curUserDetails = new AddFriendsListModel();
				User user = result.get(i);
				// The numeric id becomes a decimal string, for example 12345 becomes "12345", so
				// it can be compared with TwitterProfileId.
				curUserDetails.id = user.getId() + "";
				curUserDetails.name = user.getName();
				curUserDetails.image = user.getProfileImageURL();
				curUserDetails.type = "twitter";
				friendList.add(curUserDetails);
			}
			friendList.removeAll(removeFriends("twitter", friendList));
			BaseFragment addfrag = new AddFriendsFragment();
			Bundle args = new Bundle();
			args.putParcelableArrayList("data", friendList);
			addfrag.setArguments(args);
			progressDialog.dismiss();
			((CartografreeActivity) getActivity()).startFragment(addfrag, "Add Friends Fragment Tag");
		}
	}

	// Returns the entries of candidates that are already in listofFriends.
	public ArrayList<AddFriendsListModel> removeFriends(String tag, ArrayList<AddFriendsListModel> candidates) {
		// The tag picks the field to compare: "twitter" uses TwitterProfileId, "fb" uses
		// FbProfileId and "dv" compares the email with Id, all ignoring case; any other tag
		// matches nothing. A candidate matching several friends is added once per match, which
		// removeAll in the callers handles all the same.
		ArrayList<AddFriendsListModel> result = new ArrayList<AddFriendsListModel>();
		for (int i = 0; i < candidates.size(); i++) {
			AddFriendsListModel candidate = candidates.get(i);
			for (int j = 0; j < listofFriends.size(); j++) {
				if (tag.equalsIgnoreCase("twitter")) {
					if (candidate.id.equalsIgnoreCase(listofFriends.get(j).TwitterProfileId)) {
						result.add(candidate);
					}
				} else if (tag.equalsIgnoreCase("fb")) {

					if (candidate.id.equalsIgnoreCase(listofFriends.get(j).FbProfileId)) {
						result.add(candidate);
					}
				} else if (tag.equalsIgnoreCase("dv")) {
					// Contacts reaching here all passed the non-blank email check, so email is
					// set.
					if (candidate.email.equalsIgnoreCase(listofFriends.get(j).Id)) {
						result.add(candidate);
					}
				}
			}
		}
		return result;
	}
}
