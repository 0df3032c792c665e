/*
 * Shows a live speedometer and run totals while a run is tracked. onCreateView wires the views,
 * starts GPS updates that feed onLocationChanged, and registers ResponseReceiver for totals
 * broadcast under ResponseReceiver.ACTION_RESP; onDestroyView undoes both. Each fix converts the
 * speed to whole km/h and calls moveNeedle, which starts a worker thread that steps the needle
 * angle one unit at a time and posts each step to a Handler bound to the calling thread. The
 * record button flips a shared-preference flag and, through stop, broadcasts a Status extra to the
 * service's stop action. The same flag restores the button label when the view is rebuilt or
 * resumed.
 */
package com.bralerex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralerex.backgroundservice.LocationHandlingService;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.utils.BaseActivity;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.MetricToImperial;
import com.bralerex.utils.SpeedPreference;
import com.bralerex.utils.Utils;
import com.bralerex.view.SpeedometerView;

/**
 * Acts as its own click listener, GPS listener and confirmation-dialog callback, so all three
 * kinds of events land in the methods below.
 */
public class TrackRunFragment extends BaseFragment implements View.OnClickListener, LocationListener,
		BaseActivity.ConfirmationAlertCallback
{

	private View view;

	@Override
	public void onStart()
	{
		super.onStart();

		Utils.GoogleAnalytics(getActivity(), "Track Run View");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.track_run, container, false);

		((CartografreeActivity) getActivity()).setActionbarTitle(getString(R.string.heading_tracks_run));

		runStatus = (TextView) view.findViewById(R.id.run_status);
		Button btn = (Button) view.findViewById(R.id.track_run_view_data_btn);
		btn.setOnClickListener(this);
		record = (Button) view.findViewById(R.id.btn_track_run_record);
		record.setOnClickListener(this);
		speedometer = (SpeedometerView) view.findViewById(R.id.speedometer_view);
		vertical = (TextView) view.findViewById(R.id.trackrun_vertical);
		altitude = (TextView) view.findViewById(R.id.trackrun_altitude);
		distance = (TextView) view.findViewById(R.id.trackrun_distance);
		run = (TextView) view.findViewById(R.id.trackrun_run);
		digitalSpeed = (TextView) view.findViewById(R.id.digital_speed);

		// Get the screen height of Device
		DisplayMetrics dm = getResources().getDisplayMetrics();

		Rect rectgle = new Rect();
		Window window = getActivity().getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		// The top edge of the window's visible frame is taken as the status bar height.
		int StatusBarHeight = rectgle.top;

		// Dynamic Margin
		int marginTop = dm.heightPixels / 5 + (StatusBarHeight / 2);
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The digital readout sits a fifth of the screen height plus half the status bar below the
		// top, e.g. 1920 px tall with a 72 px bar gives 384 + 36 = 420 px.
		llp.setMargins(0, marginTop, 0, 0);
		digitalSpeed.setLayoutParams(llp);

		speedPreference = new SpeedPreference(getActivity());
		// Resets the stored needle position so the first animation starts from 0 rather than from
		// a value left by an earlier view.
		speedPreference.setPreviousNeedleValue("0");

		// On a fresh instance the speed field is still 0, so this draws "0kmph" and leaves the
		// needle where it is.
		moveNeedle();

		lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

		// Fixes arrive in onLocationChanged at most every 5000 ms and only after at least 2 m of
		// movement, until onDestroyView removes the updates.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 2, this);

		IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ResponseReceiver();
		// The receiver is registered on the application context; onDestroyView unregisters it, so
		// each view has one.
		getActivity().getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		// The label and background come from the persisted recording flag, so a rebuilt view
		// matches a run that is still being recorded.
		if (!Utils.getBooleanSharedPreference(getActivity(), "Track Run Record Status"))
		{
			record.setText(getResources().getString(R.string.txt_track_run_btn_record));
			record.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_green_btn));
		}
		else
		{
			record.setText(getResources().getString(R.string.txt_track_run_btn_stop));
			record.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_track_run_record));
		}

		return view;
	}

	/**
	 * Each call builds a new Handler on the current thread and a new worker thread, so fixes that
	 * arrive faster than an animation finishes give overlapping threads.
	 */
	private void moveNeedle()
	{

		// initialize the handler
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg)
			{

				Bundle b = msg.getData();
				int angle = b.getInt("angle_in_degrees", 0);
				// A step to angle 0 is dropped, so an animation ending at 0 leaves the needle one
				// step short, e.g. rising from -50 stops at -1.
				if (angle != 0)
				{
					speedometer.calculateAngleOfDeviation(angle);
				}
			}
		};
		handler.postDelayed(null, delay);

		// create a thread instance
		threadMainMeter = new Thread(new Runnable() {

			@Override
			public void run()

			{
				// The stored previous value is the last target, because generateValue overwrites
				// it next; each animation therefore starts where the last one aimed.
				startAngle = Integer.parseInt(speedPreference.getPreviousNeedleValue());
				generateValue();
				// For speeds of zero or more the target is zero or below, so this cap leaves it
				// unchanged; the stored value is never capped.
				if (Integer.parseInt(speedValueStr) > 100)
					speedValueStr = "100";

				// Steps are one unit each with 15 ms between them, e.g. 0 down to -50 sends 51
				// messages over about 765 ms.
				if (startAngle > Integer.parseInt(speedValueStr))
				{

					// decrement the value
					for (int i = startAngle; i >= Integer.parseInt(speedValueStr); i--)
					{

						try
						{

							// placed thread in sleeping mode
							Thread.sleep(15);

							// initiate object of the Message the msg object is
							// passed to the Handler
							Message msg = new Message();
							// created object to hold pass the data
							Bundle b = new Bundle();
							// key=angle_in_degrees and value=current angle
							String key = "angle_in_degrees";
							String value = String.valueOf(i);
							b.putInt(key, Integer.parseInt(value));
							// to receive the values in Bundle object, we use
							// the setData() method
							msg.setData(b);
							// sending message to the handler using the
							// sendMessage()
							handler.sendMessage(msg);

						}
						catch (InterruptedException e)
						{
							// displays exception if any
							e.printStackTrace();
						}
					}

				}
				else
				{
					// increment the value
					for (int i = startAngle; i <= Integer.parseInt(speedValueStr); i++)
					{

						try
						{

							// placed thread in sleeping mode
							Thread.sleep(15);

							// initiate object of the Message the msg object is
							// passed to the Handler
							Message msg = new Message();
							// created object to hold pass the data
							Bundle b = new Bundle();
							// key=angle_in_degrees and value=current angle
							String key = "angle_in_degrees";
							String value = String.valueOf(i);
							b.putInt(key, Integer.parseInt(value));
							// to receive the values in Bundle object, we use
							// the setData() method
							msg.setData(b);
							// sending message to the handler using the
							// sendMessage()
							handler.sendMessage(msg);

						}
						catch (InterruptedException e)
						{
							// displays exception if any
							e.printStackTrace();
						}
					}
				}

			}

		});

		// The unit preference is null-checked before comparing; any value other than "imperial",
		// including none, shows km/h.
		if (Utils.getStringSharedPreference(getActivity(), "Distance Unit") != null
				&& Utils.getStringSharedPreference(getActivity(), "Distance Unit").equalsIgnoreCase(
						"imperial"))
		{
			// The product is an unrounded double, e.g. 18 km/h prints about 11.18 followed by many
			// more digits.
			digitalSpeed.setText(String.valueOf(speedInKilomMeter * 0.621371) + "mph");
		}
		else
		{
			digitalSpeed.setText(String.valueOf(speedInKilomMeter) + "kmph");
		}

		// Started only after the text is set, so the readout updates at once while the needle
		// keeps animating.
		threadMainMeter.start();
	}

	private void generateValue()
	{
		// Target is the speed times -25, e.g. 18 km/h gives "-450".
		speedValueStr = String.valueOf(speedInKilomMeter * -25);
		speedPreference.setPreviousNeedleValue(speedValueStr);
	}

	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();
		switch (viewId)
		{

			case R.id.track_run_view_data_btn:
				final BaseFragment fragment = new TrackRunViewDataFragment();
				Bundle bundle = new Bundle();
				bundle.putString("UserId", Utils.getStringSharedPreference(getActivity(), "userId"));
				// Empty timestamps are passed as both bounds.
				bundle.putString("StartDateTimeStamp", "");
				bundle.putString("EndDateTimeStamp", "");
				fragment.setArguments(bundle);
				((CartografreeActivity) getActivity()).startFragment(fragment, "Track Run View Data Fragment Tag");
				break;

			case R.id.btn_track_run_record:
				// Not yet recording: the stop broadcast goes out with false, then the flag is set
				// to true even when GPS is off, since the alert only offers the settings screen.
				if (!Utils.getBooleanSharedPreference(getActivity(), "Track Run Record Status"))
				{
					stop(false);
					boolean statusOfGPS = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
					if (!statusOfGPS)
					{
						((CartografreeActivity) getActivity()).showConfirmationAlert(getActivity(),
								getString(R.string.alert_gps_location), this);
					}
					record.setText(getResources().getString(R.string.txt_track_run_btn_stop));
					record.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_track_run_record));
					Utils.setBooleanSharedPreference(getActivity(), "Track Run Record Status", true);
				}
				else
				{
					// Recording: the broadcast carries true and the flag is cleared.
					stop(true);
					record.setText(getResources().getString(R.string.txt_track_run_btn_record));
					record.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_green_btn));
					Utils.setBooleanSharedPreference(getActivity(), "Track Run Record Status", false);
				}
				break;
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// location.getSpeed() return meters per second
		float speed = location.getSpeed();
		// Metres per second to km/h, truncated, e.g. 5 m/s gives 18 and 3.9 m/s gives 14.04,
		// stored as 14.
		speedInKilomMeter = (int) (speed * 60 * 60 / 1000);
		moveNeedle();
	}

	/**
	 * Provider and status changes are ignored; only fixes drive the display.
	 */
	@Override
	public void onProviderDisabled(String provider)
	{

	}

	@Override
	public void onProviderEnabled(String provider)
	{

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{

	}

	@Override
	public void onPositiveButtonClick()
	{

		// Go to Settings of Android Device
		Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Opens the system location settings so GPS can be switched on; the negative choice does
		// nothing.
		startActivity(viewIntent);
	}

	@Override
	public void onNegativeButtonClick()
	{

	}

	// Converts meters to miles
	public double meterToMiles(double meter)
	{
		// e.g. 1000 m gives 0.62137 miles.
		return 0.00062137 * meter;
	}

	/**
	 * Non-static so it can write the fragment's TextViews directly.
	 */
	public class ResponseReceiver extends BroadcastReceiver
	{
		/**
		 * The action the filter in onCreateView matches.
		 */
		public static final String ACTION_RESP = "com.bralerex.intent.action.TRACKRUN_PROCESSED";

		@Override
		public void onReceive(Context context, Intent intent)
		{
			DeerVallyLog.i("Track Run ResponseReceiver Contetx Testing " + getActivity());
			// Registered on the application context, so a broadcast can arrive after the fragment
			// is detached; then getActivity is null and nothing is shown.
			if (getActivity() != null)
			{
				if (Utils.getStringSharedPreference(getActivity(), "Distance Unit") != null
						&& Utils.getStringSharedPreference(getActivity(), "Distance Unit").equalsIgnoreCase(
								"imperial"))
				{

					// Missing extras read as 0; distance keeps two decimals, vertical and altitude
					// none.
					distance.setText(String.valueOf(String.format("%.2f",
							MetricToImperial.meterToMiles(intent.getDoubleExtra("BroadCastTotalDist", 0))))
							+ " MI");
					vertical.setText(String.valueOf(String.format("%.0f",
							MetricToImperial.meterToFeet(intent.getDoubleExtra(
									"BroadCastTotalVertical", 0))))
							+ " FT");
					altitude.setText(String.valueOf(String.format("%.0f",
							MetricToImperial.meterToFeet(intent.getDoubleExtra(
									"BroadCastMaxAltitude", 0))))
							+ " FT");
					// The run count is shown as sent, in both unit systems.
					run.setText(String.valueOf(intent.getIntExtra("BroadCastRun", 0)));
				}
				else
				{

					// Metric distance goes through meterToKM, while vertical and altitude are
					// shown as raw metres.
					distance.setText(String.valueOf(String.format("%.2f", MetricToImperial
							.meterToKM(intent.getDoubleExtra("BroadCastTotalDist", 0))))
							+ " KM");
					vertical.setText(String.valueOf(String.format("%.0f",
							intent.getDoubleExtra("BroadCastTotalVertical", 0)))
							+ " M");
					altitude.setText(String.valueOf(String.format("%.0f",
							intent.getDoubleExtra("BroadCastMaxAltitude", 0)))
							+ " M");
					run.setText(String.valueOf(intent.getIntExtra("BroadCastRun", 0)));
				}

				DeerVallyLog.i("Track Run Data Display : Distance " + distance.getText().toString());
				DeerVallyLog.i("Track Run Data Display : vertical " + vertical.getText().toString());
				DeerVallyLog.i("Track Run Data Display : Altitude " + altitude.getText().toString());

			}
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Pairs with the registration in onCreateView; unregistering a receiver that is not
		// registered throws IllegalArgumentException, so both must stay matched.
		lm.removeUpdates(this);
		getActivity().getApplicationContext().unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The foreground flag is false while paused and set back to true in onResume.
		Utils.setBooleanSharedPreference(getActivity(), "Track Run Forground Status", false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Only the label is restored here; the background keeps whatever onCreateView or onClick
		// last set.
		if (Utils.getBooleanSharedPreference(getActivity(), "Track Run Record Status"))
		{
			record.setText(getResources().getString(R.string.txt_track_run_btn_stop));
		}
		else
		{
			record.setText(getResources().getString(R.string.txt_track_run_btn_record));
		}
		Utils.setBooleanSharedPreference(getActivity(), "Track Run Forground Status", true);
	}

	/**
	 * Sends Status as an implicit broadcast with the service's stop action and the default
	 * category.
	 */
	public void stop(boolean status)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(LocationHandlingService.TrackRunStopReceiver.ACTION_RESP);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("Status", status);
		getActivity().sendBroadcast(broadcastIntent);
	}

	private ResponseReceiver receiver;

	private int topSpeedinKM = 0;
	/**
	 * Whole km/h, written by onLocationChanged and read on the worker thread by generateValue.
	 */
	private int speedInKilomMeter;
	SpeedometerView speedometer;
	SpeedPreference speedPreference;
	String speedValueStr;
	Thread threadMainMeter;
	private long delay = 10000;

	/**
	 * Set by the worker thread from the stored previous needle value.
	 */
	int startAngle;
	TextView digitalSpeed;
	private LocationManager lm;
	private Location location;
	private TextView vertical, altitude, distance, run;
	double altitudeValue = 0, verticalValue = 0, distanceValue = 0;

	int runValue = 0;
	Button record;
	long startTime;
	Location lastLoc;
	TextView runStatus;
	private TextView textView;

	/**
	 * Static, so every instance shares it; each moveNeedle replaces it, and a worker thread reads
	 * the field at send time, so an older animation's steps go to the newest handler.
	 */
	static Handler handler;

	String result;
	String priceStr;

	String provider;

	boolean submitTrackRunStatus = true;

	long timeDiff;
	ImageView arrowImag;
	Button changeNeedleValueBtn;
}
