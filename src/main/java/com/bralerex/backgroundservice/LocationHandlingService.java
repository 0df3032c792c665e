/*
 * Runs as a started Android service that receives high-accuracy location fixes from Google Play
 * services. It stores each non-null fix in shared preferences and, on timers or on change, reports
 * position and on-mountain status to the server. It also refreshes the local table of restricted
 * areas and notifies the server when the user comes within 25 m of one. While tracking is switched
 * on by a broadcast to TrackRunStopReceiver, each fix also drives a state machine of idle,
 * trail-run and lift states. That state machine accumulates session totals, broadcasts them to the
 * track-run screen and uploads each finished trail run. The order is onCreate, then onStartCommand
 * to connect, then onConnected to start updates, and the fields are shared between location
 * callbacks and the AsyncTask callbacks on the main thread.
 */
package com.bralerex.backgroundservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.bralerex.deervalley.CartografreeApplication;
import com.bralerex.fragments.TrackRunFragment;
import com.bralerex.model.Response;
import com.bralerex.model.RestrictedAreas;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationHandlingService extends Service implements
		LocationListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * An AsyncTask instance can execute only once, so onLocationChanged replaces this with a new
	 * task before each upload.
	 */
	SetUserLocation setuserlocation = new SetUserLocation();
	/**
	 * True while a SetUserLocation task is in flight, from its onPreExecute to its onPostExecute;
	 * while set, onLocationChanged starts no new position upload.
	 */
	boolean serverupdationflag = false;

	private LocationClient mLocationClient;
	private LocationRequest mLocationRequest;
	/**
	 * Converts metres per second to miles per hour; checkMovingSpeed and checkIsIdle compare the
	 * result against 4 and 2 mph.
	 */
	private static final double METERPERSEC_TO_MILESPERHOUR = 2.23694;
	private static final int MIN_DISTANCE = 3;
	private static final int PRE_DISTANCE = 4;
	private static final int MIN_TIME = 2 * 1000;
	/**
	 * Minimum age, in milliseconds, of the stored restricted-area stamp before GetRestrictedAreas
	 * fetches the list again.
	 */
	private static final long MILLI_SECONDS_FIVE_MINUTES = 300000;

	/**
	 * Read by onConnected; starting as true makes the first connection begin periodic updates.
	 */
	boolean mUpdatesRequested = true;
	int runCount = 0;
	/**
	 * Session totals sent by BroadcastData and zeroed by TrackRunStopReceiver on both start and
	 * stop.
	 */
	double totalDist = 0;
	double totalVertical = 0;
	double currentAltitude = 0;
	/**
	 * Held in km/h, like speedInKilomMeter, while SingleRunTopspeed holds raw metres per second
	 * from getSpeed.
	 */
	double maxTopSpeed = 0;
	int speedInKilomMeter = 0;
	/**
	 * Seconds timestamp of the first idle fix after a trail run; zero means no idle wait is being
	 * timed.
	 */
	long waitingTime = 0;

	/**
	 * Cleared in SubmitUserTrackRunTask.onPreExecute and set again in its onPostExecute.
	 */
	boolean submitTrackRunStatus = true;
	SubmitUserTrackRunTask submitUserTrackRun = new SubmitUserTrackRunTask();
	int runEnd = 0;
	double SingleRunTopspeed = 0;
	boolean runState;
	/**
	 * Holds one of IDLE_STATUS, TRAILRUN_STATUS, TRAIL_TO_IDLE, LIFT_STATUS or LIFT_TO_IDLE, and
	 * stays null until checkIsIdle or a run sets it.
	 */
	String runStatus;
	boolean runStart = true;
	/**
	 * Points of the current trail run as objects of string fields; serialized as the last upload
	 * argument and replaced with an empty array after each hand-off.
	 */
	JSONArray runCoodinate = new JSONArray();
	ArrayList<String> runPoints = new ArrayList<String>();

	double singleRunDistance;
	double singleRunVertical;
	double singleRunAltitude;
	double singleRunDuration;

	/**
	 * Gates handleTrackRunLocation; only TrackRunStopReceiver changes it.
	 */
	boolean trackRunStatus = false;

	public static final int MILLISECONDS_PER_SECOND = 1000;
	// Update frequency in seconds (If time interval between two upates are 3
	// sec then no of location updates in one min would be 20)
	public static final int UPDATE_INTERVAL_IN_SECONDS = 3;
	// Update frequency in milliseconds
	public static final long UPDATE_INTERVAL_IN_MILLISECONDS = MILLISECONDS_PER_SECOND
			* UPDATE_INTERVAL_IN_SECONDS;
	// The fastest update frequency, in seconds
	public static final int FAST_CEILING_IN_SECONDS = 1;
	// A fast frequency ceiling in milliseconds
	public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = MILLISECONDS_PER_SECOND
			* FAST_CEILING_IN_SECONDS;

	private TrackRunStopReceiver receiver;
	/**
	 * lastUpdatedTime is a millisecond stamp seeded in onCreate, so the first position upload
	 * comes more than 60 s after the service is created.
	 */
	Long lastUpdatedTime, timeDiffbwUpdate;
	/**
	 * Last non-null fix, kept static so it can be read without a service reference.
	 */
	public static Location current_location = null;

	/**
	 * Set in onCreate and not reset in onDestroy, so getInstance returns null only before the
	 * first creation.
	 */
	private static LocationHandlingService instance;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can be started but not bound.
		return null;
	}

	/**
	 * prvsLocation is the latest point of the current run and runStartLocation its first; both are
	 * null between runs.
	 */
	Location prvsLocation, runStartLocation, curLocation;
	long timeDiff, startTime;
	/**
	 * Altitude offsets are in metres; checkTrailRun and checkLift use them as a dead band and as
	 * the step for moving refAltitude.
	 */
	private static final int ALTITUDE_OFFSET = 2;
	private static final int CHANGE_REF_ALTITUDE_OFFSET = 3;
	Location lastLoc;

	/**
	 * The fix at which the last restricted-area notification was sent; another is sent only after
	 * moving more than 5 m from it.
	 */
	Location previousLoc;

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;
		/*
		 * Create the LocationRequest object
		 */
		mLocationRequest = LocationRequest.create();
		// Request an update every 3 seconds
		mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
		// High accuracy priority
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Set the fastest update interval to 1 second
		mLocationRequest
				.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);

		/*
		 * Create a new location client, using the enclosing class to handle
		 * callbacks.
		 */

		mLocationClient = new LocationClient(this, this, this);

		lastUpdatedTime = System.currentTimeMillis();

		IntentFilter filter = new IntentFilter(
				TrackRunStopReceiver.ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new TrackRunStopReceiver();

		// Not exported, so only broadcasts from this app reach the receiver; onDestroy unregisters
		// on the same application context.
		getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// removeLocationUpdates is called only on a connected client, before disconnecting it.
		if (mLocationClient.isConnected())
			stopPeriodicUpdates();
		mLocationClient.disconnect();

		getApplicationContext().unregisterReceiver(receiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// connect returns at once; the result arrives through onConnected or onConnectionFailed.
		try {
			// Connect to the location services client
			mLocationClient.connect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	public static LocationHandlingService getInstance() {
		return instance;
	}

	/**
	 * Checks only that Google Play services is installed and usable, not that mLocationClient is
	 * connected.
	 */
	private boolean servicesConnected() {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;
			// Google Play services was not available for some reason
		} else {
			return false;
		}
	}

	/**
	 * Setting the flag also makes any later onConnected start updates.
	 */
	public void startUpdates() {
		mUpdatesRequested = true;

		if (servicesConnected()) {
			startPeriodicUpdates();
		}
	}

	public void stopUpdates() {
		mUpdatesRequested = false;

		if (servicesConnected()) {
			stopPeriodicUpdates();
		}

	}

	/**
	 * Request location updates from Location Services
	 */
	private void startPeriodicUpdates() {
		mLocationClient.requestLocationUpdates(mLocationRequest, this);

		// getLastLocation may return null, which onLocationChanged ignores; a non-null fix is
		// processed at once rather than after the first update interval.
		Location currentLocation = mLocationClient.getLastLocation();
		current_location = currentLocation;
		onLocationChanged(currentLocation);
	}

	/**
	 * Turn off background location updates
	 */
	private void stopPeriodicUpdates() {
		mLocationClient.removeLocationUpdates(this);
	}

	private void handleTrackRunLocation(Location location) {
		curLocation = location;
		float speed = location.getSpeed();
		// Converts m/s to km/h and truncates, e.g. 5.5 m/s gives 19.8, stored as 19.
		speedInKilomMeter = (int) (speed * 60 * 60 / 1000); // in
		// km/h
		if (maxTopSpeed < speedInKilomMeter) {
			maxTopSpeed = speedInKilomMeter;
		}

		currentAltitude = location.getAltitude();

		// The broadcast goes out before updateRunStatus, so it carries totals as of the previous
		// fix; changes made by this fix show on the next one.
		BroadcastData();
		updateRunStatus(location);
	}

	@Override
	public void onLocationChanged(Location location) {

		if (location != null) {
			current_location = location;
			DeerVallyLog.i(">>>>>>>>Runstatus [" + runStatus + "] Altitude ["
					+ location.getAltitude() + "].");
			DeerVallyLog.i(">>>>>>>>Latitude [" + location.getLatitude()
					+ "] Longitutude [" + location.getLongitude() + "].");

			Utils.setStringSharedPreference(getApplicationContext(),
					"User Latitude", String.valueOf(location.getLatitude()));
			Utils.setStringSharedPreference(getApplicationContext(),
					"User Longitude", String.valueOf(location.getLongitude()));

			if (!serverupdationflag) {
				// Elapsed seconds since the last attempt, e.g. 61 s passes the check and 60 s does
				// not.
				timeDiffbwUpdate = (System.currentTimeMillis() - lastUpdatedTime) / 1000;
				if (Utils.checkNetwork(getApplicationContext())
						&& timeDiffbwUpdate > 60) {
					if (Utils.isLoggedIn(getApplicationContext())) {
						setuserlocation = new SetUserLocation();
						setuserlocation.execute(
								String.valueOf(location.getLatitude()),
								String.valueOf(location.getLongitude()),
								String.valueOf(location.getAltitude()));
						lastUpdatedTime = System.currentTimeMillis();
					}
					// The stamp is reset whenever the network check passes, so a logged-out user
					// still waits another 60 s before the next check.
					lastUpdatedTime = System.currentTimeMillis();
				}
			}

			// The preference is written only when the server accepts a status, so until then every
			// fix sends the status again; afterwards only a change, compared as the text true or
			// false, is sent.
			if (Utils.getStringSharedPreference(getApplicationContext(),
					"on mountain status") == null) {

				Boolean status = Utils.Onmountainstatus(location);
				DeerVallyLog.d("First time on mountain status : " + status);
				mountainstatus = new Onmountainstatus();
				mountainstatus.execute(status);

			} else {
				String currentstatus = "" + Utils.Onmountainstatus(location);
				String previousstatus = Utils.getStringSharedPreference(
						getApplicationContext(), "on mountain status");
				if (!currentstatus.equalsIgnoreCase(previousstatus)) {
					// only when there is a status chage
					Boolean stat = (currentstatus
							.equalsIgnoreCase("true") ? true : false);
					mountainstatus = new Onmountainstatus();
					mountainstatus.execute(stat);
				}
			}

			GetRestrictedAreas(location);

			// Movement gate: true when no notification has been sent yet or the fix is more than 5
			// m from where the last one was sent.
			boolean notifyStatus;
			if (previousLoc != null) {
				// 5 meters pre distance for notify parents call.
				if (previousLoc.distanceTo(location) > 5) {
					notifyStatus = true;
				} else
					notifyStatus = false;
			} else
				notifyStatus = true;

			if (Utils.isLoggedIn(getApplicationContext())
					&& Utils.Onmountainstatus(location) && notifyStatus) {
				ArrayList<RestrictedAreas> mybounds = new ArrayList<RestrictedAreas>();
				ArrayList<RestrictedAreas> restrictedplaces = RestrictedAreas
						.getRestrictedAreas(getApplicationContext());
				// Each stored area becomes a Location; the first within 25 m triggers one
				// notification and ends the loop, so a fix sends at most one.
				for (int i = 0; i < restrictedplaces.size(); i++) {
					RestrictedAreas boundary = restrictedplaces.get(i);
					Location place = new Location("restrictedPlace");
					place.setLatitude(Double.parseDouble(boundary.latitude));
					place.setLongitude(Double.parseDouble(boundary.longitude));
					place.setAltitude(Double.parseDouble(boundary.altitude));
					if (place.distanceTo(location) <= 25) {
						previousLoc = location;
						new NotifyParentAsync().execute(boundary.name);
						break;
					}
				}
			}

			if (trackRunStatus) {
				handleTrackRunLocation(location);
			}
		}
	}

	/**
	 * Sends the name of the restricted area that was reached; the response is not examined
	 * afterwards.
	 */
	public class NotifyParentAsync extends
			AsyncTask<String, Void, Response<Boolean>> {

		@Override
		protected Response<Boolean> doInBackground(String... params) {

			Response<Boolean> response = new Response<Boolean>();
			CartografreeService serviceImpl = CartografreeServiceFactory
					.getCartografreeService(LocationHandlingService.this);

			try {

				response = serviceImpl.notifyParents(params[0]);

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

	}

	/**
	 * Starts a refresh only for a logged-in user on the mountain, with network, whose stored stamp
	 * is more than five minutes old.
	 */
	private void GetRestrictedAreas(Location loc) {
		String last = Utils.getStringSharedPreference(getApplicationContext(),
				"Restricted Area Last Updated Time");
		Long lastUpdate = 0l;

		if (last != null && last.trim().length() > 0) {
			try {
				lastUpdate = Long.parseLong(last);
			} catch (Exception e) {
				// A missing, blank or unparseable stamp counts as 0, so timeDiff is large and a
				// refresh is due.
				lastUpdate = 0l;
			}

		}

		Calendar c = Calendar.getInstance();
		Long timeDiff = c.getTimeInMillis() - lastUpdate;

		if (Utils.isLoggedIn(getApplicationContext())
				&& Utils.Onmountainstatus(loc)
				&& Utils.checkNetwork(getApplicationContext())
				&& timeDiff > MILLI_SECONDS_FIVE_MINUTES) {

			new GetRestrictedAreasAsync().execute();

		}

	}

	public class GetRestrictedAreasAsync extends
			AsyncTask<Void, Void, Response<ArrayList<RestrictedAreas>>> {

		@Override
		protected Response<ArrayList<RestrictedAreas>> doInBackground(
				Void... params) {

			Response<ArrayList<RestrictedAreas>> response = new Response<ArrayList<RestrictedAreas>>();
			CartografreeService serviceImpl = CartografreeServiceFactory
					.getCartografreeService(getApplicationContext());

			try {

				response = serviceImpl.getRestrictedAreas();
				// Only a successful response replaces the stored rows: the table is emptied, then
				// each area inserted, and on failure the old rows stay.
				if (response.isSuccess()) {

					if (RestrictedAreas
							.getcount(getApplicationContext()) > 0) { // Here
																		// restricted
																		// locations
																		// table
																		// is
																		// deleted.
						RestrictedAreas
								.deleteRestrictedAreas(getApplicationContext());
					}

					ArrayList<RestrictedAreas> areas = response.getResult();
					for (int i = 0; i < areas.size(); i++) {
						RestrictedAreas.insertRestrictedAreas(
								getApplicationContext(), areas.get(i));
					}

				}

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
		protected void onPostExecute(
				Response<ArrayList<RestrictedAreas>> result) {
			super.onPostExecute(result);
			// The stamp is written only after success, so a failed fetch is retried on the next
			// qualifying fix.
			if (result.isSuccess()) {
				Utils.setStringSharedPreference(getApplicationContext(),
						"Restricted Area Last Updated Time", ""
								+ Calendar.getInstance().getTimeInMillis());
			}
		}

	}

	/**
	 * Sends the session figures to the track-run screen only while the preference says that screen
	 * is in the foreground.
	 */
	private void BroadcastData() {
		boolean isForgroundStatus = Utils.getBooleanSharedPreference(this,
				"Track Run Forground Status");
		if (isForgroundStatus) {
			Intent broadcastIntent = new Intent();
			broadcastIntent
					.setAction(TrackRunFragment.ResponseReceiver.ACTION_RESP);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("BroadCastTotalDist", totalDist);
			broadcastIntent.putExtra("BroadCastTotalVertical", totalVertical);
			broadcastIntent.putExtra("BroadCastMaxAltitude", currentAltitude);
			broadcastIntent.putExtra("BroadCastMaxSpeed", maxTopSpeed);
			broadcastIntent.putExtra("BroadCastRun", runCount);
			broadcastIntent.putExtra("BroadCastSpeed", speedInKilomMeter);
			sendBroadcast(broadcastIntent);
		}
	}

	public class TrackRunStopReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.bralerex.intent.action.TRACKRUN_STOPRECEIVER";

		@Override
		public void onReceive(Context context, Intent intent) {
			// A Status of true stops tracking and submits any trail run in progress, which then
			// counts as ended. A false or missing Status starts a fresh session. Both paths zero
			// the session totals.
			boolean stopTracking = intent.getBooleanExtra("Status", false);
			if (stopTracking) {
				trackRunStatus = false;

				if (runStatus != null
						&& (runStatus.equalsIgnoreCase("TRAILRUN_STATUS") || runStatus
								.equalsIgnoreCase("TRAIL_TO_IDLE"))) {
					// curLocation is the last fix handled while tracking, and it closes the run.
					RunFinishedSuccessfully(curLocation);
					runStatus = "IDLE_STATUS";
				}

				totalDist = 0;
				totalVertical = 0;
				currentAltitude = 0;
				maxTopSpeed = 0;
				runCount = 0;
				speedInKilomMeter = 0;

				lastLoc = null;

				BroadcastData();

			} else {
				trackRunStatus = true;

				totalDist = 0;
				totalVertical = 0;
				currentAltitude = 0;
				maxTopSpeed = 0;
				runCount = 0;
				speedInKilomMeter = 0;

				lastLoc = null;
				// refAltitude is reset only on start, so the next moving check takes a fresh
				// reference altitude; the stop path leaves it as it was.
				refAltitude = 0;
				BroadcastData();
			}
		}
	}

	/**
	 * Each counter holds consecutive fixes meeting a test and drops to zero on the first fix that
	 * fails it.
	 */
	int SpeedIncresedCount = 0, AltitudeVariationCount = 0,
			AltitudeVariationCountForLift = 0;
	int speedDecrement = 0, altitudeIncrement = 0, altitudeDecrement = 0;
	double refAltitude = 0;
	boolean startCheckAltitude = false;

	/**
	 * Returns true from the second consecutive fix above 4 mph onward, taking the reference
	 * altitude from that fix if none is set. For example, 2.0 and 2.1 m/s give 4.47 and 4.70 mph,
	 * so the count reaches 2 and the result is true; the returned value is the method's local
	 * flag.
	 */
	private boolean checkMovingSpeed(Location location) {
		boolean startCheckAltitude = false;
		DeerVallyLog.i("checkMovingSpeed speed\t" + location.getSpeed());
		DeerVallyLog.i("checkMovingSpeed SpeedIncresedCount\t"
				+ SpeedIncresedCount);
		DeerVallyLog.i("checkMovingSpeed refAltitude\t" + refAltitude);

		if (location.getSpeed() * METERPERSEC_TO_MILESPERHOUR > 4) {
			SpeedIncresedCount++;
		} else {
			SpeedIncresedCount = 0;
		}

		if (SpeedIncresedCount >= 2) {
			if (refAltitude == 0) {
				refAltitude = location.getAltitude();
			}
			startCheckAltitude = true;
		}

		return startCheckAltitude;

	}

	/**
	 * A trail run needs three consecutive fixes more than 2 m below refAltitude. With ref 1000 m
	 * and altitudes 997, 997.5 and 996, the third fix returns true. Once true, refAltitude drops 2
	 * m on any fix more than 5 m below it, so it follows a descent by 2 m per fix.
	 */
	private boolean checkTrailRun(Location location) {
		boolean isTrailRun = false;
		DeerVallyLog.i("checkTrailRun  altitude\t" + location.getAltitude());
		DeerVallyLog.i("checkTrailRun  AltitudeVariationCount\t"
				+ AltitudeVariationCount);
		DeerVallyLog.i("checkTrailRun  refAltitude\t" + refAltitude);

		if (location.getAltitude() < refAltitude - ALTITUDE_OFFSET) {
			AltitudeVariationCount++;
		} else {
			AltitudeVariationCount = 0;
		}

		if (AltitudeVariationCount >= 3) {
			if (location.getAltitude() < (refAltitude - ALTITUDE_OFFSET
					- CHANGE_REF_ALTITUDE_OFFSET)) {
				refAltitude = refAltitude - ALTITUDE_OFFSET;
			}
			isTrailRun = true;
		}

		return isTrailRun;
	}

	/**
	 * Mirror of checkTrailRun for climbing: three consecutive fixes more than 2 m above
	 * refAltitude mean a lift, and refAltitude rises 2 m on any fix more than 5 m above it.
	 */
	private boolean checkLift(Location location) {
		boolean isLift = false;
		DeerVallyLog.i("checkLift  altitude\t" + location.getAltitude());
		DeerVallyLog.i("checkLift  AltitudeVariationCountForLift\t"
				+ AltitudeVariationCountForLift);
		DeerVallyLog.i("checkLift  refAltitude\t" + refAltitude);

		if (location.getAltitude() > refAltitude + ALTITUDE_OFFSET) {
			AltitudeVariationCountForLift++;
		} else {
			AltitudeVariationCountForLift = 0;
		}

		if (AltitudeVariationCountForLift >= 3) {
			if (location.getAltitude() > (refAltitude + ALTITUDE_OFFSET + CHANGE_REF_ALTITUDE_OFFSET))
				refAltitude = refAltitude + ALTITUDE_OFFSET;

			isLift = true;
		}

		return isLift;
	}

	/**
	 * Below 2 mph, about 0.89 m/s, it clears the reference altitude and all three counters. It
	 * also sets runStatus to IDLE_STATUS if null, which updateRunStatus relies on before calling
	 * equalsIgnoreCase.
	 */
	private boolean checkIsIdle(Location location) {
		boolean checkIdle = false;

		if (runStatus == null) {
			runStatus = "IDLE_STATUS";
		}

		if (location.getSpeed() * METERPERSEC_TO_MILESPERHOUR < 2) {
			refAltitude = 0;
			SpeedIncresedCount = 0;
			AltitudeVariationCount = 0;
			AltitudeVariationCountForLift = 0;
			checkIdle = true;
		}

		return checkIdle;
	}

	/**
	 * Adds the leg from the last run point to the given fix. Vertical is start altitude minus the
	 * last run point's altitude, not the given fix's, e.g. 1200 m minus 1150 m gives 50 m.
	 */
	private void RunFinishedSuccessfully(Location location) { // Here data
																// uploaded for
																// a trial run.
		if (prvsLocation != null) // not first point of track run
			singleRunDistance = singleRunDistance
					+ prvsLocation.distanceTo(location);

		// Without a recorded start point runCount is not increased, but the upload below still
		// runs with the single-run values held.
		if (runStartLocation != null) { // not first point of track run
			totalVertical = totalVertical + runStartLocation.getAltitude()
					- prvsLocation.getAltitude();
			singleRunVertical = runStartLocation.getAltitude()
					- prvsLocation.getAltitude(); // verdical height of current
													// run
			singleRunAltitude = location.getAltitude();

			// Both operands are in seconds, so the duration is in seconds.
			singleRunDuration = (System.currentTimeMillis() / 1000) - startTime;

			runCount++;

		}
		BroadcastData();
		// The task is handed the run's values and points as they stand now, and the single-run
		// state is cleared at once, so a run that starts while the upload is in flight begins from
		// zero.
		submitUserTrackRun = new SubmitUserTrackRunTask(); // Here the user run
															// data uploaded
															// into the server.
		submitUserTrackRun.execute((System.currentTimeMillis() + ""),
				"trail", "Circle", singleRunDistance + "",
				singleRunVertical + "", singleRunAltitude + "",
				SingleRunTopspeed + "", singleRunDuration + "",
				((System.currentTimeMillis() / 1000) + ""), runCoodinate.toString());
		singleRunDistance = 0;
		singleRunVertical = 0;
		singleRunAltitude = 0;
		singleRunDuration = 0;
		SingleRunTopspeed = 0;
		runCoodinate = new JSONArray();
		startTime = 0;
		prvsLocation = null;
		runStartLocation = null;
		waitingTime = 0;

	}

	/**
	 * A fix counted as moving is classed as trail run, lift or neither, and neither leaves
	 * runStatus unchanged. A fix counted as idle moves the status towards idle. A fix between 2
	 * and 4 mph before two fast fixes fall into neither branch, and nothing changes.
	 */
	private void updateRunStatus(Location location) {

		if (checkMovingSpeed(location)) {
			// Any moving fix cancels the idle wait, so the eight minutes must pass without one.
			waitingTime = 0;
			if (checkTrailRun(location)) {
				runStatus = "TRAILRUN_STATUS";

				// The first trail fix only anchors the run, and later fixes add the leg from the
				// previous point.
				if (runStartLocation == null) {
					prvsLocation = location;
					runStartLocation = location;
				} else {
					singleRunDistance = singleRunDistance
							+ prvsLocation.distanceTo(location);
					prvsLocation = location;
				}

				// lastLoc feeds the session total, and the receiver clears it. prvsLocation feeds
				// the single run, and it is cleared when the run is handed to its upload.
				if (lastLoc == null) {
					lastLoc = location;
					totalDist = 0;
				} else {
					totalDist = totalDist + lastLoc.distanceTo(location);
					lastLoc = location;
				}

				if (SingleRunTopspeed == 0)
					SingleRunTopspeed = location.getSpeed();
				else if (location.getSpeed() > SingleRunTopspeed)
					SingleRunTopspeed = location.getSpeed();

				// startTime is in seconds and is set once per run. RunFinishedSuccessfully clears
				// it when the run is handed to its upload.
				if (startTime == 0) {
					startTime = (System.currentTimeMillis() / 1000);
				}
				try {
					JSONObject singlePoint = new JSONObject();
					singlePoint.put("Longitude", location.getLongitude() + "");
					singlePoint.put("Latitude", location.getLatitude() + "");
					singlePoint.put("Altitude", location.getAltitude() + ""); // //
																			// storing
																			// altitude
																			// of
																			// run
					runCoodinate.put(singlePoint);
				} catch (Exception e) {
				}

			} else if (checkLift(location)) {

				// Switching from trail, or trail-to-idle, to lift ends the run at this fix before
				// the lift begins.
				if (runStatus != null
						&& (runStatus.equalsIgnoreCase("TRAILRUN_STATUS")
						|| runStatus.equalsIgnoreCase("TRAIL_TO_IDLE"))) { // last
																			// switch
																			// may
																			// trail
																			// to
																			// lift
																			// or
																			// trail
																			// to
																			// idle
					RunFinishedSuccessfully(location);
				}

				runStatus = "LIFT_STATUS";
			}
		} else if (checkIsIdle(location)) { // if user stops suddenly

			// After a trail run, the first idle fix stores a wait start. A run ends once an idle
			// fix arrives more than 480 s later, with no moving fix in between.
			if (runStatus.equalsIgnoreCase("TRAILRUN_STATUS")
					|| runStatus.equalsIgnoreCase("TRAIL_TO_IDLE")) {
				runStatus = "TRAIL_TO_IDLE";

				if (waitingTime == 0) {
					waitingTime = (System.currentTimeMillis() / 1000);
				} else {
					if ((System.currentTimeMillis() / 1000) - waitingTime > 8 * 60) { // time
																						// reached
																						// 8
																						// minutes.

						startTime = startTime + 8 * 60; // plus 8 min on the
														// starting time: the idle
														// wait comes off the duration
						RunFinishedSuccessfully(location);

						runStatus = "IDLE_STATUS";

					}
				}
			} else if (runStatus.equalsIgnoreCase("LIFT_STATUS")
					|| runStatus.equalsIgnoreCase("LIFT_TO_IDLE")) {
				// Going idle from a lift finishes nothing, since no run is open.
				runStatus = "LIFT_TO_IDLE";

			} else {
				runStatus = "IDLE_STATUS";
			}

		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionresult) {
	}

	@Override
	public void onConnected(Bundle connectionhint) {

		// Updates start on connection only if requested; failure and disconnection callbacks do
		// nothing.
		if (mUpdatesRequested) {
			startPeriodicUpdates();
		}
	}

	@Override
	public void onDisconnected() {

	}

	/**
	 * Calls the server check-in and records any network or JSON error on the response.
	 */
	public class checkin extends AsyncTask<String, Void, Response<Boolean>> {

		@Override
		protected Response<Boolean> doInBackground(String... params) {

			Response<Boolean> response = new Response<Boolean>();
			CartografreeService serviceImpl = CartografreeServiceFactory
					.getCartografreeService(getApplicationContext());

			try {
				response = serviceImpl.UserCheckIn();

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
	}


	Onmountainstatus mountainstatus = new Onmountainstatus();

	public class Onmountainstatus extends
			AsyncTask<Boolean, Void, Response<Boolean>> {
		/**
		 * Set from the parameter in doInBackground so onPostExecute stores the value that was
		 * sent, as the text true or false that onLocationChanged compares against.
		 */
		Boolean status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Response<Boolean> doInBackground(Boolean... params) {

			Response<Boolean> response = new Response<Boolean>();
			CartografreeService serviceImpl = CartografreeServiceFactory
					.getCartografreeService(LocationHandlingService.this);

			try {
				status = params[0];
				response = serviceImpl.SetOnMountainStatus(status, 
						CartografreeApplication
								.getDeviceId(getApplicationContext()));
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
			DeerVallyLog.d("Onmountainstatus server response "
					+ String.valueOf(result.getResult()));
			if (result.isSuccess()) {
				Utils.setStringSharedPreference(getApplicationContext(),
						"on mountain status", "" + status);
			}
		}
	}




	/**
	 * Uploads latitude, longitude and altitude as strings; the flag set in onPreExecute and
	 * cleared in onPostExecute keeps onLocationChanged from starting another upload meanwhile.
	 */
	private class SetUserLocation extends
			AsyncTask<String, Void, Response<Boolean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			serverupdationflag = true;
		}

		@Override
		protected Response<Boolean> doInBackground(String... params) {

			Response<Boolean> response = new Response<Boolean>();
			CartografreeService serviceImpl = CartografreeServiceFactory
					.getCartografreeService(LocationHandlingService.this);
			try {

				response = serviceImpl.setUserLocation(params[0], params[1],
						params[2]);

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

			serverupdationflag = false;

		}
	}

	/**
	 * Uploads one finished trail run with the ten arguments built in RunFinishedSuccessfully.
	 */
	private class SubmitUserTrackRunTask extends
			AsyncTask<String, Void, Response<Boolean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			submitTrackRunStatus = false;
		}

		@Override
		protected Response<Boolean> doInBackground(String... params) {

			Response<Boolean> response = new Response<Boolean>();
			CartografreeService serviceImpl = CartografreeServiceFactory
					.getCartografreeService(LocationHandlingService.this);
			try {
				// The points arrive as JSON text and are parsed back here; a parse failure is
				// caught below as a JSONException.
				response = serviceImpl.submitTrackRunData(params[0],
						params[1], params[2], params[3], params[4], params[5],
						params[6], params[7], params[8], new JSONArray(params[9]));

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

			// The single-run state was cleared when the run was handed over, so only the flag is
			// set again here, after every upload attempt, successful or not.
			submitTrackRunStatus = true;
		}
	}
}
