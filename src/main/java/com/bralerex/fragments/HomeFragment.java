/*
 * Home screen that links a grid of buttons to other screens, sending some of them through login
 * first, and offers to download points of interest when none are stored locally. onCreateView
 * builds the view, applies the saved language (restarting the activity if it differs) and, when
 * the fragment carries the trail map tag, prompts for the download. The download is a chain of two
 * AsyncTasks that share allPOIs and progressDialogProfile: Getpoisfromserver fetches the list and
 * shows the dialog, and InsertPOIsintoDB stores the rows, closes the dialog and opens the map.
 * onPause and onResume keep the scroll position, and onResume also runs a once-a-day check-in
 * prompt.
 */
package com.bralerex.fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.bralerex.backgroundservice.LocationHandlingService;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.CartografreeApplication;
import com.bralerex.deervalley.R;
import com.bralerex.model.POIS;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseActivity;
import com.bralerex.utils.BaseActivity.ConfirmationAlertCallback;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.Utils;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * The fragment is its own ConfirmationAlertCallback only for the exit prompt raised by
 * processOnBackNavigation; every other prompt here uses an anonymous callback.
 */
public class HomeFragment extends BaseFragment implements OnClickListener,
		ConfirmationAlertCallback {

	private View view;
	/**
	 * Vertical scroll offset saved in onPause and restored in onResume; 0 means there is nothing
	 * to restore.
	 */
	private int scrollTop = 0;
	/**
	 * One callback serves both branches of fetchfacebook_details, so either way of opening the
	 * session ends in SessionStatusCallback.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Created in onCreateView and shown by Getpoisfromserver; it is closed by Getpoisfromserver on
	 * failure or by InsertPOIsintoDB after the rows are stored.
	 */
	public ProgressDialog progressDialogProfile;
	CartografreeApplication application;
	/**
	 * Today's date as dd/MM/yyyy, set by checkinmethod and read again by its dialog callbacks,
	 * which run after that method has returned.
	 */
	private String currenttime;

	private ConfirmationAlertCallback myPassCallBack = new ConfirmationAlertCallback() {
		@Override
		public void onPositiveButtonClick() {
		}

		@Override
		public void onNegativeButtonClick() {

		}
	};

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Home View");
	}

	/**
	 * Carries the fetched list between the two tasks: Getpoisfromserver writes it on success and
	 * InsertPOIsintoDB reads it on its background thread.
	 */
	ArrayList<HashMap<String, String>> allPOIs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home, container, false);
		application = (CartografreeApplication) getActivity()
				.getApplicationContext();
		setButtonListeners();
		((CartografreeActivity) getActivity())
				.setActionbarTitle(getString(R.string.heading_home));

		Configuration config = getActivity().getResources()
				.getConfiguration();
		Locale locale = config.locale;
		String language = String.valueOf(Locale.getDefault().getLanguage());

		DeerVallyLog.i(language);

		// The language stored in preferences is compared with the process default; on a mismatch
		// the locale is applied and the activity is replaced with a new CartografreeActivity, so
		// its resources load in that language.
		String language_code = Utils.getStringSharedPreference(getActivity(),"Cartografree Application Language");

		Locale loc = config.locale;

		if (!Locale.getDefault().getLanguage()
				.equalsIgnoreCase(language_code)) {
			Utils.setLanguageLocale(getActivity(), language_code);
			((CartografreeActivity) getActivity()).startActivityFinishParent(new Intent(getActivity(), CartografreeActivity.class));

		}
		
		

		// Must exist before fetching_POIs_from_server runs, because the task that call can start
		// shows this dialog.
		progressDialogProfile = new ProgressDialog(getActivity());
		// Only the instance added under this tag asks about downloading as soon as its view is
		// built.
		if (getTag().equalsIgnoreCase("Trail Map Fragment Tag")){
		fetching_POIs_from_server();
		}
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		ScrollView scrollView = (ScrollView) view
				.findViewById(R.id.lay_scroll_view_home);
		if (scrollView != null) {
			// findViewById returns null if the layout has no such view, and in that case the
			// previous offset is kept.
			scrollTop = scrollView.getScrollY();
		}
		DeerVallyLog.d(scrollTop+"");
	}

	@Override
	public void onResume() {
		super.onResume();

		if (scrollTop != 0) {
			// Posted so that it runs after the current main-thread work, once the scroll view has
			// laid out its content.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					ScrollView scrollView = (ScrollView) view
							.findViewById(R.id.lay_scroll_view_home);
					scrollView.scrollTo(0, scrollTop);
				}
			});
		}
		
		// Runs on every resume, so the prompt can come back each time the screen returns; the date
		// kept in preferences limits it to once a day.
		checkinmethod();
		
	}
	

	/**
	 * Asks logged-in users who are on the mountain to check in, at most once per calendar day. A
	 * stored day earlier than today, or no stored day at all, leads to a prompt. The same day or a
	 * later one leads to none. A date that cannot be parsed is only logged.
	 */
	private void checkinmethod() {
		DeerVallyLog.d("Utils.isLoggedIn(getActivity())  : "+ Utils.isLoggedIn(getActivity()));
		if (Utils.isLoggedIn(getActivity()) && Utils.Onmountainstatus(LocationHandlingService.current_location)) {

			// The pattern keeps day, month and year only, so both strings parse back to midnight
			// and after() compares whole days, not times of day.
			SimpleDateFormat formattedDate = new SimpleDateFormat("dd/MM/yyyy");

			String lastcheckintime = Utils.getStringSharedPreference(getActivity(),"check in");
			DeerVallyLog.d("lastcheckintime :"+ lastcheckintime);
			
			Calendar c  = Calendar.getInstance(); 
			Date now = new Date(c.getTimeInMillis());
			currenttime = formattedDate.format(now);
			DeerVallyLog.d("currenttime :"+ currenttime);

			// A null or empty value means no check-in date has been saved yet.
			if (lastcheckintime != null  && !lastcheckintime .equalsIgnoreCase("")) {

				try {
					Date lastCheckInDate = formattedDate.parse(lastcheckintime);
					Date currentDate = formattedDate.parse(currenttime);

					// The date is saved before the dialog appears, so declining still suppresses
					// the prompt until the next day.
					if (currentDate.after(lastCheckInDate)) {
						// store current time in preference
						Utils.setStringSharedPreference(getActivity(), "check in", currenttime);
						showConfirmationAlert(getActivity(), getResources().getString(R.string.checkin_message), new ConfirmationAlertCallback() {
							
							@Override
							public void onPositiveButtonClick() {
								new checkin().execute();
							}
							
							@Override
							public void onNegativeButtonClick() {
								
							}
						});
						
					} 

				} catch (ParseException e) {
					 
					e.printStackTrace();
				}

			} else {

				// First prompt: both buttons save today's date, so either answer counts as today's
				// check-in.
				showConfirmationAlert(getActivity(), getResources().getString(R.string.checkin_message), new ConfirmationAlertCallback() {
					
					@Override
					public void onPositiveButtonClick() {
						Utils.setStringSharedPreference(getActivity(), "check in", currenttime);
						new checkin().execute();
						
					}
					
					@Override
					public void onNegativeButtonClick() {
						Utils.setStringSharedPreference(getActivity(), "check in", currenttime);
						
					}
				});
			}

		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (Utils.isLoggedIn(getActivity())) {
			isMyServiceRunning();
		}
	}

	/**
	 * Goes through the running services, up to Integer.MAX_VALUE entries, and returns true at the
	 * first one whose class name equals LocationHandlingService's.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getActivity().getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (LocationHandlingService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every button gets the shared font, and all but the logo also get this fragment as their
	 * click listener, so their taps arrive in onClick; the one variable is reused for each button.
	 */
	private void setButtonListeners() {

		Button trails_button = (Button) view
				.findViewById(R.id.btn_home_trail_map);
		trails_button.setOnClickListener(this);
		trails_button.setTypeface(Utils.getfont(getActivity()));

		Button logo_button = (Button) view.findViewById(R.id.btn_home_logo);
		logo_button.setTypeface(Utils.getfont(getActivity()));

		trails_button = (Button) view.findViewById(R.id.btn_home_mtn_info);
		trails_button.setTypeface(Utils.getfont(getActivity()));
		trails_button.setOnClickListener(this);

		trails_button = (Button) view.findViewById(R.id.btn_home_tickets);
		trails_button.setTypeface(Utils.getfont(getActivity()));
		trails_button.setOnClickListener(this);
		
		trails_button = (Button) view.findViewById(R.id.btn_home_tracks_run);
		trails_button.setTypeface(Utils.getfont(getActivity()));
		trails_button.setOnClickListener(this);

		trails_button = (Button) view.findViewById(R.id.btn_home_people);
		trails_button.setTypeface(Utils.getfont(getActivity()));
		trails_button.setOnClickListener(this);

		trails_button = (Button) view.findViewById(R.id.btn_home_events);
		trails_button.setTypeface(Utils.getfont(getActivity()));
		trails_button.setOnClickListener(this);

		trails_button = (Button) view.findViewById(R.id.btn_home_promos);
		trails_button.setTypeface(Utils.getfont(getActivity()));
		trails_button.setOnClickListener(this);

		trails_button = (Button) view.findViewById(R.id.btn_home_photos);
		trails_button.setTypeface(Utils.getfont(getActivity()));
		trails_button.setOnClickListener(this);

		trails_button = (Button) view.findViewById(R.id.btn_home_my_pass);
		trails_button.setTypeface(Utils.getfont(getActivity()));
		trails_button.setOnClickListener(this);

		trails_button = (Button) view.findViewById(R.id.btn_home_camera);
		trails_button.setTypeface(Utils.getfont(getActivity()));
		trails_button.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Tickets, events, people and tracks open only for logged-in users and otherwise show the
		// login fragment; mountain info, news, photos and camera open for anyone.
		switch (v.getId()) {
		case R.id.btn_home_trail_map:

			// If POIs are already stored, the map opens and this activity finishes; if none are
			// stored, the download prompt appears instead.
			if (POIS.getcount(getActivity()) > 0) {
				Intent mapview = new Intent(getActivity(),
						Trail_MapFragment.class);
				mapview.putExtra("Isfromprofile", "false");
				startActivity(mapview);
				getActivity().finish();

			} else {
				fetching_POIs_from_server();
			}

			break;

		case R.id.btn_home_tickets:

			if (Utils.isLoggedIn(getActivity())) {
				((BaseActivity) getActivity()).startFragment(new TicketFragment() , "Ticket Fragment Tag");	
			} else {
				startLoginScreen();
			}

			break;
			
			
		case R.id.btn_home_mtn_info:
			((BaseActivity) getActivity()).startFragment(new MTNInfoFragment() ,  "Mtn Info Fragment Tag");
			break;

		case R.id.btn_home_events:

			if (Utils.isLoggedIn(getActivity())) {
				((BaseActivity) getActivity()).startFragment(new EventListFragment() ,  "Event List Fragment Tag");
			} else {
				startLoginScreen();
			}

			break;
		case R.id.btn_home_promos:
			((BaseActivity) getActivity()).startFragment(new NewsFragment() ,  "News Fragment Tag" );
			break;
		case R.id.btn_home_people:
			if (Utils.isLoggedIn(getActivity())) {
				((BaseActivity) getActivity()).startFragment(new ProfileListFragment() ,  "Profile List Tag");
			} else {
				startLoginScreen();
			}

			break;
		case R.id.btn_home_tracks_run:
			
			if (Utils.isLoggedIn(getActivity())) {
				((BaseActivity) getActivity()).startFragment(new TrackRunFragment() ,  "Track Run Fragment Tag");
			} else {
				startLoginScreen();
			}
			
			break;
		case R.id.btn_home_photos:
			((BaseActivity) getActivity()).startFragment(new PhotosFragment() ,  "Photo List Fragment Tag");
			break;
		case R.id.btn_home_camera:
			((BaseActivity) getActivity()).startFragment(new CameraFragment() ,  "Camera Fragment Tag");
			break;

		}
	}

	/**
	 * Checks the network before asking; confirming starts Getpoisfromserver, which then chains
	 * into InsertPOIsintoDB. Without a network only the alert is shown.
	 */
	public void fetching_POIs_from_server(){
	if (Utils.checkNetwork(getActivity())) {
	ConfirmationAlertCallback fetch_pois_info_callback = new ConfirmationAlertCallback() {

			@Override
			public void onPositiveButtonClick() {
				new Getpoisfromserver(getActivity()).execute();
			}

			@Override
			public void onNegativeButtonClick() {

			}
		};
		showConfirmationAlert(getActivity(), getResources().getString(R.string.poi_alert_text),fetch_pois_info_callback);
	} else {
		showAlert(getActivity(), getString(R.string.alert_check_internet));
	}
	}
	
	/**
	 * The back press asks whether to exit, with this fragment as the callback, so confirming leads
	 * to onPositiveButtonClick below.
	 */
	public void processOnBackNavigation() {
		showConfirmationAlert(getActivity(),
				getString(R.string.alert_exit_app), this);
	}

	@Override
	public void onPositiveButtonClick() {
		((CartografreeActivity) getActivity()).finish();
		// Ends the whole process after finishing the activity, not just the activity.
		System.exit(0);
	}

	@Override
	public void onNegativeButtonClick() {
		// do nothing
	}

	/**
	 * Asks the camera app to write the photo to a fixed file (EXTRA_OUTPUT) at high quality (value
	 * 1); the result returns under request code 101.
	 */
	private void startCameraIntent() {
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		Uri output = Uri.fromFile(new File("/sdcard/jordan.jpg"));

		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, 101);
	}

	/**
	 * Opens a picker over external images; the result returns under request code 102.
	 */
	private void startGallaryIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 102);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.i("onActivityResult", requestCode + "::" + resultCode + "::" + data);
		Activity activity = getActivity();
		if (requestCode == Activity.RESULT_OK && resultCode == 101) {
			// Image captured and saved to file specified in the Uri
		} else if (resultCode == 103) {
			Log.i("onActivityResult", "::testing2::");
		}

	}

	/**
	 * Maps a MediaStore content Uri to a File from the DATA column of the first matching row,
	 * returning null when there are no rows. getColumnIndexOrThrow throws if a column is missing,
	 * and the finally block closes the cursor on every path.
	 */
	public static File convertImageUriToFile(Uri imageUri, Activity activity) {
		Cursor cursor = null;

		try {
			/*********** Which columns values want to get *******/
			String[] proj = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID,
					MediaStore.Images.ImageColumns.ORIENTATION };

			cursor = activity.managedQuery(imageUri,
					proj, // Which columns to return
					null, // WHERE clause; which rows to return (all rows)
					null, // WHERE clause selection arguments (none)
					null); // Order-by clause (ascending by name)

			int file_ColumnIndex = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int orientation_ColumnIndex = cursor
					.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);

			if (cursor.moveToFirst()) {

				String orientation = cursor.getString(orientation_ColumnIndex);
				return new File(cursor.getString(file_ColumnIndex));
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void startLoginScreen() {
		((CartografreeActivity) getActivity())
				.startFragment(new LoginFragment() ,  "Login Fragment Tag");
	}

	/**
	 * Once the session is open, fetches the current Graph user; a non-null user opens the photo
	 * list.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				final Exception exception) {
			if (session.isOpened()) {
				Request.executeMeRequestAsync(session,
						new Request.GraphUserCallback() {
							@Override
							public void onCompleted(GraphUser user,
									com.facebook.Response response) {
								if (user != null) {
									((BaseActivity) getActivity())
											.startFragment(new PhotosFragment() ,  "Photo List Fragment Tag");
								}
							}
						});
			}
		}
	}
	
	/**
	 * With no session, or one already opened or closed, openActiveSession is called with login UI
	 * allowed; a session in any other state is opened for read with the listed permissions. Both
	 * paths report to statusCallback.
	 */
	public void fetchfacebook_details(){
		if (Utils.checkNetwork(getActivity())) {
			Session session = Session.getActiveSession();
			if (session == null || session.isOpened() || session.isClosed()) {
				Session.openActiveSession((BaseActivity)getActivity(), true, statusCallback);
			} else {
				session.openForRead(new Session.OpenRequest(this)
				.setCallback(statusCallback)
				.setPermissions(Arrays.asList("email", "user_photos", "friends_photos", "friends_photo_video_tags")));
				}
			} else {
				showAlert(getActivity(), getString(R.string.alert_check_internet));
			}
	}
	
	/**
	 * First half of the POI download: shows the blocking dialog, fetches the list off the main
	 * thread and hands it to InsertPOIsintoDB.
	 */
	public class Getpoisfromserver extends AsyncTask<Void, Void, Response<ArrayList<HashMap<String, String>>>> {
	
		Context context;
				public Getpoisfromserver(Context context)
				{
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialogProfile.setMessage(context.getString(R.string.progress_bar_loading));
			progressDialogProfile.setCancelable(false);
			progressDialogProfile.show();
			}
		
		
		@Override
		protected Response<ArrayList<HashMap<String, String>>> doInBackground(Void... params) {
			// Returned as is when the call throws, holding the exception through setThrowable for
			// the isSuccess check in onPostExecute.
			Response<ArrayList<HashMap<String, String>>> response = new Response<ArrayList<HashMap<String, String>>>();
			CartografreeService serviceImpl = CartografreeServiceFactory.getCartografreeService(context);
			try {
				response = serviceImpl.getPOIlist();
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
		protected void onPostExecute(Response<ArrayList<HashMap<String, String>>> result) {
			super.onPostExecute(result);
			// The screen may have been left while the POIs were fetched.
			if (getActivity() == null) return;
			// On success the dialog stays open, because InsertPOIsintoDB closes it after writing.
			if (result.isSuccess()) {
				allPOIs = result.getResult();
				new InsertPOIsintoDB(getActivity()).execute();

				} else {
					progressDialogProfile.dismiss();
					showAlert(getActivity(),getString(R.string.alert_check_internet));
				}
			}
		}

	/**
	 * Second half of the download: writes allPOIs into local storage in the background, then opens
	 * the map if any rows exist.
	 */
	public class InsertPOIsintoDB extends AsyncTask<Void, Void, String> {

		Context context;
		
		public InsertPOIsintoDB(Context context) {
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected String doInBackground(Void... params) {
			 
			try {
				
				// Any exception, whether from the list or from converting or inserting a row, ends
				// the loop; rows already inserted remain and onPostExecute still runs.
				ArrayList<HashMap<String, String>> data = allPOIs; 

				for (int i = 0; i < data.size(); i++) {
					 
					HashMap<String, String> point = data.get(i);
					
					// Each map is converted to a POI and inserted on its own, one per list entry.
					POIS.insertPOI(context, POIS.HashMapToPOI(point));

				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The screen may have been left while the POIs were stored.
			if (getActivity() == null) return;
			progressDialogProfile.dismiss();
			// Navigates only when the store now holds rows; otherwise the dialog closes and the
			// user stays on this screen.
			if(POIS.getcount(getActivity())>0){
			Intent mapview = new Intent(getActivity(), Trail_MapFragment.class);
			mapview.putExtra("Isfromprofile", "false");
			startActivity(mapview);
			getActivity().finish();
			}
		}
	}
	
	/**
	 * Sends the user's check-in to the service in the background; the outcome is only logged,
	 * since the task has no onPostExecute.
	 */
	public class checkin extends AsyncTask<String, Void, Response<Boolean>> {
		
		@Override
		protected Response<Boolean> doInBackground(String... params) {
			Response<Boolean> response = new Response<Boolean>();
			CartografreeService serviceImpl = CartografreeServiceFactory.getCartografreeService(getActivity());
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
			
			// String.valueOf turns a null result from a failed call into the text "null" rather
			// than throwing.
			DeerVallyLog.d("Check In response :"+ String.valueOf(response.getResult()));

			return response;
		}
	}

}
