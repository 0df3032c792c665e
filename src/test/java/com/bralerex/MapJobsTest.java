package com.bralerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bralerex.augment_reality_activity.AR_Activity;
import com.bralerex.backgroundservice.LocationHandlingService;
import com.bralerex.backgroundservice.MapDownloaderService;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.DeerValleyStatelliteMap;
import com.bralerex.deervalley.MapActivity;
import com.bralerex.deervalley.R;
import com.bralerex.fragments.MapViewOptionMenu;
import com.bralerex.fragments.ProfileListFragment;
import com.bralerex.fragments.ReportProblemFragment;
import com.bralerex.fragments.Trail_MapFragment;
import com.bralerex.model.DropPinModel;
import com.bralerex.service.CartografreeServiceImpl;
import com.bralerex.utils.Utils;
import com.bralerex.view.TrailImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	/**
	 * An Object field is not a compile-time constant, so reading it here initializes App together
	 * with this class.
	 */
	private static final Object SERVER = App.SERVER;

	// Map places of seed POIs (pixels of the full 2592 by 1630 map).
	private static final int[] SUMMIT_GRILL = { 1077, 88 };
	private static final int[] SNOW_PARK_LODGE = { 1442, 1107 };
	private static final int[] SILVER_LAKE_LODGE = { 1215, 618 };
	private static final int[] EAGLE_CHUTE_BOTTOM = { 2252, 537 };

	/**
	 * This runs both before and after each test, so a fix left by one test never reaches another,
	 * whatever order they run in.
	 */
	@Before
	@After
	public void noFix() {
		// The service keeps the fix in a static field, which outlives a test.
		LocationHandlingService.current_location = null;
	}

	// The trail map from home, the first time with the POIs downloaded on request.
	@Test
	public void theTrailMapFromHomeDownloadsThePoisOnceAndShowsTheirIcons() throws Exception {
		// The checks compare English text such as "Show POI", so the language is set before
		// launch.
		App.chooseEnglish();
		CartografreeActivity home = App.launch();
		home.findViewById(R.id.btn_home_trail_map).performClick();
		App.settle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.poi_alert_text), shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
		assertTrue(home.isFinishing());

		Trail_MapFragment map = follow(home, Trail_MapFragment.class);
		assertEquals(centre(R.drawable.poi_restaurant_icon), pixel(map, SUMMIT_GRILL));
		// A drag pans the map; a tap then still finds the icon under it.
		ImageView image = (ImageView) map.findViewById(R.id.trail_map_image);
		float[] before = new float[9], after = new float[9];
		image.getImageMatrix().getValues(before);
		touch(image, MotionEvent.ACTION_DOWN, 100, 100);
		// The drag goes from (100, 100) to (70, 80), a change of -30 and -20, which the
		// translation must follow exactly.
		touch(image, MotionEvent.ACTION_MOVE, 70, 80);
		touch(image, MotionEvent.ACTION_UP, 70, 80);
		image.getImageMatrix().getValues(after);
		assertEquals(before[Matrix.MTRANS_X] - 30, after[Matrix.MTRANS_X], 0.01);
		assertEquals(before[Matrix.MTRANS_Y] - 20, after[Matrix.MTRANS_Y], 0.01);
		assertEquals("Summit Grill", tap(map, SUMMIT_GRILL));

		map.onBackPressed();
		assertTrue(map.isFinishing());
		home = follow(map, CartografreeActivity.class);
		home.findViewById(R.id.btn_home_trail_map).performClick();
		App.settle();
		// The POIs are stored now, so the map opens without asking.
		assertEquals(Trail_MapFragment.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	// Scaling the trail map's image zooms what it shows, as it does for one made in code.
	@Test
	public void theTrailImageShowsTheScaleItIsGiven() throws Exception {
		TrailImageView image = (TrailImageView) trailMapFromHome().findViewById(R.id.trail_map_image);
		float[] before = new float[9], after = new float[9];
		image.getImageMatrix().getValues(before);
		// The scale is applied about the origin, so MSCALE_X doubles whatever the earlier scale
		// was.
		image.postScale(2, 0, 0);
		image.getImageMatrix().getValues(after);
		assertEquals(2 * before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 0.001);

		TrailImageView made = new TrailImageView(App.context());
		made.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// The layout gives the view a size before setscale. The check expects a scale of exactly
		// 3, not 3 times a fit to the view.
		made.layout(0, 0, 100, 100);
		made.setscale(3);
		made.getImageMatrix().getValues(after);
		assertEquals(3, after[Matrix.MSCALE_X], 0.001);
	}

	// The map options pick what the trail map and the satellite map show.
	@Test
	public void theMapOptionsPickWhatTheMapsShow() throws Exception {
		Trail_MapFragment map = trailMapFromHome();
		MapViewOptionMenu menu = options(map);
		choose(menu, R.id.spinner_show_poi, "Show POI", "Restaurant");
		choose(menu, R.id.spinner_showtrail, "Show Trails", "Easier");
		choose(menu, R.id.spinner_selected_status, "Select Trail Status", "Closed");
		menu.findViewById(R.id.btnwinter).performClick();
		map = follow(menu, Trail_MapFragment.class);
		assertEquals("Summit Grill", tap(map, SUMMIT_GRILL));
		assertEquals("Eagle Chute", tap(map, EAGLE_CHUTE_BOTTOM));
		// Only restaurants are kept, so the lodge's icon must not be drawn at its place.
		assertFalse(centre(R.drawable.poi_lodge_icon) == pixel(map, SNOW_PARK_LODGE));

		menu = options(map);
		menu.findViewById(R.id.btnsatellite).performClick();
		DeerValleyStatelliteMap satellite = follow(menu, DeerValleyStatelliteMap.class);
		String shown = App.texts(satellite.findViewById(R.id.fragment_container));
		// The shown text is the failure message, so a failing run prints what the map listed.
		assertTrue(shown, shown.startsWith("Satellite map") && shown.contains("Summit Grill at ") && !shown.contains("Snow Park Lodge"));
	}

	// The options opened from the satellite map get no trail statuses but still offer them.
	@Test
	public void theOptionsFromTheSatelliteMapOfferTrailStatusAndTheStandardMap() throws Exception {
		MapViewOptionMenu menu = options(trailMapFromHome());
		menu.findViewById(R.id.btnsatellite).performClick();
		DeerValleyStatelliteMap satellite = follow(menu, DeerValleyStatelliteMap.class);
		satellite.findViewById(R.id.img_optionmenu).performClick();
		App.settle();
		menu = follow(satellite, MapViewOptionMenu.class);
		choose(menu, R.id.spinner_selected_status, "Select Trail Status", "Open");
		menu.findViewById(R.id.btnstandard).performClick();
		DeerValleyStatelliteMap standard = follow(menu, DeerValleyStatelliteMap.class);
		assertTrue(App.texts(standard.findViewById(R.id.fragment_container)).startsWith("Standard map"));
	}

	// Report a problem asks for a login first; back from the report returns to the trail map.
	@Test
	public void reportingAProblemFromTheMapNeedsALoginAndBackReturnsToTheMap() throws Exception {
		MapViewOptionMenu menu = options(trailMapFromHome());
		menu.findViewById(R.id.txt_reportproblem).performClick();
		App.settle();
		assertEquals(menu.getString(R.string.login_command), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The options stay open while the login is asked for.
		assertFalse(menu.isFinishing());

		App.logIn("Rita");
		menu.findViewById(R.id.txt_reportproblem).performClick();
		App.settle();
		CartografreeActivity report = follow(menu, CartografreeActivity.class);
		assertTrue(report.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ReportProblemFragment);
		report.onBackPressed();
		App.settle();
		Trail_MapFragment map = follow(report, Trail_MapFragment.class);
		map.onBackPressed();
		follow(map, CartografreeActivity.class);
	}

	// A pin dropped on the mountain is saved at the user's map place, uploaded and shown on the trail map.
	@Test
	public void aPinDroppedOnTheMountainIsUploadedAndShownOnTheTrailMap() throws Exception {
		App.logIn("Pia");
		fix(40.6230, -111.4870);
		MapViewOptionMenu menu = options(trailMapFromHome());
		// A successful save closes the dialog.
		assertFalse(dropPin(menu, "Meet by the lift").isShowing());
		assertEquals("Meet by the lift", new CartografreeServiceImpl(App.context()).getdroppins().getResult().get(0).Description);
		// The upload queue is empty once the server has the pin.
		assertTrue(DropPinModel.getAllDropPinstoUpload(App.context()).isEmpty());
		HashMap<String, String> pin = DropPinModel.getAllDropPins(App.context()).get(0);
		// The pin's place is stored as decimal strings and cut to whole map pixels.
		int[] place = { (int) Double.parseDouble(pin.get("XCoordinate")), (int) Double.parseDouble(pin.get("YCoordinate")) };

		choose(menu, R.id.spinner_show_poi, "Show POI", "User Created Pins");
		menu.findViewById(R.id.btnwinter).performClick();
		Trail_MapFragment map = follow(menu, Trail_MapFragment.class);
		// The user's own place is worked out as the pin's was, and drawn over it.
		assertEquals("You are here", tap(map, place));

		// The user is moved away, so a tap on the pin's place finds the pin rather than the user.
		fix(40.6200, -111.4950);
		menu = options(map);
		menu.findViewById(R.id.btnwinter).performClick();
		map = follow(menu, Trail_MapFragment.class);
		assertEquals("Meet by the lift", tap(map, place));
		assertEquals(centre(R.drawable.icon_drop_pin), pixel(map, place));
	}

	// Dropping a pin needs a login, a description and a place on the mountain.
	@Test
	public void droppingAPinNeedsALoginADescriptionAndAPlaceOnTheMountain() throws Exception {
		MapViewOptionMenu menu = options(trailMapFromHome());
		menu.findViewById(R.id.btn_drop_pin).performClick();
		App.settle();
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.login_command), shadowOf(login).getMessage());
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();

		App.logIn("Ola");
		// This fix is away from the resort, so the save below is refused with the on-mountain
		// message.
		fix(40.7608, -111.8910);
		menu = options(trailMap(follow(menu, CartografreeActivity.class)));
		// A description of one space must be refused, with an error on the field.
		Dialog drop = dropPin(menu, " ");
		assertNotNull(((EditText) drop.findViewById(R.id.ET_droppindis)).getError());
		((EditText) drop.findViewById(R.id.ET_droppindis)).setText("Car park");
		drop.findViewById(R.id.btnsave).performClick();
		App.settle();
		assertEquals(menu.getString(R.string.onmountain_status), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The refused save, made away from the mountain, stores no pin.
		assertEquals(0, DropPinModel.getcount(App.context()));
	}

	// Offline, a pin is kept and sent the next time the options open; each pin reaches the server
	// once: the kept one goes neither with the next pin saved online on that screen nor, once the
	// options open again and send it, with the pin saved after.
	@Test
	public void aPinDroppedOfflineIsKeptAndEachPinReachesTheServerOnce() throws Exception {
		App.logIn("Otto");
		fix(40.6230, -111.4870);
		MapViewOptionMenu menu = options(trailMapFromHome());
		ConnectivityManager connectivity = (ConnectivityManager) App.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(dropPin(menu, "Lost a glove").isShowing());
		assertEquals(1, DropPinModel.getAllDropPinstoUpload(App.context()).size());
		CartografreeServiceImpl service = new CartografreeServiceImpl(App.context());
		// The offline pin is only in the upload queue; the server has none yet.
		assertTrue(service.getdroppins().getResult().isEmpty());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		dropPin(menu, "Found a glove");
		menu.findViewById(R.id.btnwinter).performClick();
		dropPin(options(follow(menu, Trail_MapFragment.class)), "Meet at the lodge");
		ArrayList<String> sent = new ArrayList<String>();
		for (DropPinModel pin : service.getdroppins().getResult()) {
			sent.add(pin.Description);
		}
		// The order in which pins arrive is not fixed, so the descriptions are sorted. An equal
		// list of three proves that no pin was sent twice.
		Collections.sort(sent);
		assertEquals(Arrays.asList("Found a glove", "Lost a glove", "Meet at the lodge"), sent);
		assertTrue(DropPinModel.getAllDropPinstoUpload(App.context()).isEmpty());
	}

	// Beside a reference point, the user is placed on it; that point alone is needed.
	@Test
	public void aPlaceBesideAReferencePointNeedsThatPointAlone() throws Exception {
		HashMap<String, String> grill = new HashMap<String, String>();
		grill.put("Latitude", "40.6336");
		grill.put("Longitude", "-111.4935");
		grill.put("XCoordinate", String.valueOf(SUMMIT_GRILL[0]));
		grill.put("YCoordinate", String.valueOf(SUMMIT_GRILL[1]));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.6336);
		here.setLongitude(-111.4935);
		// 2592 by 1630 is the full map size, the same size the place arrays use.
		HashMap<String, Double> place = Utils.getUserLocation(here, new ArrayList<HashMap<String, String>>(Arrays.asList(grill)), 2592, 1630);
		assertEquals(SUMMIT_GRILL[0], place.get("X"), 0.01);
		assertEquals(SUMMIT_GRILL[1], place.get("Y"), 0.01);
	}

	// The satellite map shows the chosen POIs, finds places and friends by name, shows webcams with their
	// pictures, friends' last places and the user, and opens the AR view.
	@Test
	public void theSatelliteMapShowsPoisSearchesAndShowsWebcamsFriendsAndTheUser() throws Exception {
		logInWithFriends(40.6258, -111.4918, "Silvia", "Bruno");
		fix(40.6200, -111.4950);
		MapViewOptionMenu menu = options(trailMapFromHome());
		menu.findViewById(R.id.btnsatellite).performClick();
		DeerValleyStatelliteMap satellite = follow(menu, DeerValleyStatelliteMap.class);
		View shown = satellite.findViewById(R.id.fragment_container);
		assertTrue(App.texts(shown).contains("Summit Grill at 40.6336, -111.4935"));

		((EditText) satellite.findViewById(R.id.edt_search)).setText("silv");
		satellite.findViewById(R.id.img_search).performClick();
		App.settle();
		String found = App.texts(shown);
		assertTrue(found, found.contains("Silver Lake Lodge at ") && found.contains("Silvia at 40.6258, -111.4918") && !found.contains("Summit Grill"));

		satellite.findViewById(R.id.img_webcam).performClick();
		App.settle();
		marker(shown, "Snow Park Cam").performClick();
		App.settle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The webcam picture is set as the image's background bitmap.
		assertTrue(popup.getContentView().findViewById(R.id.img_webcamview).getBackground() instanceof BitmapDrawable);
		popup.getContentView().findViewById(R.id.txtclose).performClick();

		// After that search, Friends still places every friend, once however often it is tapped.
		for (int tap = 0; tap < 2; tap++) {
			satellite.findViewById(R.id.img_friendsbtn).performClick();
			App.settle();
		}
		assertEquals(1, markers(shown, "Silvia").size());
		assertEquals(1, markers(shown, "Bruno").size());
		satellite.findViewById(R.id.btn_locateme).performClick();
		App.settle();
		// Locate me moves the camera to the last fix at zoom 20.
		assertTrue(App.texts(shown).contains("Camera: 40.62, -111.495, zoom 20.0"));
		assertNotNull(marker(shown, "Marker"));
		satellite.findViewById(R.id.btn_ar_view).performClick();
		assertEquals(AR_Activity.class.getName(), shadowOf(satellite).getNextStartedActivity().getComponent().getClassName());

		satellite.onBackPressed();
		follow(satellite, CartografreeActivity.class);
	}

	// The satellite map is made again (as on turning the device) with its map.
	@Test
	public void theSatelliteMapIsMadeAgainWithItsMap() throws Exception {
		MapViewOptionMenu menu = options(trailMapFromHome());
		menu.findViewById(R.id.btnsatellite).performClick();
		LocationManager locations = (LocationManager) App.context().getSystemService(Context.LOCATION_SERVICE);
		// Listeners are counted before the satellite screen exists, so the count after destroy
		// shows that both of its instances removed theirs.
		int listeners = shadowOf(locations).getLocationUpdateListeners().size();
		// The activity is built from the started intent rather than through follow(), so the
		// controller is kept for recreate() and for the shutdown below.
		ActivityController<DeerValleyStatelliteMap> satellite = Robolectric.buildActivity(DeerValleyStatelliteMap.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		App.settle();
		satellite.recreate();
		App.settle();
		String shown = App.texts(satellite.get().findViewById(R.id.fragment_container));
		assertTrue(shown, shown.startsWith("Satellite map") && shown.contains("Summit Grill at "));
		// Once gone, neither the first screen nor the one made again listens for fixes.
		satellite.pause().stop().destroy();
		assertEquals(listeners, shadowOf(locations).getLocationUpdateListeners().size());
	}

	// From People, the trail map marks a friend's last place with their name; back returns to People.
	@Test
	public void aFriendsLastPlaceIsMarkedOnTheTrailMapFromPeople() throws Exception {
		// The friend is at Silver Lake Lodge, so marked on its map place.
		logInWithFriends(40.6258, -111.4918, "Fay");
		Trail_MapFragment map = trailMapFromHome();
		map.onBackPressed();
		CartografreeActivity home = follow(map, CartografreeActivity.class);
		home.findViewById(R.id.btn_home_people).performClick();
		App.settle();
		ListView people = (ListView) home.findViewById(R.id.list_view_profile_list);
		// Each row is built fresh from the adapter, and the location button is clicked on every
		// row that shows Fay.
		for (int i = 0; i < people.getCount(); i++) {
			View row = people.getAdapter().getView(i, null, people);
			if (App.texts(row).contains("Fay")) {
				row.findViewById(R.id.btn_profile_row_location).performClick();
			}
		}
		App.settle();
		map = follow(home, Trail_MapFragment.class);
		assertEquals("Fay", tap(map, SILVER_LAKE_LODGE));

		map.onBackPressed();
		assertTrue(map.isFinishing());
		// Back goes to the home screen that is still open with People showing, so no new activity
		// is started.
		assertNull(shadowOf(map).getNextStartedActivity());
		assertFalse(home.isFinishing());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ProfileListFragment);
	}

	// The images the trail map lacks are downloaded into the app's files and shown next time.
	@Test
	public void theTrailMapHasTheImagesItLacksDownloadedAndShowsThemNextTime() throws Exception {
		Trail_MapFragment map = trailMapFromHome();
		Intent download = shadowOf(map).getNextStartedService();
		assertEquals(MapDownloaderService.class.getName(), download.getComponent().getClassName());
		// The service is run by hand because Robolectric does not start the services it records.
		// startCommand gets no flags and start id 1.
		Robolectric.buildService(MapDownloaderService.class, download).create().startCommand(0, 1);
		App.settle();
		// These are the base image and the six winter trail layers the map draws.
		for (String name : new String[] { "Base", "Winter_Trail_Easier", "Winter_Trail_Intermediate", "Winter_Trail_AdvancedIntermediate", "Winter_Trail_Advanced", "Winter_Trail_Expert", "Winter_Trail_Lifts" }) {
			assertNotNull(name, BitmapFactory.decodeFile(Utils.GetImageLocalPath(App.context(), name)));
		}

		map.onBackPressed();
		map = trailMap(follow(map, CartografreeActivity.class));
		// All layers are now in the app's files, so a second opening starts no download.
		assertNull(shadowOf(map).getNextStartedService());
		Bitmap base = BitmapFactory.decodeFile(Utils.GetImageLocalPath(App.context(), "Base"));
		// Drawn at half the layers' size; the host tells which bitmaps were drawn on the map.
		assertEquals(base.getWidth() / 2, mapBitmap(map).getWidth());
		assertTrue(shadowOf(mapBitmap(map)).getDescription().contains(Utils.GetImageLocalPath(App.context(), "Winter_Trail_Lifts")));
	}

	// MapActivity, started as a caller would with an address, shows the resort's point.
	@Test
	@Config(shadows = NoGeocoder.class)
	public void theMapActivityShowsTheResortsPoint() throws Exception {
		Intent intent = new Intent(App.context(), MapActivity.class).putExtra("Address1", "2250 Deer Valley Drive")
				.putExtra("Address2", "Park City, UT");
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		App.settle();
		String shown = App.texts(activity.findViewById(R.id.fragment_container));
		// The NoGeocoder shadow makes every lookup fail, so these expected values are the ones the
		// activity shows when geocoding throws.
		assertTrue(shown, shown.contains("Camera: 40.62294, -111.49082, zoom 15.0") && shown.contains("Marker at 40.62294, -111.49082"));
	}

	/** The host has no geocoding service; asked for one, the platform fails at once as a device without one does. */
	@Implements(Geocoder.class)
	public static class NoGeocoder {

		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
			// The exception comes at once, as it does on a device that has no geocoding service.
			throw new IOException("Service not Available");
		}
	}

	/** Logs in a new user whose new friends, names, were last at the given place. */
	private static void logInWithFriends(double latitude, double longitude, String... names) throws Exception {
		CartografreeServiceImpl service = new CartografreeServiceImpl(App.context());
		JSONArray friends = new JSONArray();
		ArrayList<String> friendTokens = new ArrayList<String>();
		for (String name : names) {
			friends.put(new JSONObject().put("EmailId", App.logIn(name)));
			// Each friend's token is read right after that friend logs in, so it can be used to
			// accept below.
			friendTokens.add(Utils.getStringSharedPreference(App.context(), "AuthToken"));
			// This runs while the friend just logged in holds the session, so it sets that
			// friend's last place.
			service.setUserLocation(String.valueOf(latitude), String.valueOf(longitude), "2400");
		}
		App.logIn("Sam");
		String token = Utils.getStringSharedPreference(App.context(), "AuthToken");
		service.SendFriendRequest(new JSONObject().put("AuthToken", token).put("UserList", friends).toString());
		for (String friendToken : friendTokens) {
			Utils.setStringSharedPreference(App.context(), "AuthToken", friendToken);
			// Only AuthToken is swapped for each friend; userId is left as it was after the last
			// logIn, so every accept reads the same value.
			service.respondfriendrequest(App.context().getString(R.string.api_accept), Utils.getStringSharedPreference(App.context(), "userId"));
		}
		// Puts Sam's session back so the test goes on as Sam.
		Utils.setStringSharedPreference(App.context(), "AuthToken", token);
	}

	/** The line of the map stand-in's list that shows the marker with this title. */
	private static View marker(View map, String title) {
		ArrayList<View> lines = markers(map, title);
		// Gives null when no marker has this title.
		return lines.isEmpty() ? null : lines.get(0);
	}

	private static ArrayList<View> markers(View map, String title) {
		ArrayList<View> lines = new ArrayList<View>();
		// Matching on the title plus " at " counts only marker lines, so text like a search box's
		// "silv" is never counted. FIND_VIEWS_WITH_TEXT matches text that contains this string,
		// ignoring case.
		map.findViewsWithText(lines, title + " at ", View.FIND_VIEWS_WITH_TEXT);
		return lines;
	}

	/** Drop a pin, with a description, and Save. */
	private static Dialog dropPin(MapViewOptionMenu menu, String description) throws Exception {
		menu.findViewById(R.id.btn_drop_pin).performClick();
		App.settle();
		Dialog drop = ShadowDialog.getLatestDialog();
		((EditText) drop.findViewById(R.id.ET_droppindis)).setText(description);
		drop.findViewById(R.id.btnsave).performClick();
		App.settle();
		return drop;
	}

	private static void fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) App.context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** Home, Trail Map and, the first time, yes to downloading the POIs. */
	private static Trail_MapFragment trailMapFromHome() throws Exception {
		App.chooseEnglish();
		return trailMap(App.launch());
	}

	private static Trail_MapFragment trailMap(CartografreeActivity home) throws Exception {
		// Home starts the location service.
		Intent service = shadowOf(home).getNextStartedService();
		// Only a home screen that started the location service has one here; a later home may not
		// start it again.
		if (service != null) {
			Robolectric.buildService(LocationHandlingService.class, service).create().startCommand(0, 1);
			App.settle();
		}
		home.findViewById(R.id.btn_home_trail_map).performClick();
		App.settle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog is asked for only the first time. The latest dialog may be an old, dismissed
		// one, so it is answered only while it is showing.
		if (ask != null && ask.isShowing()) {
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			App.settle();
		}
		return follow(home, Trail_MapFragment.class);
	}

	private static MapViewOptionMenu options(Trail_MapFragment map) throws Exception {
		map.findViewById(R.id.btn_trail_map_options).performClick();
		App.settle();
		return follow(map, MapViewOptionMenu.class);
	}

	/** Opens the choice behind a button, checks it is titled as the button says and keeps only the given items. */
	private static void choose(Activity menu, int button, String title, String... keep) throws Exception {
		menu.findViewById(button).performClick();
		App.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			boolean wanted = Arrays.asList(keep).contains(list.getItemAtPosition(i).toString());
			// Only items whose checked state differs from what is wanted are clicked, because a
			// click toggles the item. Afterwards exactly the items in keep are checked.
			if (list.isItemChecked(i) != wanted) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
	}

	private static <T extends Activity> T follow(Activity from, Class<T> to) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The started activity is checked before being built, so a wrong screen fails here and not
		// later.
		assertEquals(to.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(to, next).setup().get();
		App.settle();
		return activity;
	}

	private static Bitmap mapBitmap(Trail_MapFragment map) {
		return ((BitmapDrawable) ((ImageView) map.findViewById(R.id.trail_map_image)).getDrawable()).getBitmap();
	}

	/** The colour of the map bitmap in the middle of an icon (32 pixels high) standing at a map place. */
	private static int pixel(Trail_MapFragment map, int[] place) {
		Bitmap bitmap = mapBitmap(map);
		// The map place is scaled to the bitmap's size, and 16, half the 32-pixel icon height, is
		// taken off because an icon stands with its bottom on the place. For example, in a 1296 by
		// 815 bitmap the Summit Grill place (1077, 88) becomes 1077*1296/2592 = 538 (integer
		// division) and 88*815/1630 - 16 = 28.
		return bitmap.getPixel(place[0] * bitmap.getWidth() / 2592, place[1] * bitmap.getHeight() / 1630 - 16);
	}

	private static int centre(int drawable) {
		Bitmap icon = BitmapFactory.decodeResource(App.context().getResources(), drawable);
		return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
	}

	/** Taps the screen over the middle of the icon standing at a map place; returns what the map says. */
	private static String tap(Trail_MapFragment map, int[] place) throws Exception {
		ImageView image = (ImageView) map.findViewById(R.id.trail_map_image);
		Bitmap bitmap = mapBitmap(map);
		// The point is worked out in bitmap pixels, as pixel() does but in floats, and then mapped
		// through the image matrix so the tap lands on the icon after any pan or zoom.
		float[] point = { place[0] * bitmap.getWidth() / 2592f, place[1] * bitmap.getHeight() / 1630f - 16 };
		image.getImageMatrix().mapPoints(point);
		touch(image, MotionEvent.ACTION_DOWN, point[0], point[1]);
		touch(image, MotionEvent.ACTION_UP, point[0], point[1]);
		App.settle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and the event time are the same moment, with no meta keys held.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
