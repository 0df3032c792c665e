package com.bralerex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerex.backgroundservice.LocationHandlingService;
import com.bralerex.backgroundservice.TrackRunHandlingService;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.fragments.IndividualRun;
import com.bralerex.fragments.RunListFragment;
import com.bralerex.fragments.TimeFrameListFragment;
import com.bralerex.fragments.TrackRunFragment;
import com.bralerex.fragments.TrackRunViewDataFragment;
import com.bralerex.service.CartografreeServiceImpl;
import com.bralerex.utils.DateTimeFormatter;
import com.bralerex.utils.Utils;
import com.bralerex.view.SpeedometerView;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home → Track Run: live tracking, run data, time frames, run list, a run, and the location service. */
@RunWith(RobolectricTestRunner.class)
public class TrackRunJobsTest {

	/**
	 * Reading App.SERVER makes Java initialise App when this class is initialised, before any test
	 * here runs.
	 */
	private static final Object SERVER = App.SERVER;

	/**
	 * In seconds, because run stamps are Unix seconds. 40 * DAY is 3,456,000 s, which lies before
	 * both this week and this month.
	 */
	private static final long DAY = 24 * 60 * 60;

	private CartografreeActivity activity;

	/** A fresh process has no current location; the service's static must not reach other tests. */
	@After
	public void forgetTheLocation() {
		LocationHandlingService.current_location = null;
	}

	/** The service is instrumented so that its clock is the looper's, which the test moves on. */
	@Test
	@Config(instrumentedPackages = "com.bralerex.backgroundservice")
	public void recordingFollowsTheFixesAndCountsTheRun() throws Exception {
		start("Rider");
		click(R.id.btn_home_tracks_run);
		click(R.id.btn_track_run_record);
		assertEquals("STOP", text(R.id.btn_track_run_record));

		// 2 m/s is 7 km/h: moving north 33 m a fix, then 4 m down a fix onto a run (the shown totals
		// are those before each fix).
		int[] altitudes = { 2500, 2500, 2496, 2492, 2488, 2484, 2480, 2500, 2505, 2510 };
		for (int i = 0; i < 7; i++) {
			// 0.0003 degrees of latitude is about 33 m. At 2 m/s (7.2 km/h) the display shows 7.
			fix(40.62294 + i * 0.0003, -111.49082, altitudes[i], 2);
		}
		assertEquals("7kmph", text(R.id.digital_speed));
		assertEquals("0.03 KM", text(R.id.trackrun_distance));
		assertEquals("2480 M", text(R.id.trackrun_altitude));
		assertEquals("0", text(R.id.trackrun_run));
		assertNeedleSettlesAt(7);

		// Climbing on a lift ends the run: counted here and sent to the server.
		for (int i = 7; i < 10; i++) {
			fix(40.62294 + i * 0.0003, -111.49082, altitudes[i], 2);
		}
		assertEquals("0.07 KM", text(R.id.trackrun_distance));
		assertEquals("8 M", text(R.id.trackrun_vertical));
		assertEquals("1", text(R.id.trackrun_run));
		// Empty stamps ask for the totals of all time.
		HashMap<String, String> totals = new CartografreeServiceImpl(App.context()).getTrackRunData(userId(), "", "").getResult();
		assertEquals("1", totals.get("TotalRunCount"));
		assertEquals("8.0", totals.get("TotalVertical"));

		// A stop, a run down as before, then eight idle minutes end it: its time leaves them out.
		double before = Double.parseDouble(totals.get("TotalRunDuration"));
		fix(40.62594, -111.49082, 2510, 0);
		for (int i = 0; i < 7; i++) {
			fix(40.62594 + i * 0.0003, -111.49082, altitudes[i] + 10, 2);
		}
		fix(40.62774, -111.49082, 2490, 0);
		// Eight minutes with no fix end the run that was in progress.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(8));
		fix(40.62774, -111.49082, 2490, 0);
		totals = new CartografreeServiceImpl(App.context()).getTrackRunData(userId(), "", "").getResult();
		assertEquals("2", totals.get("TotalRunCount"));
		// From its first trail fix: three fixes, the first idle fix and the six seconds past the wait.
		assertEquals(4 * 6, Double.parseDouble(totals.get("TotalRunDuration")) - before, 0);

		click(R.id.btn_track_run_record);
		assertEquals("RECORD", text(R.id.btn_track_run_record));
		assertEquals("0", text(R.id.trackrun_run));
	}

