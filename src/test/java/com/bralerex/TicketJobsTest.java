/*
 * These tests drive the app under Robolectric from the home screen into tickets, then through
 * lift-ticket purchase, cart, review and payment, checking which fragment fills the container and
 * what its views show. The helpers build on one another: tickets() logs in and opens the tickets
 * screen, skiers() adds a priced day and two skiers, cart() and review() each go one screen
 * further, so a test starts from the furthest state it needs. Expected prices are read from the
 * seed JSON, not written into the tests. Every click goes through click(), which settles the app
 * so fragment transactions and posted work finish before any assertion.
 */
package com.bralerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.fragments.HomeFragment;
import com.bralerex.fragments.PaymentFragment;
import com.bralerex.fragments.PurchaseTicketsFragment;
import com.bralerex.fragments.ReviewOrderFragment;
import com.bralerex.fragments.ShoppingCartFragment;
import com.bralerex.fragments.TicketFragment;
import com.bralerex.fragments.TrasportDetailsFragment;
import com.bralerex.model.SkierUserModel;
import com.bralerex.model.TicketPurchaser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** Home → Tickets: lessons and rentals pages, lift tickets from the day's prices through cart, review and payment. */
@RunWith(RobolectricTestRunner.class)
public class TicketJobsTest {

	private static final Object SERVER = App.SERVER;

