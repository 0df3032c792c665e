/*
 * Builds a ticket purchase screen where the user picks a start date, adds skiers and moves on to
 * the shopping cart. When it has no cart data and no cached ticket info, it first loads the season
 * bounds in the background, and the date button opens a picker only once both bounds are known.
 * The picked date comes back through a broadcast that the receiver accepts only after the button
 * has set a static flag. A valid date starts a second request for ticket setup info; its success
 * caches the result in the static ticketInfo and enables Add Skier. Each new skier gets seven
 * consecutive days from the selected date, and both cart buttons validate the list before passing
 * it to the cart fragment in a bundle.
 */
package com.bralerex.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bralerex.adapter.AddSkierTicketAdapter;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.Response;
import com.bralerex.model.SkiDatesModel;
import com.bralerex.model.SkierUserModel;
import com.bralerex.model.TicketInformation;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseActivity;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DatePickerFragment;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class PurchaseTicketsFragment extends BaseFragment
		implements View.OnClickListener, BaseActivity.ConfirmationAlertCallback {

	private Button selectDatebtn, addSkier;
	/**
	 * Start date in epoch milliseconds, set by the broadcast or restored from ticketInfo; it seeds
	 * every new skier's dates and is the date sent with the ticket setup request.
	 */
	public Long selectedDate;
	private ProgressDialog progressDialog;

	InputMethodManager imm;
	AddSkierTicketAdapter adapter;
	ArrayList<SkierUserModel> skiersData;

	/**
	 * Static, so it outlives this instance: a later instance restores the date and season bounds
	 * from it in onCreateView without a network call.
	 */
	public static TicketInformation ticketInfo;
	GetTicketInformation getTicketInformation = null;
	GetSellableTicketSeasons getSellableTicketSeasons;
	/**
	 * Set when the picker is shown and cleared by the first broadcast that follows; broadcasts
	 * arriving while it is false are ignored.
	 */
	private static boolean getDateFlag = false;
	private DateSelectBroadCastReceiver receiver;

	/**
	 * Points at the total label of the most recently created view.
	 */
	public static TextView grandTotal;
	/**
	 * Season bounds in epoch milliseconds; null until the season request succeeds or ticketInfo
	 * restores them, and the date picker opens only when both are positive.
	 */
	Long seasonStartDate, seasonEndDate;

	private View view;

	ListView purchaseTicketList;

	TextView txt;

	@Override
	public void onPause() {

		super.onPause();

		// The dialog is dismissed so it does not leak past the window; a request still loading
		// goes on and ends after the resume.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Purchase Tickets View");
	}

	@Override
	public void onDestroyView() {
		// This pairs with the registerReceiver call in onCreateView, which runs again on
		// back-stack return and registers a new receiver in the field.
		super.onDestroyView();
		// Cancelling here keeps onPostExecute from touching views after the user leaves.
		if (getTicketInformation != null)
			getTicketInformation.cancel(true);

		if (getSellableTicketSeasons != null)
			getSellableTicketSeasons.cancel(true);

		((CartografreeActivity) getActivity()).unregisterReceiver(receiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.purchase_tickets, container, false);
		((CartografreeActivity) getActivity())
				.setActionbarTitle(getString(R.string.heading_purchase_ticket));
		grandTotal = (TextView) view.findViewById(R.id.purchase_grand_total);
		view.findViewById(R.id.shopping_cart).setOnClickListener(this);
		view.findViewById(R.id.bottom_bar).setOnClickListener(this);

		selectDatebtn = (Button) view
				.findViewById(R.id.btn_purchase_ticket_select_date);
		selectDatebtn.setOnClickListener(this);

		addSkier = (Button) view
				.findViewById(R.id.btn_purchase_ticket_add_skier);
		addSkier.setOnClickListener(this);
		addSkier.setEnabled(false);

		purchaseTicketList = (ListView) view
				.findViewById(R.id.list_view_purchase_ticket);
		txt = (TextView) view.findViewById(R.id.purchase_alert);
		// Setting Broadcast to receive Selected Date
		IntentFilter mStatusIntentFilter = new IntentFilter(
				DateSelectBroadCastReceiver.ACTION_RESP);
		mStatusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new DateSelectBroadCastReceiver();

		((CartografreeActivity) getActivity()).registerReceiver(receiver,
				mStatusIntentFilter, Context.RECEIVER_NOT_EXPORTED);

		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		// A kept skiersData means this same instance is rebuilding its view, so the list and both
		// season bounds are still in its fields; only the button label and date come from
		// ticketInfo.
		if (skiersData != null && skiersData.size() > 0) {
			adapter = new AddSkierTicketAdapter(getActivity(),
					R.id.list_view_purchase_ticket, skiersData);
			purchaseTicketList.setAdapter(adapter);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(ticketInfo.selectedDate);
			// Calendar months start at 0, hence the +1: month index 2, day 5 shows as "03/05/"
			// followed by the year.
			selectDatebtn.setText((pad(cal.get(Calendar.MONTH) + 1)) + "/"
					+ (pad(cal.get(Calendar.DAY_OF_MONTH))) + "/"
					+ cal.get(Calendar.YEAR));
			addSkier.setEnabled(true);
			txt.setText(getResources().getString(R.string.purchase_alert2));
			selectedDate = ticketInfo.selectedDate;
			DeerVallyLog.e("Testing1");
		} else {
			DeerVallyLog.e("Testing2");
			skiersData = new ArrayList<SkierUserModel>();
			if (getArguments() != null) {
				// The cart hands its list back under the same key the cart buttons use when they
				// open the cart, so the edited skiers reappear here.
				skiersData = getArguments().getParcelableArrayList(
						"Shopping Cart Fragment Tag");
				adapter = new AddSkierTicketAdapter(getActivity(),
						R.id.list_view_purchase_ticket, skiersData);
				purchaseTicketList.setAdapter(adapter);
				DeerVallyLog.e("Testing3");
			}

			// Cached ticket info from an earlier instance restores the date, the bounds and the
			// enabled Add Skier button, so no request is sent.
			if (ticketInfo != null) {
				DeerVallyLog.e("Testing4");
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(ticketInfo.selectedDate);
				selectDatebtn.setText((pad(cal.get(Calendar.MONTH) + 1)) + "/"
						+ (pad(cal.get(Calendar.DAY_OF_MONTH))) + "/"
						+ cal.get(Calendar.YEAR));
				addSkier.setEnabled(true);
				txt.setText(getResources().getString(R.string.purchase_alert2));
				selectedDate = ticketInfo.selectedDate;
				seasonStartDate = ticketInfo.seasonStart;
				seasonEndDate = ticketInfo.seasonEnd;
			} else {
				DeerVallyLog.e("Testing5");
				progressDialog = new ProgressDialog(getActivity());
				// Offline, only an alert shows; the season bounds stay null, so the date button
				// does nothing until the screen is opened again.
				if (Utils.checkNetwork(getActivity())) {
					getSellableTicketSeasons = new GetSellableTicketSeasons();
					getSellableTicketSeasons.execute();
				} else {
					showAlert(getActivity(),
							getString(R.string.alert_check_internet));
				}
			}
		}
		// The hint text is hidden once at least one skier row exists.
		if (adapter != null && skiersData != null && skiersData.size() > 0) {
			txt.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides any soft keyboard left open from the previous screen.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopping_cart:
			if (adapter != null) {
				adapter.v.clearFocus();
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						0);
				// The adapter's list is taken as the current data, since the rows edit those
				// models.
				skiersData = adapter.skierUsers;
				// The cart opens only when every skier has a name and at least one chosen day;
				// otherwise checkSkierData has already shown the alert.
				if (checkSkierData(skiersData)) {
					BaseFragment fragment = new ShoppingCartFragment();
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList(
							"Shopping Cart Fragment Tag", skiersData);
					fragment.setArguments(bundle);
					((CartografreeActivity) getActivity()).startFragment(
							fragment, "Shopping Cart Fragment Tag");
				}
			}
			break;

		case R.id.btn_purchase_ticket_select_date:

			// Both bounds must be known first, because the receiver checks a picked date against
			// seasonEndDate.
			if (seasonStartDate != null && seasonEndDate != null
					&& seasonStartDate > 0 && seasonEndDate > 0) {
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getActivity().getSupportFragmentManager(),
						"timePicker");
				// The flag makes the receiver accept the single broadcast that answers this
				// picker.
				getDateFlag = true;
			}

			break;

		case R.id.btn_purchase_ticket_add_skier:
			txt.setVisibility(View.INVISIBLE);
			if (adapter != null) {
				// The adapter is rebuilt around the grown list, with the old one detached first,
				// so the new row is created from the fresh model.
				skiersData = adapter.skierUsers;
				skiersData.add(getFreshSkierUserModel());
				purchaseTicketList.setAdapter(null);
				adapter = new AddSkierTicketAdapter(getActivity(),
						R.id.list_view_purchase_ticket, skiersData);
				purchaseTicketList.setAdapter(adapter);
			} else {
				// With no adapter yet, skiersData is the list made in onCreateView.
				skiersData.add(getFreshSkierUserModel());
				adapter = new AddSkierTicketAdapter(getActivity(),
						R.id.list_view_purchase_ticket, skiersData);
				purchaseTicketList.setAdapter(adapter);
			}
			
			// Scrolls to the new skier, which is the last row.
			purchaseTicketList.setSelection(skiersData.size()-1);

			break;

		// Works like the cart button, but does not clear focus on the adapter before reading the
		// list.
		case R.id.bottom_bar:
			if (adapter != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						0);
				skiersData = adapter.skierUsers;
				if (checkSkierData(skiersData)) {
					BaseFragment fragment = new ShoppingCartFragment();
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList(
							"Shopping Cart Fragment Tag", skiersData);
					fragment.setArguments(bundle);
					((CartografreeActivity) getActivity()).startFragment(
							fragment, "Shopping Cart Fragment Tag");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * Convert String to date
	 * 
	 */
	private Date StringToDate(String strinDate) {
		// The pattern has a literal T and no zone, so text is read in the device's default zone; a
		// ParseException leaves the result null.
		SimpleDateFormat simpledateformat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		Date date = null;
		try {
			date = simpledateformat.parse(strinDate);
			DeerVallyLog.i(date.toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;

	}

	/**
	 * Collects two alert sections, missing names and skiers with no day chosen, and shows them
	 * together; an empty list returns false with no alert.
	 */
	public boolean checkSkierData(ArrayList<SkierUserModel> data) {
		boolean result = false;
		String alertText = "", dateAlertText = "";
		boolean firstName = true, firstDate = true;
		if (data.size() == 0) {
			return result;
		} else {
			for (int i = 0; i < data.size(); i++) {
				SkierUserModel model = data.get(i);
				if (model.SkierFirstName.trim().length() <= 0) {
					// The first offending skier adds the section heading; later ones append ", "
					// and their label, so skiers 1 and 3 without names give the heading, then
					// label 1, then ", " and label 3.
					if (firstName) {
						alertText = alertText
								+ "\n"
								+ getResources().getString(
										R.string.purchase_alert8);
						alertText = alertText
								+ "\n"
								+ getResources().getString(
										R.string.txt_purchase_skier) + (i + 1);
						firstName = false;
					} else {
						alertText = alertText
								+ ", "
								+ getResources().getString(
										R.string.txt_purchase_skier) + (i + 1);
					}
				}

				if (!(checkAtleastOneDateSelection(model))) {
					if (firstDate) {
						dateAlertText = dateAlertText
								+ "\n"
								+ getResources().getString(
										R.string.purchase_alert6);
						dateAlertText = dateAlertText
								+ "\n"
								+ getResources().getString(
										R.string.txt_purchase_skier) + (i + 1);
						firstDate = false;
					} else {
						dateAlertText = dateAlertText
								+ ", "
								+ getResources().getString(
										R.string.txt_purchase_skier) + (i + 1);
					}
				}
			}
			// With no problems this leaves just "\n", which trims to length 0, so the check below
			// returns true.
			alertText = alertText + "\n" + dateAlertText;
			if (alertText.trim().length() > 1) {
				showAlert(getActivity(), alertText.trim());
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Looks at the first seven day entries, the number getFreshSkierUserModel creates, and stops
	 * at the first one marked as chosen.
	 */
	public boolean checkAtleastOneDateSelection(SkierUserModel model) {
		boolean result = false;
		for (int i = 0; i < 7; i++) {
			if (model.SkiDates.get(i).dateStatus) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Makes seven unselected day entries, day 0 to day 6 from selectedDate, with an empty name,
	 * zero price and InitialDate set to that date.
	 */
	public SkierUserModel getFreshSkierUserModel() {
		SkierUserModel model = new SkierUserModel();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(selectedDate);
		SkiDatesModel userSkiDate = new SkiDatesModel();
		userSkiDate.date = selectedDate;
		userSkiDate.dateStatus = false;
		model.SkiDates.add(userSkiDate);
		// Adding to DAY_OF_MONTH rolls into the next month, so after the 30th of a 30-day month
		// the next entry is the 1st.
		cal.add(Calendar.DAY_OF_MONTH, 1);
		userSkiDate = new SkiDatesModel();
		userSkiDate.date = cal.getTimeInMillis();
		userSkiDate.dateStatus = false;
		model.SkiDates.add(userSkiDate);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		userSkiDate = new SkiDatesModel();
		userSkiDate.date = cal.getTimeInMillis();
		userSkiDate.dateStatus = false;
		model.SkiDates.add(userSkiDate);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		userSkiDate = new SkiDatesModel();
		userSkiDate.date = cal.getTimeInMillis();
		userSkiDate.dateStatus = false;
		model.SkiDates.add(userSkiDate);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		userSkiDate = new SkiDatesModel();
		userSkiDate.date = cal.getTimeInMillis();
		userSkiDate.dateStatus = false;
		model.SkiDates.add(userSkiDate);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		userSkiDate = new SkiDatesModel();
		userSkiDate.date = cal.getTimeInMillis();
		userSkiDate.dateStatus = false;
		model.SkiDates.add(userSkiDate);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		userSkiDate = new SkiDatesModel();
		userSkiDate.date = cal.getTimeInMillis();
		userSkiDate.dateStatus = false;
		model.SkiDates.add(userSkiDate);
		model.SkierFirstName = "";
		model.SkierLastName = "";
		model.Price = 0.0;
		model.InitialDate = selectedDate;
		return model;
	}

	/**
	 * Leaving asks for confirmation; only the positive answer pops the back stack, and the
	 * negative one does nothing.
	 */
	public void processOnBackNavigation() {
		showConfirmationAlert(getActivity(),
				getString(R.string.purchase_alert5), this);
	}

	@Override
	public void onPositiveButtonClick() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		fm.popBackStack();
	}

	@Override
	public void onNegativeButtonClick() {
	}

	/**
	 * Loads the season start and end dates, showing a loading dialog while it runs.
	 */
	public class GetSellableTicketSeasons
			extends
				AsyncTask<Void, Void, Response<HashMap<String, String>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog
					.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Response<HashMap<String, String>> doInBackground(
				Void... params) {
			Response<HashMap<String, String>> response = new Response<HashMap<String, String>>();
			CartografreeService serviceImpl = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				// Any of the three caught exceptions is stored in the response, so onPostExecute
				// sees a failed result instead of the task failing.
				response = serviceImpl.GetTicketsSeasons();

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
		protected void onPostExecute(Response<HashMap<String, String>> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// On failure nothing changes, the bounds stay null and the date button stays inactive.
			if (result.isSuccess()) {

				txt.setText(getResources().getString(R.string.purchase_alert1)
						+ "\n\n"
						+ getResources().getString(R.string.purchase_alert8));
				HashMap<String, String> dates = result.getResult();

				// Both values are parsed with StringToDate and kept as epoch milliseconds.
				seasonStartDate = StringToDate(dates.get("SeasonStartDate"))
						.getTime();

				seasonEndDate = StringToDate(dates.get("SeasonEndDate"))
						.getTime();

			}
		}

	}

	/**
	 * Fetches ticket setup info for selectedDate and, on success, caches it with the date and
	 * season bounds.
	 */
	public class GetTicketInformation
			extends
				AsyncTask<Void, Void, Response<TicketInformation>> {

		@Override
		protected Response<TicketInformation> doInBackground(Void... params) {
			Response<TicketInformation> response = new Response<TicketInformation>();
			CartografreeService serviceImpl = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {

				// The date goes out in the same pattern StringToDate reads, formatted in the
				// device's default zone.
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss");
				Date d = new Date(selectedDate);
				String dateInString = dateFormat.format(d);
				response = serviceImpl.getTicketSetupInfo(dateInString);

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
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>",
					String.valueOf(addSkier.isEnabled()));
			// Each run makes a new dialog and stores it in the shared field, which onPause and
			// onPostExecute then dismiss.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog
					.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

		}

		@Override
		protected void onPostExecute(Response<TicketInformation> result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// On failure Add Skier stays disabled, so no skier can be added for a date that has no
			// setup info.
			if (result.isSuccess()) {
				ticketInfo = result.getResult();
				ticketInfo.selectedDate = selectedDate;
				ticketInfo.seasonStart = seasonStartDate;
				ticketInfo.seasonEnd = seasonEndDate;
				addSkier.setEnabled(true);
			}
		}
	}

	public class DateSelectBroadCastReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.bralerex.intent.action.DATE_SELECT";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a pick started from this screen's date button is acted on.
			if (getDateFlag) {
				getDateFlag = false;
				// A missing extra gives 0, which is below current, so the "before" alert is shown.
				selectedDate = intent.getLongExtra("selectedDate", 0);
				addSkier.setEnabled(false);
				DeerVallyLog.i(selectedDate + "  selectedDate");
				DeerVallyLog.i(">>>>>>>>>>>>>>>>>>." + intent.getAction());

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(selectedDate);

				Calendar c = Calendar.getInstance();
				// The ten-second margin lets a value taken at about the present moment count as
				// not in the past.
				Long current = c.getTimeInMillis() - 10000L;
				// The upper limit is seasonEndDate plus 86,400,000 ms, so if seasonEndDate is
				// midnight of the last day, any time that day is accepted.
				if (selectedDate >= current
						&& selectedDate < seasonEndDate + 1000 * 60 * 60 * 24) {
					selectDatebtn.setText((pad(cal.get(Calendar.MONTH) + 1))
							+ "/" + (pad(cal.get(Calendar.DAY_OF_MONTH))) + "/"
							+ cal.get(Calendar.YEAR));
					// Offline, the date is shown but no request is sent, so Add Skier stays
					// disabled.
					if (Utils.checkNetwork(getActivity())) {
						txt.setText(getResources().getString(
								R.string.purchase_alert2));
						// Add Skier, disabled above, stays so until this request succeeds, so new
						// skiers always get a selectedDate the server has priced.
						getTicketInformation = new GetTicketInformation();
						getTicketInformation.execute();
					}
				} else {
					// An out-of-range pick resets the button label and hint, then shows the alert
					// for the side it missed on.
					selectDatebtn.setText(getResources().getString(
							R.string.btn_select_your_date));
					txt.setText(getResources().getString(
							R.string.purchase_alert1));

					if (selectedDate < current) {
						showAlert(
								getActivity(),
								getString(R.string.purchase_alert_before));
					} else {
						showAlert(getActivity(),
								getString(R.string.purchase_alert_after));
					}
				}
			}
		}
	}

	/**
	 * Zero-pads to two digits for the date label: 7 gives "07" and 12 stays "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
}