	/**
	 * A run's upload is slow (held behind other background work) while the next run goes down. The
	 * service's clock is the looper's, so each run has its own id.
	 */
	@Test
	@Config(instrumentedPackages = "com.bralerex.backgroundservice")
	public void aRunStartedWhileThePreviousOneUploadsCountsOnlyItself() throws Exception {
		start("Sprinter");
		click(R.id.btn_home_tracks_run);
		click(R.id.btn_track_run_record);
		int[] altitudes = { 2500, 2500, 2496, 2492, 2488, 2484, 2480, 2500, 2505, 2510 };
		for (int i = 0; i < 9; i++) {
			fix(40.62294 + i * 0.0003, -111.49082, altitudes[i], 2);
		}
		// From here the server calls wait, so the first run's upload is still pending while the
		// second run is recorded.
		CountDownLatch network = App.holdServerCalls();
		// The last lift fix ends the first run (8 m down); a stop, then the same run 10 m higher.
		fixWhileBusy(40.62564, -111.49082, 2510, 2);
		fixWhileBusy(40.62594, -111.49082, 2510, 0);
		for (int i = 0; i < 10; i++) {
			fixWhileBusy(40.62594 + i * 0.0003, -111.49082, altitudes[i] + 10, 2);
		}
		network.countDown();
		App.settle();
		HashMap<String, String> totals = new CartografreeServiceImpl(App.context()).getTrackRunData(userId(), "", "").getResult();
		assertEquals("2", totals.get("TotalRunCount"));
		// Two runs of 8 m each: 8 + 8 = 16.
		assertEquals("16.0", totals.get("TotalVertical"));
	}

	/** Stopping in a run sends it; started again, the next lift sends no second copy (ids as above). */
	@Test
	@Config(instrumentedPackages = "com.bralerex.backgroundservice")
	public void aRunStoppedInTheMiddleIsSentOnce() throws Exception {
		start("Pauser");
		click(R.id.btn_home_tracks_run);
		click(R.id.btn_track_run_record);
		int[] altitudes = { 2500, 2500, 2496, 2492, 2488, 2484, 2480 };
		for (int i = 0; i < 7; i++) {
			fix(40.62294 + i * 0.0003, -111.49082, altitudes[i], 2);
		}
		// Stop and then record again, with no fix in between.
		click(R.id.btn_track_run_record);
		click(R.id.btn_track_run_record);
		for (int i = 7; i < 11; i++) {
			// Climbing 2480, 2485, 2490, 2495 m: this lift must not send the stopped run again.
			fix(40.62294 + i * 0.0003, -111.49082, 2480 + (i - 7) * 5, 2);
		}
		HashMap<String, String> totals = new CartografreeServiceImpl(App.context()).getTrackRunData(userId(), "", "").getResult();
		assertEquals("1", totals.get("TotalRunCount"));
		assertEquals("8.0", totals.get("TotalVertical"));
	}

	/** The screen listens to the GPS and the service's totals while its view stands, and no longer. */
	@Test
	public void theTrackRunScreenListensOnlyWhileItIsShown() throws Exception {
		start("Visitor");
		click(R.id.btn_home_tracks_run);
		click(R.id.track_run_view_data_btn);
		activity.onBackPressed();
		App.settle();
		// Back on the track run screen: one totals receiver and one GPS listener.
		assertArrayEquals(new int[] { 1, 1 }, screenListeners());
		activity.onBackPressed();
		App.settle();
		// On home both counts drop to zero.
		assertArrayEquals(new int[] { 0, 0 }, screenListeners());
	}

