/*
 * Registers or signs in a user by one of three paths: the email form through RegisterAsyn,
 * Facebook through a session callback and a me-request that start LoginAsyn, or Twitter through a
 * TwitterApp token that also starts LoginAsyn. A successful task stores the auth token, user id
 * and a logged-in flag in shared preferences, then starts CartografreeActivity and finishes the
 * current one. Registration also sends the stored push registration id. Each task's constructor
 * replaces the shared progressDialog, and onPause cancels any running task and dismisses the
 * dialog. The fbProfileId and twitterProfileId fields are set on the UI thread just before
 * LoginAsyn runs, and read in its background step.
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

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	/**
	 * Fetched in onCreateView and used on every click to hide the soft keyboard.
	 */
	InputMethodManager imm;
	/**
	 * Shared by all tasks: each task's constructor replaces it, so it refers to the dialog of the
	 * most recently created task.
	 */
	private ProgressDialog progressDialog;
	private RegisterAsyn regAsyn;
	/**
	 * Kept so onPause can cancel an in-flight login; a later login overwrites it.
	 */
	private LoginAsyn loginAsyn;
	private TwitterApp mTwitter;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Sent to doLogin on every login, together with twitterProfileId. Neither field is cleared, so
	 * an id set by one path is still sent by later logins from this fragment.
	 */
	String fbProfileId = "";
	String twitterProfileId = "";

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Register View");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.register_layout, container, false);
		((CartografreeActivity) getActivity()).setActionbarTitle(getString(R.string.heading_register));
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		Button btn = (Button) view.findViewById(R.id.btn_register);
		btn.setOnClickListener(this);
		Button loginWithFacebook = (Button) view.findViewById(R.id.btn_login_facebook);
		loginWithFacebook.setOnClickListener(this);
		Button twitterLogin = (Button) view.findViewById(R.id.btn_login_twitter);
		twitterLogin.setOnClickListener(this);
		mTwitter = new TwitterApp(getActivity(), "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		// Without this listener the result of mTwitter.authorize() would never start a login.
		mTwitter.setListener(mTwLoginDialogListener);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// cancel(true) may interrupt the background call, and a cancelled AsyncTask skips
		// onPostExecute, so no preferences are written and no activity starts after the pause.
		if (loginAsyn != null)
			loginAsyn.cancel(true);
		if (regAsyn != null)
			regAsyn.cancel(true);
		// Dismissed here because a cancelled task never reaches its own dismiss in onPostExecute.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Runs for every button, before the network check.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.btn_login_facebook:
			if (Utils.checkNetwork(getActivity()))
				doFacebookLogin();
			else
				showAlert(getActivity(), getString(R.string.alert_check_internet));
			break;
		case R.id.btn_login_twitter:
			if (Utils.checkNetwork(getActivity())) {
				// With a saved token the login starts at once; otherwise authorize() runs, and its
				// result arrives in mTwLoginDialogListener.onComplete, which starts the same
				// login.
				if (mTwitter.hasAccessToken()) {
					loginAsyn = new LoginAsyn(getActivity());
					twitterProfileId = "" + mTwitter.getUserId();
					// The params layout is [task type, two empty strings, network name, access
					// token]; LoginAsyn passes indexes 1 to 3 to doLogin and keeps index 4 to
					// store after success.
					loginAsyn.execute(new String[] { "Asyn Type Social Network Login", "", "", "twitter",
							mTwitter.getOAuthAccessToken().toString() });
				} else
					mTwitter.authorize();
			} else
				showAlert(getActivity(), getString(R.string.alert_check_internet));
			break;
		case R.id.btn_register:
			if (Utils.checkNetwork(getActivity()))
				doRegister();
			else
				showAlert(getActivity(), getString(R.string.alert_check_internet));
			break;
		}
	}

	private void doRegister() {
		EditText ETname = (EditText) view.findViewById(R.id.edt_register_fullname);
		EditText ETemail = (EditText) view.findViewById(R.id.edt_register_email);
		EditText ETpassword = (EditText) view.findViewById(R.id.edt_register_password);
		EditText ETconfirmpass = (EditText) view.findViewById(R.id.edt_register_confirm_password);
		// Checks stop at the first failing field, so with both name and email blank only the name
		// shows an error.
		if (ETname.getText().toString().trim().length() == 0) {
			ETname.setError(Utils.setErrorText(getString(R.string.error_blank)));
		} else if (ETemail.getText().toString().trim().length() == 0) {
			ETemail.setError(Utils.setErrorText(getString(R.string.error_blank)));
		} else if (Utils.isEmailValid(ETemail.getText().toString())) {
			if (ETpassword.getText().toString().trim().length() == 0) {
				ETpassword.setError(Utils.setErrorText(getString(R.string.error_blank)));
			} else if (ETconfirmpass.getText().toString().trim().length() == 0) {
				ETconfirmpass.setError(Utils.setErrorText(getString(R.string.error_blank)));
			} else if (ETpassword.getText().toString().equals(ETconfirmpass.getText().toString())) {
				regAsyn = new RegisterAsyn();
				regAsyn.execute(new String[] { ETname.getText().toString(), ETemail.getText().toString(),
						ETpassword.getText().toString(), "dv" });
			} else {
				ETconfirmpass.setError(Utils.setErrorText(getString(R.string.alert_password_not_match)));
			}
		} else {
			ETemail.setError(Utils.setErrorText(getString(R.string.error_email)));
		}
	}

	private void doFacebookLogin() {
		Session session = Session.getActiveSession();
		// A session that exists but is neither opened nor closed is opened for read with the email
		// permission; any other state goes through openActiveSession with the login UI allowed.
		if (session != null && !session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback).setPermissions(
					Arrays.asList("email")));
		} else {
			Session.openActiveSession(((BaseActivity) getActivity()), true, statusCallback);
		}
	}

	private class RegisterAsyn extends AsyncTask<String, Void, Response<HashMap<String, String>>> {

		/**
		 * Both names are captured in doInBackground and saved to preferences in onPostExecute,
		 * because the server result supplies only AuthToken and userId.
		 */
		private String email;
		private String fullname;

		public RegisterAsyn() {
			// The constructor runs on the UI thread, where a dialog can be built; it replaces any
			// dialog left from an earlier task.
			progressDialog = new ProgressDialog(getActivity());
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
			CartografreeService service = CartografreeServiceFactory.getCartografreeService();
			try {
				fullname = params[0];
				email = params[1];
				String deviceId = CartografreeApplication.getDeviceId(getActivity());
				response = service.registerUser(params[0], params[1], params[2], params[3], deviceId);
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
		protected void onPostExecute(Response<HashMap<String, String>> response) {
			progressDialog.dismiss();
			if (response.isSuccess()) {
				HashMap<String, String> userInfo = response.getResult();
				// These preference keys must match whatever later reads the login state.
				Utils.setStringSharedPreference(getActivity(), "emailid", email);
				Utils.setStringSharedPreference(getActivity(), "fullname", fullname);
				Utils.setStringSharedPreference(getActivity(), "AuthToken", userInfo
						.get("AuthToken"));
				Utils.setStringSharedPreference(getActivity(), "userId", userInfo
						.get("userId"));
				Utils.setBooleanSharedPreference(getActivity(), "Is Logged In", true);
				((BaseActivity) getActivity()).startActivityFinishParent(new Intent(getActivity(),
						CartografreeActivity.class));
				// The push registration is fire-and-forget: RegisterPushNotification defines no
				// onPostExecute, so its response is never examined.
				new RegisterPushNotification().execute(new String[] { Utils.getStringSharedPreference(getActivity(),
						"registration_id") });
			} else {
				showAlert(getActivity(), response.getServerMessage());
			}
		}
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(final Session session, SessionState state, Exception exception) {
			// Only the opened state acts; other state changes, and any exception passed in, are
			// ignored.
			if (session.isOpened()) {
				Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {

					@Override
					public void onCompleted(GraphUser user, com.facebook.Response response) {
						if (user != null) {
							loginAsyn = new LoginAsyn(getActivity());
							// Set before execute so that doInBackground sends this Facebook id to
							// doLogin.
							fbProfileId = user.getId();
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
				// Both branches make the same doLogin call; only the social branch also keeps
				// params[4] as the token to store. Any other type string leaves the empty response
				// unchanged.
				if (asynType.equals("Asyn Type Basic Login")) {
					response = service.doLogin(params[1], params[2], params[3], fbProfileId, twitterProfileId, deviceId);
				} else if (asynType.equals("Asyn Type Social Network Login")) {
					response = service.doLogin(params[1], params[2], params[3], fbProfileId, twitterProfileId, deviceId);
					authToken = params[4];
				}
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
				// The social token is saved under "Facebook AuthToken" whether it came from
				// Facebook or Twitter.
				if (asynType.equals("Asyn Type Social Network Login"))
					Utils.setStringSharedPreference(getActivity(), "Facebook AuthToken", authToken);
				HashMap<String, String> userInfo = response.getResult();
				Utils.setStringSharedPreference(getActivity(), "AuthToken", userInfo
						.get("AuthToken"));
				Utils.setStringSharedPreference(getActivity(), "userId", userInfo
						.get("userId"));
				Utils.setBooleanSharedPreference(getActivity(), "Is Logged In", true);
				((BaseActivity) getActivity()).startActivityFinishParent(new Intent(getActivity(),
						CartografreeActivity.class));
			} else {
				showAlert(getActivity(), response.getServerMessage());
			}
		}
	}

	private TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {

		@Override
		public void onComplete(String value) {
			loginAsyn = new LoginAsyn(getActivity());
			// The Twitter user id is read after authorization completes, just before the login
			// runs.
			twitterProfileId = "" + mTwitter.getUserId();
			loginAsyn.execute(new String[] { "Asyn Type Social Network Login", "", "", "twitter",
					mTwitter.getOAuthAccessToken().toString() });
		}

		@Override
		public void onError(String value) {
			showAlert(getActivity(), getResources().getString(R.string.twitter_login_failed));
			// Clears the Twitter token after a failed authorization, after the alert is shown.
			mTwitter.resetAccessToken();
		}
	};

	/**
	 * params[0] is the push registration id; the service call also sends the device id.
	 */
	public class RegisterPushNotification extends AsyncTask<String, Void, Response<Boolean>> {
		@Override
		protected Response<Boolean> doInBackground(String... params) {
			Response<Boolean> response = new Response<Boolean>();
			CartografreeService service = CartografreeServiceFactory.getCartografreeService(getActivity());
			try {
				String deviceId = CartografreeApplication.getDeviceId(getActivity());
				response = service.registerPushNotification(params[0], deviceId);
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
	}
}
