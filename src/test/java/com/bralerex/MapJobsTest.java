package com.bralerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bralerex.backgroundservice.LocationHandlingService;
import com.bralerex.backgroundservice.MapDownloaderService;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.DeerValleyStatelliteMap;
import com.bralerex.deervalley.R;
import com.bralerex.fragments.MapViewOptionMenu;
import com.bralerex.fragments.ReportProblemFragment;
import com.bralerex.fragments.Trail_MapFragment;
import com.bralerex.utils.Utils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	private static final Object SERVER = App.SERVER;

	// Map places of seed POIs (pixels of the full 2592 by 1630 map).
	private static final int[] SUMMIT_GRILL = { 1077, 88 };
	private static final int[] SNOW_PARK_LODGE = { 1442, 1107 };
	private static final int[] EAGLE_CHUTE_BOTTOM = { 2252, 537 };

	@Before
	public void noFixYet() {
		// The service keeps the fix in a static field, which outlives a test.
		LocationHandlingService.current_location = null;
	}

	// Job 1: the trail map from home, the first time with the POIs downloaded on request.
	@Test
	public void theTrailMapFromHomeDownloadsThePoisOnceAndShowsTheirIcons() throws Exception {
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
		assertEquals("Summit Grill", tap(map, SUMMIT_GRILL));
		assertEquals(centre(R.drawable.poi_restaurant_icon), pixel(map, SUMMIT_GRILL, 16));

		map.onBackPressed();
		assertTrue(map.isFinishing());
		home = follow(map, CartografreeActivity.class);
		home.findViewById(R.id.btn_home_trail_map).performClick();
		App.settle();
		// The POIs are stored now, so the map opens without asking.
		assertNotNull(shadowOf(home).getNextStartedActivity());
	}

	// Job 2: the map options pick what the trail map and the satellite map show.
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
		assertFalse(centre(R.drawable.poi_lodge_icon) == pixel(map, SNOW_PARK_LODGE, 16));

		menu = options(map);
		menu.findViewById(R.id.btnsatellite).performClick();
		DeerValleyStatelliteMap satellite = follow(menu, DeerValleyStatelliteMap.class);
		String shown = App.texts(satellite.findViewById(R.id.fragment_container));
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

	// Job 6: the images the trail map lacks are downloaded into the app's files and shown next time.
	@Test
	public void theTrailMapHasTheImagesItLacksDownloadedAndShowsThemNextTime() throws Exception {
		Trail_MapFragment map = trailMapFromHome();
		Intent download = shadowOf(map).getNextStartedService();
		assertEquals(MapDownloaderService.class.getName(), download.getComponent().getClassName());
		Robolectric.buildService(MapDownloaderService.class, download).create().startCommand(0, 1);
		App.settle();
		for (String name : new String[] { "Base", "Winter_Trail_Easier", "Winter_Trail_Intermediate", "Winter_Trail_AdvancedIntermediate", "Winter_Trail_Advanced", "Winter_Trail_Expert", "Winter_Trail_Lifts" }) {
			assertNotNull(name, BitmapFactory.decodeFile(Utils.GetImageLocalPath(App.context(), name)));
		}

		map.onBackPressed();
		CartografreeActivity home = follow(map, CartografreeActivity.class);
		home.findViewById(R.id.btn_home_trail_map).performClick();
		App.settle();
		map = follow(home, Trail_MapFragment.class);
		assertNull(shadowOf(map).getNextStartedService());
		Bitmap base = BitmapFactory.decodeFile(Utils.GetImageLocalPath(App.context(), "Base"));
		assertEquals(base.getWidth(), mapBitmap(map).getWidth());
		assertEquals(base.getPixel(3, base.getHeight() - 3), mapBitmap(map).getPixel(3, base.getHeight() - 3));
	}

	/** Home, Trail Map and, the first time, yes to downloading the POIs. */
	private static Trail_MapFragment trailMapFromHome() throws Exception {
		App.chooseEnglish();
		CartografreeActivity home = App.launch();
		home.findViewById(R.id.btn_home_trail_map).performClick();
		App.settle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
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
			boolean wanted = java.util.Arrays.asList(keep).contains(list.getItemAtPosition(i).toString());
			if (list.isItemChecked(i) != wanted) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
	}

	private static <T extends Activity> T follow(Activity from, Class<T> to) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(to, next).setup().get();
		App.settle();
		return activity;
	}

	private static Bitmap mapBitmap(Trail_MapFragment map) {
		return ((BitmapDrawable) ((ImageView) map.findViewById(R.id.trail_map_image)).getDrawable()).getBitmap();
	}

	/** The colour of the map bitmap rise pixels above a map place. */
	private static int pixel(Trail_MapFragment map, int[] place, int rise) {
		Bitmap bitmap = mapBitmap(map);
		return bitmap.getPixel(place[0] * bitmap.getWidth() / 2592, place[1] * bitmap.getHeight() / 1630 - rise);
	}

	private static int centre(int drawable) {
		Bitmap icon = BitmapFactory.decodeResource(App.context().getResources(), drawable);
		return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
	}

	/** Taps the screen over the middle of the icon standing at a map place; returns what the map says. */
	private static String tap(Trail_MapFragment map, int[] place) throws Exception {
		ImageView image = (ImageView) map.findViewById(R.id.trail_map_image);
		Bitmap bitmap = mapBitmap(map);
		float[] point = { place[0] * bitmap.getWidth() / 2592f, place[1] * bitmap.getHeight() / 1630f - 16 };
		image.getImageMatrix().mapPoints(point);
		long now = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
		image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
		App.settle();
		return ShadowToast.getTextOfLatestToast();
	}
}
