/*
 * Collects card details for a ticket order, validates them, and sends the whole order as JSON from
 * a background task. The cart of skiers and the purchaser arrive in the fragment arguments. The
 * spinner listeners and the submit handler copy form values into that purchaser, and
 * CreateOrderJson reads them back together with the cart to build the request. OrderAsyc shows a
 * progress dialog, posts the request through the service, and reports the result in an alert whose
 * OK pops back out of the purchase flow. A static flag and a static click time, shared by all
 * instances, keep a second submit from starting while one runs.
 */
package com.bralerex.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.Response;
import com.bralerex.model.SkierUserModel;
import com.bralerex.model.TicketPurchaser;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	ArrayList<SkierUserModel> skiUsers;
	/**
	 * Used to hide the soft keyboard before submit validation and before leaving through edit.
	 */
	InputMethodManager imm;
	EditText cardNum;
	TextView total;
	Spinner paymentType;
	Spinner expMonth;
	Spinner expYear;
	EditText zipCode;
	EditText nameOnCard;
	CheckBox agree;
	TicketPurchaser purchaser;
	Button submit;
	ProgressDialog progressDialog;
	OrderAsyc order;


	/**
	 * Elapsed-realtime stamp of the last accepted click. Because it is static, the 2000 ms gap
	 * holds across instances and across recreated screens.
	 */
	static long mLastClickTime = 0;
	/**
	 * Set when a submit passes the gate. It is cleared when validation fails, when the network is
	 * missing, or when the order result arrives.
	 */
	static boolean isOrderInProgress = false;

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Payment View");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// An order still running keeps no dialog on a window that is going away.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.payment, container, false);
		((CartografreeActivity) getActivity())
				.setActionbarTitle(getString(R.string.heading_payment));
		// Both keys must be present in the arguments. The cart list is read by getTotal just
		// below, and the purchaser is written by the listeners.
		skiUsers = getArguments().getParcelableArrayList("Shopping Cart Fragment Tag");
		purchaser = getArguments().getParcelable("Review Order Fragment Tag");

		cardNum = (EditText) view.findViewById(R.id.edt_payment_card_no);

		total = (TextView) view.findViewById(R.id.txt_payment_total);
		// The total is computed once here, so the on-screen figure stays fixed for the life of
		// this view.
		total.setText("$" + Utils.priceToText(getTotal()));

		// These three views act as tap targets that move the payment-type spinner to positions 0,
		// 1 and 2 in onClick.
		view.findViewById(R.id.spinner_payment_option0)
				.setOnClickListener(this);
		view.findViewById(R.id.spinner_payment_option1)
				.setOnClickListener(this);
		view.findViewById(R.id.spinner_payment_option2)
				.setOnClickListener(this);
		// The blank checks on focus loss only flag the field; the submit handler repeats them
		// before anything is sent.
		cardNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					if (cardNum.getText().toString().trim().length() <= 0) {
						cardNum.setError(Utils
								.setErrorText(getString(R.string.error_blank)));
					}
				}

			}
		});

		zipCode = (EditText) view.findViewById(R.id.edt_payment_zip);
		zipCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					if (zipCode.getText().toString().trim().length() <= 0) {
						zipCode.setError(Utils.setErrorText(getString(R.string.error_blank)));
					}
				}

			}
		});

		nameOnCard = (EditText) view.findViewById(R.id.edt_payment_name_on_card);
		nameOnCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					if (nameOnCard.getText().toString().trim().length() <= 0) {
						nameOnCard.setError(Utils.setErrorText(getString(R.string.error_blank)));
					}
				}

			}
		});

		paymentType = (Spinner) view.findViewById(R.id.spinner_payment_option);
		paymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the payment_types array directly, so the spinner's entries
				// must follow that array's order and must not outnumber it.
				String[] values = getResources().getStringArray(
						R.array.payment_types);
				purchaser.paymentType = values[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		expMonth = (Spinner) view.findViewById(R.id.spinner_payment_month);
		expMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The same rule applies here: months_num must line up with the month spinner's
				// entries position by position.
				String[] values = getResources().getStringArray(
						R.array.months_num);
				purchaser.ExpirationMonth = values[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		expYear = (Spinner) view.findViewById(R.id.spinner_payment_year);
		expYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The same index rule holds for the years array, and the stored year string goes
				// unchanged into the ExpirationYear field of the request.
				String[] values = getResources().getStringArray(R.array.years);
				purchaser.ExpirationYear =  values[position] ;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		agree = (CheckBox) view.findViewById(R.id.check_payment_agree);
		view.findViewById(R.id.btn_payment_submit).setOnClickListener(this);

		view.findViewById(R.id.edit_order).setOnClickListener(this);

		submit = (Button) view.findViewById(R.id.btn_payment_submit);
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		return view;
	}

	/**
	 * Sums Price over all skiers to the cent: 49.99 + 50.50 = 100.49. The same amount is shown on
	 * screen (a whole-dollar one without ".00") and sent as OrderTotal.
	 */
	private double getTotal() {
		double total = 0;

		for (int i = 0; i < skiUsers.size(); i++) {
			total = total + skiUsers.get(i).Price;
		}
		// Rounding to cents removes binary drift: 0.1 + 0.2 gives 0.30000000000000004, times 100
		// is 30.000000000000004, Math.round gives 30, and dividing by 100.0 gives 0.3.
		return Math.round(total * 100) / 100.0;
	}

	@Override
	public void onClick(View v) {
		// mis-clicking prevention, using threshold of 2000 ms
	    if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
	        return;
	    }
	    // The stamp is taken before the switch, so a tap on a payment-option view or on edit also
	    // blocks a submit for the next 2000 ms.
	    mLastClickTime = SystemClock.elapsedRealtime();

		boolean status = true;
		FragmentManager fm = getActivity().getSupportFragmentManager();
		switch (v.getId()) {
		case R.id.btn_payment_submit:
			// The flag is raised before validation and lowered on each early exit below, so while
			// an order is in flight, further submits do nothing.
			if (!isOrderInProgress) {
				isOrderInProgress = true;
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

				// Each field is checked on its own, so every blank field gets its error mark in
				// one pass rather than the check stopping at the first.
				if (cardNum.getText().toString().trim().length() <= 0) {
					cardNum.setError(Utils.setErrorText((getString(R.string.error_blank))));
					status = false;
				} else {
					purchaser.CreditCardNumber = cardNum.getText().toString().trim();
				}
				if (zipCode.getText().toString().trim().length() <= 0) {
					zipCode.setError(Utils.setErrorText((getString(R.string.error_blank))));
					status = false;
				} else {
					purchaser.BillingPostalCode = zipCode.getText().toString().trim();
				}
				if (nameOnCard.getText().toString().trim().length() <= 0) {
					nameOnCard.setError(Utils.setErrorText((getString(R.string.error_blank))));
					status = false;
				} else {
					purchaser.NameOnCreditCard = nameOnCard.getText().toString().trim();
				}
				// Blocks when the month or the year is empty; the agree check is reached only
				// when this branch passes.
				if (purchaser.ExpirationMonth.length() <= 0
						|| purchaser.ExpirationYear.length() <= 0) {
					Toast.makeText(getActivity(),
							"Please Select Expiration Date", Toast.LENGTH_LONG)
							.show();
					status = false;
				} else if (!agree.isChecked()) {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.purchase_alert7),
							Toast.LENGTH_LONG).show();
					status = false;
				}
				// OrderAsyc starts only when every check has passed and a network is available.
				// Otherwise the flag is lowered here so the user can retry.
				if (status) {
					if (Utils.checkNetwork(getActivity())) {
						order = new OrderAsyc();
						// The request body is the JSON text built from the purchaser and the cart
						// as they stand at this moment.
						order.execute(CreateOrderJson().toString());

					} else {
						showAlert(getActivity(),
								getString(R.string.alert_check_internet));
						isOrderInProgress = false;
					}
				} else {
					isOrderInProgress = false;
				}
			}
			break;

		// Pops four entries to return to the tickets menu, then opens a new PurchaseTicketsFragment
		// with the same cart there. The count must match the depth of the screens pushed before
		// this one.
		case R.id.edit_order:
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			fm.popBackStack();
			fm.popBackStack();
			fm.popBackStack();
			fm.popBackStack();

			// The new screen receives the cart under the same key this fragment read it from, so
			// editing starts from the current selection.
			BaseFragment fragment2 = new PurchaseTicketsFragment();

			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("Shopping Cart Fragment Tag", skiUsers);
			fragment2.setArguments(bundle);
			((CartografreeActivity) getActivity()).startFragment(fragment2,
					"Purchase Tickets Fragment Tag");
			break;
		// Setting the selection fires the spinner's item listener when the position changes, which
		// copies the matching payment_types entry into the purchaser.
		case R.id.spinner_payment_option0:
			paymentType.setSelection(0);
			break;
		case R.id.spinner_payment_option1:
			paymentType.setSelection(1);
			break;
		case R.id.spinner_payment_option2:
			paymentType.setSelection(2);
			break;

		default:
			break;
		}

	}
	
	/**
	 * Pressing OK pops five back-stack entries (the purchase flow and the tickets menu), returning
	 * home after the order result.
	 */
	public void showCustomAlert(Context context, String message) {
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(getString(R.string.app_name))
				.setMessage(message)
				.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								FragmentManager fm = getActivity()
										.getSupportFragmentManager();
								fm.popBackStack();
								fm.popBackStack();
								fm.popBackStack();
								fm.popBackStack();
								fm.popBackStack();
							}
						}).show();

	}

	/**
	 * Builds the request as PrePurchaseOrder, holding Client (with a nested Address), Payment,
	 * TicketOrder and OrderTotal. Any exception during building is logged, and the method then
	 * returns null.
	 */
	private JSONObject CreateOrderJson() {
		try {
			JSONObject address = new JSONObject();
			address.put("Company", purchaser.Company);
			address.put("Line1", purchaser.BillingAddress1);
			address.put("Line2", purchaser.BillingAddress2);
			address.put("City", purchaser.City);
			address.put("PostalCode", purchaser.ZipCode);
			address.put("State", purchaser.State);
			address.put("Country", purchaser.Country);

			JSONObject Client = new JSONObject();
			Client.put("FirstName", purchaser.FirstName);
			// MiddleName here and OrderNumber below are always sent as empty strings.
			Client.put("MiddleName", "");
			Client.put("LastName", purchaser.LastName);
			Client.put("Email", purchaser.Email);
			Client.put("PrimaryPhoneNumber", purchaser.mobilePhone);
			Client.put("SecondaryPhoneNumber", purchaser.homePhone);
			Client.put("Address", address);

			JSONObject payment = new JSONObject();
			payment.put("NameOnCreditCard", purchaser.NameOnCreditCard);
			payment.put("CreditCardNumber", purchaser.CreditCardNumber);
			payment.put("BillingPostalCode", purchaser.BillingPostalCode);
			payment.put("ExpirationMonth", purchaser.ExpirationMonth);
			payment.put("ExpirationYear", purchaser.ExpirationYear);

			JSONObject TicketOrder = new JSONObject();
			// The order's start date comes from the first skier, so the cart must hold at least
			// one entry.
			TicketOrder.put("InitialTicketDate",
					Utils.LongDateToThirdPartyForm(skiUsers.get(0).InitialDate));
			JSONArray GuaranteedTicketLineItems = new JSONArray();
			for (int i = 0; i < skiUsers.size(); i++) {
				SkierUserModel model = skiUsers.get(i);
				JSONObject skier = new JSONObject();
				// SkiDates
				JSONArray SkiDates = new JSONArray();
				// Only dates whose dateStatus is true are sent. With three dates of which two are
				// set, SkiDates holds those two converted dates in list order.
				for (int j = 0; j < model.SkiDates.size(); j++) {

					if (model.SkiDates.get(j).dateStatus) {
						SkiDates.put(Utils.LongDateToThirdPartyForm(model.SkiDates
								.get(j).date));
					}
				}
				skier.put("SkiDates", SkiDates);
				skier.put("ProductNumber", model.ProductNumber);
				skier.put("Price", model.Price);
				skier.put("SkierFirstName", model.SkierFirstName);
				skier.put("SkierLastName", model.SkierLastName);
				// Push skier models into order JSON here
				GuaranteedTicketLineItems.put(skier);
			}
			TicketOrder.put("GuaranteedTicketLineItems",
					GuaranteedTicketLineItems);
			JSONObject PrePurchaseOrder = new JSONObject();
			PrePurchaseOrder.put("Client", Client);
			PrePurchaseOrder.put("OrderNumber", "");
			PrePurchaseOrder.put("Payment", payment);
			PrePurchaseOrder.put("TicketOrder", TicketOrder);
			// OrderTotal is recomputed from the cart with the same cent rounding used for the
			// on-screen total.
			PrePurchaseOrder.put("OrderTotal", getTotal());
			JSONObject orderRequest = new JSONObject();
			orderRequest.put("PrePurchaseOrder", PrePurchaseOrder);
			return orderRequest;

		} catch (Exception e) {
			DeerVallyLog.i(e.toString());
		}
		return null;

	}

	/**
	 * Runs the order request off the main thread. onPreExecute and onPostExecute run on the main
	 * thread and manage the progress dialog and the outcome alert.
	 */
	public class OrderAsyc extends
			AsyncTask<String, Void, Response<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is stored in the fragment field so that onDestroy can dismiss it if the
			// screen goes away mid-request.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Response<HashMap<String, String>> doInBackground(
				String... params) {
			// When the call throws, this fresh Response is returned carrying the exception for
			// onPostExecute.
			Response<HashMap<String, String>> response = new Response<HashMap<String, String>>();
			CartografreeService serviceImpl = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				response = serviceImpl.OrderTickets(params[0]);
			} catch (ClientProtocolException e) {
				response.setThrowable(e);
				e.printStackTrace();
			} catch (IOException e) {
				response.setThrowable(e);
				e.printStackTrace();
			} catch (JSONException e) {
				response.setThrowable(e);
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Response<HashMap<String, String>> result) {
			super.onPostExecute(result);
			// A fragment left while the order ran (its dialog went with it in onDestroy) only
			// frees the submit.
			if (getActivity() == null) {
				isOrderInProgress = false;
				return;
			}
			HashMap<String, String> res = new HashMap<String, String>();
			progressDialog.dismiss();
			// On success the alert shows the CreditCardPaymentStatus value; on failure it shows
			// Message, or the default error message when the request threw and left no map.
			if (result.isSuccess() == true) {
				res = result.getResult();
				showCustomAlert(getActivity(),
						res.get("CreditCardPaymentStatus"));
			} else {
				res = result.getResult();
				showAlert(getActivity(), res != null ? res.get("Message") : result.getServerMessage());
			}
			// The flag is lowered only after the alert is up, so no second order can start between
			// the result and its message.
			isOrderInProgress = false;

		}
	}

}
