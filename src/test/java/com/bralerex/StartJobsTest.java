/*
 * Drives CartografreeActivity under Robolectric through the jobs a user starts with: the first-run
 * language choice, the home buttons, login, forgotten password, registration, Facebook and Twitter
 * sign-in, settings, logout, reporting a problem from the trail map, and news. shown() tells which
 * screen is up by the fragment in fragment_container. follow() builds whatever activity the last
 * one asked for, because Robolectric records activity starts without performing them. click() and
 * follow() end with App.settle() so that posted work and server answers arrive before a test
 * asserts. Accounts come from account(), which leaves the account on the server but logs this
 * device out.
 */
package com.bralerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralerex.backgroundservice.LocationHandlingService;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.fragments.HomeFragment;
import com.bralerex.fragments.LanguageSelectFragment;
import com.bralerex.fragments.LoginFragment;
import com.bralerex.fragments.NewsFragment;
import com.bralerex.fragments.ProfileDetailsFragment;
import com.bralerex.fragments.ProfileListFragment;
import com.bralerex.fragments.RegisterFragment;
import com.bralerex.fragments.ReportProblemFragment;
import com.bralerex.fragments.SettingsFragment;
import com.bralerex.fragments.Trail_MapFragment;
import com.bralerex.service.CartografreeServiceImpl;
import com.bralerex.utils.Utils;

