/*
 * Exercises the mountain info screens and the promotions list under Robolectric, opening each
 * screen from the home screen as a user would and checking the texts, colours, icons, images and
 * started intents it shows. The activity field holds the activity that the last open, openLoading
 * or App.launch call started, and every view helper reads from it, so one of those calls must come
 * first. open and click settle after each press, so loaded data is in place before checks.
 * openLoading and press stop short of that, so tests can pause, resume, leave or destroy a screen
 * while its load is still running. Pictures load on ImageLoader's own pool, which the tests wait
 * for with awaitImage.
 */
package com.bralerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerex.adapter.LodgingAdapter;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.fragments.LodgingDetailsScreenFragment;
import com.bralerex.fragments.PromotionFragment;
import com.bralerex.model.LodgingModel;
import com.bralerex.utils.Utils;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The mountain info jobs (Home → MTN Info, no login) and the promotions list, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

	private static final Object SERVER = App.SERVER;

	/**
	 * Set by each open helper or by App.launch; null until then.
	 */
	private CartografreeActivity activity;

	/** Starts the app in English, opens MTN Info from home and presses the given button. */
	private void open(int button) throws Exception {
		App.chooseEnglish();
		openInChosenLanguage(button);
	}

	/** Starts the app in the language already chosen, opens MTN Info from home and presses the given button. */
	private void openInChosenLanguage(int button) throws Exception {
		// Each click settles, so the chosen screen has finished loading when this returns.
		activity = App.launch();
		click(activity.findViewById(R.id.btn_home_mtn_info));
		click(activity.findViewById(button));
	}

	/** As open, keeping the activity's controller, and without waiting for the screen to load. */
	private ActivityController<CartografreeActivity> openLoading(int button) throws Exception {
		App.chooseEnglish();
		// The app's own launcher intent, as a device would use to start it.
		Intent start = App.context().getPackageManager().getLaunchIntentForPackage(App.context().getPackageName());
		// setup takes the activity through create, start and resume; keeping the controller lets
		// tests pause, stop or destroy it later.
		ActivityController<CartografreeActivity> app = Robolectric.buildActivity(CartografreeActivity.class, start).setup();
		activity = app.get();
		App.settle();
		click(activity.findViewById(R.id.btn_home_mtn_info));
		// press rather than click, so the screen exists but its load has not finished.
		press(activity.findViewById(button));
		return app;
	}

	/** Clicks and makes the screen that opens, without waiting for what it loads. */
	private void press(View view) {
		view.performClick();
		// Running pending transactions at once creates the fragment's view without waiting for the
		// work it starts.
		activity.getSupportFragmentManager().executePendingTransactions();
	}

	private static boolean dialogShown() {
		// Checks whether the latest dialog the app made, such as a loading dialog, is still up.
		return ShadowDialog.getLatestDialog().isShowing();
	}

	private static void click(View view) throws Exception {
		view.performClick();
		App.settle();
	}

	private View screen() {
		// The view of the fragment in the activity's only container.
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
	}

	private ListView list(int id) {
		return (ListView) activity.findViewById(id);
	}

	/** The row the list's adapter makes for a position. */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(ListView list, int position) {
		// Newlines become '|' so a whole row compares as one string; each text ends in a newline,
		// hence the trailing '|' in expected rows.
		return App.texts(row(list, position)).replace('\n', '|');
	}

	private void clickRow(ListView list, int position) throws Exception {
		// Uses the position as both position and id.
		list.performItemClick(row(list, position), position, position);
		App.settle();
	}

	private String dialed() {
		// The data URI of the next started activity, such as tel: and the number dialed.
		return shadowOf(activity).getNextStartedActivity().getData().toString();
	}

	private static int resourceOf(Drawable drawable) {
		// The resource id a drawable was made from, or -1 when it came from elsewhere, which
		// downloaded relies on.
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** True for a bitmap decoded from downloaded bytes (not a resource, not a failed download). */
	private static boolean downloaded(Drawable drawable) {
		return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
				&& resourceOf(drawable) == -1;
	}

	/** Waits for ImageLoader's own download pool to put the image into the view. */
	private static void awaitImage(ImageView view) throws Exception {
		// Up to 100 rounds of a 20 ms sleep and a settle, about two seconds plus settling, before
		// the assertion fails.
		for (int i = 0; i < 100 && !downloaded(view.getDrawable()); i++) {
			Thread.sleep(20);
			App.settle();
		}
		assertTrue(downloaded(view.getDrawable()));
	}

	private static String weekday(int daysFromToday) {
		// Today plus the given days, as an abbreviated English weekday such as Mon, which is what
		// the weather screen shows in English.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, daysFromToday);
		return new SimpleDateFormat("EEE", Locale.US).format(day.getTime());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void trailConditionMarksClosedLiftsAndListsRunsWithDifficulty() throws Exception {
		open(R.id.btn_mtn_info_trail_condition);
		ListView list = list(R.id.list_view_trail_status);
		// Lifts are listed first, four of them.
		assertEquals(4, list.getAdapter().getCount());
		// Each lift row shows lift, peak and status.
		assertEquals("Base Express|Bald Peak|Open|", rowText(list, 0));
		// Open status text is black, while a closed lift's name is red.
		assertEquals(Color.BLACK, ((TextView) row(list, 0).findViewById(R.id.txt_trail_status_row_status)).getCurrentTextColor());
		assertEquals("Ridge Triple|Flagstaff Peak|Closed|", rowText(list, 2));
		assertEquals(Color.RED, ((TextView) row(list, 2).findViewById(R.id.txt_trail_status_row_name)).getCurrentTextColor());

		// The trails tab replaces the lifts in the same list.
		click(activity.findViewById(R.id.btn_trail_status_trails));
		assertEquals(10, list.getAdapter().getCount());
		View meadow = row(list, 0);
		assertEquals("Meadow Run|Open|Groomed|", App.texts(meadow).replace('\n', '|'));
		// A beginner run shows the green icon from resources.
		assertEquals(R.drawable.beginner_green_icon, resourceOf(((ImageView) meadow.findViewById(R.id.icn_trail_status_row)).getDrawable()));
		// Trail rows show name, status and grooming.
		assertEquals("Eagle Chute|Closed|Ungroomed|", rowText(list, 7));
	}

	@Test
	public void weatherShowsForecastSnowAndOpenCounts() throws Exception {
		open(R.id.btn_mtn_info_weather_snow);
		assertEquals("24", text(R.id.txt_weather_today));
		// Forecast days are labelled by weekday, counting from today.
		assertEquals(weekday(0), text(R.id.txt_weather_today_date));
		assertEquals("28", text(R.id.txt_weather_today_high));
		assertEquals("14", text(R.id.txt_weather_today_low));
		assertEquals(weekday(1), text(R.id.txt_weather_next1_date));
		assertEquals("31", text(R.id.txt_weather_next_day1_high));
		assertEquals(weekday(3), text(R.id.txt_weather_next3_date));
		assertEquals("19", text(R.id.txt_weather_next_day3_low));
		// Snow depths carry an inch mark.
		assertEquals("60\"", text(R.id.txt_weather_base));
		assertEquals("4\"", text(R.id.txt_weather_24));
		assertEquals("9\"", text(R.id.txt_weather_48));
		assertEquals("11\"", text(R.id.txt_weather_72));
		// Open counts are shown as open over total.
		assertEquals("4/4", text(R.id.txt_weather_lifts_open_count));
		assertEquals("8/10", text(R.id.txt_weather_trails_open_count));
		// The today icon is downloaded, so it is awaited last.
		awaitImage((ImageView) activity.findViewById(R.id.icn_weather_today));
	}

	@Test
	public void webCamsShowTheFiveCameraImagesFromTheServer() throws Exception {
		open(R.id.btn_mtn_info_web_cams);
		for (int id : new int[] { R.id.web_cam_snow, R.id.web_cam_silver, R.id.web_cam_empire, R.id.web_cam_peak, R.id.web_cam_sultan }) {
			// Each of the five camera images is a downloaded bitmap set as the view's background.
			assertTrue(downloaded(activity.findViewById(id).getBackground()));
		}
	}

	@Test
	public void webCamsLeftPastTheRefreshTimeRefreshOnReturnAndEveryFifteenMinutesAfter() throws Exception {
		ActivityController<CartografreeActivity> app = openLoading(R.id.btn_mtn_info_web_cams);
		// This settle loads the first set of images.
		App.settle();
		View snow = activity.findViewById(R.id.web_cam_snow);
		Drawable shown = snow.getBackground();
		app.pause();
		// While paused, the main looper's clock moves on 16 minutes, one past the 15-minute
		// refresh time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
		app.resume();
		App.settle();
		// On resume the picture is replaced by a new downloaded drawable, checked by identity
		// against the old one.
		assertTrue(snow.getBackground() != shown && downloaded(snow.getBackground()));
		shown = snow.getBackground();
		// Fifteen more minutes with the screen up trigger the next refresh.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		App.settle();
		assertTrue(snow.getBackground() != shown && downloaded(snow.getBackground()));
	}

	@Test
	public void webCamsClosedWhileLoadingAndOpenedAgainShowTheNewScreensImages() throws Exception {
		openLoading(R.id.btn_mtn_info_web_cams);
		// Leaves the web cams before their images load.
		activity.onBackPressed();
		activity.getSupportFragmentManager().executePendingTransactions();
		press(activity.findViewById(R.id.btn_mtn_info_web_cams));
		App.settle();
		// Opened again, the new screen gets its own images although the first screen's loads were
		// left unfinished.
		assertTrue(downloaded(activity.findViewById(R.id.web_cam_sultan).getBackground()));
	}

	@Test
	public void lodgingListsDetailsDialsAndOpensAZoomableMap() throws Exception {
		// Granting the call permission lets the reserve buttons start the dial.
		shadowOf((Application) App.context()).grantPermissions(Manifest.permission.CALL_PHONE);
		open(R.id.btn_mtn_info_lodging);
		ListView list = list(R.id.logding_screen_list);
		assertEquals(3, list.getAdapter().getCount());
		View first = row(list, 0);
		// A list row shows name, location, type and the reserve button's label.
		assertEquals("Snow Park Lodge Suites|Snow Park base area|Hotel|Reserve|", App.texts(first).replace('\n', '|'));
		awaitImage((ImageView) first.findViewById(R.id.img_lodge_row));
		// Reserve in a list row dials that lodge's number.
		click(first.findViewById(R.id.btn_lodge_list_row_reserve));
		assertEquals("tel:555-010-0199", dialed());

		clickRow(list, 1);
		// The details label each value and end with the description and the reserve button.
		assertEquals("Silver Lake Chalets|Location|Silver Lake village|Type|Chalet|Ski Access|Aspen Glade|Mid-mountain chalets with fireplaces.|Reserve|",
				App.texts(screen()).replace('\n', '|'));
		assertTrue(downloaded(activity.findViewById(R.id.img_lodge_details).getBackground()));
		click(activity.findViewById(R.id.btn_lodge_details_reserve));
		// Reserve on the details dials the second lodge's own number.
		assertEquals("tel:555-555-0100", dialed());
		activity.onBackPressed();
		App.settle();
		// The list view is looked up again because going back made a new one.
		clickRow(list(R.id.logding_screen_list), 2);
		assertTrue(App.texts(screen()).contains("Ski Access\nShuttle to Snow Park\n"));

		activity.onBackPressed();
		App.settle();
		// The lodging map shows areas; choosing one opens its map image.
		click(activity.findViewById(R.id.show_lodging_map));
		click(activity.findViewById(R.id.lodging_empire_layout));
		ImageView map = (ImageView) activity.findViewById(R.id.lodgeimage);
		// The image is the resource bitmap for that area's map.
		assertEquals("Bitmap for resource:com.bralerex.deervalley:drawable/empiremap",
				shadowOf(((BitmapDrawable) map.getDrawable()).getBitmap()).getDescription());
	}

	@Test
	public void aLodgeWithNoTypeOrSkiAccessIsListedAndItsDetailsOpen() throws Exception {
		App.chooseEnglish();
		activity = App.launch();
		// A lodge with only a name, a location and a description, built by hand.
		LodgingModel lodge = new LodgingModel();
		lodge.Name = "Bald Eagle Cabins";
		lodge.Location = "Bald Eagle village";
		lodge.Description = "Cabins by the trail.";
		ArrayList<LodgingModel> lodges = new ArrayList<LodgingModel>();
		lodges.add(lodge);
		ListView list = new ListView(activity);
		list.setAdapter(new LodgingAdapter(activity, R.id.list_view_event_list, lodges));
		// The row leaves out type and ski access instead of showing empty lines.
		assertEquals("Bald Eagle Cabins|Bald Eagle village|Reserve|", rowText(list, 0));

		Bundle details = new Bundle();
		// The lodge is passed under a key equal to the fragment's tag.
		details.putParcelable("Lodge Details Screen Fragment Tag", lodge);
		LodgingDetailsScreenFragment fragment = new LodgingDetailsScreenFragment();
		fragment.setArguments(details);
		activity.startFragment(fragment, "Lodge Details Screen Fragment Tag");
		App.settle();
		// The details still show the Type and Ski Access labels, with nothing under them.
		assertEquals("Bald Eagle Cabins|Location|Bald Eagle village|Type|Ski Access|Cabins by the trail.|Reserve|",
				App.texts(screen()).replace('\n', '|'));
	}

	@Test
	public void lodgeDetailsLeftBeforeTheirPictureLoadsGoBackToTheList() throws Exception {
		open(R.id.btn_mtn_info_lodging);
		ListView list = list(R.id.logding_screen_list);
		// Opens the second lodge and builds its screen without waiting for its picture.
		list.performItemClick(row(list, 1), 1, 1);
		activity.getSupportFragmentManager().executePendingTransactions();
		// Leaves before the picture loads; the settle then finishes that load after the details
		// are gone.
		activity.onBackPressed();
		activity.getSupportFragmentManager().executePendingTransactions();
		App.settle();
		// The list is back with all three lodges.
		assertEquals(3, list(R.id.logding_screen_list).getAdapter().getCount());
	}

	@Test
	public void resortMapsOpenTheChosenMapAndAPinchZoomsIt() throws Exception {
		open(R.id.btn_mtn_info_glossary);
		// The glossary button opens the resort maps; this picks one of them.
		click(activity.findViewById(R.id.lodging_children_adventure));
		ImageView map = (ImageView) activity.findViewById(R.id.lodgeimage);
		assertEquals("Bitmap for resource:com.bralerex.deervalley:drawable/childrensmap1",
				shadowOf(((BitmapDrawable) map.getDrawable()).getBitmap()).getDescription());
		// Index 0 of the matrix values is the horizontal scale.
		float[] fitted = new float[9];
		map.getImageMatrix().getValues(fitted);
		// A pinch that widens the finger gap from 200 to 300 pixels.
		pinch(map, 200, 300);
		float[] zoomed = new float[9];
		map.getImageMatrix().getValues(zoomed);
		// The horizontal scale grows after the pinch.
		assertTrue(zoomed[0] > fitted[0]);
	}

	/** Two fingers moving apart horizontally from the view's centre, from gap to wider gap. */
	private static void pinch(View view, float gap, float wider) {
		// Every event shares one down time, and later ones are offset from it.
		long down = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		MotionEvent.PointerProperties[] fingers = { finger(0), finger(1) };
		// The first finger goes down alone at the left point.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x - gap / 2, y, 0));
		// The second finger goes down as pointer index 1, encoded by shifting the index into the
		// action.
		view.dispatchTouchEvent(event(down, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, x, y, gap));
		for (int step = 1; step <= 5; step++) {
			// Five moves widen the gap evenly: from 200 to 300 the gaps are 220, 240, 260, 280 and
			// 300, 10 ms apart.
			view.dispatchTouchEvent(event(down, step * 10, MotionEvent.ACTION_MOVE, fingers, x, y, gap + (wider - gap) * step / 5));
		}
		// Lifting pointer 1 at 60 ms ends the gesture.
		view.dispatchTouchEvent(event(down, 60, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, x, y, wider));
	}

	private static MotionEvent.PointerProperties finger(int id) {
		MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
		// Ids 0 and 1 match the pointer indexes used in the actions.
		finger.id = id;
		finger.toolType = MotionEvent.TOOL_TYPE_FINGER;
		return finger;
	}

	private static MotionEvent event(long down, long after, int action, MotionEvent.PointerProperties[] fingers, float x, float y, float gap) {
		// Both fingers sit on one horizontal line, gap apart and centred on x.
		MotionEvent.PointerCoords left = new MotionEvent.PointerCoords();
		left.x = x - gap / 2;
		left.y = y;
		left.pressure = 1;
		left.size = 1;
		MotionEvent.PointerCoords right = new MotionEvent.PointerCoords();
		right.x = x + gap / 2;
		right.y = y;
		right.pressure = 1;
		right.size = 1;
		// Two pointers, with pressure, size and both precisions at 1 and with no meta state,
		// buttons, device, edge flags, source or flags.
		return MotionEvent.obtain(down, down + after, action, 2, fingers, new MotionEvent.PointerCoords[] { left, right }, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void transportRowsLoadTheirPagesInTheWebView() throws Exception {
		open(R.id.btn_mtn_info_transport);
		// Expected addresses, in the same order as the rows below.
		String[] pages = { "https://docs.google.com/gview?embedded=true&url=http://cdn.resort.example/ResortApp/CityBusTimetable.pdf",
				"https://go.parkcity.org/InfoPoint",
				"https://docs.google.com/gview?embedded=true&url=http://cdn.resort.example/ResortApp/LodgingGuestTransportationInfo.pdf" };
		int[] rows = { R.id.trasport_bus, R.id.trasport_real_time, R.id.trasport_lodging };
		for (int i = 0; i < rows.length; i++) {
			click(activity.findViewById(rows[i]));
			// Each row opens the details web view with its own page.
			assertEquals(pages[i], shadowOf((WebView) activity.findViewById(R.id.traport_details)).getLastLoadedUrl());
			// Back returns to the transport menu for the next row.
			activity.onBackPressed();
			App.settle();
		}
	}

	@Test
	public void directoryListsNamesAndANumberDials() throws Exception {
		shadowOf((Application) App.context()).grantPermissions(Manifest.permission.CALL_PHONE);
		open(R.id.btn_mtn_info_directory);
		ListView list = list(R.id.list_view_directory);
		// The directory has six entries.
		assertEquals(6, list.getAdapter().getCount());
		// Each row shows a name and a number.
		assertEquals("Guest Services|4355550100|", rowText(list, 0));
		View patrol = row(list, 2);
		assertEquals("Ski Patrol|4355550120|", App.texts(patrol).replace('\n', '|'));
		// Tapping the number dials it.
		click(patrol.findViewById(R.id.directory_row_number));
		assertEquals("tel:4355550120", dialed());
	}

	@Test
	public void socialFeedsMergeTheResortsFacebookAndTwitterPostsNewestFirst() throws Exception {
		// Chosen on the language screen: Twitter's English dates still parse.
		Utils.setLanguageLocale(App.context(), "es");
		// Storing the language preference, as the language screen does, makes the app start in
		// Spanish.
		Utils.setStringSharedPreference(App.context(), "Cartografree Application Language", "es");
		openInChosenLanguage(R.id.btn_mtn_info_social_feeds);
		ListView list = list(R.id.list_view_social_feeds);
		// Seven posts from both feeds, merged into one list.
		assertEquals(7, list.getAdapter().getCount());
		View tweet = row(list, 0);
		// The newest post is a tweet with the Twitter icon; the one after it is from Facebook.
		assertTrue(App.texts(tweet).startsWith("4 inches of new snow overnight."));
		assertEquals(R.drawable.icn_twitter, resourceOf(tweet.findViewById(R.id.btn_feed_type).getBackground()));
		View post = row(list, 1);
		assertTrue(App.texts(post).startsWith("Fresh snow and blue skies"));
		assertEquals(R.drawable.icn_fb, resourceOf(post.findViewById(R.id.btn_feed_type).getBackground()));
		// The last row is the oldest post.
		assertTrue(rowText(list, 6).startsWith("Family race day next week"));
	}

	@Test
	public void promotionsListOpensDetailsAndIsStillListedAfterBack() throws Exception {
		App.chooseEnglish();
		activity = App.launch();
		// The promotions are started directly instead of from the home screen.
		activity.startFragment(new PromotionFragment(), "Promotion Fragment Tag");
		App.settle();
		ListView list = list(R.id.list_view_promotion);
		assertEquals(3, list.getAdapter().getCount());
		// A list row shows only the title.
		assertEquals("Two-for-one lunch at the Summit Grill|", rowText(list, 1));
		// The row's picture is downloaded.
		awaitImage((ImageView) row(list, 1).findViewById(R.id.img_promotion_row));

		clickRow(list, 1);
		ListView details = list(R.id.list_view_promotion_details);
		// The details list holds all three promotions, with the chosen one at the same position.
		assertEquals(3, details.getAdapter().getCount());
		// A details row shows title, place, discount, validity and an expiry whose date is not
		// checked.
		assertTrue(rowText(details, 1).startsWith("Two-for-one lunch at the Summit Grill|Summit Grill|Discount: 50%|Valid: Weekdays|Expires: "));

		activity.onBackPressed();
		App.settle();
		// After back the list is built again with all three promotions.
		assertEquals(3, list(R.id.list_view_promotion).getAdapter().getCount());
	}

	@Test
	public void listsPausedWhileLoadingShowTheirDataOnResume() throws Exception {
		ActivityController<CartografreeActivity> app = openLoading(R.id.btn_mtn_info_lodging);
		// Pausing and resuming mid-load must still let the data arrive and close the loading
		// dialog.
		app.pause().resume();
		App.settle();
		assertEquals(3, list(R.id.logding_screen_list).getAdapter().getCount());
		assertFalse(dialogShown());

		activity.onBackPressed();
		App.settle();
		// Weather is opened without waiting, then paused mid-load in the same way.
		press(activity.findViewById(R.id.btn_mtn_info_weather_snow));
		app.pause().resume();
		App.settle();
		assertEquals("24", text(R.id.txt_weather_today));
		assertFalse(dialogShown());

		// The same holds for the promotions list.
		activity.startFragment(new PromotionFragment(), "Promotion Fragment Tag");
		activity.getSupportFragmentManager().executePendingTransactions();
		app.pause().resume();
		App.settle();
		assertEquals(3, list(R.id.list_view_promotion).getAdapter().getCount());
		assertFalse(dialogShown());
	}

	@Test
	public void listsLeftWhileLoadingCloseTheirDialog() throws Exception {
		// The activity is paused, stopped and destroyed while lodging loads; afterwards no dialog
		// shows.
		openLoading(R.id.btn_mtn_info_lodging).pause().stop().destroy();
		App.settle();
		assertFalse(dialogShown());

		ActivityController<CartografreeActivity> app = openLoading(R.id.btn_mtn_info_glossary);
		// Promotions are opened over the maps screen, then the activity is destroyed while they
		// load.
		activity.startFragment(new PromotionFragment(), "Promotion Fragment Tag");
		activity.getSupportFragmentManager().executePendingTransactions();
		app.pause().stop().destroy();
		App.settle();
		assertFalse(dialogShown());
	}
}