	/** The track run service's GPS listener goes when the service is stopped. */
	@Test
	public void theTrackRunServiceStopsListeningWhenStopped() {
		shadowOf((Application) App.context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = (LocationManager) App.context().getSystemService(Context.LOCATION_SERVICE);
		// Flags 0 and start id 1.
		ServiceController<TrackRunHandlingService> service = Robolectric.buildService(TrackRunHandlingService.class).create().startCommand(0, 1);
		assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		service.destroy();
		assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void recordingWithTheGpsOffStillRecordsAndOffersTheLocationSettings() throws Exception {
		start("Walker");
		LocationManager locationManager = (LocationManager) App.context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click(R.id.btn_home_tracks_run);
		click(R.id.btn_track_run_record);
		assertEquals("STOP", text(R.id.btn_track_run_record));
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
		// Recording went on with the GPS off, and the dialog's positive button asks for the
		// location settings screen.
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void viewDataShowsTheTotalsAndListsEveryRun() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		start("Viewer");
		// Totals: 800 + 1200.5 m shows as 2.00 KM, and 200 + 370 = 570 m. Top speed 12.5 m/s is 45
		// km/h. Duration is 120 + 180 = 300 s, shown as "5:0". Average speed is 2000.5 m / 300 s ≈
		// 24 km/h.
		submitRun(now - 40 * DAY, "800", "200", "10", "120");
		submitRun(now, "1200.5", "370", "12.5", "180");
		click(R.id.btn_home_tracks_run);
		click(R.id.track_run_view_data_btn);

		assertTrue(current() instanceof TrackRunViewDataFragment);
		assertEquals("2.00 KM", text(R.id.view_data_distance));
		assertEquals("570 M", text(R.id.view_data_vertical));
		assertEquals("45 KMPH", text(R.id.view_data_top_speed));
		assertEquals("24 KMPH", text(R.id.view_data_average_speed));
		assertEquals("5:0 minutes", text(R.id.view_data_duration));
		assertEquals("2", text(R.id.view_data_run_count));
		assertEquals(DateTimeFormatter.getLocalDate(now * 1000, "MMMM, dd yyyy HH:mm:ss"), text(R.id.view_data_latest_run));

		click(R.id.btn_view_data_run_list);
		assertTrue(current() instanceof RunListFragment);
		assertEquals(2, runList().getAdapter().getCount());
	}

	/** Opened without a period, the run list loads as for the empty stamps the data view passes. */
	@Test
	public void theRunListOpensWithoutAPeriod() throws Exception {
		start("Browser");
		RunListFragment list = new RunListFragment();
		list.setArguments(new Bundle());
		activity.startFragment(list, "Run List Fragment Tag");
		App.settle();
		assertNotNull("the list is filled", runList().getAdapter());
		assertEquals(0, runList().getAdapter().getCount());
	}

	@Test
	public void aPeriodOpensItsDataOrItsRunList() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		start("Planner");
		submitRun(now - 40 * DAY, "800", "200", "10", "120");
		submitRun(now, "1200.5", "370", "12.5", "180");
		click(R.id.btn_home_tracks_run);
		click(R.id.track_run_view_data_btn);

		// From the data view: this week's data.
		click(R.id.btn_view_data_time_frame);
		assertTrue(current() instanceof TimeFrameListFragment);
		ListView periods = (ListView) activity.findViewById(R.id.time_frame_list);
		// The two back presses below must still find 11 periods, not a doubled list.
		assertEquals(11, periods.getAdapter().getCount());
		assertTrue(((String) periods.getAdapter().getItem(0)).startsWith("Day of "));
		click(R.id.btn_time_frame_weekly);
		assertTrue(((String) periods.getAdapter().getItem(0)).startsWith("Week of "));
		pick(periods, 0);
		assertTrue(current() instanceof TrackRunViewDataFragment);
		// Only today's run falls in this week, because the other is 40 days old.
		assertEquals("1", text(R.id.view_data_run_count));
		assertTrue(text(R.id.txt_for).startsWith("For "));
		// Back on the periods, each is listed once.
		activity.onBackPressed();
		App.settle();
		assertEquals(11, ((ListView) activity.findViewById(R.id.time_frame_list)).getAdapter().getCount());
		activity.onBackPressed();
		App.settle();

		// From the run list: this month's runs.
		click(R.id.btn_view_data_run_list);
		click(R.id.btn_view_data_time_frame);
		periods = (ListView) activity.findViewById(R.id.time_frame_list);
		click(R.id.btn_time_frame_monthly);
		assertTrue(((String) periods.getAdapter().getItem(0)).startsWith("Month of "));
		pick(periods, 0);
		assertTrue(current() instanceof RunListFragment);
		assertEquals(1, runList().getAdapter().getCount());
	}

	@Test
	public void aRunOfTheListShowsItsFigures() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		start("Racer");
		submitRun(now, "1200.5", "370", "12.5", "180");
		click(R.id.btn_home_tracks_run);
		click(R.id.track_run_view_data_btn);
		click(R.id.btn_view_data_run_list);

		ListView runs = runList();
		String row = App.texts(runs.getAdapter().getView(0, null, runs));
		assertTrue(row, row.startsWith("45\nKMPH\n"));
		// 180 s shows as "3:0 minutes".
		assertTrue(row, row.endsWith("3:0 minutes\n"));
		pick(runs, 0);
		assertTrue(current() instanceof IndividualRun);
		assertEquals(DateTimeFormatter.getLocalDate(now * 1000, "MMMM, dd yyyy HH:mm:ss"), text(R.id.individual_run_date));
		assertEquals("3:0 minutes", text(R.id.individual_run_duration));
		assertEquals("45 KMPH", text(R.id.individual_run_top_speed));
		assertEquals("1.20 KM", text(R.id.individual_run_distance));
		assertEquals("370 M", text(R.id.individual_run_vertical));
		assertEquals("2560 M", text(R.id.individual_run_altitude));
	}

