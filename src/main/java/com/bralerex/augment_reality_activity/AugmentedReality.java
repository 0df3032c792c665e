/*
 * Shows a camera preview under a drawn overlay and, when the overlay is touched, a popup grid of
 * the markers that are in view. onCreate stacks the camera surface, the overlay and a bottom radio
 * group, puts saved latitude and longitude into ARData as the current location, and sets a fixed
 * radius. Accelerometer and magnetic field events redraw the overlay. A touch reads the POI and
 * trail lists, matches visible marker names against one of them to pick icons, calls
 * ARData.removeallmarkers and opens the popup; choosing an item or a four-second timer closes it
 * and rebuilds markers through POIListFromServer. A screen wake lock is held from onResume until
 * onPause.
 */
package com.bralerex.augment_reality_activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.bralerex.adapter.AR_grid_view_adapter;
import com.bralerex.augment_reality_camera.CameraSurface;
import com.bralerex.augment_reality_data.ARData;
import com.bralerex.augment_reality_data.POIListFromServer;
import com.bralerex.augment_reality_ui.Marker;
import com.bralerex.deervalley.CartografreeApplication;
import com.bralerex.deervalley.R;
import com.bralerex.model.POIS;
import com.bralerex.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class AugmentedReality extends SensorsActivity implements View.OnTouchListener {

	// store current location
	public static Location lastknow;
	public static boolean portrait = false;

	public static boolean useCollisionDetection = true;
	public static boolean showRadar = true;
	public static boolean showZoomBar = true;
	private static final String TAG = "AugmentedReality";
	/**
	 * Derived values: ONE_PERCENT 1, TEN_PERCENT 10, TWENTY_PERCENT 20, EIGHTY_PERCENT 80 km, and
	 * END_TEXT "100 km".
	 */
	public static final float MAX_ZOOM = 100; // in KM
	public static final float ONE_PERCENT = MAX_ZOOM / 100f;
	public static final float TEN_PERCENT = MAX_ZOOM / 10f;
	public static final float TWENTY_PERCENT = MAX_ZOOM / 5f;
	public static final float EIGHTY_PERCENT = MAX_ZOOM * 0.8f;
	private static final DecimalFormat FORMAT = new DecimalFormat("#.##");
	private static final String END_TEXT = FORMAT.format(MAX_ZOOM) + " km";
	private static final int ZOOMBAR_BACKGROUND_COLOR = Color.argb(125, 55, 55, 55);
	private static final int END_TEXT_COLOR = Color.WHITE;
	/**
	 * Created in onCreate and then acquired in onResume and released in onPause, so onCreate must
	 * run before either.
	 */
	protected static PowerManager.WakeLock wakeLock = null;

	/**
	 * Static, so each new instance of this activity replaces the reference held by earlier ones.
	 */
	protected static CameraSurface camScreen = null;
	protected static LinearLayout zoomLayout = null;

	protected static AugmentedView augmentedView = null;
	SeekBar zoomseekbar = null;
	boolean isshowinpoi = true;
	CartografreeApplication application_class;

	public RadioButton poi;
	public RadioButton trails;
	public RadioGroup rg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The camera surface is the content view; the addContentView calls below layer the overlay
		// and then the radio group above it, in that order.
		camScreen = new CameraSurface(this);
		setContentView(camScreen);

		application_class = (CartografreeApplication) getApplication();

		augmentedView = new AugmentedView(this);
		// Every touch on the overlay goes to onTouch in this activity.
		augmentedView.setOnTouchListener(this);

		ViewGroup.LayoutParams augLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addContentView(augmentedView, augLayout);

		// Double.parseDouble throws if a saved preference is null or not a number, so both
		// preferences must be stored before this activity starts.
		lastknow = new Location("ATL");
		lastknow.setLatitude(Double.parseDouble(Utils
				.getStringSharedPreference(this, "User Latitude")));
		lastknow.setLongitude(Double.parseDouble(Utils
				.getStringSharedPreference(this, "User Longitude")));
		// updateDataOnZoom, called further down, logs this location back from ARData.
		ARData.setCurrentLocation(lastknow);

		zoomseekbar = new SeekBar(this);
		zoomseekbar.setMax(100);
		zoomseekbar.setProgress(50);

		// Two radio buttons in a horizontal group sit over the bottom of the screen; the POI
		// button starts checked.
		rg = new RadioGroup(this);
		rg.setOrientation(RadioGroup.HORIZONTAL);
		poi = new RadioButton(this);
		trails = new RadioButton(this);
		rg.addView(poi);
		poi.setText("Show POIs");
		poi.setChecked(true);
		rg.addView(trails);
		trails.setText("Show Trails");
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM);
		addContentView(rg, frameLayoutParams);

		updateDataOnZoom();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on at full brightness while the lock is held.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

	}

	private SeekBar.OnSeekBarChangeListener myZoomBarOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			updateDataOnZoom();
			camScreen.invalidate();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			updateDataOnZoom();
			camScreen.invalidate();

		}
	};

	public void onResume() {
		super.onResume();
		wakeLock.acquire();
	};

	public void onPause() {
		super.onPause();
		wakeLock.release();
	};

	@Override
	public void onSensorChanged(SensorEvent evt) {
		// Every sensor event reaches the parent class; only accelerometer and magnetic field
		// events redraw the overlay. postInvalidate works from any thread.
		super.onSensorChanged(evt);

		if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER
				|| evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			augmentedView.postInvalidate();
		}
	}

	private static float calcZoomLevel() {
		float out = 0;
		int myZoomLevel = 2;
		if (myZoomLevel <= 25) {
			float percent = myZoomLevel / 25f;
			out = 0 + ONE_PERCENT * percent;
		} else if (myZoomLevel > 25 && myZoomLevel <= 50) {
			float percent = (myZoomLevel - 25f) / 25f;
			out = ONE_PERCENT + TEN_PERCENT * percent;
		} else if (myZoomLevel > 50 && myZoomLevel <= 75) {
			float percent = (myZoomLevel - 50f) / 25f;
			out = TEN_PERCENT + TWENTY_PERCENT * percent;
		} else {
			float percent = (myZoomLevel - 75f) / 25f;
			out = TWENTY_PERCENT + EIGHTY_PERCENT * percent;
		}
		return out;
	}

	/**
	 * Uses a fixed level of 4: ARData.setRadius gets 4, and setZoomLevel gets the text "4",
	 * because the "#.##" pattern drops a zero fraction.
	 */
	protected void updateDataOnZoom() {
		 float zoomLevel = 4;

		Log.d("current location", "" + ARData.getCurrentLocation());
		 ARData.setRadius(zoomLevel);
		 ARData.setZoomLevel(FORMAT.format(zoomLevel));
	}

	public ArrayList<HashMap<String, String>> POIs;
	private ArrayList<HashMap<String, String>> trail_data;

	@Override
	public boolean onTouch(View view, MotionEvent me) {

		try {
			trail_data = POIS.getAllTrails(getApplicationContext());
			POIs = POIS.getAllPOIS(getApplicationContext());
			ArrayList<String> namesinview = new ArrayList<String>();
			ArrayList<Integer> icon_ids = new ArrayList<Integer>();
			for (Marker marker : ARData.getMarkers()) {
				if (marker.isInView()) {
					namesinview.add(marker.getName());
				}

			}



			// The adapter gets the names and icon ids as parallel lists: one icon for each visible
			// name. A trail has a row at each end, so its first row gives the icon.
			if (namesinview.size() > 0) {

				// The POI branch compares each visible name, ignoring case, with every POI row and
				// adds an icon for each match. Otherwise the trail rows are searched instead.
				if (AR_Activity.isshowinpoi && POIs != null) {
					for (int i = 0; i < namesinview.size(); i++) {
						for (int j = 0; j < POIs.size(); j++) {
							String name = POIs.get(j).get("Name");
							if (name.equalsIgnoreCase(namesinview.get(i))) {
								icon_ids.add(iconidfrommodel(POIs.get(j)));
							}
						}
					}

					initiatePopupWindow(namesinview, icon_ids);
				} else {

					for (int i = 0; i < namesinview.size(); i++) {
						for (int j = 0; j < trail_data.size(); j++) {
							String name = trail_data.get(j).get("Name");
							if (name.equalsIgnoreCase(namesinview.get(i))) {
								icon_ids.add(trailiconidfrommodel(trail_data.get(j)));
								break;
							}
						}
					}
					initiatePopupWindow(namesinview, icon_ids);

				}

			}

		} catch (NullPointerException nul) {
		} catch (Exception ex) {

		}

		// Both catches swallow the error, so a failure before initiatePopupWindow shows no popup.
		// The return value comes from the activity's onTouchEvent.
		return super.onTouchEvent(me);
	}

	protected void markerTouched(Marker marker) {

	}

	private PopupWindow pwindo;
	private POIListFromServer poilistfromserver;

	/**
	 * Calls ARData.removeallmarkers before showing the grid; markers are rebuilt through
	 * POIListFromServer only once the popup is closed. The popup is 20 px smaller than the display
	 * in each direction, e.g. 1060 by 1900 on a 1080 by 1920 screen. It is centred, and the true
	 * argument makes it focusable, so it takes touches until it is dismissed.
	 */
	private void initiatePopupWindow(ArrayList<String> namesinview,
			ArrayList<Integer> icon_ids) {

		try {
			ARData.removeallmarkers();
			LayoutInflater inflater = (LayoutInflater) AugmentedReality.this
					.getSystemService(AugmentedReality.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.ar_grid_view, null);

			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			width = width - 20;
			height = height - 20;

			pwindo = new PopupWindow(layout, width, height, true);
			pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);

			GridView gridView = (GridView) layout.findViewById(R.id.gridView1);

			gridView.setAdapter(new AR_grid_view_adapter(this, namesinview,
					icon_ids));

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {

					// The click handler and the timer both test isShowing before dismissing, so
					// whichever runs second does nothing, and markers are rebuilt once for each
					// popup.
					if (pwindo.isShowing()) {
						pwindo.dismiss();

						poilistfromserver = new POIListFromServer(
								getResources(), AR_Activity.linearLayout,
								getApplicationContext());
						poilistfromserver.showingmarkers(AR_Activity.isshowinpoi);

					}

				}
			});

			// close the popup automatically after a few seconds
			Handler handler = new Handler();
			Runnable task = new Runnable() {

				@Override
				public void run() {

					// Reads the pwindo field when it runs 4000 ms later, so it checks whichever
					// popup that field holds at that moment.
					if (pwindo.isShowing()) {
						pwindo.dismiss();

						poilistfromserver = new POIListFromServer(
								getResources(), AR_Activity.linearLayout,
								getApplicationContext());
						poilistfromserver.showingmarkers(AR_Activity.isshowinpoi);

					}
				}
			};
			handler.postDelayed(task, 4 * 1000);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Looks up the row's Category in show_poi_array, ignoring case, and resolves the string at the
	 * same index of poi_array_drawable_values as a drawable name in this package. Returns 0 when
	 * no category matches, when getIdentifier finds no such drawable, or when anything throws. A
	 * missing Category, for example, throws and is caught here.
	 */
	private int iconidfrommodel(HashMap<String, String> model) {
		int icon_id = 0;
		try {
			String category = model.get("Category");
			Log.i("category", category);

			String[] items = getResources().getStringArray(
					R.array.show_poi_array);
			String[] values = getResources().getStringArray(
					R.array.poi_array_drawable_values);
			for (int i = 0; i < items.length; i++) {
				if (category.equalsIgnoreCase(items[i])) {
					icon_id = getResources().getIdentifier(values[i],
							"drawable", getPackageName());
					break;
				}
			}
			return icon_id;
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return icon_id;
	}

	/**
	 * Maps DifficultyLevel, ignoring case, to an entry of trails_array_drawble_values: Easier
	 * gives 0, Intermediate or Advanced Intermediate gives 1, Advanced gives 2, and any other text
	 * gives 3. For example, "advanced intermediate" picks entry 1. Returns 0 for a null model, for
	 * a caught error, or when getIdentifier finds no such drawable.
	 */
	private int trailiconidfrommodel(HashMap<String, String> model) {
		int icon_id = 0;
		try {
			if (model != null) {
				String difficulty = model.get("DifficultyLevel");
				Log.i("difficulty", difficulty);

				String[] values = getResources().getStringArray(
						R.array.trails_array_drawble_values);
				String drawble = "";
				if (difficulty.equalsIgnoreCase("Easier")) {
					drawble = values[0];
				} else if (difficulty.equalsIgnoreCase("Intermediate")
						|| difficulty
								.equalsIgnoreCase("Advanced Intermediate")) {
					drawble = values[1];
				} else if (difficulty.equalsIgnoreCase("Advanced")) {
					drawble = values[2];
				} else {
					drawble = values[3];
				}
				icon_id = getResources().getIdentifier(drawble, "drawable",
						getPackageName());
			}

		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return icon_id;
	}

}
