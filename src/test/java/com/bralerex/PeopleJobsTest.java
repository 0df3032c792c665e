/*
 * Drives the app's People, find-friends, event-invite, child-boundary and geofence screens under
 * Robolectric, against the server that App points at. Accounts, friendships, child links and
 * profile data are prepared first through CartografreeServiceImpl. Then the activity is opened and
 * clicked through, with App.settle letting queued work and answers run between steps. The helpers
 * share the signed-in state kept in the AuthToken and userId preferences, so the order of account,
 * signIn and befriend calls decides which user the service and the screens act as. openPeople
 * keeps its ActivityController in the people field, so a test can later pause, resume, save or
 * destroy that same activity.
 */
package com.bralerex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.fragments.AddFriendsFragment;
import com.bralerex.fragments.CreateEventFragment;
import com.bralerex.fragments.FriendProfileDetailsFragment;
import com.bralerex.fragments.GeoFenceDemo;
import com.bralerex.fragments.ProfileListFragment;
import com.bralerex.fragments.SetBoundaryFragment;
import com.bralerex.fragments.Trail_MapFragment;
import com.bralerex.fragments.TrackRunViewDataFragment;
import com.bralerex.geofence.CartografreeGeoFenceService;
import com.bralerex.model.FriendList;
import com.bralerex.model.Response;
import com.bralerex.model.TrailsAndLifts;
import com.bralerex.service.CartografreeServiceImpl;
import com.bralerex.utils.Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The people jobs, from Home → People, with the friends and children made on the server first. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

	private static final Object SERVER = App.SERVER;

	/**
	 * Used by the helpers and tests to prepare and check data on the server without going through
	 * the screens.
	 */
	private final CartografreeServiceImpl service = new CartografreeServiceImpl(App.context());

	/** Registers an account, which stays signed in; returns its email and user id. */
	private String[] account(String name) throws Exception {
		String email = App.logIn(name);
		// The id is read straight after logIn, while it still belongs to this account; the next
		// account call overwrites the preference, so callers keep the returned pair.
		return new String[] { email, Utils.getStringSharedPreference(App.context(), "userId") };
	}

	private void signIn(String[] account) throws Exception {
		// Logs in with element 0 as the email and the fixed password, then stores the returned
		// token and id, so the following service calls and screens act as this account.
		Response<HashMap<String, String>> login = service.doLogin(account[0], "secret1", "dv", "", "", "device-1");
		Utils.setStringSharedPreference(App.context(), "AuthToken", login.getResult().get("AuthToken"));
		Utils.setStringSharedPreference(App.context(), "userId", login.getResult().get("userId"));
	}

	/** The signed-in account asks each of these to be friends. */
	private void askFriends(String[]... accounts) throws Exception {
		// One UserList entry per account, identified by email alone with the social ids left
		// empty; no accounts gives an empty UserList.
		JSONArray users = new JSONArray();
		for (String[] account : accounts) {
			users.put(new JSONObject().put("EmailId", account[0]).put("PhoneNum", "").put("FbProfileId", "").put("TwitterProfileId", ""));
		}
		// The sender is whichever account the last signIn or logIn left signed in, because its
		// stored AuthToken goes into the body.
		service.SendFriendRequest(new JSONObject().put("UniqueResortId", "DEERVALLEY").put("AuthToken", Utils.getStringSharedPreference(App.context(), "AuthToken")).put("UserList", users).toString());
	}

	/** me asks them to be friends, each accepts, and me stays signed in. */
	private void befriend(String[] me, String[]... friends) throws Exception {
		// The requests go out while me is still signed in, which is why this comes before the
		// loop.
		askFriends(friends);
		for (String[] friend : friends) {
			signIn(friend);
			// Each friend accepts by me's user id, not by email.
			service.respondfriendrequest("Accept", me[1]);
		}
		// The loop leaves the last friend signed in, so me signs back in for the rest of the test.
		signIn(me);
	}

	/** The activity openPeople started, to pause, resume or save it as Android does. */
	private ActivityController<CartografreeActivity> people;

	private CartografreeActivity openPeople() throws Exception {
		// English is chosen before the activity is built, so the texts the tests compare come out
		// in English.
		App.chooseEnglish();
		// setup takes the activity through create, start and resume; the controller is kept in
		// people for later lifecycle steps.
		people = Robolectric.buildActivity(CartografreeActivity.class, launchIntent()).setup();
		App.settle();
		CartografreeActivity activity = people.get();
		// Home must have settled before the People button exists to be clicked.
		activity.findViewById(R.id.btn_home_people).performClick();
		App.settle();
		return activity;
	}

	private static Intent launchIntent() {
		// The package's own launcher intent, so the activity starts as it would from the home
		// screen; aFriendsProfileComesBackWhole reuses it to rebuild the activity.
		return App.context().getPackageManager().getLaunchIntentForPackage(App.context().getPackageName());
	}

	/** The user goes back from the screen before its answer is in, then the app runs on. */
	private static void leave(CartografreeActivity activity) throws Exception {
		activity.onBackPressed();
		// The back-stack pop is run before settling, so any answer the left screen is still
		// waiting for arrives after that screen is gone.
		activity.getSupportFragmentManager().executePendingTransactions();
		App.settle();
	}

	private static Object screen(CartografreeActivity activity) {
		// The fragment now in the main container, or null when none is there.
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private static String shown(CartografreeActivity activity) {
		// Tests match this against newline-separated strings such as "Kai \n0\n0\nLocate\nSet
		// boundary\n".
		return App.texts(activity.findViewById(R.id.fragment_container));
	}

	/** Runs the app until it shows a screen of this class (the social sign-ins answer on threads of their own). */
	private static void awaitScreen(CartografreeActivity activity, Class<?> type) throws Exception {
		// At most 100 rounds of settling, stopping as soon as a screen of the wanted class is
		// shown.
		for (int i = 0; i < 100 && !type.isInstance(screen(activity)); i++) {
			App.settle();
		}
		// The message is the screen actually shown, so a timeout reports where the app ended up.
		assertTrue(String.valueOf(screen(activity)), type.isInstance(screen(activity)));
	}

	/** The row of the people list that shows this name. */
	private static View row(CartografreeActivity activity, String name) {
		// Only rows now laid out are searched, so a row scrolled out of view is not found.
		ListView list = (ListView) activity.findViewById(R.id.list_view_profile_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			// The name must be followed by a newline, so a name that is only the start of a longer
			// first line does not match.
			if (App.texts(list.getChildAt(i)).startsWith(name + "\n")) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(name + " is not in " + App.texts(list));
	}

	/**
	 * Reads the adapter items rather than the views, so off-screen rows count too; for example
	 * "Rosa:FriendRequest Kai:Child Finn:Friend". An empty list gives "".
	 */
	private static String types(ListView list) {
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			FriendList entry = (FriendList) list.getAdapter().getItem(i);
			types.append(entry.FirstName).append(':').append(entry.type).append(' ');
		}
		return types.toString().trim();
	}

	/**
	 * Depth-first: the view itself if it matches, else the first match among its children in
	 * order, else null.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		// For a view that is not a ViewGroup the loop condition fails at once, so leaves end the
		// search.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Plays the person on Twitter's sign-in page, which the app shows in a dialog. */
	private static void signInToTwitter(String screenName, String password) throws Exception {
		WebView page = null;
		// The sign-in dialog and its WebView may appear only after queued work runs, so the latest
		// dialog is checked after each of up to 100 settles.
		for (int i = 0; i < 100 && page == null; i++) {
			App.settle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			page = dialog == null ? null : find(dialog.getWindow().getDecorView(), WebView.class);
		}
		// The page's address carries the oauth_token query parameter the form needs.
		String address = shadowOf(page).getLastLoadedUrl();
		// The form goes to the page address without its query string; redirects are not followed,
		// so the 302 and its Location stay readable here.
		HttpURLConnection form = (HttpURLConnection) new URL(address.substring(0, address.indexOf('?'))).openConnection();
		form.setInstanceFollowRedirects(false);
		form.setDoOutput(true);
		// The form sends the token, screen name and password, as the person filling in the page
		// would.
		form.getOutputStream().write(("oauth_token=" + Uri.parse(address).getQueryParameter("oauth_token") + "&screen_name=" + screenName + "&password=" + password).getBytes("UTF-8"));
		assertEquals(302, form.getResponseCode());
		// Handing the redirect target to the app's WebViewClient lets it see the callback address
		// as if the page had navigated there.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, form.getHeaderField("Location"));
	}

	/** The phone's address book: a name and an email per contact. */
	public static class Contacts extends ContentProvider {

		/**
		 * Rows of {name, email}; each row's index serves as its contact id. Tests set it before
		 * registering the provider, and it is static so the instance Robolectric creates sees it.
		 */
		static String[][] people = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Queries under the email data URI get email rows; any other URI gets contact rows.
			boolean emails = uri.toString().startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString());
			MatrixCursor cursor = new MatrixCursor(emails ? new String[] { "contact_id", "data1" } : new String[] { "_id", "display_name", "photo_id", "has_phone_number" });
			for (int i = 0; i < people.length; i++) {
				// Contact rows carry no photo and has_phone_number "0".
				if (!emails) {
					cursor.addRow(new Object[] { "" + i, people[i][0], null, "0" });
				} else if (args[0].equals("" + i)) {
					cursor.addRow(new Object[] { "" + i, people[i][1] });
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void peopleListAcceptsRequestsAndRemovesFriendsAndChildren() throws Exception {
		// Mia registers last, so she is the one signed in when befriend starts.
		String[] rosa = account("Rosa"), finn = account("Finn"), kai = account("Kai"), me = account("Mia");
		befriend(me, finn, kai);
		// Made while Mia is signed in, so Kai becomes her child on top of being her friend.
		service.setchild("Accept", kai[1]);
		signIn(rosa);
		// Rosa's request to Mia is left pending, giving a third kind of row.
		askFriends(me);
		signIn(me);
		// Her own picture, and no Facebook id.
		service.submitSettingsData("Mia", me[0], "", "", "", "", "", "", "/files/mia.png", "", "", "", "en");
		CartografreeActivity activity = openPeople();
		assertTrue(shown(activity), shown(activity).startsWith("Mia 's Profile\n0 Runs\n0 Check-ins\n"));
		// The picture path is joined to the server address and kept as the image view's tag.
		assertEquals(App.SERVER.getAddress() + "/files/mia.png", activity.findViewById(R.id.lay_profile_list_my_profile).findViewById(R.id.img_profile_list_my_profile).getTag());
		ListView list = (ListView) activity.findViewById(R.id.list_view_profile_list);
		// Pending requests come first, then children, then friends.
		assertEquals("Rosa:FriendRequest Kai:Child Finn:Friend", types(list));

		row(activity, "Rosa").findViewById(R.id.btn_request_accept).performClick();
		App.settle();
		// Accepting turns the request into a friend row and moves it to the end.
		assertEquals("Kai:Child Finn:Friend Rosa:Friend", types(list));

		// Edit mode is what makes the delete buttons usable.
		activity.findViewById(R.id.btn_profile_list_edit).performClick();
		App.settle();
		row(activity, "Finn").findViewById(R.id.delete_reqst).performClick();
		App.settle();
		assertEquals("Kai:Child Rosa:Friend", types(list));
		row(activity, "Kai").findViewById(R.id.delete_reqst).performClick();
		App.settle();
		// Removing a child leaves a friend row, while removing a friend drops the row.
		assertEquals("Kai:Friend Rosa:Friend", types(list));
	}

	@Test
	public void aRequestRowOnARecycledFriendRowOpensNoProfile() throws Exception {
		String[] rosa = account("Rosa");
		// Eight friends make the list longer than the screen, so row views are recycled while
		// scrolling.
		String[][] friends = new String[8][];
		for (int i = 0; i < friends.length; i++) {
			friends[i] = account("Friend" + i);
		}
		String[] me = account("Mia");
		befriend(me, friends);
		signIn(rosa);
		askFriends(me);
		signIn(me);
		CartografreeActivity activity = openPeople();
		// Down the list and back: Rosa's request row comes back on a view a friend row had.
		ListView list = (ListView) activity.findViewById(R.id.list_view_profile_list);
		// Four half-screen scrolls down then four back up bring the first rows back on reused
		// views.
		for (int i = 0; i < 4; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
		for (int i = 0; i < 4; i++) {
			list.scrollListBy(-list.getHeight() / 2);
		}
		row(activity, "Rosa").findViewById(R.id.img_profile_list_my_profile).performClick();
		App.settle();
		// Tapping the request row's picture must leave the People list on screen.
		assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof ProfileListFragment);
	}

	@Test
	public void myProfileShowsPostsTogglesVisibilityAndOpensRunStatus() throws Exception {
		String[] me = account("Mia");
		// The social ids here give the profile the posts checked below.
		service.submitSettingsData("Mia", me[0], "100002", "2003", "", "", "", "", "", "", "", "", "en");
		CartografreeActivity activity = openPeople();
		activity.findViewById(R.id.lay_profile_list_my_profile).performClick();
		App.settle();
		String shown = shown(activity);
		assertTrue(shown, shown.startsWith("Mia \n"));
		// Newest first: the tweet of 8 hours ago, then the Facebook post of 9.
		assertTrue(shown, shown.matches("(?s).*\nSilver Fox has great bumps today\\.\n8 hours[^\n]*\nWho is up for Silver Fox tomorrow\\?\n9 hours.*"));

		ImageView toggle = (ImageView) activity.findViewById(R.id.btn_toggle_visibility);
		// The toggle starts off.
		assertEquals(R.drawable.toggle_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		toggle.performClick();
		App.settle();
		assertEquals(R.drawable.toggle_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		// After one click the toggle shows on and the server reports IsVisible as "False".
		assertEquals("False", service.getProfileDetails(me[1]).getResult().get("IsVisible"));

		activity.findViewById(R.id.btn_track_run_status).performClick();
		App.settle();
		assertTrue(screen(activity) instanceof TrackRunViewDataFragment);
		// Run status opens for the signed-in user's own id.
		assertEquals(me[1], ((TrackRunViewDataFragment) screen(activity)).getArguments().getString("UserId"));
	}

	@Test
	public void childAndFriendProfilesLocateAndLeadOn() throws Exception {
		String[] finn = account("Finn");
		// Finn is signed in by his account call, so his settings and location are saved as his.
		service.submitSettingsData("Finn", finn[0], "100001", "2002", "", "", "", "", "", "", "", "", "en");
		service.setUserLocation("40.6301", "-111.4902", "2600");
		String[] kai = account("Kai"), me = account("Mia");
		befriend(me, finn, kai);
		service.setchild("Accept", kai[1]);
		CartografreeActivity activity = openPeople();

		row(activity, "Kai").findViewById(R.id.img_profile_list_my_profile).performClick();
		App.settle();
		// A child's profile offers Locate and Set boundary, with no posts.
		assertEquals("Kai \n0\n0\nLocate\nSet boundary\n", shown(activity));
		activity.onBackPressed();
		App.settle();

		row(activity, "Finn").findViewById(R.id.img_profile_list_my_profile).performClick();
		App.settle();
		// A friend's profile offers Locate, Meeting point and Status, with the posts listed newest
		// first.
		assertTrue(shown(activity), shown(activity).startsWith("Finn \n0\n0\nLocate\nMeeting point\nStatus\nFirst chair on Base Express, perfect corduroy.\n5 hours"));
		assertEquals(4, ((ListView) activity.findViewById(R.id.profile_feeds_list)).getAdapter().getCount());
		activity.findViewById(R.id.btn_locate_friend).performClick();
		App.settle();
		// Locate starts the map as an activity, with the name and the location saved for Finn
		// above.
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(Trail_MapFragment.class.getName(), map.getComponent().getClassName());
		assertEquals("Finn", map.getStringExtra("Name"));
		assertEquals(40.6301, map.getDoubleExtra("Lattitude", 0), 1e-9);
		assertEquals(-111.4902, map.getDoubleExtra("Longitude", 0), 1e-9);
		// Back from the map, each post is listed once.
		people.pause().stop();
		// Restart then resume is the path Android takes when returning from an activity the app
		// started.
		people.restart().resume();
		App.settle();
		assertEquals(4, ((ListView) activity.findViewById(R.id.profile_feeds_list)).getAdapter().getCount());

		activity.findViewById(R.id.btn_status).performClick();
		App.settle();
		// Status opens for the friend's user id, not the signed-in user's.
		assertEquals(finn[1], ((TrackRunViewDataFragment) screen(activity)).getArguments().getString("UserId"));
		activity.onBackPressed();
		App.settle();
		activity.findViewById(R.id.btn_setmetting_point).performClick();
		App.settle();
		assertTrue(screen(activity) instanceof CreateEventFragment);
	}

	@Test
	public void aFriendsProfileComesBackWhole() throws Exception {
		String[] finn = account("Finn"), me = account("Mia");
		befriend(me, finn);
		CartografreeActivity activity = openPeople();
		row(activity, "Finn").findViewById(R.id.img_profile_list_my_profile).performClick();
		App.settle();
		// The app goes to the background, Android keeps its state in a parcel and ends it.
		Bundle state = new Bundle();
		// State is saved between stop and destroy, in the order Android uses.
		people.pause().stop().saveInstanceState(state).destroy();
		// Writing the bundle to a Parcel and reading it back forces every value through real
		// parceling, so the profile's arguments must survive as Parcelables.
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(state);
		parcel.setDataPosition(0);
		// The test's class loader lets the app's classes be found while reading the bundle back.
		people = Robolectric.buildActivity(CartografreeActivity.class, launchIntent()).setup(parcel.readBundle(getClass().getClassLoader()));
		App.settle();
		// The rebuilt activity must show the friend's profile again, with the first entry of its
		// "data" argument intact.
		FriendList friend = (FriendList) ((Fragment) screen(people.get())).getArguments().getParcelableArrayList("data").get(0);
		assertEquals("Finn:DEERVALLEY", friend.FirstName + ":" + friend.UniqueResortId);
	}

	@Test
	public void leavingTheAppWhileLocatingAFriendClosesTheDialogAndOpensNoMap() throws Exception {
		String[] finn = account("Finn"), me = account("Mia");
		befriend(me, finn);
		CartografreeActivity activity = openPeople();
		row(activity, "Finn").findViewById(R.id.img_profile_list_my_profile).performClick();
		App.settle();
		activity.findViewById(R.id.btn_locate_friend).performClick();
		// The dialog is taken before any settling, so the locate request is still running when the
		// activity is destroyed.
		Dialog locating = ShadowDialog.getLatestDialog();
		people.pause().stop().destroy();
		App.settle();
		assertFalse(locating.isShowing());
		// No map starts once the activity is gone.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void childBoundaryIsSavedAndCleared() throws Exception {
		String[] kai = account("Kai"), me = account("Mia");
		befriend(me, kai);
		service.setchild("Accept", kai[1]);
		CartografreeActivity activity = openPeople();
		row(activity, "Kai").findViewById(R.id.img_profile_list_my_profile).performClick();
		App.settle();
		activity.findViewById(R.id.btn_set_boundry).performClick();
		App.settle();
		ListView trails = (ListView) activity.findViewById(R.id.list_view_set_boundary_trails_parks);
		ListView lifts = (ListView) activity.findViewById(R.id.list_view_set_boundary_lifts);
		// The trails list is already loaded, with Aspen Glade at position 7 and Base Express first
		// among the lifts.
		assertEquals("Aspen Glade", ((TrailsAndLifts) trails.getAdapter().getItem(7)).name);
		assertEquals("Base Express", ((TrailsAndLifts) lifts.getAdapter().getItem(0)).name);

		// Position and id are passed equal, as the lists' items are picked by position.
		trails.performItemClick(null, 1, 1);
		trails.performItemClick(null, 6, 6);
		lifts.performItemClick(null, 0, 0);
		activity.findViewById(R.id.btn_set_boundaries).performClick();
		App.settle();
		assertTrue(screen(activity) instanceof FriendProfileDetailsFragment);
		StringBuilder saved = new StringBuilder();
		for (TrailsAndLifts item : service.getChildBoundaries(kai[1]).getResult()) {
			saved.append(item.name).append(", ");
		}
		// The server returns the saved names, trails before the lift.
		assertEquals("Pine Cone, Aspen Glade, Blue Spruce, Base Express, ", saved.toString());

		activity.findViewById(R.id.btn_set_boundry).performClick();
		App.settle();
		trails = (ListView) activity.findViewById(R.id.list_view_set_boundary_trails_parks);
		assertEquals(false, ((TrailsAndLifts) trails.getAdapter().getItem(7)).status);
		// Clear followed by Set saves an empty boundary.
		activity.findViewById(R.id.btn_set_boundary_clear).performClick();
		activity.findViewById(R.id.btn_set_boundaries).performClick();
		App.settle();
		assertEquals(0, service.getChildBoundaries(kai[1]).getResult().size());
	}

	@Test
	public void childBoundariesLoadThroughAPauseAndSaveWhenLeftWhileSaving() throws Exception {
		String[] kai = account("Kai"), me = account("Mia");
		befriend(me, kai);
		service.setchild("Accept", kai[1]);
		CartografreeActivity activity = openPeople();
		row(activity, "Kai").findViewById(R.id.img_profile_list_my_profile).performClick();
		App.settle();
		activity.findViewById(R.id.btn_set_boundry).performClick();
		// Running the transaction at once puts the boundary screen up with its load still
		// unanswered, since nothing settles before Clear.
		activity.getSupportFragmentManager().executePendingTransactions();
		// While the boundaries load, Clear is pressed and the app goes to the background and back.
		activity.findViewById(R.id.btn_set_boundary_clear).performClick();
		people.pause();
		people.resume();
		App.settle();
		// The loading dialog must be closed once the load finishes after the pause and resume.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ListView trails = (ListView) activity.findViewById(R.id.list_view_set_boundary_trails_parks);
		assertEquals("Aspen Glade", ((TrailsAndLifts) trails.getAdapter().getItem(7)).name);

		// Set, and back before the save answers.
		trails.performItemClick(null, 7, 7);
		activity.findViewById(R.id.btn_set_boundaries).performClick();
		leave(activity);
		// Saving then leaving at once must still land back on the profile and store the boundary.
		assertTrue(screen(activity) instanceof FriendProfileDetailsFragment);
		assertEquals("Aspen Glade", service.getChildBoundaries(kai[1]).getResult().get(0).name);
	}

	@Test
	public void findFriendsLeavesOutFriendsAndAddFriendsRequestsOrInvites() throws Exception {
		String[] finn = account("Finn");
		// Finn's social ids match those of a person among the social friends, so that person is
		// left out as already a friend.
		service.submitSettingsData("Finn", finn[0], "100002", "2003", "", "", "", "", "", "", "", "", "en");
		// Ola has an app account but is not Mia's friend.
		String[] ola = account("Ola"), me = account("Mia");
		befriend(me, finn);
		CartografreeActivity activity = openPeople();

		// Facebook friends of the stand-in user: Ben Carter (100002, Finn's) and Erik Lund.
		activity.findViewById(R.id.btn_profile_list_add_friends).performClick();
		App.settle();
		activity.findViewById(R.id.btn_facebook_friends).performClick();
		awaitScreen(activity, AddFriendsFragment.class);
		assertEquals("Erik Lund\nAdd selected\nAdd all\n", shown(activity));
		ListView found = (ListView) activity.findViewById(R.id.list_view_add_friends);
		// Picking the one person who is neither in the app nor reachable by email returns to the
		// People list.
		found.performItemClick(null, 0, 0);
		activity.findViewById(R.id.btn_add_invite_selected).performClick();
		App.settle();
		// Erik is not in the app and has no email to be invited at.
		assertTrue(screen(activity) instanceof ProfileListFragment);

		// Twitter followers of annaberg: Ben Carter (2003, Finn's), Carla Mendes, Erik Lund.
		activity.findViewById(R.id.btn_profile_list_add_friends).performClick();
		App.settle();
		activity.findViewById(R.id.btn_twitter_friends).performClick();
		// Followers are only fetched after signing in on the page the app shows.
		signInToTwitter("annaberg", "powder");
		awaitScreen(activity, AddFriendsFragment.class);
		assertEquals("Erik Lund\nCarla Mendes\nAdd selected\nAdd all\n", shown(activity));
		activity.onBackPressed();
		App.settle();

		// Ola's email belongs to an app account, Tove's to none.
		Contacts.people = new String[][] { { "Ola", ola[0] }, { "Tove", "tove@example.com" } };
		// Registering under the contacts authority sends the app's contact queries to Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		activity.findViewById(R.id.btn_my_contacts).performClick();
		// The app goes to the background and back while the contacts load.
		people.pause();
		people.resume();
		App.settle();
		assertEquals("Ola\nTove\nAdd selected\nAdd all\n", shown(activity));
		activity.findViewById(R.id.btn_add_invite_all).performClick();
		App.settle();
		AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
		// Only the email with no app account is offered for an invite; Ola's account gets a friend
		// request instead, checked at the end.
		assertArrayEquals(new CharSequence[] { "tove@example.com" }, shadowOf(invite).getItems());
		invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
		// The started activity is a chooser holding the mail intent under EXTRA_INTENT.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "tove@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(screen(activity) instanceof ProfileListFragment);
		signIn(ola);
		// Checked as Ola: the first entry of her list is Mia's pending request.
		FriendList request = service.getProfileFriendList().getResult().get(0);
		assertEquals("Mia:FriendRequest", request.FirstName + ":" + request.type);
	}

	@Test
	public void leavingFindFriendsBeforeAnAnswerIsSafe() throws Exception {
		// No friends are needed, only a signed-in user.
		account("Mia");
		CartografreeActivity activity = openPeople();
		// Back before Facebook, the Twitter sign-in and Twitter's followers answer.
		activity.findViewById(R.id.btn_profile_list_add_friends).performClick();
		App.settle();
		activity.findViewById(R.id.btn_facebook_friends).performClick();
		leave(activity);
		assertTrue(screen(activity) instanceof ProfileListFragment);

		activity.findViewById(R.id.btn_profile_list_add_friends).performClick();
		App.settle();
		activity.findViewById(R.id.btn_twitter_friends).performClick();
		signInToTwitter("annaberg", "powder");
		leave(activity);
		// The sign-in ends on a thread of its own.
		for (int i = 0; i < 100 && Utils.getStringSharedPreference(App.context(), "Twitter User Id") == null; i++) {
			App.settle();
		}
		App.settle();
		assertTrue(screen(activity) instanceof ProfileListFragment);

		// With that id stored, this round leaves while the followers load.
		activity.findViewById(R.id.btn_profile_list_add_friends).performClick();
		App.settle();
		activity.findViewById(R.id.btn_twitter_friends).performClick();
		leave(activity);
		assertTrue(screen(activity) instanceof ProfileListFragment);
	}

	@Test
	public void inviteFriendsAddsTheTickedOnesToTheNewEvent() throws Exception {
		String[] finn = account("Finn"), kai = account("Kai"), ola = account("Ola"), me = account("Mia");
		befriend(me, finn, kai, ola);
		App.chooseEnglish();
		// Launched directly, since this test starts from Events rather than People.
		CartografreeActivity activity = App.launch();
		activity.findViewById(R.id.btn_home_events).performClick();
		App.settle();
		activity.findViewById(R.id.btn_event_list_create_event).performClick();
		App.settle();
		activity.findViewById(R.id.btn_create_event_invite_friends).performClick();
		App.settle();
		// All three friends are offered.
		assertEquals("Finn\nKai\nOla\nReset\nSend\n", shown(activity));
		ListView friends = (ListView) activity.findViewById(R.id.invites_list);
		// The first and third rows, Finn and Ola, are ticked.
		friends.performItemClick(null, 0, 0);
		friends.performItemClick(null, 2, 2);
		activity.findViewById(R.id.btn_invite_sent_invites).performClick();
		App.settle();
		assertTrue(screen(activity) instanceof CreateEventFragment);
		// Home, events, create event: the two screens before were left.
		assertEquals(3, activity.getSupportFragmentManager().getBackStackEntryCount());

		// Those invited now are not offered again.
		activity.findViewById(R.id.btn_create_event_invite_friends).performClick();
		App.settle();
		// Only the friend not yet invited is offered.
		assertEquals("Kai\nReset\nSend\n", shown(activity));
	}

	@Test
	public void geofenceDemoNotifiesOnATransition() throws Exception {
		App.chooseEnglish();
		CartografreeActivity activity = App.launch();
		// The demo registers its fences when shown.
		activity.startFragment(new GeoFenceDemo(), "Geofence Demo Tag");
		App.settle();
		Application app = RuntimeEnvironment.getApplication();
		// Home's location service is not the one looked for.
		shadowOf(app).clearStartedServices();
		// The platform's proximity alert for the second fence, as the location service fires it.
		PendingIntent alert = PendingIntent.getBroadcast(app, 0, new Intent("com.google.android.gms.location.ACTION_PROXIMITY", Uri.fromParts("geofence", "Testing Demo1", null)).setPackage(app.getPackageName()),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
		// The fill-in intent marks the transition as entering.
		alert.send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
		App.settle();
		Intent transition = shadowOf(app).getNextStartedService();
		// The alert must start the geofence service.
		assertEquals(CartografreeGeoFenceService.class.getName(), transition.getComponent().getClassName());
		// A report of an error, with no geofence, comes first and is passed over.
		ServiceController<CartografreeGeoFenceService> geofences = Robolectric.buildService(CartografreeGeoFenceService.class, transition).create();
		geofences.get().onStartCommand(new Intent(app, CartografreeGeoFenceService.class), 0, 1);
		// startCommand then delivers the transition intent with start id 2.
		geofences.startCommand(0, 2);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Up to 100 settles are allowed for the notification to be posted.
		for (int i = 0; i < 100 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
			App.settle();
		}
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		// The text is the fence id followed by the transition.
		assertEquals("Testing Demo1 :: ENTER", notification.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void aHiddenFriendCannotBeLocated() throws Exception {
		String[] finn = account("Finn"), me = account("Mia");
		befriend(me, finn);
		// Finn hides himself while signed in, then Mia signs back in to open the People screen.
		signIn(finn);
		service.profile_isvisble("False");
		signIn(me);
		CartografreeActivity activity = openPeople();
		row(activity, "Finn").findViewById(R.id.img_profile_list_my_profile).performClick();
		App.settle();
		activity.findViewById(R.id.btn_locate_friend).performClick();
		App.settle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Locate shows a message naming the hidden friend, and no map starts.
		assertEquals("Finn is not visible", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
