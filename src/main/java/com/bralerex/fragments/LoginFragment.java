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
import com.bralerex.twitter.TwitterApp;
import com.bralerex.utils.BaseActivity;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.Utils;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * Login with email and password, Facebook or Twitter. A successful login stores the token, the
 * user id and "Is Logged In", then restarts CartografreeActivity on home.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	InputMethodManager imm;
	private ProgressDialog progressDialog;
	private LoginAsyn loginAsyn;
	private ForgotPasswordAsyn forgotAsyn;
	private TwitterApp mTwitter;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private EditText ETemail, ETpassword;
	String fbProfileId = "";
	String twitterProfileId = "";

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Login View");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.login, container, false);
		((CartografreeActivity) getActivity()).setActionbarTitle(getString(R.string.navigation_drawer_login));
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		ETemail = (EditText) view.findViewById(R.id.edt_login_email);
		ETpassword = (EditText) view.findViewById(R.id.edt_login_password);
		Button btn = (Button) view.findViewById(R.id.btn_login);
		btn.setOnClickListener(this);
		btn = (Button) view.findViewById(R.id.btn_login_forgot_password);
		btn.setOnClickListener(this);
		btn = (Button) view.findViewById(R.id.btn_login_register);
		btn.setOnClickListener(this);
		btn = (Button) view.findViewById(R.id.btn_login_facebook);
		btn.setOnClickListener(this);
		btn = (Button) view.findViewById(R.id.btn_login_twitter);
		btn.setOnClickListener(this);
		mTwitter = new TwitterApp(getActivity(), "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		mTwitter.setListener(mTwLoginDialogListener);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (loginAsyn != null)
			loginAsyn.cancel(true);
		if (forgotAsyn != null)
			forgotAsyn.cancel(true);
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.btn_login:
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
		case R.id.btn_login_register:
			((BaseActivity) getActivity()).startFragment(new RegisterFragment(), "Register Fragment Tag");
			break;
		case R.id.btn_login_facebook:
			if (Utils.checkNetwork(getActivity()))
				doFacebookLogin();
			else
				showAlert(getActivity(), getString(R.string.alert_check_internet));
			break;
		case R.id.btn_login_twitter:
			if (Utils.checkNetwork(getActivity())) {
				// A stored token logs in without the authorize dialog.
				if (mTwitter.hasAccessToken()) {
					loginAsyn = new LoginAsyn(getActivity());
					twitterProfileId = "" + mTwitter.getUserId();
					loginAsyn.execute(new String[] { "Asyn Type Social Network Login", "", "", "twitter",
							mTwitter.getOAuthAccessToken().toString() });
				} else
					mTwitter.authorize();
			} else
				showAlert(getActivity(), getString(R.string.alert_check_internet));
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
			fbProfileId = "";
			twitterProfileId = "";
			loginAsyn = new LoginAsyn(getActivity());
			loginAsyn.execute(new String[] { "Asyn Type Basic Login", ETemail.getText().toString(),
					ETpassword.getText().toString(), "dv" });
		}
	}

	private void doForgotPassword() {
		if (ETemail.getText().toString().trim().length() == 0) {
			ETemail.setError(Utils.setErrorText(getString(R.string.error_blank)));
		} else {
			forgotAsyn = new ForgotPasswordAsyn();
			forgotAsyn.execute(ETemail.getText().toString());
		}
	}

	private void doFacebookLogin() {
		Session session = Session.getActiveSession();
		if (session != null && !session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback).setPermissions(
					Arrays.asList("email")));
		} else {
			Session.openActiveSession(((BaseActivity) getActivity()), true, statusCallback);
		}
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(final Session session, SessionState state, Exception exception) {
			if (session.isOpened()) {
				Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {

					@Override
					public void onCompleted(GraphUser user, com.facebook.Response response) {
						if (user != null) {
							loginAsyn = new LoginAsyn(getActivity());
							fbProfileId = user.getId();
							twitterProfileId = "";
							loginAsyn.execute(new String[] { "Asyn Type Social Network Login", "", "",
									"fb", session.getAccessToken() });
						}
					}
				});
			}
		}
	}

	private class LoginAsyn extends AsyncTask<String, Void, Response<HashMap<String, String>>> {

		private String asynType;
		private String authToken;

		public LoginAsyn(Context context) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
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
				asynType = params[0];
				String deviceId = CartografreeApplication.getDeviceId(getActivity());
				response = service.doLogin(params[1], params[2], params[3], fbProfileId, twitterProfileId, deviceId);
				// For social login, params[4] holds the network's access token.
				if (asynType.equals("Asyn Type Social Network Login"))
					authToken = params[4];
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
		protected void onPostExecute(Response<HashMap<String, String>> response) {
			progressDialog.dismiss();
			if (response.isSuccess()) {
				if (asynType.equals("Asyn Type Social Network Login"))
					Utils.setStringSharedPreference(getActivity(), "Facebook AuthToken", authToken);
				HashMap<String, String> userInfo = response.getResult();
				Utils.setStringSharedPreference(getActivity(), "AuthToken", userInfo.get("AuthToken"));
				Utils.setStringSharedPreference(getActivity(), "userId", userInfo.get("userId"));
				Utils.setBooleanSharedPreference(getActivity(), "Is Logged In", true);
				((BaseActivity) getActivity()).startActivityFinishParent(new Intent(getActivity(),
						CartografreeActivity.class));
			} else {
				showAlert(getActivity(), response.getServerMessage());
			}
		}
	}

	private class ForgotPasswordAsyn extends AsyncTask<String, Void, Response<Boolean>> {

		public ForgotPasswordAsyn() {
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
				showAlert(getActivity(), "A new password has been sent to your email.");
			} else {
				showAlert(getActivity(), response.getServerMessage());
			}
		}
	}

	private TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {

		@Override
		public void onComplete(String value) {
			loginAsyn = new LoginAsyn(getActivity());
			fbProfileId = "";
			twitterProfileId = "" + mTwitter.getUserId();
			loginAsyn.execute(new String[] { "Asyn Type Social Network Login", "", "", "twitter",
					mTwitter.getOAuthAccessToken().toString() });
		}

		@Override
		public void onError(String value) {
			showAlert(getActivity(), getResources().getString(R.string.twitter_login_failed));
			mTwitter.resetAccessToken();
		}
	};
}