	@Test
	public void theImperialUnitShowsMilesFeetAndMph() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		start("Yankee");
		Utils.setStringSharedPreference(App.context(), "Distance Unit", "imperial");
		submitRun(now, "1609.344", "100", "10", "180");
		click(R.id.btn_home_tracks_run);
		fix(40.62294, -111.49082, 2500, 2);
		// This is 7 km/h times 0.621371, i.e. the speed rounded to km/h first. 2 m/s converted
		// directly would be about 4.47 mph.
		assertEquals("4.349597mph", text(R.id.digital_speed));
		assertNeedleSettlesAt(7);
		// 18 km/h goes on round the dial, not back to where 3.6 km/h is.
		fix(40.62324, -111.49082, 2500, 5);
		assertNeedleSettlesAt(18);

		click(R.id.track_run_view_data_btn);
		// 1609.344 m is 1 mile, and 100 m is about 328 ft. 10 m/s is 36 km/h, about 22 mph. 2560 m
		// is about 8399 ft.
		assertEquals("1.00 MI", text(R.id.view_data_distance));
		assertEquals("328 FT", text(R.id.view_data_vertical));
		assertEquals("22 MPH", text(R.id.view_data_top_speed));
		click(R.id.btn_view_data_run_list);
		pick(runList(), 0);
		assertEquals("22 MPH", text(R.id.individual_run_top_speed));
		assertEquals("1.00 MI", text(R.id.individual_run_distance));
		assertEquals("8399 FT", text(R.id.individual_run_altitude));
	}

	@Test
	public void onTheMountainTheServiceReportsItAndHomeOffersTheCheckIn() throws Exception {
		start("Guest");
		AlertDialog atLaunch = ShadowAlertDialog.getLatestAlertDialog();

		// Ten kilometres north: off the mountain, no check-in.
		fix(40.71294, -111.49082, 1800, 0);
		assertEquals("false", Utils.getStringSharedPreference(App.context(), "on mountain status"));
		click(R.id.btn_home_tracks_run);
		activity.onBackPressed();
		App.settle();
		// The same dialog as at launch means home offered no check-in.
		assertSame(atLaunch, ShadowAlertDialog.getLatestAlertDialog());

		// At the resort centre: on the mountain, and home offers the check-in, which the server counts.
		fix(40.62294, -111.49082, 2500, 0);
		assertEquals("true", Utils.getStringSharedPreference(App.context(), "on mountain status"));
		click(R.id.btn_home_tracks_run);
		activity.onBackPressed();
		App.settle();
		AlertDialog checkIn = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(atLaunch, checkIn);
		assertEquals("Would you like to check in at the resort today?", shadowOf(checkIn).getMessage().toString());
		checkIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
		assertEquals("1", new CartografreeServiceImpl(App.context()).getProfileDetails(userId()).getResult().get("TotalCheckins"));
	}

	/** A logged-in user on home, with location granted and the service the launcher starts running. */
	private void start(String name) throws Exception {
		Application app = (Application) App.context();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		App.chooseEnglish();
		App.logIn(name);
		activity = App.launch();
		// Robolectric only records a started service, so the launcher's intent is taken and the
		// service is built and started here.
		Robolectric.buildService(LocationHandlingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		App.settle();
	}

	/** The GPS reports a fix, then six seconds pass. */
	private void fix(double latitude, double longitude, double altitude, float speed) throws Exception {
		report(latitude, longitude, altitude, speed);
		App.settle();
		// Each fix is six seconds from the next, which is how run durations above come to
		// multiples of 6.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	/** As fix, while the background work is held: the main looper alone runs through the six seconds. */
	private void fixWhileBusy(double latitude, double longitude, double altitude, float speed) {
		report(latitude, longitude, altitude, speed);
		// No settle: with the background work held, settling is not done here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	private void report(double latitude, double longitude, double altitude, float speed) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(altitude);
		location.setSpeed(speed);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager locationManager = (LocationManager) App.context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).simulateLocation(location);
	}

	private void submitRun(long time, String distance, String vertical, String topSpeed, String duration) throws Exception {
		// The id is "run" plus the second stamp, so two runs in the same second would share an id.
		JSONArray points = new JSONArray().put(new JSONObject().put("Latitude", "40.629").put("Longitude", "-111.493").put("Altitude", "2560"));
		assertTrue(new CartografreeServiceImpl(App.context()).submitTrackRunData("run" + time, "Meadow Run", "Circle", distance, vertical, "2560", topSpeed, duration, "" + time, points).isSuccess());
	}

	private String userId() {
		return Utils.getStringSharedPreference(App.context(), "userId");
	}

	private void click(int id) throws Exception {
		activity.findViewById(id).performClick();
		App.settle();
	}

	private void pick(ListView list, int position) throws Exception {
		// There is no row view, and the id passed is the position.
		list.performItemClick(null, position, position);
		App.settle();
	}

	private String text(int id) {
		return ((TextView) current().getView().findViewById(id)).getText().toString();
	}

	private Fragment current() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** How many receivers of the service's totals there are, and how many track run screens take GPS fixes. */
	private int[] screenListeners() {
		LocationManager locationManager = (LocationManager) App.context().getSystemService(Context.LOCATION_SERVICE);
		// Index 0 counts receivers of the totals broadcast; index 1 counts the track run screens
		// among the GPS listeners.
		int[] counts = { shadowOf((Application) App.context()).getReceiversForIntent(new Intent(TrackRunFragment.ResponseReceiver.ACTION_RESP)).size(), 0 };
		for (android.location.LocationListener listener : shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER)) {
			counts[1] += listener instanceof TrackRunFragment ? 1 : 0;
		}
		return counts;
	}

	private ListView runList() {
		return (ListView) current().getView().findViewById(R.id.list_view_run_list);
	}

	/**
	 * The needle steps toward the speed's angle on its own thread; waits for it to arrive at the
	 * speed's share of 100 km/h on the dial's 270 degrees, clockwise (negative).
	 */
	private void assertNeedleSettlesAt(int kmh) throws Exception {
		// Integer division truncates toward zero: 7 km/h gives -18 and 18 km/h gives -48.
		int angle = kmh * -270 / 100;
		SpeedometerView speedometer = (SpeedometerView) current().getView().findViewById(R.id.speedometer_view);
		java.lang.reflect.Field needle = SpeedometerView.class.getDeclaredField("angleOfDeviation");
		needle.setAccessible(true);
		// At most 1000 tries of 15 ms, about 15 seconds, before the assertion fails.
		for (int wait = 0; wait < 1000 && needle.getInt(speedometer) != angle; wait++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(15);
		}
		assertEquals(angle, needle.getInt(speedometer));
	}
}
