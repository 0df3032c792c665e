/*
 * Drives the app under Robolectric from its launcher activity to the AR view, the photo grid and
 * the camera, and checks what a user would see there. Each test sets the language and launches
 * through App, then clicks through the screens, calling App.settle after each step so the server
 * calls and main-looper work finish before the next assertion. openAr, lookFiveDegreesWestOfNorth
 * and touch build up sensors, a location fix, a camera surface and a drawn frame, so the AR grid
 * popup can be read with cells. photos and assertLoaded poll through waitFor, because replies and
 * downloads finish on other threads.
 */
package com.bralerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralerex.augment_reality_activity.AR_Activity;
import com.bralerex.augment_reality_activity.AugmentedView;
import com.bralerex.augment_reality_camera.CameraSurface;
import com.bralerex.augment_reality_data.ARData;
import com.bralerex.backgroundservice.LocationHandlingService;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.fragments.CameraFragment;
import com.bralerex.fragments.HomeFragment;
import com.bralerex.fragments.PhotosFragment;
import com.bralerex.model.FacebookPhotosModel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/** The AR view, the photos and the camera, each run from home as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ArPhotoJobsTest {

	/**
	 * Reading App.SERVER makes the JVM run App's static initialiser, so the server it starts is up
	 * before any test makes a call; the field is not read again.
	 */
	private static final Object SERVER = App.SERVER;

	@Test
	public void theArViewShowsThePoisAheadAndATouchGridsThemForFourSeconds() throws Exception {
		AR_Activity ar = openAr();
		// openAr ends on the POI layer, so 10 markers are expected; the same count at the end
		// shows that opening and closing the grid left the markers as they were.
		assertEquals(10, ARData.getMarkers().size());
		// The heading decides which markers count as ahead, so it must be set and a frame drawn
		// before the touch.
		lookFiveDegreesWestOfNorth(ar);

		touch(ar);
		// The popup is taken from the application's shadow as the latest popup window shown
		// anywhere in the app, so it must be the one the touch opened.
		PopupWindow grid = shadowOf((Application) App.context()).getLatestPopupWindow();
		assertTrue(grid.isShowing());
		// Four of the ten POIs are expected, in this order, each given as name=icon resource entry
		// name.
		assertEquals(Arrays.asList("Silver Lake Lodge=poi_lodge_icon", "Summit Grill=poi_restaurant_icon",
				"Aspen Cafe=poi_restaurant_icon", "Ski Patrol First Aid=poi_first_aid_icon"), cells(grid));

		// Advancing the main looper's clock by 4000 ms runs whatever was posted with that delay;
		// settle then drains the work it triggers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		App.settle();
		assertFalse(grid.isShowing());
		assertEquals(10, ARData.getMarkers().size());
	}

	@Test
	public void theTrailsRadioShowsTheTrailsEachWithItsOwnIcon() throws Exception {
		AR_Activity ar = openAr();
		// The trails radio swaps the layer; settle waits for its download, after which 20 markers
		// are expected.
		ar.trails.performClick();
		App.settle();
		assertEquals(20, ARData.getMarkers().size());
		lookFiveDegreesWestOfNorth(ar);

		touch(ar);
		// Ridge Line appears twice, so the grid keeps one cell per marker, not one per trail name.
		assertEquals(Arrays.asList("Meadow Run=beginner_green_icon", "Aspen Glade=intermediate_blue_icon",
				"Silver Fox=intermediate_blue_icon", "Ridge Line=diamond_black_icon", "Ridge Line=diamond_black_icon",
				"Summit Drop=double_diamond_black_icon", "Canyon Rim=double_diamond_black_icon"),
				cells(shadowOf((Application) App.context()).getLatestPopupWindow()));
	}

	@Test
	public void switchingBackToThePoisBeforeTheTrailsArriveShowsThePoisAlone() throws Exception {
		AR_Activity ar = openAr();
		// Both clicks happen before any settle, so the trails request is still pending when POIs
		// are chosen again; 10 markers afterwards means the late trails reply did not replace the
		// POI layer.
		ar.trails.performClick();
		ar.poi.performClick();
		App.settle();
		assertEquals(10, ARData.getMarkers().size());
	}

	@Test
	public void photosShowTheResortsMineAndFriendsAndOneFullSize() throws Exception {
		App.chooseEnglish();
		CartografreeActivity home = App.launch();
		home.findViewById(R.id.btn_home_photos).performClick();
		App.settle();
		// The unfiltered grid lists all seven ids, in the order the adapter holds them.
		assertEquals(Arrays.asList("p1", "p5", "p2", "p7", "p6", "p3", "p4"), photos(home));
		GridView grid = (GridView) home.findViewById(R.id.grid_view_photos);
		// A GridView creates child views only once measured and laid out; an exact 480 by 800
		// frame lets all seven cells exist, which the count below relies on.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 800);
		assertEquals(7, grid.getChildCount());
		// Each cell's image must end up with a downloaded picture, not the placeholder.
		for (int i = 0; i < grid.getChildCount(); i++) {
			assertLoaded((ImageView) grid.getChildAt(i).findViewById(R.id.image));
		}

		// The my-photos filter leaves p5 and p6, the friends filter only p7; photos waits for each
		// filter's reply before reading the grid.
		home.findViewById(R.id.btn_photo_list_my_photo).performClick();
		assertEquals(Arrays.asList("p5", "p6"), photos(home));
		home.findViewById(R.id.btn_photo_list_friends_photo).performClick();
		assertEquals(Arrays.asList("p7"), photos(home));

		// After the friends filter, position 0 is p7; the click opens a dialog whose full-size
		// view must finish loading.
		grid.performItemClick(null, 0, 0);
		assertLoaded((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.fullimageview));

		// Share switches the fragment container to the camera screen.
		home.findViewById(R.id.btn_photo_share).performClick();
		App.settle();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CameraFragment);
	}

	@Test
	public void aFailedPhotoFetchKeepsTheGridAndATapOpensTheTappedPhoto() throws Exception {
		App.chooseEnglish();
		CartografreeActivity home = App.launch();
		home.findViewById(R.id.btn_home_photos).performClick();
		App.settle();
		// The resort list is captured while the network still works, so the failed filter clicks
		// can be compared with it.
		List<String> resort = photos(home);

		// The network fails for the photo and friend queries (FQL) alone.
		final ProxySelector normal = ProxySelector.getDefault();
		// Binding a server socket to port 0 and closing it gives a local port nothing listens on;
		// an HTTP proxy there makes every connection routed through it fail.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		final Proxy dead = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed.getLocalPort()));
		// Only requests whose path is /fql go to the dead proxy; everything else uses the normal
		// selector, so the app's own server calls keep working.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return uri.getPath().equals("/fql") ? Arrays.asList(dead) : normal.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		// The default ProxySelector is JVM-wide; restoring it in finally keeps a failed assertion
		// from breaking later tests.
		try {
			home.findViewById(R.id.btn_photo_list_my_photo).performClick();
			// A failed fetch leaves the grid on the resort photos and shows the facebook_alert
			// dialog.
			assertEquals(resort, photos(home));
			assertEquals(home.getString(R.string.facebook_alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			home.findViewById(R.id.btn_photo_list_friends_photo).performClick();
			assertEquals(resort, photos(home));
		} finally {
			ProxySelector.setDefault(normal);
		}

		((GridView) home.findViewById(R.id.grid_view_photos)).performItemClick(null, 1, 1);
		// Position 1 of the kept resort grid opens, and its full-size image must still load.
		assertLoaded((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.fullimageview));
	}

	@Test
	public void leavingThePhotosBeforeTheRepliesArriveGoesHomeQuietly() throws Exception {
		App.chooseEnglish();
		CartografreeActivity home = App.launch();
		home.findViewById(R.id.btn_home_photos).performClick();
		// Running pending transactions puts the PhotosFragment in the container before it is
		// looked up.
		home.getSupportFragmentManager().executePendingTransactions();
		PhotosFragment photos = (PhotosFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// The friends request starts, then back is pressed before any settle, so the reply arrives
		// after the fragment has left.
		home.findViewById(R.id.btn_photo_list_friends_photo).performClick();
		home.onBackPressed();
		home.getSupportFragmentManager().executePendingTransactions();
		// settle watches only the AsyncTask pool and the main looper; waitForFacebook also waits
		// for threads running com.facebook.Request code.
		waitForFacebook();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
		// The departed fragment's loading dialog must still end up closed.
		assertFalse(photos.progressDialogProfile.isShowing());
	}

	@Test
	public void theCameraSharesTheTakenOrPickedPhoto() throws Exception {
		App.chooseEnglish();
		CartografreeActivity home = App.launch();
		home.findViewById(R.id.btn_home_camera).performClick();
		App.settle();

		home.findViewById(R.id.btn_camera_take).performClick();
		Intent camera = shadowOf(home).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The output Uri handed to the camera is the one expected in the share later.
		Uri taken = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A cancelled capture must start nothing, so no chooser is queued.
		shadowOf(home).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(home).getNextStartedActivity());
		// RESULT_OK with null data: the photo must come from the EXTRA_OUTPUT location, not from
		// the result intent.
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(taken, shared(home));

		home.findViewById(R.id.btn_camera_gallery).performClick();
		Intent gallery = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Any content Uri serves here; the picked one must reach the share unchanged.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, shared(home));
	}

	/**
	 * Home, logged out, with a fix from the location service the app starts; then Trail Map (POIs
	 * downloaded), Options, Satellite and AR. The phone has the two sensors the AR view reads.
	 */
	private static AR_Activity openAr() throws Exception {
		Application app = (Application) App.context();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The shadow SensorManager lists no sensors until these are added;
		// lookFiveDegreesWestOfNorth later fetches both with getDefaultSensor.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		App.chooseEnglish();
		CartografreeActivity home = App.launch();
		// Launch only records the service start intent; the test builds the service from it and
		// runs onCreate and onStartCommand with flags 0 and start id 1.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(LocationHandlingService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(LocationHandlingService.class, service).create().startCommand(0, 1);
		App.settle();
		// The fix is stamped with the current time and pushed through the shadow LocationManager
		// to the service's listeners; settle lets its effects run.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.623);
		fix.setLongitude(-111.491);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		App.settle();

		home.findViewById(R.id.btn_home_trail_map).performClick();
		App.settle();
		// Trail Map first shows a dialog; its positive button leads on, and settle waits for what
		// that starts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
		// Each screen only records the next activity start, so follow builds every one in turn.
		Activity map = follow(home);
		map.findViewById(R.id.btn_trail_map_options).performClick();
		Activity options = follow(map);
		options.findViewById(R.id.btnsatellite).performClick();
		Activity satellite = follow(options);
		satellite.findViewById(R.id.btn_ar_view).performClick();
		AR_Activity ar = (AR_Activity) follow(satellite);

		// The window gives the camera preview its surface.
		ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((CameraSurface) child(ar, CameraSurface.class)).getFakeSurfaceHolder();
		// Every registered callback is told the surface exists, then surfaceChanged is emitted
		// with format 0 and a 320 by 422 size.
		for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
			callback.surfaceCreated(surface);
		}
		surface.emitSurfaceChanged(0, 320, 422);
		return ar;
	}

	/** The phone held upright, its camera 5 degrees west of magnetic north; then a frame drawn. */
	private static void lookFiveDegreesWestOfNorth(Activity ar) throws Exception {
		SensorManager sensors = (SensorManager) App.context().getSystemService(Context.SENSOR_SERVICE);
		// Gravity lies wholly along +y, so the phone reads as upright.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
				sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] { 0, 9.81f, 0 }).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
				sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), new float[] { 1.743f, -40, -19.924f }).build());
		// Settle lets the listeners' orientation updates run before the frame is drawn.
		App.settle();
		// The host draws no frames itself: draw the window as the screen would.
		View window = ar.getWindow().getDecorView();
		// The decor view must already have a nonzero size, or Bitmap.createBitmap throws.
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static void touch(Activity ar) throws Exception {
		// A single ACTION_DOWN at (100, 100) with down and event times 0 and no meta state; no UP
		// follows.
		child(ar, AugmentedView.class).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		App.settle();
	}

	/**
	 * Only direct children of the content frame are scanned and the first of the type is returned,
	 * or null; callers use the result at once.
	 */
	private static View child(Activity activity, Class<?> type) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (type.isInstance(content.getChildAt(i))) {
				return content.getChildAt(i);
			}
		}
		return null;
	}

	/** "name=icon" of each cell the popup's grid shows. */
	private static List<String> cells(PopupWindow popup) {
		// Each cell is made fresh by the adapter's getView with no recycled view, so cells outside
		// the visible area count too; the shadow drawable's resource id is turned into its entry
		// name.
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.gridView1);
		List<String> cells = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			int icon = shadowOf(((ImageView) cell.findViewById(R.id.icon_image)).getDrawable()).getCreatedFromResId();
			cells.add(((TextView) cell.findViewById(R.id.text_name)).getText() + "="
					+ App.context().getResources().getResourceEntryName(icon));
		}
		return cells;
	}

	private static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		// setup takes the activity to resumed and visible; if nothing was started, next is null
		// and this throws.
		Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		App.settle();
		return activity;
	}

	/** The photo ids the grid shows once the Facebook reply is in (the loading dialog closes). */
	private static List<String> photos(CartografreeActivity home) throws Exception {
		final PhotosFragment photos = (PhotosFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The loading dialog closing marks the reply as in.
				return !photos.progressDialogProfile.isShowing();
			}
		});
		GridView grid = (GridView) home.findViewById(R.id.grid_view_photos);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			String address = ((FacebookPhotosModel) grid.getAdapter().getItem(i)).src_big;
			// For a src_big ending in /p5_big.png, the text between the last slash and _big.png
			// gives p5.
			ids.add(address.substring(address.lastIndexOf('/') + 1, address.lastIndexOf("_big.png")));
		}
		return ids;
	}

	/** The image view ends up with the downloaded picture, not the loading placeholder. */
	private static void assertLoaded(final ImageView image) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getCreatedFromResId gives -1 for a drawable not made from a resource, so a
				// resource placeholder fails and a downloaded picture passes.
				return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == -1;
			}
		});
	}

	private static Uri shared(Activity activity) {
		// A share must appear as a chooser wrapping an ACTION_SEND; its EXTRA_STREAM is returned.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	/** Waits until no Facebook request is in flight and the replies' callbacks have run. */
	private static void waitForFacebook() throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Any frame in a class whose name starts with com.facebook.Request, on any live
				// thread, means a request is still running.
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
					for (StackTraceElement frame : stack) {
						if (frame.getClassName().startsWith("com.facebook.Request")) {
							return false;
						}
					}
				}
				// Once no request runs, an idle main looper means the callbacks its replies posted
				// have run.
				return shadowOf(Looper.getMainLooper()).isIdle();
			}
		});
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// The deadline is 10,000 ms from the call; it is checked only between settles, so a
		// condition never met fails with timed out rather than hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			App.settle();
		}
	}
}