import com.facebook.Session;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** First run, home, login, register, settings, report a problem, news. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	/**
	 * Reading App.SERVER in a static initializer makes App's static setup run as soon as this
	 * class loads, before any test body.
	 */
	private static final Object SERVER = App.SERVER;

	private static Fragment shown(Activity activity) {
		return ((CartografreeActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** Starts the activity the last one started, as Android does, and settles. */
	private static Activity follow(Activity from) throws Exception {
		// getNextStartedActivity removes the intent from the recorded queue, so each start is
		// followed only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		// The recorded intent is passed along so its extras reach the new activity, and setup()
		// takes it through create, start and resume.
		Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		App.settle();
		return activity;
	}

	private static void click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		App.settle();
	}

	private static String alert() {
		// This reads the message of the most recent alert dialog in the test, which is how the
		// server's refusals and confirmations reach the screen.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Set by account() so a later login can be checked against the id the server gave at
	 * registration.
	 */
	private String accountId;

	/** Registers an account on the server without logging this device in; returns its email. */
	private String account(String name) throws Exception {
		String email = App.logIn(name);
		accountId = Utils.getStringSharedPreference(App.context(), "userId");
		// The session App.logIn stored is undone here, so the app starts logged out while the
		// server keeps the account and its password.
		Utils.setBooleanSharedPreference(App.context(), "Is Logged In", false);
		Utils.clearSharedPreference(App.context(), "AuthToken");
		Utils.clearSharedPreference(App.context(), "userId");
		return email;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String error(Activity activity, int id) {
		CharSequence error = ((EditText) activity.findViewById(id)).getError();
		// Returns null when the field has no error, so the tests can compare the result directly
		// with an expected string or null.
		return error == null ? null : error.toString();
	}

	/** Runs the main looper until the activity starts another: social sign-ins run on threads of their own. */
	private static void awaitStart(Activity activity) throws Exception {
		// The loop gives up after 300 rounds without failing. peekNextStartedActivity leaves the
		// intent queued, so follow() can still take it afterwards.
		for (int i = 0; i < 300 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
			App.settle();
		}
	}

	/** The server's settings of the account this device is logged in as. */
	private static HashMap<String, String> signedIn() throws Exception {
		// A fresh service reads the stored session, so this shows the server's record of whichever
		// account the app has just signed in.
		return new CartografreeServiceImpl(App.context()).getSettingsData().getResult();
	}

	/** Home, then People while logged out: the login screen. */
	private static Activity loginScreen() throws Exception {
		// A saved language makes the launcher show home rather than the language screen.
		App.chooseEnglish();
		Activity activity = App.launch();
		click(activity, R.id.btn_home_people);
		assertTrue(shown(activity) instanceof LoginFragment);
		return activity;
	}

	private static void assertLoggedInHome(Activity previous) throws Exception {
		assertTrue(Utils.isLoggedIn(App.context()));
		// A successful login finishes the screen it started from and asks for a new one, which
		// follow() then opens.
		assertTrue(previous.isFinishing());
		Activity home = follow(previous);
		assertTrue(shown(home) instanceof HomeFragment);
		// Home asks for LocationHandlingService once logged in.
		assertEquals(LocationHandlingService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
		click(home, R.id.btn_home_people);
		// People, which sends a logged-out user to login, now opens the profile list. This proves
		// the gate reads the new session.
		assertTrue(shown(home) instanceof ProfileListFragment);
	}

	@Test
	public void firstRunAsksTheLanguageThenTakesEnglishAfterFiveSecondsOrATap() throws Exception {
		// Left with back within the five seconds: the closed screen chooses nothing.
		ActivityController<CartografreeActivity> left = Robolectric.buildActivity(CartografreeActivity.class).setup();
		// Back is pressed while the five-second fallback is still pending. The controller then
		// destroys the screen.
		left.get().onBackPressed();
		left.pause().stop().destroy();
		// Advancing the main looper's clock five seconds runs any delayed task that is still
		// scheduled, so the null below shows the destroyed screen's fallback wrote nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(Utils.getStringSharedPreference(App.context(), "Cartografree Application Language"));

		// The fallback first: a tap turns it off for good (a static flag).
		Activity first = App.launch();
		assertTrue(shown(first) instanceof LanguageSelectFragment);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// With no tap, the fallback saves English, finishes the language screen and opens home.
		assertEquals("en", Utils.getStringSharedPreference(App.context(), "Cartografree Application Language"));
		assertTrue(first.isFinishing());
		assertTrue(shown(follow(first)) instanceof HomeFragment);

		// The language is cleared so the next launch shows the language screen again, this time
		// answered by a tap.
		Utils.clearSharedPreference(App.context(), "Cartografree Application Language");
		Activity again = App.launch();
		click(again, R.id.btn_language_france);
		assertEquals("fr", Utils.getStringSharedPreference(App.context(), "Cartografree Application Language"));
		assertTrue(shown(follow(again)) instanceof HomeFragment);
	}

	@Test
	public void homeSendsTheLoggedOutToLoginAndBackAsksToExit() throws Exception {
		App.chooseEnglish();
		Activity home = App.launch();
		// Each gated button sends a logged-out user to login, and back returns to home, so the
		// four buttons are checked one after another on the same activity.
		for (int id : new int[] { R.id.btn_home_people, R.id.btn_home_events, R.id.btn_home_tickets, R.id.btn_home_tracks_run }) {
			click(home, id);
			assertTrue(shown(home) instanceof LoginFragment);
			home.onBackPressed();
			App.settle();
			assertTrue(shown(home) instanceof HomeFragment);
		}
		home.onBackPressed();
		App.settle();
		assertEquals(home.getString(R.string.alert_exit_app), alert());
		// Back on home asks for confirmation instead of finishing.
		assertFalse(home.isFinishing());
	}

	@Test
	public void loginShowsTheServersRefusalThenStoresTheSessionAndOpensTheGatedButtons() throws Exception {
		String email = account("Lena");
		Activity login = loginScreen();
		type(login, R.id.edt_login_email, email);
		type(login, R.id.edt_login_password, "not-it");
		click(login, R.id.btn_login);
		assertEquals("The password is not correct", alert());
		// A refused login leaves no session behind.
		assertFalse(Utils.isLoggedIn(App.context()));

		type(login, R.id.edt_login_password, "secret1");
		click(login, R.id.btn_login);
		assertEquals(accountId, Utils.getStringSharedPreference(App.context(), "userId"));
		assertNotNull(Utils.getStringSharedPreference(App.context(), "AuthToken"));
		assertLoggedInHome(login);
	}

	@Test
	public void forgotPasswordSendsTheEmailOrRefusesAnEmptyField() throws Exception {
		String email = account("Finn");
		Activity login = loginScreen();
		click(login, R.id.btn_login_forgot_password);
		// An empty email is marked on the field and no request is made, so no dialog has appeared
		// in this test.
		assertEquals(login.getString(R.string.error_blank), error(login, R.id.edt_login_email));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The "nobody-" prefix gives an address with no account, and the server's refusal names
		// it.
		type(login, R.id.edt_login_email, "nobody-" + email);
		click(login, R.id.btn_login_forgot_password);
		assertEquals("No account found for nobody-" + email, alert());
		type(login, R.id.edt_login_email, email);
		click(login, R.id.btn_login_forgot_password);
		assertEquals("A new password has been sent to your email.", alert());
	}

	@Test
	public void registerMarksEachBadFieldThenLogsIn() throws Exception {
		String taken = account("Rosa");
		Activity register = loginScreen();
		click(register, R.id.btn_login_register);
		assertTrue(shown(register) instanceof RegisterFragment);
		String blank = register.getString(R.string.error_blank);
		// Each press marks only the first field that fails, in the order full name, email,
		// password, confirmation. So the test fills the fields one at a time and checks that the
		// mark moves on.
		click(register, R.id.btn_register);
		assertEquals(blank, error(register, R.id.edt_register_fullname));
		type(register, R.id.edt_register_fullname, "Rosa Reg");
		click(register, R.id.btn_register);
		assertEquals(blank, error(register, R.id.edt_register_email));
		type(register, R.id.edt_register_email, "rosa-at-example.com");
		click(register, R.id.btn_register);
		// An email without "@" fails the format check rather than the blank check.
		assertEquals(register.getString(R.string.error_email), error(register, R.id.edt_register_email));
		type(register, R.id.edt_register_email, taken);
		click(register, R.id.btn_register);
		// A taken but well-formed email passes the screen's checks, so the mark moves on to the
		// password. Only the server refuses the email, and only once every field is valid.
		assertEquals(blank, error(register, R.id.edt_register_password));
		type(register, R.id.edt_register_password, "secret1");
		click(register, R.id.btn_register);
		assertEquals(blank, error(register, R.id.edt_register_confirm_password));
		type(register, R.id.edt_register_confirm_password, "secret2");
		click(register, R.id.btn_register);
		assertEquals(register.getString(R.string.alert_password_not_match), error(register, R.id.edt_register_confirm_password));
		type(register, R.id.edt_register_confirm_password, "secret1");
		click(register, R.id.btn_register);
		// The server's refusal, sent after the screen's checks pass, leaves the device logged out.
		assertEquals("An account already exists for " + taken, alert());
		assertFalse(Utils.isLoggedIn(App.context()));

		String email = "rosa-" + UUID.randomUUID() + "@example.com";
		type(register, R.id.edt_register_email, email);
		click(register, R.id.btn_register);
		// A successful registration also keeps the email under "emailid".
		assertEquals(email, Utils.getStringSharedPreference(App.context(), "emailid"));
		assertLoggedInHome(register);
	}

	@Test
	public void facebookLogsInAsTheStandInUser() throws Exception {
		Activity login = loginScreen();
		// The Facebook and Twitter buttons are pressed after Register, on the registration screen.
		click(login, R.id.btn_login_register);
		click(login, R.id.btn_login_facebook);
		awaitStart(login);
		// The app keeps the Facebook session's token, and the server links the account to that
		// Facebook id.
		assertEquals(Session.getActiveSession().getAccessToken(), Utils.getStringSharedPreference(App.context(), "Facebook AuthToken"));
		assertEquals("100001", signedIn().get("FbProfileId"));
		assertLoggedInHome(login);
	}

	@Test
	public void twitterSignInOnItsPageRegistersTheAccount() throws Exception {
		Activity register = loginScreen();
		click(register, R.id.btn_login_register);
		click(register, R.id.btn_login_twitter);
		WebView page = null;
		// Sign-in runs off the main thread, so the looper is settled until a dialog containing a
		// WebView appears, for at most 300 rounds.
		for (int i = 0; i < 300 && page == null; i++) {
			App.settle();
			page = ShadowDialog.getLatestDialog() == null ? null : webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		}
		// The person signs in on the page: the form posts to the server, which answers with the
		// app's callback address and a verifier.
		String address = shadowOf(page).getLastLoadedUrl();
		// The page address without its query is the form's target. Redirects are turned off so the
		// server's Location header can be read rather than followed.
		HttpURLConnection form = (HttpURLConnection) new URL(address.substring(0, address.indexOf('?'))).openConnection();
		form.setInstanceFollowRedirects(false);
		form.setDoOutput(true);
		// The post sends the page's own query plus the credentials, as the form would. The request
		// is sent when the header is first read.
		form.getOutputStream().write((Uri.parse(address).getEncodedQuery() + "&screen_name=annaberg&password=powder").getBytes("UTF-8"));
		String callback = form.getHeaderField("Location");
		// The callback is handed to the page's WebViewClient as the WebView would hand it. True
		// means the app took over the load instead of the page.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback));
		awaitStart(register);
		assertEquals("Anna Berg", signedIn().get("FirstName"));
		assertLoggedInHome(register);
	}

	/** Logged in, home, People, then its settings icon or my profile's. */
	private static Activity settings(String name, boolean fromMyProfile) throws Exception {
		App.logIn(name);
		App.chooseEnglish();
		Activity activity = App.launch();
		click(activity, R.id.btn_home_people);
		if (fromMyProfile) {
			click(activity, R.id.lay_profile_list_my_profile);
			assertTrue(shown(activity) instanceof ProfileDetailsFragment);
		}
		// The settings icon sits in a different place on the profile list and on my profile, so
		// each path has its own id.
		click(activity, fromMyProfile ? R.id.icn_feeds_settings : R.id.img_profile_settings);
		assertTrue(shown(activity) instanceof SettingsFragment);
		return activity;
	}

	private static boolean checked(Activity activity, int id) {
		return ((RadioButton) activity.findViewById(id)).isChecked();
	}

	@Test
	public void settingsLoadAndSaveTheEditsAndTheDistanceUnitThenTheLanguage() throws Exception {
		Activity settings = settings("Sara", false);
		assertEquals("Sara", ((EditText) settings.findViewById(R.id.edt_settings_name)).getText().toString());
		// A new account starts with metric units.
		assertTrue(checked(settings, R.id.rb_settings_metric));
		type(settings, R.id.edt_settings_phone, "435-555-0100");
		click(settings, R.id.rb_settings_female);
		click(settings, R.id.rb_settings_celsius);
		click(settings, R.id.rb_settings_imperial);
		click(settings, R.id.btn_settings_save);
		assertEquals("Your settings have been saved.", alert());
		// Saving also keeps the distance unit locally.
		assertEquals("imperial", Utils.getStringSharedPreference(App.context(), "Distance Unit"));

		// The server kept them: the screen opened afresh shows them.
		Utils.clearSharedPreference(App.context(), "Distance Unit");
		settings.onBackPressed();
		App.settle();
		click(settings, R.id.img_profile_settings);
		assertEquals("435-555-0100", ((EditText) settings.findViewById(R.id.edt_settings_phone)).getText().toString());
		assertTrue(checked(settings, R.id.rb_settings_female) && checked(settings, R.id.rb_settings_celsius) && checked(settings, R.id.rb_settings_imperial));

		((Spinner) settings.findViewById(R.id.spinner_settings_language)).setSelection(2);
		click(settings, R.id.btn_settings_save);
		assertEquals("de", Utils.getStringSharedPreference(App.context(), "Cartografree Application Language"));
		assertTrue(shown(follow(settings)) instanceof HomeFragment);
	}

	@Test
	public void settingsChangeThePasswordOnlyWithTheOldOne() throws Exception {
		Activity settings = settings("Pat", true);
		type(settings, R.id.edt_settings_old_password, "not-it");
		type(settings, R.id.edt_settings_new_password, "secret2");
		type(settings, R.id.edt_settings_confirm_password, "secret2");
		click(settings, R.id.btn_settings_change_password);
		assertEquals("The old password is not correct", alert());
		type(settings, R.id.edt_settings_old_password, "secret1");
		click(settings, R.id.btn_settings_change_password);
		assertEquals("Password changed", alert());
		// After a successful change, the password fields are emptied.
		assertEquals("", ((EditText) settings.findViewById(R.id.edt_settings_new_password)).getText().toString());
	}

	@Test
	public void settingsUploadAPictureAndSaveItsAddress() throws Exception {
		Activity settings = settings("Uma", false);
		click(settings, R.id.btn_settings_profile_image);
		// The chooser intent is taken so the picked picture can be returned as that request's
		// result.
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		// The gallery hands back a picture.
		Uri picture = Uri.parse("content://media/external/images/media/7");
		byte[] bytes = "picture bytes".getBytes("UTF-8");
		// The content resolver serves these bytes for the picture's URI, as a gallery's provider
		// would.
		shadowOf(settings.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(bytes));
		shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
		App.settle();
		String address = ((TextView) settings.findViewById(R.id.txt_settings_profile_image)).getText().toString();
		// The upload returns an address under the server's /files/ path and shows it on the
		// screen. Saving then stores it as the profile picture.
		assertTrue(address, address.startsWith(App.SERVER.getAddress() + "/files/"));
		click(settings, R.id.btn_settings_save);
		assertEquals(address, signedIn().get("ProfileImgPath"));
	}

	@Test
	public void logoutClearsTheLoginAndReturnsHomeLocked() throws Exception {
		Activity settings = settings("Leo", false);
		click(settings, R.id.btn_settings_logout);
		assertFalse(Utils.isLoggedIn(App.context()));
		assertNull(Utils.getStringSharedPreference(App.context(), "AuthToken"));
		Activity home = follow(settings);
		click(home, R.id.btn_home_people);
		assertTrue(shown(home) instanceof LoginFragment);
	}

	/** The trail map's options, then Report a problem: the launcher activity showing the form. */
	private static Activity reportFromTheMap(Activity map) throws Exception {
		// The trail map runs as its own activity, and options and the report form each open a
		// further one.
		assertTrue(map instanceof Trail_MapFragment);
		click(map, R.id.btn_trail_map_options);
		Activity options = follow(map);
		click(options, R.id.txt_reportproblem);
		Activity report = follow(options);
		assertTrue(shown(report) instanceof ReportProblemFragment);
		return report;
	}

	@Test
	public void reportAProblemFromTheMapSendsAndReturnsHomeOrBackToTheMap() throws Exception {
		App.logIn("Ray");
		App.chooseEnglish();
		Activity home = App.launch();
		click(home, R.id.btn_home_trail_map);
		// The trail map button first asks for confirmation, and its positive button lets the map
		// open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
		Activity report = reportFromTheMap(follow(home));
		// Back from the report form reopens the map, and the report is started again from there.
		report.onBackPressed();
		App.settle();
		report = reportFromTheMap(follow(report));

		type(report, R.id.reportname, "Ray");
		type(report, R.id.report_email, "ray@example.com");
		type(report, R.id.edt_daily_rating_review, "The Bandana sign is down.");
		click(report, R.id.btn_report_problem_send);
		// Sending finishes the form and opens home.
		assertTrue(report.isFinishing());
		assertTrue(shown(follow(report)) instanceof HomeFragment);
	}

	@Test
	public void leavingHomeWhileThePoisLoadOpensNoMap() throws Exception {
		App.logIn("Ida");
		App.chooseEnglish();
		ActivityController<CartografreeActivity> home = Robolectric.buildActivity(CartografreeActivity.class).setup();
		click(home.get(), R.id.btn_home_trail_map);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click starts the fetch; the screen goes before its result comes.
		shadowOf(Looper.getMainLooper()).runOneTask();
		home.pause().stop().destroy();
		App.settle();
		assertNull(shadowOf(home.get()).getNextStartedActivity());
	}

	@Test
	public void leavingTheReportWhileItIsSentStaysOnTheMap() throws Exception {
		App.logIn("Ada");
		App.chooseEnglish();
		ActivityController<CartografreeActivity> form = Robolectric.buildActivity(CartografreeActivity.class,
				new Intent(App.context(), CartografreeActivity.class).putExtra("Is Showing Report a problem", true)).setup();
		Activity report = form.get();
		type(report, R.id.reportname, "Ada");
		type(report, R.id.report_email, "ada@example.com");
		type(report, R.id.edt_daily_rating_review, "The Bandana sign is down.");
		report.findViewById(R.id.btn_report_problem_send).performClick();
		// Back closes the progress dialog, then the form: the map opens.
		ShadowDialog.getLatestDialog().cancel();
		report.onBackPressed();
		form.pause().stop().destroy();
		App.settle();
		assertEquals(Trail_MapFragment.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(report).getNextStartedActivity());
	}

	@Test
	public void newsListsThePushMessagesOrSaysThereAreNone() throws Exception {
		App.chooseEnglish();
		Activity home = App.launch();
		click(home, R.id.btn_home_promos);
		assertTrue(shown(home) instanceof NewsFragment);
		// With no messages, the news screen shows an alert, and dismissing it returns to home.
		assertEquals(home.getString(R.string.alert_news), alert());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		App.settle();
		assertTrue(shown(home) instanceof HomeFragment);

		// The host's push service hands each message to the app's receiver.
		for (String message : new String[] { "Fresh powder on Bald Eagle", "Lifts open at 8:30" }) {
			// Each broadcast carries the push RECEIVE action, the app's category and package, and
			// a "message" extra. The app keeps each message as one news row.
			App.context().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.bralerex.deervalley")
					.setPackage(App.context().getPackageName()).putExtra("message", message));
		}
		App.settle();
		click(home, R.id.btn_home_promos);
		ListView list = (ListView) home.findViewById(R.id.list_view_event_list);
		assertEquals(2, list.getAdapter().getCount());
		// App.texts gives each row's text followed by a newline.
		assertEquals("Fresh powder on Bald Eagle\n", App.texts(list.getAdapter().getView(0, null, list)));
		assertEquals("Lifts open at 8:30\n", App.texts(list.getAdapter().getView(1, null, list)));
	}

	@Test
	public void theNoNewsAlertOfAScreenGoneWithARotationClosesQuietly() throws Exception {
		App.chooseEnglish();
		ActivityController<CartografreeActivity> home = Robolectric.buildActivity(CartografreeActivity.class).setup();
		click(home.get(), R.id.btn_home_promos);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Recreating replaces the activity while the first alert is still open. Dismissing that
		// old alert afterwards must not disturb the new screen, which shows its own alert that is
		// dismissed next.
		home.recreate();
		App.settle();
		before.dismiss();
		App.settle();
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		App.settle();
		assertTrue(shown(home.get()) instanceof HomeFragment);
	}

	/**
	 * A depth-first search returns the first WebView under the view, or null when there is none.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