	/** Spinners report their selection as Android does (on layout), not at once for any position. */
	@Before
	public void realSpinnerSelection() {
		// Set before each test so spinners made during it use real selection, and cleared in the
		// method below so the default returns once the test ends.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void shadowSpinnerSelection() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** The payment screen's last click time is static: a fresh process starts it at 0. */
	@After
	public void freshPaymentClickTime() throws Exception {
		// The field is found by name with reflection, so renaming it in PaymentFragment breaks
		// this at runtime; the null receiver in setLong works only because the field is static.
		java.lang.reflect.Field lastClick = PaymentFragment.class.getDeclaredField("mLastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0);
	}

	private static CartografreeActivity tickets() throws Exception {
		// Logs in, picks English and launches, so texts compared later are the English strings.
		App.logIn("Tess");
		App.chooseEnglish();
		CartografreeActivity activity = App.launch();
		click(activity.findViewById(R.id.btn_home_tickets));
		// Asserting the screen here makes a broken navigation fail at once rather than later as a
		// null view.
		assertTrue(current(activity) instanceof TicketFragment);
		return activity;
	}

	private static Fragment current(CartografreeActivity activity) {
		// After a settle this is the fragment last put into the container, the one on screen.
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private static void click(View view) throws Exception {
		// performClick runs the listener at once; the settle then runs posted work and pending
		// fragment transactions, so the next screen's views can be found.
		view.performClick();
		App.settle();
	}

	private static void back(CartografreeActivity activity) throws Exception {
		// popBackStack only schedules the pop, so the settle is needed before the previous
		// screen's views exist again.
		activity.getSupportFragmentManager().popBackStack();
		App.settle();
	}

	private static String text(CartografreeActivity activity, int id) {
		// Buttons are TextViews too, which is why the date button's label can be read with this.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void pickDay(CartografreeActivity activity, Calendar day) throws Exception {
		click(activity.findViewById(R.id.btn_purchase_ticket_select_date));
		// Assumes the picker is the newest dialog; updateDate takes a zero-based month as Calendar
		// gives, so the fields pass through unchanged.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Adds a skier and fills the new row: names, user type (by position) and the days checked. */
	private static void skier(CartografreeActivity activity, String firstName, String lastName, int userType, int... days) throws Exception {
		click(activity.findViewById(R.id.btn_purchase_ticket_add_skier));
		ListView list = (ListView) activity.findViewById(R.id.list_view_purchase_ticket);
		// The new row is taken as the last child laid out, so this needs the list's end to be on
		// screen.
		View row = list.getChildAt(list.getChildCount() - 1);
		EditText first = (EditText) row.findViewById(R.id.edt_purchase_ticket_first_name);
		EditText last = (EditText) row.findViewById(R.id.edt_purchase_ticket_last_name);
		// Focus moves into each field before it is typed and away afterwards, as it would for a
		// user typing them.
		first.requestFocus();
		first.setText(firstName);
		last.requestFocus();
		last.setText(lastName);
		first.requestFocus();
		((Spinner) row.findViewById(R.id.purchase_spinner_user_type)).setSelection(userType);
		// With real spinner selection the choice is reported only on layout, so settling lets it
		// arrive before the days are checked; positions 0 and 1 show as Adult and Child in the
		// cart.
		App.settle();
		for (int day : days) {
			click(row.findViewById(day));
		}
	}

	/** The seed's price for a number of regular days of a ticket type. */
	private static int price(String type, int days) throws Exception {
		// The seed is read again on each call, so prices always match the seed in use.
		JSONArray products = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/server/seed.json")), "UTF-8")).getJSONObject("tickets").getJSONArray("Products");
		for (int i = 0; i < products.length(); i++) {
			JSONArray pricing = products.getJSONObject(i).getJSONArray("RegularDayPricing");
			// Testing the type in the loop condition skips the inner loop for products of other
			// types.
			for (int j = 0; products.getJSONObject(i).getString("TicketProductType").equals(type) && j < pricing.length(); j++) {
				if (pricing.getJSONObject(j).getInt("NumberOfDays") == days) {
					return pricing.getJSONObject(j).getInt("Price");
				}
			}
		}
		// A missing pair fails the test with the pair as its message, as in "Adult 2".
		throw new AssertionError(type + " " + days);
	}

	/** The first day from tomorrow that starts three days in a row with no holiday of the seed. */
	private static Calendar regularDays() throws Exception {
		// The whole holiday array is searched as one string for "MM-dd", so a holiday matches
		// whatever its year.
		String holidays = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/server/seed.json")), "UTF-8")).getJSONObject("tickets").getJSONArray("Holidays").toString();
		SimpleDateFormat monthDay = new SimpleDateFormat("MM-dd", Locale.US);
		Calendar day = Calendar.getInstance();
		// free counts non-holiday days in a row and drops to 0 on a holiday; if day 2 from today
		// is a holiday, free runs 1, 0, 1, 2, 3 and stops on day 5.
		for (int free = 0; free < 3;) {
			day.add(Calendar.DAY_OF_MONTH, 1);
			free = holidays.contains(monthDay.format(day.getTime())) ? 0 : free + 1;
		}
		// Steps back from the third free day to the first, day 3 in that example.
		day.add(Calendar.DAY_OF_MONTH, -2);
		return day;
	}

	/** Lift tickets for a day of regular prices: Ann (adult, days 1 and 2) and Bo (child, day 3). */
	private static CartografreeActivity skiers() throws Exception {
		CartografreeActivity activity = tickets();
		click(activity.findViewById(R.id.btn_ticket_lift));
		assertTrue(current(activity) instanceof PurchaseTicketsFragment);
		Calendar day = regularDays();
		pickDay(activity, day);
		// The date button shows the picked day as MM/dd/yyyy.
		assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(day.getTime()), text(activity, R.id.btn_purchase_ticket_select_date));
		// Ann checks two days and Bo one, which is why totals elsewhere are price("Adult", 2) +
		// price("Child", 1).
		skier(activity, "Ann", "Lee", 0, R.id.purchase_check_1, R.id.purchase_check_2);
		skier(activity, "Bo", "Lee", 1, R.id.purchase_check_3);
		return activity;
	}

	private static CartografreeActivity cart() throws Exception {
		CartografreeActivity activity = skiers();
		click(activity.findViewById(R.id.shopping_cart));
		assertTrue(current(activity) instanceof ShoppingCartFragment);
		return activity;
	}

	private static void type(CartografreeActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The cart with the purchaser filled in, continued to review. */
	private static CartografreeActivity review() throws Exception {
		return toReview(cart());
	}

	private static CartografreeActivity toReview(CartografreeActivity activity) throws Exception {
		// The cart goes on to review with these four fields filled; the card flow after it relies
		// on that.
		type(activity, R.id.edt_shopping_cart_first_name, "Ann");
		type(activity, R.id.edt_shopping_cart_last_name, "Lee");
		type(activity, R.id.edt_shopping_cart_email, "ann@example.com");
		type(activity, R.id.edt_shopping_cart_city, "Park City");
		click(activity.findViewById(R.id.btn_shopping_cart_continue));
		assertTrue(current(activity) instanceof ReviewOrderFragment);
		return activity;
	}

	/** Fills in the card on the payment screen and submits it. */
	private static void pay(CartografreeActivity activity) throws Exception {
		card(activity);
		onPayment(activity, R.id.btn_payment_submit);
	}

	/** Fills in the card on the payment screen. */
	private static void card(CartografreeActivity activity) throws Exception {
		// The month and year spinners are set by position, 11 and 3, so they depend on the order
		// of their adapters.
		type(activity, R.id.edt_payment_card_no, "4111111111111111");
		type(activity, R.id.edt_payment_zip, "84060");
		type(activity, R.id.edt_payment_name_on_card, "Ann Lee");
		((Spinner) activity.findViewById(R.id.spinner_payment_month)).setSelection(11);
		((Spinner) activity.findViewById(R.id.spinner_payment_year)).setSelection(3);
		// The click toggles the agreement box, so calling card twice on one screen would clear it
		// again.
		click(activity.findViewById(R.id.check_payment_agree));
	}

	/** The payment screen takes a click two seconds after the last one it took. */
	private static void onPayment(CartografreeActivity activity, int button) throws Exception {
		// idleFor advances the Robolectric clock by two seconds and runs what falls due, so the
		// payment screen accepts the next click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		click(activity.findViewById(button));
	}

	private static AlertDialog alert() {
		// The latest alert made, possibly already dismissed, or null when none has been made.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The purchase screen's date receivers registered now, each checked not exported. */
	private static int dateReceivers() {
		int dateReceivers = 0;
		for (ShadowApplication.Wrapper registered : shadowOf((Application) App.context()).getRegisteredReceivers()) {
			if (registered.broadcastReceiver instanceof PurchaseTicketsFragment.DateSelectBroadCastReceiver) {
				// Masking the flags checks that the not-exported bit is set, whatever other flags
				// the registration carries.
				assertEquals(Context.RECEIVER_NOT_EXPORTED, registered.flags & Context.RECEIVER_NOT_EXPORTED);
				dateReceivers++;
			}
		}
		return dateReceivers;
	}

	@Test
	public void lessonsAndRentalsOpenTheirPages() throws Exception {
		CartografreeActivity activity = tickets();
		click(activity.findViewById(R.id.btn_ticket_lesson));
		assertTrue(current(activity) instanceof TrasportDetailsFragment);
		assertEquals("https://www.resort.example/WhatToDo/SkiSchool", shadowOf((WebView) activity.findViewById(R.id.traport_details)).getLastLoadedUrl());
		// Back leaves the lessons page for the tickets screen, where the rentals button can then
		// be found.
		back(activity);
		click(activity.findViewById(R.id.btn_ticket_rental));
		assertEquals("https://www.resort.example/Rentals/Rental", shadowOf((WebView) activity.findViewById(R.id.traport_details)).getLastLoadedUrl());
	}

	@Test
	public void skiersArePricedFromTheDaysPrices() throws Exception {
		CartografreeActivity activity = skiers();
		// The purchase total shows no space after the dollar sign, unlike the cart's "$ ".
		assertEquals("$" + (price("Adult", 2) + price("Child", 1)), text(activity, R.id.purchase_grand_total));
		// Exactly one receiver, so the purchase screen registers no second one.
		assertEquals(1, dateReceivers());
	}

	@Test
	public void purchaseRefusesDaysOutsideTheSeasonAndSkiersWithoutNameOrDay() throws Exception {
		CartografreeActivity activity = tickets();
		click(activity.findViewById(R.id.btn_ticket_lift));
		Calendar day = Calendar.getInstance();
		// Yesterday is refused: the alert shows and the date button keeps its prompt.
		day.add(Calendar.DAY_OF_MONTH, -1);
		pickDay(activity, day);
		assertEquals(App.context().getString(R.string.purchase_alert_before), shadowOf(alert()).getMessage());
		assertEquals(App.context().getString(R.string.btn_select_your_date), text(activity, R.id.btn_purchase_ticket_select_date));
		// From yesterday this is 199 days ahead, expected past the season end of the seed.
		day.add(Calendar.DAY_OF_MONTH, 200);
		pickDay(activity, day);
		assertEquals(App.context().getString(R.string.purchase_alert_after), shadowOf(alert()).getMessage());

		pickDay(activity, regularDays());
		// A skier with empty names and no day checked; the cart refuses it and one alert lists
		// both problems.
		skier(activity, "", "", 0);
		click(activity.findViewById(R.id.shopping_cart));
		assertTrue(current(activity) instanceof PurchaseTicketsFragment);
		String message = shadowOf(alert()).getMessage().toString();
		assertTrue(message, message.contains(App.context().getString(R.string.purchase_alert8)) && message.contains(App.context().getString(R.string.purchase_alert6)));
	}

	@Test
	public void cartRemovesALineOnConfirmationAndHandsThePurchaserToReview() throws Exception {
		CartografreeActivity activity = cart();
		ListView lines = (ListView) activity.findViewById(R.id.list_view_shopping_cart);
		// Row 1 is Bo; App.texts joins the row's texts, each followed by a newline.
		assertEquals("Bo Lee\nChild\n1 Guaranteed day tickets\n$ " + price("Child", 1) + "\nRemove\n", App.texts(lines.getChildAt(1)));
		assertEquals("$ " + (price("Adult", 2) + price("Child", 1)), text(activity, R.id.txt_shopping_cart_total));
		click(lines.getChildAt(1).findViewById(R.id.txt_shopping_cart_remove));
		// The line goes only after the confirmation's positive button.
		click(alert().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(1, lines.getAdapter().getCount());
		assertEquals("$ " + price("Adult", 2), text(activity, R.id.txt_shopping_cart_total));

		// Only first name and email are typed, yet continue reaches review.
		type(activity, R.id.edt_shopping_cart_first_name, "Ann");
		type(activity, R.id.edt_shopping_cart_email, "ann@example.com");
		click(activity.findViewById(R.id.btn_shopping_cart_continue));
		assertTrue(current(activity) instanceof ReviewOrderFragment);
		assertTrue(App.texts(current(activity).getView()).startsWith("Ann Lee\nAdult\n2 Guaranteed day tickets\n"));
		// Review shows the total with no space after the dollar sign.
		assertEquals("$" + price("Adult", 2), text(activity, R.id.total));
	}

	@Test
	public void removingTheLastLineLeavesTheCart() throws Exception {
		CartografreeActivity activity = cart();
		ListView lines = (ListView) activity.findViewById(R.id.list_view_shopping_cart);
		// Removing row 0 twice clears both lines, as the list closes up after each removal.
		for (int i = 0; i < 2; i++) {
			click(lines.getChildAt(0).findViewById(R.id.txt_shopping_cart_remove));
			click(alert().getButton(DialogInterface.BUTTON_POSITIVE));
		}
		// With no line left the cart returns to the purchase screen, still with a single date
		// receiver.
		assertTrue(current(activity) instanceof PurchaseTicketsFragment);
		assertEquals(1, dateReceivers());
	}

	@Test
	public void reviewGoesOnToPaymentOrEditsTheCart() throws Exception {
		CartografreeActivity activity = review();
		String total = "$" + (price("Adult", 2) + price("Child", 1));
		assertEquals(total, text(activity, R.id.total));
		// On the review screen this id is the button that goes on to payment.
		click(activity.findViewById(R.id.btn_payment_submit));
		assertTrue(current(activity) instanceof PaymentFragment);
		assertEquals(total, text(activity, R.id.txt_payment_total));
		back(activity);

		// Edit returns to the purchase screen with both skiers, their details and the total kept.
		click(activity.findViewById(R.id.edit_order));
		assertTrue(current(activity) instanceof PurchaseTicketsFragment);
		ListView skiers = (ListView) activity.findViewById(R.id.list_view_purchase_ticket);
		assertEquals(2, skiers.getAdapter().getCount());
		assertTrue(App.texts(skiers.getChildAt(0)).startsWith("Skier # 1\nRemove\nAnn\nLee\nAdult\n"));
		assertEquals(total, text(activity, R.id.purchase_grand_total));

		// After review's Edit and then payment's, paying's OK still returns home.
		click(activity.findViewById(R.id.shopping_cart));
		click(toReview(activity).findViewById(R.id.btn_payment_submit));
		// Payment's own edit button also returns to the purchase screen, after the two-second
		// wait.
		onPayment(activity, R.id.edit_order);
		assertTrue(current(activity) instanceof PurchaseTicketsFragment);
		click(activity.findViewById(R.id.shopping_cart));
		click(toReview(activity).findViewById(R.id.btn_payment_submit));
		pay(activity);
		// The neutral button is the OK of the payment result alert.
		click(alert().getButton(DialogInterface.BUTTON_NEUTRAL));
		assertTrue(current(activity) instanceof HomeFragment);
	}

	@Test
	public void paymentRefusesBlankFieldsThenShowsTheOrdersPaymentStatus() throws Exception {
		CartografreeActivity activity = review();
		click(activity.findViewById(R.id.btn_payment_submit));
		// Submitting with the card fields blank marks an error on each of the three and shows no
		// alert.
		onPayment(activity, R.id.btn_payment_submit);
		for (int field : new int[] { R.id.edt_payment_card_no, R.id.edt_payment_zip, R.id.edt_payment_name_on_card }) {
			assertNotNull(((EditText) activity.findViewById(field)).getError());
		}
		// alert() may be null here, or an earlier alert that has since been dismissed.
		assertFalse(alert() != null && alert().isShowing());

		pay(activity);
		// The order's payment status comes back as the alert's message.
		assertEquals("Unpaid", shadowOf(alert()).getMessage());
		click(alert().getButton(DialogInterface.BUTTON_NEUTRAL));
		assertTrue(current(activity) instanceof HomeFragment);
	}

	@Test
	public void cartReviewAndPaymentKeepTheCentsOfThePrices() throws Exception {
		CartografreeActivity activity = tickets();
		ArrayList<SkierUserModel> cart = new ArrayList<SkierUserModel>();
		// 49.99 + 50.50 is 100.49, so a total rounded or cut to whole dollars would show 100 and
		// fail.
		for (double price : new double[] { 49.99, 50.50 }) {
			SkierUserModel skier = new SkierUserModel();
			skier.Price = price;
			cart.add(skier);
		}
		Bundle arguments = new Bundle();
		// One bundle serves all three screens, holding the cart list and an empty purchaser under
		// the keys the fragments read.
		arguments.putParcelableArrayList("Shopping Cart Fragment Tag", cart);
		arguments.putParcelable("Review Order Fragment Tag", new TicketPurchaser());
		ShoppingCartFragment cartScreen = new ShoppingCartFragment();
		cartScreen.setArguments(arguments);
		activity.startFragment(cartScreen, "Shopping Cart Fragment Tag");
		App.settle();
		assertEquals("$ 100.49", text(activity, R.id.txt_shopping_cart_total));
		// findViewById gives the first row, the one priced 49.99.
		assertEquals("$ 49.99", text(activity, R.id.txt_shopping_cart_row_price));
		ReviewOrderFragment review = new ReviewOrderFragment();
		review.setArguments(arguments);
		activity.startFragment(review, "Review Order Fragment Tag");
		App.settle();
		assertEquals("$100.49", text(activity, R.id.total));
		PaymentFragment payment = new PaymentFragment();
		payment.setArguments(arguments);
		activity.startFragment(payment, "Payment Fragment Tag");
		App.settle();
		assertEquals("$100.49", text(activity, R.id.txt_payment_total));
	}

	@Test
	public void paymentLeftWhileTheOrderRunsLetsALaterOrderRun() throws Exception {
		CartografreeActivity activity = review();
		click(activity.findViewById(R.id.btn_payment_submit));
		card(activity);
		// Server calls wait on this latch until countDown, so the order stays in flight.
		CountDownLatch hold = App.holdServerCalls();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// No settle after this click, so the order is still running when the screen is left.
		activity.findViewById(R.id.btn_payment_submit).performClick();
		// Back closes the progress dialog, then leaves the payment screen.
		ShadowDialog.getLatestDialog().cancel();
		activity.onBackPressed();
		// Runs the back navigation while the server reply is still held.
		shadowOf(Looper.getMainLooper()).idle();
		hold.countDown();
		// Released after the payment screen is gone, the reply arrives late; a second order must
		// then run to its result.
		App.settle();
		assertTrue(current(activity) instanceof ReviewOrderFragment);

		click(activity.findViewById(R.id.btn_payment_submit));
		pay(activity);
		assertEquals("Unpaid", shadowOf(alert()).getMessage());
	}

	@Test
	public void aDayPickedAfterThePricedOneAddsNoSkierUntilPriced() throws Exception {
		CartografreeActivity activity = skiers();
		// The same day skiers() picked, computed again the same way.
		Calendar priced = regularDays();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		pickDay(activity, yesterday);
		// After a refused day, adding a skier is disabled.
		assertFalse(activity.findViewById(R.id.btn_purchase_ticket_add_skier).isEnabled());

		// Through the cart and back the priced day is offered again, and a new skier starts on it.
		click(activity.findViewById(R.id.shopping_cart));
		back(activity);
		skier(activity, "Cy", "Lee", 0);
		ListView list = (ListView) activity.findViewById(R.id.list_view_purchase_ticket);
		View row = list.getChildAt(list.getChildCount() - 1);
		// The row labels its first day as month/day with no zero padding; Calendar months start at
		// 0, so March 5 shows "3/5".
		assertEquals((priced.get(Calendar.MONTH) + 1) + "/" + priced.get(Calendar.DAY_OF_MONTH), ((TextView) row.findViewById(R.id.purchase_date_1)).getText().toString());
	}

	@Test
	public void theSeasonLoadingAcrossAPauseStillOpensThePicker() throws Exception {
		// A fresh process has priced no day, so the purchase screen asks for the season.
		PurchaseTicketsFragment.ticketInfo = null;
		App.logIn("Tess");
		App.chooseEnglish();
		// Built with a controller, not App.launch, so the activity can be paused and resumed
		// later.
		ActivityController<CartografreeActivity> controller = Robolectric.buildActivity(CartografreeActivity.class).setup();
		CartografreeActivity activity = controller.get();
		App.settle();
		click(activity.findViewById(R.id.btn_home_tickets));
		CountDownLatch hold = App.holdServerCalls();
		// The season request is still held when the activity is paused and resumed below.
		activity.findViewById(R.id.btn_ticket_lift).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().resume();
		hold.countDown();
		App.settle();
		Calendar day = regularDays();
		// The picker still opens and the day is accepted once the held reply arrives.
		pickDay(activity, day);
		assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(day.getTime()), text(activity, R.id.btn_purchase_ticket_select_date));
	}
}
