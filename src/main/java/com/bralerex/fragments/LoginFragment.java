/*
 * Signs the user in with email and password, or asks the server to send a new password to the
 * typed email. Both buttons hide the keyboard, check the network and validate the fields before
 * starting a background task. The task makes the service call off the main thread and reports back
 * in onPostExecute. A successful login stores the token, user id and logged-in flag before the
 * activity restarts. Both tasks share the single progressDialog field, which onPause dismisses
 * after cancelling whichever tasks were started.
 */
package com.bralerex.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.CartografreeApplication;
import com.bralerex.deervalley.R;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseActivity;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * Login with email and password (Facebook and Twitter are on the register screen). A successful
 * login stores the token, the user id and "Is Logged In", then restarts CartografreeActivity on home.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Root of the inflated layout; onClick takes its window token to hide the keyboard.
	 */
	private View view;
	InputMethodManager imm;
	/**
	 * Shared by both tasks: each task's constructor assigns a new dialog here, and onPause
	 * dismisses whichever one the field holds.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Only the latest task of each kind is kept, so onPause can cancel it.
	 */
	private LoginAsyn loginAsyn;
	private ForgotPasswordAsyn forgotAsyn;
	private EditText ETemail, ETpassword;

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Login View");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.login, container, false);
		((CartografreeActivity) getActivity()).setActionbarTitle(getString(R.string.navigation_drawer_login));
		// Looked up once here because every click hides the keyboard through it.
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		ETemail = (EditText) view.findViewById(R.id.edt_login_email);
		ETpassword = (EditText) view.findViewById(R.id.edt_login_password);
		// One local variable is reused to wire all three buttons to this fragment's onClick, which
		// tells them apart by id.
		Button btn = (Button) view.findViewById(R.id.btn_login);
		btn.setOnClickListener(this);
		btn = (Button) view.findViewById(R.id.btn_login_forgot_password);
		btn.setOnClickListener(this);
		btn = (Button) view.findViewById(R.id.btn_login_register);
		btn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// cancel(true) may interrupt the background thread, and a cancelled AsyncTask never runs
		// onPostExecute, so the dialog would stay up without the dismiss below.
		if (loginAsyn != null)
			loginAsyn.cancel(true);
		if (forgotAsyn != null)
			forgotAsyn.cancel(true);
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for every button, before the network check, so an alert is not
		// covered by it.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.btn_login:
			// With no connection an alert is shown and no task is started, so no dialog appears.
			if (Utils.checkNetwork(getActivity()))
				doLogin();
			else
				showAlert(getActivity(), getString(R.string.alert_check_internet));
			break;
		case R.id.btn_login_forgot_password:
			if (Utils.checkNetwork(getActivity()))
				doForgotPassword();
			else
				showAlert(getActivity(), getString(R.string.alert_check_internet));
			break;
		// Opening the register screen needs no network and no field checks.
		case R.id.btn_login_register:
			((BaseActivity) getActivity()).startFragment(new RegisterFragment(), "Register Fragment Tag");
			break;
		}
	}

	private void doLogin() {
		// Only the first failing field gets an error.
		if (ETemail.getText().toString().trim().length() == 0) {
			ETemail.setError(Utils.setErrorText(getString(R.string.error_blank)));
		} else if (!Utils.isEmailValid(ETemail.getText().toString())) {
			ETemail.setError(Utils.setErrorText(getString(R.string.error_email)));
		} else if (ETpassword.getText().toString().trim().length() == 0) {
			ETpassword.setError(Utils.setErrorText(getString(R.string.error_blank)));
		} else {
			// The activity is passed in because the task's constructor builds its dialog from it.
			loginAsyn = new LoginAsyn(getActivity());
			loginAsyn.execute(ETemail.getText().toString(), ETpassword.getText().toString());
		}
	}

	private void doForgotPassword() {
		// Only a blank email is refused here; the format is not checked before the request, unlike
		// on login.
		if (ETemail.getText().toString().trim().length() == 0) {
			ETemail.setError(Utils.setErrorText(getString(R.string.error_blank)));
		} else {
			forgotAsyn = new ForgotPasswordAsyn();
			forgotAsyn.execute(ETemail.getText().toString());
		}
	}

	private class LoginAsyn extends AsyncTask<String, Void, Response<HashMap<String, String>>> {

		public LoginAsyn(Context context) {
			// Built in the constructor, which runs on the main thread from onClick; onPreExecute
			// only shows it.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			// Touches outside the dialog do not close it while the request runs.
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected Response<HashMap<String, String>> doInBackground(String... params) {
			Response<HashMap<String, String>> response = new Response<HashMap<String, String>>();
			CartografreeService service = CartografreeServiceFactory.getCartografreeService(getActivity());
			try {
				String deviceId = CartografreeApplication.getDeviceId(getActivity());
				// params[0] and params[1] are the email and password, in the order doLogin passes
				// them to execute; the other literal arguments are the same on every login.
				response = service.doLogin(params[0], params[1], "dv", "", "", deviceId);
			} catch (ClientProtocolException e) {
				// Each exception is attached to the fresh Response, which is still returned, so
				// onPostExecute always gets a non-null value.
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
		protected void onPostExecute(Response<HashMap<String, String>> response) {
			progressDialog.dismiss();
			if (response.isSuccess()) {
				HashMap<String, String> userInfo = response.getResult();
				// The three preferences are written before the restart so the new activity reads
				// the logged-in state; userInfo.get yields null for a key the map lacks.
				Utils.setStringSharedPreference(getActivity(), "AuthToken", userInfo.get("AuthToken"));
				Utils.setStringSharedPreference(getActivity(), "userId", userInfo.get("userId"));
				Utils.setBooleanSharedPreference(getActivity(), "Is Logged In", true);
				((BaseActivity) getActivity()).startActivityFinishParent(new Intent(getActivity(),
						CartografreeActivity.class));
			} else {
				// On failure the user stays on this screen and the fields keep their text for
				// another try.
				showAlert(getActivity(), response.getServerMessage());
			}
		}
	}

	private class ForgotPasswordAsyn extends AsyncTask<String, Void, Response<Boolean>> {

		public ForgotPasswordAsyn() {
			// Uses the fragment's current activity rather than a passed context, unlike LoginAsyn.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected Response<Boolean> doInBackground(String... params) {
			Response<Boolean> response = new Response<Boolean>();
			CartografreeService service = CartografreeServiceFactory.getCartografreeService(getActivity());
			try {
				response = service.forgot_password(params[0]);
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
		protected void onPostExecute(Response<Boolean> response) {
			progressDialog.dismiss();
			// The server sends a message only when it refuses the request.
			if (response.isSuccess()) {
				// The success text is fixed here and does not come from the server.
				showAlert(getActivity(), "A new password has been sent to your email.");
			} else {
				showAlert(getActivity(), response.getServerMessage());
			}
		}
	}
}
