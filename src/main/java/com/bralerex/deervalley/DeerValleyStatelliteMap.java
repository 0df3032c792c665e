/*
 * Shows a Google map of the resort with markers for points of interest, webcams, user drop pins,
 * friends and the user's own position. onCreate reads the map type and the selected POI and trail
 * lists from the intent extras, starts GPS updates into CurrentLocation, starts the POI download
 * and adds MapFragment. MapFragment hands its GoogleMap to the activity's mGoogleMap field, which
 * every drawing path then uses. Each AsyncTask loads data in doInBackground and adds markers in
 * onPostExecute on the UI thread, so the map must already be set by then. POIs, searchString,
 * isfromsearch and userMarkers are shared between the search, POI and friend tasks.
 */
package com.bralerex.deervalley;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerex.augment_reality_activity.AR_Activity;
import com.bralerex.augment_reality_data.ARData;
import com.bralerex.fragments.MapViewOptionMenu;
import com.bralerex.model.DropPinModel;
import com.bralerex.model.FriendList;
import com.bralerex.model.POIS;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;

@SuppressLint("ValidFragment")
public class DeerValleyStatelliteMap extends FragmentActivity implements View.OnClickListener,
		GoogleMap.OnMarkerClickListener {

	/**
	 * Null until MapFragment.onActivityCreated assigns it, and it stays null if the fragment gets
	 * no map. Every marker, camera and clear call in this activity goes through it.
	 */
	public GoogleMap mGoogleMap;
	/**
	 * Its only work is storing each fix in CurrentLocation. onCreate also calls it directly to
	 * seed that field.
	 */
	LocationListener listener;
	private LocationManager lm;
	CartografreeApplication application_class;
	/**
	 * Category names from the "POIs" extra. drawPoi uses them as a filter, "User Created Pins"
	 * turns on drop pins, and the list is handed back to the option menu.
	 */
	private ArrayList<String> selectedPOIs;
	/**
	 * Seeded in onCreate from the last known fix or ARData.hardFix, so locateMe finds a value even
	 * before the first GPS update.
	 */
	Location CurrentLocation;
	/**
	 * Replaced by GetPoisFromServer with the full download, or by searchasync with search hits.
	 * The search task assigns it on its background thread and reads it back in onPostExecute.
	 */
	ArrayList<HashMap<String, String>> POIs = new ArrayList<HashMap<String, String>>();
	private PopupWindow pw;
	/**
	 * The latest webcam image download, kept so the popup's close action can cancel it.
	 */
	private DownloadImageTask imagetask;
	ImageView optionmenu;
	LinearLayout fullbackground;
	ImageView webcam, autohide, findfriends;
	LinearLayout linearsearch;
	EditText searchbar;
	ImageView search_btn;
	/**
	 * From the "MapType" extra. MapFragment calls equalsIgnoreCase on it, so the extra is expected
	 * to be present.
	 */
	String mapType;
	/**
	 * Not read here except to pass it back to the option menu.
	 */
	private ArrayList<String> selectedTrails;
	profileFriendlistAsync profilefriendslist;
	/**
	 * True only for a friend lookup started by a search; profileFriendlistAsync then keeps just
	 * the friends whose first name contains searchString.
	 */
	boolean isfromsearch = false;
	String searchString = "";
	/**
	 * Friend markers, held so the next friend result can remove them; the other markers are only
	 * removed by mGoogleMap.clear().
	 */
	ArrayList<Marker> userMarkers = new ArrayList<Marker>();

	@Override
	protected void onStart() {
		super.onStart();

		// Reports this screen through the Utils analytics helper each time the activity becomes
		// visible.
		Utils.GoogleAnalytics(DeerValleyStatelliteMap.this,
				"Satellite Map View");
	}

	@Override
	protected void onCreate(Bundle arg0) {

		super.onCreate(arg0);
		setContentView(R.layout.activity_map);

		mapType = getIntent().getStringExtra("MapType");

		optionmenu = (ImageView) findViewById(R.id.img_optionmenu);
		autohide = (ImageView) findViewById(R.id.img_hide);
		searchbar = (EditText) findViewById(R.id.edt_search);
		search_btn = (ImageView) findViewById(R.id.img_search);
		webcam = (ImageView) findViewById(R.id.img_webcam);
		findfriends = (ImageView) findViewById(R.id.img_friendsbtn);

		search_btn.setOnClickListener(this);
		autohide.setOnClickListener(this);
		optionmenu.setOnClickListener(this);
		webcam.setOnClickListener(this);

		linearsearch = (LinearLayout) findViewById(R.id.linearsearch);
		fullbackground = (LinearLayout) findViewById(R.id.linearbackground);

		Button btnar = (Button) findViewById(R.id.btn_ar_view);
		Button btnlocateme = (Button) findViewById(R.id.btn_locateme);

		btnar.setOnClickListener(this);
		btnlocateme.setOnClickListener(this);

		// getExtras is dereferenced right away, so the launching intent must carry extras; either
		// list may still be null.
		Bundle extras = getIntent().getExtras();
		selectedPOIs = extras.getStringArrayList("POIs");
		selectedTrails = extras.getStringArrayList("Trails");

		findViewById(R.id.img_friendsbtn).setOnClickListener(this);

		// Used to publish the downloaded POI list through setPOIs.
		application_class = (CartografreeApplication) getApplication();

		lm = (LocationManager) getSystemService(LOCATION_SERVICE);

		listener = new LocationListener() {
			@Override
			public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
			}

			@Override
			public void onProviderEnabled(String arg0) {
			}

			@Override
			public void onProviderDisabled(String arg0) {
			}

			@Override
			public void onLocationChanged(Location arg0) {
				CurrentLocation = arg0;
			}
		};
		// Updates are requested from GPS only, at most every 5000 ms and only after a move of 2
		// metres or more, until onDestroy removes them.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 2,
				listener);

		// Seed the current location from the last known fix, falling back to a fixed point
		try {
			Location gpsLocation = lm
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			Location networkLocation = null;
			networkLocation = lm
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			// A GPS fix is preferred over a network fix, and the fixed ARData.hardFix point is
			// used when neither exists or the lookup throws.
			if (gpsLocation != null) {
				listener.onLocationChanged(gpsLocation);
			} else if (networkLocation != null) {
				listener.onLocationChanged(networkLocation);
			} else
				listener.onLocationChanged(ARData.hardFix);
		} catch (Exception e) {
			listener.onLocationChanged(ARData.hardFix);
		}

		// POIs are downloaded only when at least one category was selected; otherwise the map
		// starts with no POI markers.
		if (selectedPOIs != null && selectedPOIs.size() > 0) {
			new GetPoisFromServer().execute();
		}
		
		// A null bundle means first creation. On recreation the fragment manager restores the
		// existing MapFragment, so adding another would stack a second map.
		if(arg0 == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			MapFragment mapFragment = new MapFragment();
			fragmentTransaction.add(R.id.fragment_container, mapFragment);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Toggles the search row, webcam and friends buttons. The current visibility of linearsearch
	 * decides the direction, and the arrow icon is swapped to match.
	 */
	private void autohide() {
		if (linearsearch.getVisibility() == View.VISIBLE) {

			fullbackground.setBackgroundColor(Color.TRANSPARENT);

			linearsearch.setVisibility(View.GONE);
			webcam.setVisibility(View.GONE);
			findfriends.setVisibility(View.GONE);

			autohide.setImageResource(R.drawable.expand_collapse_arrow);

		} else {

			fullbackground
					.setBackgroundResource(R.drawable.search_bar_full);
			linearsearch.setVisibility(View.VISIBLE);
			webcam.setVisibility(View.VISIBLE);
			findfriends.setVisibility(View.VISIBLE);

			autohide.setImageResource(R.drawable.minimize_collapse_arrow);

		}
		Log.i("", searchbar.getVisibility() + "");
	}

	/**
	 * Search and webcam clear every marker on the map first, so their results replace the POIs,
	 * pins, friends and locate marker shown before.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_locateme:
			locateMe();
			break;
		case R.id.btn_ar_view:
			Intent ARview = new Intent(DeerValleyStatelliteMap.this,
					AR_Activity.class);
			startActivity(ARview);
			break;
		case R.id.img_hide:
			autohide();
			break;
		case R.id.img_search:
			mGoogleMap.clear();
			doSearch();
			break;
		case R.id.img_webcam:
			mGoogleMap.clear();
			new Getwebcamsfromserver().execute();
			break;
		case R.id.img_friendsbtn:
			if (Utils.isLoggedIn(DeerValleyStatelliteMap.this)) {
				// The Friends button places every friend, whatever was searched before.
				isfromsearch = false;
				profilefriendslist = new profileFriendlistAsync();
				profilefriendslist.execute();
			} else {
				Alert_login();
			}
			break;
		// The current selections go to the option menu along with an empty "Status" list. This
		// activity then finishes, so the menu replaces it rather than sitting above it.
		case R.id.img_optionmenu:
			Intent optionmenu = new Intent(DeerValleyStatelliteMap.this,
					MapViewOptionMenu.class);
			optionmenu.putStringArrayListExtra("POIs", selectedPOIs);
			optionmenu.putStringArrayListExtra("Trails", selectedTrails);
			optionmenu.putStringArrayListExtra("Status", new ArrayList<String>());
			
			startActivity(optionmenu);
			finish();
			break;
		}

	}

	/**
	 * An empty search field only shows a toast; no task starts and the map, already cleared by
	 * onClick, stays empty.
	 */
	private void doSearch() {

		String searchstring = searchbar.getText().toString();

		if (searchstring.length() > 0) {
			new searchasync().execute(searchstring);
		} else {
			Toast.makeText(DeerValleyStatelliteMap.this,
					"Enter Search Key to Search.", Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Static, so the system can recreate it without an outer instance. It reaches the activity
	 * through getActivity and a cast, so it must be hosted by this activity.
	 */
	public static class MapFragment extends SupportMapFragment {

		/**
		 * The fixed starting camera target, shown at zoom 15 regardless of CurrentLocation.
		 */
		LatLng Loc = new LatLng(40.62294, -111.49082);

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			return super.onCreateView(inflater, container, savedInstanceState);

		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// When getMap returns null, the activity's mGoogleMap is never set and no map type is
			// applied.
			if (getMap() != null) {
				DeerValleyStatelliteMap activity = (DeerValleyStatelliteMap) getActivity();
				GoogleMap mGoogleMap = activity.mGoogleMap = getMap();
				String mapType = activity.mapType;

				CameraPosition mCameraPosition = new CameraPosition.Builder().target(Loc)
						.zoom(15f).bearing(0).tilt(0).build();

				mGoogleMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(mCameraPosition));

				// "Satellite" gives the hybrid map (imagery with labels) and "Standard" the normal
				// map; any other value leaves the map's default type.
				if (mapType.equalsIgnoreCase("Satellite")) {
					mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				} else if (mapType.equalsIgnoreCase("Standard")) {
					mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
			}
		}
	}

	/**
	 * Zooms to 20 on CurrentLocation and adds a draggable marker there. Its icon is the profile
	 * image file on external storage if it exists, otherwise locate_icon. Each call adds another
	 * marker; these are not kept in userMarkers, so only mGoogleMap.clear() removes them.
	 */
	public void locateMe() {
		LatLng Loc = new LatLng(CurrentLocation.getLatitude(),
				CurrentLocation.getLongitude());
		CameraPosition mCameraPosition = new CameraPosition.Builder().target(Loc).zoom(20f)
				.bearing(0).tilt(0).build();
		mGoogleMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(mCameraPosition));

		Bitmap iconbitmap;
		String file_path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Profilepic/profileimage.png";
		BitmapDescriptor bitmapDescriptor;

		File file = new File(file_path);
		if (file.exists()) {
			iconbitmap = BitmapFactory.decodeFile(file_path);
			bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(iconbitmap);
		} else {
			bitmapDescriptor = BitmapDescriptorFactory
					.fromResource(R.drawable.locate_icon);
		}

		mGoogleMap.addMarker(new MarkerOptions().draggable(true).position(Loc)
				.icon(bitmapDescriptor));
	}

	/**
	 * Loads the webcam entries from POIS.getWebcam and adds one marker per entry. Each marker's
	 * snippet is its category, which is what onMarkerClick checks for "Webcam". An entry whose
	 * coordinates fail to parse ends the loop silently, keeping the markers already added.
	 */
	public class Getwebcamsfromserver extends
			AsyncTask<Void, Void, Response<ArrayList<HashMap<String, String>>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Response<ArrayList<HashMap<String, String>>> doInBackground(
				Void... params) {
			Response<ArrayList<HashMap<String, String>>> response = new Response<ArrayList<HashMap<String, String>>>();

			response.setResult(POIS.getWebcam(DeerValleyStatelliteMap.this));
			return response;
		}

		@Override
		protected void onPostExecute(
				Response<ArrayList<HashMap<String, String>>> result) {
			super.onPostExecute(result);

			if (result.isSuccess()) {
				ArrayList<HashMap<String, String>> webcamlist = result
						.getResult();

				
				try {
					for (int j = 0; j < webcamlist.size(); j++) {

						HashMap<String, String> hashmap = webcamlist
								.get(j);
						String category = hashmap.get("Category");
						LatLng Loc = new LatLng(Double.parseDouble(hashmap
								.get("Latitude")),
								Double.parseDouble(hashmap.get("Longitude")));

						// geticonid falls back to a default icon and never returns 0, so the check
						// below always passes.
						int icon_id = geticonid(category);

						// Routes marker taps to onMarkerClick; setting it again on each entry just
						// registers the same listener.
						mGoogleMap
								.setOnMarkerClickListener(DeerValleyStatelliteMap.this);

						if (icon_id != 0) {
							
							mGoogleMap
									.addMarker(new MarkerOptions()
											.draggable(true)
											.position(Loc)
											.title(hashmap.get("Name"))
											.snippet(
													category)
											.icon(BitmapDescriptorFactory
													.fromResource(icon_id)));
						}
					}
					
				} catch (Exception e) {
				}catch (OutOfMemoryError e) {
					

				}
			}
		}
	}

	/**
	 * Fetches one image URL in the background and sets it as the ImageView's background. On any
	 * failure doInBackground returns null, the view is left unchanged and the progress bar stays
	 * visible.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;
		ProgressBar loading;

		public DownloadImageTask(ImageView bmImage, ProgressBar loading) {
			this.bmImage = bmImage;
			this.loading = loading;
		}

		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		};

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				Drawable d = new BitmapDrawable(getResources(), result);
				bmImage.setBackgroundDrawable(d);
				loading.setVisibility(View.INVISIBLE);

			}
		}
	}

	/**
	 * Downloads every POI, shares the list with the application object and draws it. Drop pins are
	 * drawn before the POIs.
	 */
	public class GetPoisFromServer
			extends
			AsyncTask<Void, Void, Response<ArrayList<HashMap<String, String>>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Response<ArrayList<HashMap<String, String>>> doInBackground(
				Void... params) {
			Response<ArrayList<HashMap<String, String>>> response = new Response<ArrayList<HashMap<String, String>>>();
			CartografreeServiceFactory
					.getCartografreeService(DeerValleyStatelliteMap.this);
			response.setResult(POIS.getAllPOIS(DeerValleyStatelliteMap.this));
			return response;
		}

		@Override
		protected void onPostExecute(
				Response<ArrayList<HashMap<String, String>>> result) {
			super.onPostExecute(result);
			if (result.isSuccess()) {
				// Overwrites any list a search task stored in POIs.
				POIs = result.getResult();
				application_class.setPOIs(POIs);

				if (Utils.isLoggedIn(DeerValleyStatelliteMap.this)) {

					// selectedPOIs is non-null here, because onCreate starts this task only when
					// the list is non-empty.
					if (selectedPOIs.contains("User Created Pins")) {

						ArrayList<HashMap<String, String>> drop_pin = DropPinModel
								.getAllDropPins(DeerValleyStatelliteMap.this);
						int size = drop_pin.size();
						for (int i = 0; i < size; i++) {
							HashMap<String, String> hashmap = drop_pin.get(i);
							drawDropPin(hashmap);
						}
					}
				}

				int size = POIs.size();
				// Each entry is still filtered by category inside drawPoi.
				for (int i = 0; i < size; i++) {
					HashMap<String, String> hashmap = POIs
							.get(i);
					drawPoi(hashmap);

				}

			}
		}

	}

	/**
	 * Adds a POI marker only if its category matches a selected category, ignoring case. With
	 * selectedPOIs ["Lifts", "Dining"], category "dining" is drawn and "Webcam" is skipped. When
	 * nothing is selected, every POI is drawn. The snippet is the description, so POI markers
	 * never open the webcam popup unless the description is "Webcam".
	 */
	private void drawPoi(HashMap<String, String> poi) {
		LatLng Loc = new LatLng(Double.parseDouble(poi.get("Latitude")),
				Double.parseDouble(poi.get("Longitude")));

		String category = poi.get("Category");

		// Only draw categories the user selected, if any were selected
		boolean draw = true;
		if (selectedPOIs != null && selectedPOIs.size() > 0) {
			draw = false;
			for (int i = 0; i < selectedPOIs.size(); i++) {
				if (category.equalsIgnoreCase(selectedPOIs.get(i))) {
					DeerVallyLog.i(category);
					draw = true;
					break;
				}
			}
		}

		int icon_id = geticonid(category);

		if (icon_id != 0 && draw) {
			mGoogleMap.addMarker(new MarkerOptions().draggable(true)
					.position(Loc).title(poi.get("Name"))
					.snippet(poi.get("Description"))
					.icon(BitmapDescriptorFactory.fromResource(icon_id)));
		}
	}

	/**
	 * Drop pins always use the "User Created Pins" icon, with the description as both title and
	 * snippet; draw is never false.
	 */
	private void drawDropPin(HashMap<String, String> DropPin) {
		LatLng Loc = new LatLng(
				Double.parseDouble(DropPin.get("Latitude")),
				Double.parseDouble(DropPin.get("Longitude")));

		String name = DropPin.get("Description");

		boolean draw = true;

		int icon_id = geticonid("User Created Pins");

		if (icon_id != 0 && draw) {
			mGoogleMap.addMarker(new MarkerOptions().draggable(true)
					.position(Loc).title(name).snippet(name)
					.icon(BitmapDescriptorFactory.fromResource(icon_id)));
		}
	}

	/**
	 * Searches POIs by name or category and draws every hit without the category filter that
	 * drawPoi applies. If the user is logged in, it then starts a friend lookup filtered by the
	 * same text.
	 */
	public class searchasync extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// searchString is stored here so the friend task started in onPostExecute can filter
			// on it.
			searchString = params[0];
			POIs = POIS.SearchNameOrCategory(DeerValleyStatelliteMap.this,
					searchString);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {

				for (int j = 0; j < POIs.size(); j++) {

					HashMap<String, String> hashmap = POIs
							.get(j);
					String category = hashmap.get("Category");
					LatLng Loc = new LatLng(Double.parseDouble(hashmap
							.get("Latitude")),
							Double.parseDouble(hashmap.get("Longitude")));

					int icon_id = geticonid(category);

					mGoogleMap.setOnMarkerClickListener(DeerValleyStatelliteMap.this);

					if (icon_id != 0) {

						mGoogleMap.addMarker(new MarkerOptions().draggable(true)
								.position(Loc).title(hashmap.get("Name"))
								.snippet(hashmap.get("Description"))
								.icon(BitmapDescriptorFactory
										.fromResource(icon_id)));
					}
				}
				
				// Also look for friends whose first name matches the search
				if(Utils.isLoggedIn(DeerValleyStatelliteMap.this)) {
					isfromsearch = true;
					profilefriendslist = new profileFriendlistAsync();
					profilefriendslist.execute();
				}

			} catch (Exception e) {
			}catch (OutOfMemoryError e) {
				}
			}
	}

	/**
	 * If the "isfromprofile" preference is set, the activity just finishes; otherwise it opens
	 * CartografreeActivity first, then finishes.
	 */
	@Override
	public void onBackPressed() {
		boolean isfromprofile = Utils.getBooleanSharedPreference(
				DeerValleyStatelliteMap.this, "isfromprofile");
		if (isfromprofile) {
			finish();
		} else {
			Intent home = new Intent(DeerValleyStatelliteMap.this,
					CartografreeActivity.class);
			startActivity(home);
			finish();
		}
	}

	/**
	 * The dialog can't be dismissed by back or an outside tap. "Ok" opens CartografreeActivity and
	 * finishes this screen; "Cancel" only closes the dialog.
	 */
	private void Alert_login() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				DeerValleyStatelliteMap.this);

		// set title

		alertDialogBuilder.setTitle("DEERVALLEY "
				+ getResources().getString(R.string.navigation_drawer_login));

		// set dialog message
		alertDialogBuilder
				.setMessage(
						getResources().getString(R.string.login_command))
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent home = new Intent(DeerValleyStatelliteMap.this,
								CartografreeActivity.class);
						startActivity(home);
						finish();
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Loads the user's friend list and marks each friend on the map. Entries of type
	 * "FriendRequest" are skipped.
	 */
	public class profileFriendlistAsync extends
			AsyncTask<String, Void, Response<ArrayList<FriendList>>> {
		Context context;;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Response<ArrayList<FriendList>> doInBackground(
				String... params) {
			Response<ArrayList<FriendList>> response = new Response<ArrayList<FriendList>>();
			CartografreeService serviceImpl = CartografreeServiceFactory
					.getCartografreeService(DeerValleyStatelliteMap.this);
			try {
				// A protocol or IO failure is stored in the Response through setThrowable, and the
				// task returns normally.
				response = serviceImpl.getProfileFriendList();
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
		protected void onPostExecute(Response<ArrayList<FriendList>> response) {
			// A failed load leaves the existing friend markers in place.
			if (response.isSuccess()) {
				// The friends placed by an earlier tap or search give way to these.
				for (Marker marker : userMarkers) {
					marker.remove();
				}
				userMarkers.clear();
				ArrayList<FriendList> list = response.getResult();
				for (int i = 0; i < list.size(); i++) {
					if (!list.get(i).type.equalsIgnoreCase("FriendRequest")) {
						// Matching is a lowercase substring test. Searching "AN" matches first
						// name "Daniel", because both sides are lowered with the default locale.
						// doSearch rejects empty text, so a search never reaches here with an
						// empty string.
						if(isfromsearch){
							String firstname = list.get(i).FirstName;
							firstname = firstname.toLowerCase(Locale.getDefault());
							if(firstname.contains(searchString.toLowerCase(Locale.getDefault()))) {
								locate_friend(list.get(i));
							}
						} else {
						locate_friend(list.get(i));
						}

					}

				}
			}
		}

	}

	/**
	 * Each located friend gets a marker of their own, kept in userMarkers.
	 */
	private void locate_friend(FriendList friend) {

		LatLng location = new LatLng(friend.Latitude, friend.Longitude);
		userMarkers.add(mGoogleMap.addMarker(new MarkerOptions().draggable(true)
				.position(location).title(friend.FirstName)
				.snippet(friend.LastName)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.friend_icon))));
	}

	/**
	 * Finds a category's icon by looking its name up in show_poi_array, ignoring case. The
	 * drawable name at the same index of poi_array_drawable_values is then resolved through
	 * getIdentifier, so the two arrays must stay in step. "Webcam" and "User Created Pins" always
	 * get their fixed icons. An unmatched category, or a drawable name that doesn't resolve, falls
	 * back to ski_school_icon, so the result is never 0.
	 */
	private int geticonid(String category) {
		int icon_id = 0;
		String[] items = getResources().getStringArray(R.array.show_poi_array);
		String values[] = getResources().getStringArray(
				R.array.poi_array_drawable_values);
		for (int i = 0; i < items.length; i++) {
			if (category.equalsIgnoreCase(items[i])) {
				icon_id = getResources().getIdentifier(values[i], "drawable",
						getPackageName());
				break;
			}
		}
		if (category.equalsIgnoreCase("Webcam")) {
			icon_id = R.drawable.webcam_btn;

		}
		if (category.equalsIgnoreCase("User Created Pins")) {
			icon_id = R.drawable.icon_drop_pin;

		}

		if (icon_id == 0) {
			icon_id = R.drawable.ski_school_icon;

		}
		return icon_id;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the GPS updates requested in onCreate; without this the listener would keep
		// receiving fixes after the activity is gone.
		lm.removeUpdates(listener);
	}

	/**
	 * Only markers whose snippet is "Webcam" open the webcam popup. A marker with no snippet
	 * throws inside the try and is ignored. Returning false lets the map still apply its default
	 * tap behaviour.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		try {
			if (marker.getSnippet().equalsIgnoreCase("Webcam")) {

				initiatePopupforwebcam(marker.getTitle(), linearsearch,
						marker.getSnippet());

			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Shows a focusable popup sized to three quarters of the screen in each direction, loading the
	 * webcam image found by name and category. On a 1080x1920 screen, (1080/4)*3 = 810 and
	 * (1920/4)*3 = 1440. Integer division comes first, so a width of 1081 also gives 810.
	 */
	private void initiatePopupforwebcam(String name, View v, String category) {
		try {

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			String url = POIS.geturl(DeerValleyStatelliteMap.this, name,
					category);

			int popupWidth = (metrics.widthPixels / 4) * 3;
			int popupHeight = (metrics.heightPixels / 4) * 3;

			// Inflate the webcam view layout
			LinearLayout viewGroup = (LinearLayout) findViewById(R.id.popuplinear);
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = layoutInflater.inflate(R.layout.webcamview, viewGroup);

			// Creating the PopupWindow
			pw = new PopupWindow(DeerValleyStatelliteMap.this);
			pw.setTouchable(true);
			pw.setFocusable(true);

			ImageView img_webcamview = (ImageView) layout
					.findViewById(R.id.img_webcamview);
			ProgressBar progressbar = (ProgressBar) layout
					.findViewById(R.id.loading);
			// The task is kept in imagetask so the close action below can cancel a download that
			// is still running.
			imagetask = new DownloadImageTask(img_webcamview, progressbar);
			imagetask.execute(url);

			pw.setOutsideTouchable(false);
			pw.setWidth(popupWidth);
			pw.setHeight(popupHeight);

			TextView txtclose = (TextView) layout.findViewById(R.id.txtclose);
			txtclose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (imagetask != null) {
						imagetask.cancel(true);
					}
					pw.dismiss();
				}
			});

			// Displaying the popup centered on the screen
			pw.setContentView(layout);
			// The anchor view only supplies the window to attach to; the popup is placed at the
			// centre of the screen.
			pw.showAtLocation(v, Gravity.CENTER, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
