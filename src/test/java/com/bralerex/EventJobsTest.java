/*
 * Drives the app's event screens end to end under Robolectric, using a CartografreeServiceImpl
 * alongside the app to create accounts, friendships and events on the server and to read back what
 * the app saved. Signing in writes AuthToken and userId into shared preferences, and both the
 * service and the launched activity read them, so whoever signed in last hosts, lists and runs the
 * app. Each test sets up data through the service first, then launches the activity and clicks
 * through its fragments, settling after every step, and checks both the views and the server's
 * copy. Some tests hold the monitor of App.SERVER so that the server's answers wait, which lets a
 * screen be left or scrolled while a request is still pending.
 */
package com.bralerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralerex.adapter.CalendarAdapter;
import com.bralerex.adapter.ContestListAdapter;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.fragments.ContestFragment;
import com.bralerex.fragments.CreateEventFragment;
import com.bralerex.fragments.EventCalendarViewFragment;
import com.bralerex.fragments.EventDetailsFragment;
import com.bralerex.fragments.EventListFragment;
import com.bralerex.fragments.InviteFriendsFragment;
import com.bralerex.fragments.PointMapFragment;
import com.bralerex.fragments.RankListFragment;
import com.bralerex.fragments.RsvpFragment;
import com.bralerex.model.Contests;
import com.bralerex.model.Events;
import com.bralerex.model.FriendList;
import com.bralerex.model.InviteesModel;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeServiceImpl;
import com.bralerex.utils.Utils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Home → Events: the list and its replies, details, create and edit, the calendar, contests and the rank list. */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

	/**
	 * Monitor shared with the server: while a test holds it, as the tests' own comments say, the
	 * server holds its answers, and they arrive once the synchronized block ends.
	 */
	private static final Object SERVER = App.SERVER;

	/**
	 * Talks to the server with whatever AuthToken and userId the shared preferences hold at the
	 * time of each call, so it acts as the last user signed in.
	 */
	private final CartografreeServiceImpl service = new CartografreeServiceImpl(App.context());

	/** A new account, signed in; returns its email, id and name. */
	private static String[] account(String name) throws Exception {
		// App.logIn leaves the new account signed in, so the userId preference read next belongs
		// to it; signIn relies on the order email, id, name through index 0, and host through
		// indexes 1 and 2.
		String email = App.logIn(name);
		return new String[] { email, Utils.getStringSharedPreference(App.context(), "userId"), name };
	}

	private void signIn(String[] account) throws Exception {
		// Every account here shares one password; the token and id stored below make the service
		// and the app both act as this user from now on.
		Response<HashMap<String, String>> login = service.doLogin(account[0], "secret1", "dv", "", "", "device-1");
		Utils.setStringSharedPreference(App.context(), "AuthToken", login.getResult().get("AuthToken"));
		Utils.setStringSharedPreference(App.context(), "userId", login.getResult().get("userId"));
	}

	/** me and friend become friends; me stays signed in. */
	private void befriend(String[] me, String[] friend) throws Exception {
		signIn(me);
		// The request goes out while me is signed in, so it must exist before the friend signs in
		// and lists it.
		service.SendFriendRequest(new JSONObject().put("UniqueResortId", "DEERVALLEY").put("AuthToken", Utils.getStringSharedPreference(App.context(), "AuthToken"))
				.put("UserList", new JSONArray().put(new JSONObject().put("EmailId", friend[0]).put("PhoneNum", "").put("FbProfileId", "").put("TwitterProfileId", ""))).toString());
		signIn(friend);
		// The friend accepts every request in the list, not only this one.
		for (FriendList request : service.getProfileFriendList().getResult()) {
			service.respondfriendrequest("Accept", request.Id);
		}
		// Signing me in again leaves the app and the service acting as me for the rest of the
		// test.
		signIn(me);
	}

	/** The signed-in user hosts a private event from start (epoch seconds) for two hours, inviting guests. */
	private void host(String name, long start, String[]... guests) throws Exception {
		host(name, "event", start, guests);
	}

	private void host(String name, String type, long start, String[]... guests) throws Exception {
		// Each guest's id (index 1) and name (index 2) become one invitee entry.
		ArrayList<HashMap<String, String>> invitees = new ArrayList<HashMap<String, String>>();
		for (String[] guest : guests) {
			HashMap<String, String> invitee = new HashMap<String, String>();
			invitee.put("UserId", guest[1]);
			invitee.put("UserName", guest[2]);
			invitees.add(invitee);
		}
		// Times go to the server as strings of epoch seconds, and the end is always start plus
		// 7200: a start of 1000 ends at 8200. Every hosted event gets the same location name and
		// the coordinates 40.63, -111.48, which the map check in the details test depends on.
		assertTrue(service.createEvents("0", name, type, "Silver Lake Lodge", true, "40.63", "-111.48", invitees, false, "" + start, "" + (start + 7200), "Bring cheese",
				"/images/events/concert.png").isSuccess());
	}

	/** The signed-in user's event of that name, as the server lists it. */
	private Events onServer(String name) throws Exception {
		// Lists the signed-in user's events from the current second on and returns the first whose
		// name matches exactly, or null when none does; a null therefore shows that a renamed
		// event is gone under its old name.
		for (Events event : service.getUserCreatedEvents("" + System.currentTimeMillis() / 1000).eventList) {
			if (event.Name.equals(name)) {
				return event;
			}
		}
		return null;
	}

	private static CartografreeActivity events() throws Exception {
		// Opens the event list in English from the home screen; the assertion stops a test early
		// if some other fragment is shown.
		App.chooseEnglish();
		CartografreeActivity activity = App.launch();
		click(activity.findViewById(R.id.btn_home_events));
		assertTrue(current(activity) instanceof EventListFragment);
		return activity;
	}

	private static Fragment current(CartografreeActivity activity) {
		// The fragment now shown in the activity's single container, used to tell which screen a
		// click led to.
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private static void click(View view) throws Exception {
		view.performClick();
		// Settling after each click lets the work the click starts finish before the test reads
		// the screen.
		App.settle();
	}

	private static void back(CartografreeActivity activity) throws Exception {
		// Pops the top fragment, as the back button would, then settles so the screen below is
		// shown again.
		activity.getSupportFragmentManager().popBackStack();
		App.settle();
	}

	/** Runs what is due on the main looper, without waiting for background work. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the background tasks are done, leaving their results queued on the main looper. */
	private static void awaitTasks() throws InterruptedException {
		// Polls every 30 ms until the AsyncTask pool has no running and no queued task; there is
		// no time limit, so it returns only once the pool drains, and idle must run afterwards to
		// deliver the results.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		while (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
			Thread.sleep(30);
		}
	}

	/** Position of the first item of list whose row shows text, or -1. */
	private static int position(AbsListView list, String text) {
		// Each row is built anew through the adapter and searched by substring, so the first row
		// whose texts contain text wins, rows off screen included.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (App.texts(row(list, i)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** The row the list's adapter makes for position. */
	private static View row(AbsListView list, int position) {
		// Passing null as the recycled view makes the adapter build a fresh row, so it reflects
		// the current data rather than a view left on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static void tap(AbsListView list, String text) throws Exception {
		// Some row must show text; its position serves as both position and id of the click.
		int position = position(list, text);
		list.performItemClick(row(list, position), position, position);
		App.settle();
	}

	private static String text(CartografreeActivity activity, int id) {
		// The view with that id must be a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void pickDate(CartografreeActivity activity, int button, Calendar day) throws Exception {
		// The click must open a date picker, because the latest dialog is cast to one;
		// Calendar.MONTH is zero-based, as DatePickerDialog expects, and only the positive button
		// hands the date to the app.
		click(activity.findViewById(button));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static void pickTime(CartografreeActivity activity, int button, int hour, int minute) throws Exception {
		// As in pickDate, with the hour on the 24-hour clock, so 14 means 2 PM.
		click(activity.findViewById(button));
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static long seconds(Calendar day, int hour, int minute) {
		// Works on a clone so the caller's day keeps its time, and clears seconds and milliseconds
		// so the result is a whole minute in local time: a day with 9 and 30 gives the epoch
		// seconds of 09:30:00 on that day.
		Calendar at = (Calendar) day.clone();
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, minute);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		return at.getTimeInMillis() / 1000;
	}

	@Test
	public void eventListAnswersInvitationsAndHandsResortEventsToTheCalendar() throws Exception {
		// Two accounts are made; the second, left signed in, hosts all three events and invites
		// the first.
		String[] guest = account("Gina");
		account("Hank");
		long start = System.currentTimeMillis() / 1000 + 3600;
		host("Fondue night", start, guest);
		host("Igloo build", start, guest);
		// The third event has the meeting-point type, so it belongs on the meetings tab, not the
		// events tab.
		host("Lift line meetup", "meeting Point", start, guest);
		signIn(guest);
		CartografreeActivity activity = events();
		ListView list = (ListView) activity.findViewById(R.id.list_view_event_list);
		// The events tab does not list the meeting at all.
		assertEquals(-1, position(list, "Lift line meetup"));
		click(activity.findViewById(R.id.btn_event_list_meetings));
		// After switching tabs, the label shows the number of rows the adapter holds.
		assertEquals("Meetings ( " + list.getAdapter().getCount() + " )", text(activity, R.id.btn_event_list_meetings));
		assertTrue(position(list, "Lift line meetup") >= 0);
		// Kept so the check below can hand it back to the adapter as a recycled view.
		View meetingRow = row(list, position(list, "Lift line meetup"));
		click(activity.findViewById(R.id.btn_event_list_events));
		assertEquals("Events ( " + list.getAdapter().getCount() + " )", text(activity, R.id.btn_event_list_events));
		// A row that showed a meeting point, reused for a resort event, offers its calendar button again.
		View reused = list.getAdapter().getView(position(list, "Torchlight Parade"), meetingRow, list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.btn_add_to_calender).getVisibility());

		// In an invitation row the website button sends a Going reply; the row is rebuilt
		// afterwards, so its texts show the reply.
		click(row(list, position(list, "Fondue night")).findViewById(R.id.btn_website));
		String fondue = App.texts(row(list, position(list, "Fondue night")));
		// Two attendees: the host and the guest who just replied.
		assertTrue(fondue, fondue.contains("You replied 'Going'") && fondue.contains("Attendees: 2"));
		assertEquals("Going", onServer("Fondue night").AttendingStatus);

		// In an invitation row the calendar button declines, and a declined invitation leaves the
		// list.
		click(row(list, position(list, "Igloo build")).findViewById(R.id.btn_add_to_calender));
		assertEquals(-1, position(list, "Igloo build"));
		assertEquals("Not Going", onServer("Igloo build").AttendingStatus);

		View parade = row(list, position(list, "Torchlight Parade"));
		// In a resort event's row the same button instead starts an activity that adds the event
		// to the device calendar.
		click(parade.findViewById(R.id.btn_add_to_calender));
		Intent calendar = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		// The title extra carries a space before the event name.
		assertEquals(" Torchlight Parade", calendar.getStringExtra("title"));
		// beginTime is in milliseconds; formatted like the row's date it must match that text
		// exactly.
		assertEquals(((TextView) parade.findViewById(R.id.txt_event_date)).getText(),
				new SimpleDateFormat("MMM dd, yyyy hh:mm a").format(new Date(calendar.getLongExtra("beginTime", 0))));
	}

	@Test
	public void eventListAndInviteFriendsLeftWhileTheyLoadDropTheAnswer() throws Exception {
		// Any signed-in account will do; only leaving screens mid-request matters here.
		account("Lena");
		App.chooseEnglish();
		CartografreeActivity activity = App.launch();
		activity.findViewById(R.id.btn_home_events).performClick();
		// Runs the click's main-thread work and waits for the resort events task, so that only the
		// user's events request is left to be made.
		idle();
		awaitTasks();
		// The resort events are in; the user's events are asked for while the server holds its answers, and the list is left.
		synchronized (SERVER) {
			// This idle sends the user's events request, which cannot be answered while the
			// monitor is held, and the list is popped before the answer comes.
			idle();
			activity.getSupportFragmentManager().popBackStack();
			idle();
		}
		// Once released, the server answers a fragment that is no longer shown; the test passes
		// only if that late answer neither fails nor brings the list back.
		App.settle();
		assertFalse(current(activity) instanceof EventListFragment);

		click(activity.findViewById(R.id.btn_home_events));
		click(activity.findViewById(R.id.btn_event_list_create_event));
		synchronized (SERVER) {
			// Opens the invite screen while its friend list request is held, then leaves it before
			// the answer.
			activity.findViewById(R.id.btn_create_event_invite_friends).performClick();
			idle();
			assertTrue(current(activity) instanceof InviteFriendsFragment);
			activity.getSupportFragmentManager().popBackStack();
			idle();
		}
		App.settle();
		// The late friend list answer leaves the create screen in place.
		assertTrue(current(activity) instanceof CreateEventFragment);
	}

	@Test
	public void eventListComingBackScrollsWhileItReloads() throws Exception {
		account("Otto");
		CartografreeActivity activity = events();
		ListView list = (ListView) activity.findViewById(R.id.list_view_event_list);
		EventListFragment fragment = (EventListFragment) current(activity);
		// The app goes to the background and comes back; the list is scrolled while the server holds the user's events.
		synchronized (SERVER) {
			// Pausing and resuming the activity makes the list fragment reload.
			new Instrumentation().callActivityOnPause(activity);
			new Instrumentation().callActivityOnResume(activity);
			// Steps the main looper one task at a time until the reload empties the fragment's
			// list, so the scroll below meets a list whose old data is gone and whose new data is
			// still held.
			while (!fragment.eventlist.isEmpty()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			// Scrolls by one full list height while the list has no data.
			list.scrollListBy(list.getHeight());
		}
		App.settle();
		// Once the answers arrive, the resort event is listed again.
		assertTrue(position(list, "Torchlight Parade") >= 0);
	}

	@Test
	public void eventListShowsTheErrorWhenTheResortEventsFail() throws Exception {
		account("Finn");
		App.chooseEnglish();
		CartografreeActivity activity = App.launch();
		// The server holds its answer past the app's 35-second read timeout.
		synchronized (SERVER) {
			// click settles inside the held block, so the request runs into the app's read timeout
			// while the server waits.
			click(activity.findViewById(R.id.btn_home_events));
		}
		// After the failure the progress dialog is closed and the alert shows the generic error
		// message.
		assertFalse(((EventListFragment) current(activity)).progressDialogProfile.isShowing());
		assertEquals("Unexpected error occured while contacting the server, please try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void eventDetailsLocateTheEventAndLetTheHostInviteMore() throws Exception {
		// Three accounts are made in turn; the last, left signed in, befriends the second and then
		// hosts an event for the first.
		String[] guest = account("Gwen");
		String[] friend = account("Fred");
		String[] me = account("Hal");
		befriend(me, friend);
		long start = System.currentTimeMillis() / 1000 + 3600;
		host("Glade picnic", start, guest);
		CartografreeActivity activity = events();
		tap((ListView) activity.findViewById(R.id.list_view_event_list), "Glade picnic");
		assertTrue(current(activity) instanceof EventDetailsFragment);
		String details = App.texts(current(activity).getView());
		// The details show the name, the host's name, the location, the description and the start
		// day as "MMMM dd, yyyy"; start is in seconds, hence the factor 1000.
		for (String shown : new String[] { "Glade picnic", "Hal", "Silver Lake Lodge", "Bring cheese", new SimpleDateFormat("MMMM dd, yyyy").format(new Date(start * 1000)) }) {
			assertTrue(details, details.contains(shown));
		}
		// The edit link shows because the viewer hosts the event.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_event_details_edit).getVisibility());
		// The event picture has been loaded into a bitmap.
		assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.event_details_img)).getDrawable()).getBitmap());

		click(activity.findViewById(R.id.btn_event_details_locate));
		assertTrue(current(activity) instanceof PointMapFragment);
		String map = App.texts(current(activity).getView());
		// The map centres on and marks the coordinates every hosted event gets.
		assertTrue(map, map.contains("Camera: 40.63, -111.48") && map.contains("Marker at 40.63, -111.48"));
		back(activity);

		click(activity.findViewById(R.id.btn_event_details_invitees));
		assertTrue(current(activity) instanceof RsvpFragment);
		// The invited guest is the first row of the replied list.
		assertTrue(App.texts(row((ListView) activity.findViewById(R.id.rsvp_replied_list), 0)).contains("Gwen"));
		click(activity.findViewById(R.id.rsvp_invite_more));
		assertTrue(current(activity) instanceof InviteFriendsFragment);
		// Only the befriended account can appear in the invite list; tapping it selects it.
		tap((ListView) activity.findViewById(R.id.invites_list), "Fred");
		// Sending the invites returns to the create screen in edit mode for the same event.
		click(activity.findViewById(R.id.btn_invite_sent_invites));
		assertTrue(current(activity) instanceof CreateEventFragment);
		// Saving returns to the details.
		click(activity.findViewById(R.id.btn_create_event_create));
		assertTrue(current(activity) instanceof EventDetailsFragment);
		ArrayList<String> invited = new ArrayList<String>();
		for (InviteesModel invitee : onServer("Glade picnic").Invitees) {
			invited.add(invitee.UserId);
		}
		// Exactly two invitees: the earlier guest is kept and the friend is added once.
		assertEquals(2, invited.size());
		assertTrue(invited.contains(guest[1]) && invited.contains(friend[1]));
	}

	@Test
	public void createdEventIsListedAndEditedKeepingItPublic() throws Exception {
		account("Carl");
		CartografreeActivity activity = events();
		click(activity.findViewById(R.id.btn_event_list_create_event));
		((EditText) activity.findViewById(R.id.edt_event_name)).setText("Ski meet");
		((EditText) activity.findViewById(R.id.edt_event_description)).setText("Lunch at the lodge");
		// Picks the event type, so the event lands on the events tab.
		click(activity.findViewById(R.id.rb_create_event_type_event));
		Calendar day = Calendar.getInstance();
		// Three days ahead keeps the event in the future.
		day.add(Calendar.DAY_OF_MONTH, 3);
		pickDate(activity, R.id.btn_create_event_start_calender, day);
		pickTime(activity, R.id.btn_create_event_start_time, 9, 30);
		pickDate(activity, R.id.btn_create_event_end_calender, day);
		pickTime(activity, R.id.btn_create_event_end_time, 14, 5);
		// Makes the event public, which the later edit must keep.
		click(activity.findViewById(R.id.btn_create_event_public));
		click(activity.findViewById(R.id.rb_event_specify_poi));
		// Choosing a point of interest asks for confirmation; its positive button opens the popup
		// of places.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		PopupWindow pois = shadowOf((Application) App.context()).getLatestPopupWindow();
		tap((ListView) pois.getContentView().findViewById(R.id.popUpList), "Summit Grill");
		// Picking a place closes the popup.
		assertFalse(pois.isShowing());

		click(activity.findViewById(R.id.btn_create_event_upload));
		// The upload button starts a chooser for a result.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Returning a gallery content URI makes the app start a crop for a result.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		App.settle();
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The crop is given a real image by copying a png to the file named in its EXTRA_OUTPUT;
		// the crop then returns with no data, so the app must read that file.
		Files.copy(Paths.get("stubs/standin/server/placeholder.png"), Paths.get(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
		App.settle();
		String image = text(activity, R.id.edt_event_upload_file_path);
		// The field holds a path under the server's address, showing the upload went through.
		assertTrue(image, image.startsWith(App.SERVER.getAddress()));
		click(activity.findViewById(R.id.btn_create_event_create));

		assertTrue(current(activity) instanceof EventListFragment);
		ListView list = (ListView) activity.findViewById(R.id.list_view_event_list);
		// Saving returns to the list, where the new row names its creator.
		assertTrue(App.texts(row(list, position(list, "Ski meet"))).contains("Created by Carl"));
		Events created = onServer("Ski meet");
		// Times are compared to the minute, dividing seconds by 60, so a few seconds of difference
		// cannot fail the check.
		assertEquals(seconds(day, 9, 30) / 60, created.StartDateTimeStamp / 60);
		assertEquals(seconds(day, 14, 5) / 60, created.EndDateTimeStamp / 60);
		assertTrue(created.IsPublic);
		assertEquals("Summit Grill", created.LocationName);
		// The server keeps the uploaded path the app showed.
		assertEquals(image, created.ImagePath);

		tap(list, "Ski meet");
		// The edit link reopens the create screen filled from the saved event.
		click(activity.findViewById(R.id.txt_event_details_edit));
		assertEquals("Ski meet", text(activity, R.id.edt_event_name));
		// The start date shows as MM/dd/yyyy and the end time on the 24-hour clock, 14:05 rather
		// than 2:05.
		assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(day.getTime()), text(activity, R.id.edt_create_event_start_date));
		assertEquals("14:05", text(activity, R.id.edt_create_event_end_time));
		((EditText) activity.findViewById(R.id.edt_event_name)).setText("Ski meet at noon");
		click(activity.findViewById(R.id.btn_create_event_create));
		Events edited = onServer("Ski meet at noon");
		// Saving an edit keeps the event's id instead of creating a second event.
		assertEquals(created.Id, edited.Id);
		assertTrue(edited.IsPublic);
		// No event is left under the old name.
		assertNull(onServer("Ski meet"));
	}

	@Test
	public void createEventRefusesAnEmptyNameAndShowsTheServersRefusal() throws Exception {
		account("Nora");
		CartografreeActivity activity = events();
		click(activity.findViewById(R.id.btn_event_list_create_event));
		((EditText) activity.findViewById(R.id.edt_event_description)).setText("No name");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(activity, R.id.btn_create_event_start_calender, day);
		pickTime(activity, R.id.btn_create_event_start_time, 9, 0);
		pickDate(activity, R.id.btn_create_event_end_calender, day);
		pickTime(activity, R.id.btn_create_event_end_time, 10, 0);
		// Saving with no name keeps the create screen and sets an error on the name field.
		click(activity.findViewById(R.id.btn_create_event_create));
		assertTrue(current(activity) instanceof CreateEventFragment);
		assertNotNull(((EditText) activity.findViewById(R.id.edt_event_name)).getError());

		((EditText) activity.findViewById(R.id.edt_event_name)).setText("Late meet");
		// Logging out through the service ends the session whose token the app also holds, so the
		// app's next request is refused.
		assertTrue(service.logout().isSuccess());
		click(activity.findViewById(R.id.btn_create_event_create));
		assertTrue(current(activity) instanceof CreateEventFragment);
		// The server's refusal is shown in an alert and the create screen stays.
		assertEquals("Invalid session", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void createEventUploadsACameraPhotoAndKeepsItWhenTheNextCropIsMissing() throws Exception {
		account("Cami");
		CartografreeActivity activity = events();
		click(activity.findViewById(R.id.btn_event_list_create_event));
		click(activity.findViewById(R.id.btn_create_event_upload));
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The first of the chooser's initial intents is the camera intent, and its EXTRA_OUTPUT
		// names the file the photo goes to.
		Uri photo = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotNull(photo);
		// An OK result with no data is how a camera shot comes back, so the app must crop the
		// camera's file.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
		App.settle();
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The crop takes the camera's file as its input.
		assertEquals(photo, crop.getData());
		Files.copy(Paths.get("stubs/standin/server/placeholder.png"), Paths.get(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
		App.settle();
		String image = text(activity, R.id.edt_event_upload_file_path);
		assertTrue(image, image.startsWith(App.SERVER.getAddress()));

		// The next picture's crop leaves no file: the picture uploaded before stays.
		click(activity.findViewById(R.id.btn_create_event_upload));
		chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		App.settle();
		crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Deleting the crop's output file leaves the app nothing to upload.
		Files.delete(Paths.get(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
		App.settle();
		// The earlier upload stays in the field.
		assertEquals(image, text(activity, R.id.edt_event_upload_file_path));
	}

	@Test
	public void calendarMarksEventDaysAndOpensADaysEvents() throws Exception {
		account("Cora");
		// The 25th exists in every month, so setting it on next month cannot roll into the month
		// after.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.MONTH, 1);
		day.set(Calendar.DAY_OF_MONTH, 25);
		// Hosted at noon that day, so the event falls on the 25th in local time.
		host("Full moon ski", seconds(day, 12, 0));
		CartografreeActivity activity = events();
		click(activity.findViewById(R.id.btn_event_list_calendar));
		assertTrue(current(activity) instanceof EventCalendarViewFragment);
		SimpleDateFormat title = new SimpleDateFormat("MMMM yyyy");
		// The calendar opens on the current month.
		assertEquals(title.format(new Date()), text(activity, R.id.title));
		// From the 31st, a step either way lands on the month beside it.
		GregorianCalendar month = ((EventCalendarViewFragment) current(activity)).month;
		// Writing the fragment's month field sets where next and previous start from; stepping
		// from January 31 while keeping the day would roll past February.
		month.set(2027, Calendar.JANUARY, 31);
		click(activity.findViewById(R.id.next));
		assertEquals("February 2027", text(activity, R.id.title));
		// Likewise March 31 stepped back must land in February.
		month.set(2027, Calendar.MARCH, 31);
		click(activity.findViewById(R.id.previous));
		assertEquals("February 2027", text(activity, R.id.title));
		// Back to today before the ordinary steps.
		month.setTime(new Date());
		Calendar previous = Calendar.getInstance();
		// The expected month is built from the 1st, so subtracting a month cannot roll over from a
		// day the previous month lacks.
		previous.set(Calendar.DAY_OF_MONTH, 1);
		previous.add(Calendar.MONTH, -1);
		click(activity.findViewById(R.id.previous));
		assertEquals(title.format(previous.getTime()), text(activity, R.id.title));
		click(activity.findViewById(R.id.next));
		// Two steps forward from the previous month reach next month, where the hosted event is.
		click(activity.findViewById(R.id.next));
		assertEquals(title.format(day.getTime()), text(activity, R.id.title));

		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		// dayString holds each grid cell's day as yyyy-MM-dd, so the index of the hosted day is
		// its cell.
		int cell = CalendarAdapter.dayString.indexOf(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
		assertEquals(View.VISIBLE, row(grid, cell).findViewById(R.id.calendar_event_marker).getVisibility());
		// The next cell, the 26th, has no event, so its marker is invisible.
		assertEquals(View.INVISIBLE, row(grid, cell + 1).findViewById(R.id.calendar_event_marker).getVisibility());
		// Clicking a marked day opens a popup listing that day's events.
		grid.performItemClick(row(grid, cell), cell, cell);
		App.settle();
		PopupWindow popup = shadowOf((Application) App.context()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		tap((ListView) popup.getContentView().findViewById(R.id.popUpList), "Full moon ski");
		assertTrue(current(activity) instanceof EventDetailsFragment);
	}

	@Test
	public void contestRowsOpenTheirContest() throws Exception {
		account("Cleo");
		CartografreeActivity activity = App.launch();
		// The contest list comes straight from the server as of the current second.
		ArrayList<Contests> contests = service.getContestList("" + System.currentTimeMillis() / 1000).contestlist;
		ListView list = new ListView(activity);
		// The adapter is set by hand on a new ListView that belongs to no screen.
		list.setAdapter(new ContestListAdapter(activity, 0, contests, false));
		assertEquals(contests.get(0).ContestName, ((TextView) row(list, 0).findViewById(R.id.txt_contest_list_name)).getText());

		// Enter contest opens the contest screen for that row.
		click(row(list, 0).findViewById(R.id.btn_entercontest));
		assertTrue(current(activity) instanceof ContestFragment);
		String contest = App.texts(current(activity).getView());
		for (String shown : new String[] { contests.get(0).ContestName, contests.get(0).ContestCaption, contests.get(0).ContestDescription, contests.get(0).CurrentEntries.get(0).UserName }) {
			assertTrue(contest, contest.contains(shown));
		}
		// See other entries on the second row opens that row's contest.
		click(row(list, 1).findViewById(R.id.btn_see_other_entries));
		assertTrue(App.texts(current(activity).getView()).contains(contests.get(1).ContestName));

		// A contest handed on in a parcel keeps whether it is active.
		Parcel parcel = Parcel.obtain();
		// Writing leaves the parcel's position at the end, so it is reset to 0 before the contest
		// is read back.
		contests.get(0).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		assertEquals(contests.get(0).IsActive, Contests.CREATOR.createFromParcel(parcel).IsActive);
		// Recycling hands the parcel back to the pool.
		parcel.recycle();
	}

	@Test
	public void rankListShowsTheProfilesItFetched() throws Exception {
		account("Rhea");
		CartografreeActivity activity = App.launch();
		// The rank list is started directly instead of from the home screen.
		activity.startFragment(new RankListFragment(), "Rank List Fragment Tag");
		App.settle();
		ListView list = (ListView) activity.findViewById(R.id.list_view_rank_list);
		assertNotNull(list.getAdapter());
		// The list's cursor loader runs on the support library's own executor, which App.settle does not watch.
		for (int wait = 0; wait < 100 && list.getAdapter().getCount() == 0; wait++) {
			// Each round settles once, giving the loader up to 100 rounds to fill the adapter.
			App.settle();
		}
		// The first profile the service fetches is listed, and the trail spinner has entries.
		assertTrue(position(list, service.getProfileList("0").getResult().get(0).profileName) >= 0);
		assertTrue(((Spinner) activity.findViewById(R.id.spinner_rank_list_select_trail)).getCount() > 0);
	}
}
