/*
 * Edits the user's account settings against the server. On view creation the form is filled from
 * local preferences, then GetSettings loads the server's map, which replaces settings and is shown
 * by showSettings. Save validates, then sends thirteen values: those the form edits, and the rest
 * taken unchanged from settings. A successful save updates the distance-unit preference and
 * restarts the activity when the language changed. Password change, image upload and logout each
 * run their own background task. Every task opens its dialog through showProgress, which replaces
 * the shared progressDialog field, and dismisses that field in onPostExecute. Uploaded image paths
 * go into settings and are sent with the next save.
 */
package com.bralerex.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseActivity;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * The user's settings: profile fields, units and language are loaded from the server and saved
 * back; it also changes the password, uploads the profile and cover pictures and logs out.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Request codes that tell onActivityResult which picker returned; they only need to differ
	 * from each other.
	 */
	private static final int PICK_PROFILE_IMAGE = 201;
	private static final int PICK_COVER_IMAGE = 202;

	/**
	 * Language codes as LanguageSelectFragment stores them, index-parallel to LANGUAGE_NAMES.
	 */
	private static final String[] LANGUAGE_CODES = { "en", "fr", "de", "es", "ru", "pt" };
	/**
	 * Spinner position i shows LANGUAGE_NAMES[i] and maps back to LANGUAGE_CODES[i], so position
	 * 2, "Deutsch", saves "de"; both arrays need the same order and length.
	 */
	private static final String[] LANGUAGE_NAMES = { "English", "Français", "Deutsch", "Español", "Русский", "Português" };

	private View view;
	/**
	 * Shared by all five tasks; showProgress replaces it each time a task starts.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The settings as the server returned them; fields the screen does not edit are sent back
	 * unchanged.
	 */
	private HashMap<String, String> settings = new HashMap<String, String>();
	private EditText ETname, ETemail, ETphone, EToldPassword, ETnewPassword, ETconfirmPassword;
	private RadioButton RBmale, RBfemale, RBfahrenheit, RBcelsius, RBimperial, RBmetric;
	private Spinner languageSpinner;
	private TextView profileImagePath, coverImagePath;

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Settings View");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.settings, container, false);
		((CartografreeActivity) getActivity()).setActionbarTitle("SETTINGS");

		ETname = (EditText) view.findViewById(R.id.edt_settings_name);
		ETemail = (EditText) view.findViewById(R.id.edt_settings_email);
		ETphone = (EditText) view.findViewById(R.id.edt_settings_phone);
		RBmale = (RadioButton) view.findViewById(R.id.rb_settings_male);
		RBfemale = (RadioButton) view.findViewById(R.id.rb_settings_female);
		RBfahrenheit = (RadioButton) view.findViewById(R.id.rb_settings_fahrenheit);
		RBcelsius = (RadioButton) view.findViewById(R.id.rb_settings_celsius);
		RBimperial = (RadioButton) view.findViewById(R.id.rb_settings_imperial);
		RBmetric = (RadioButton) view.findViewById(R.id.rb_settings_metric);
		profileImagePath = (TextView) view.findViewById(R.id.txt_settings_profile_image);
		coverImagePath = (TextView) view.findViewById(R.id.txt_settings_cover_image);
		EToldPassword = (EditText) view.findViewById(R.id.edt_settings_old_password);
		ETnewPassword = (EditText) view.findViewById(R.id.edt_settings_new_password);
		ETconfirmPassword = (EditText) view.findViewById(R.id.edt_settings_confirm_password);

		languageSpinner = (Spinner) view.findViewById(R.id.spinner_settings_language);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
				LANGUAGE_NAMES);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		languageSpinner.setAdapter(adapter);
		// Preselects the stored language before the server answers; an unknown or missing code
		// leaves the spinner at its first entry.
		selectLanguage(Utils.getStringSharedPreference(getActivity(), "Cartografree Application Language"));
		// Until the server answers, the units show the ones this device uses.
		if ("imperial".equalsIgnoreCase(Utils.getStringSharedPreference(getActivity(), "Distance Unit")))
			RBimperial.setChecked(true);
		else
			RBmetric.setChecked(true);

		Button btn = (Button) view.findViewById(R.id.btn_settings_save);
		btn.setOnClickListener(this);
		btn = (Button) view.findViewById(R.id.btn_settings_profile_image);
		btn.setOnClickListener(this);
		btn = (Button) view.findViewById(R.id.btn_settings_cover_image);
		btn.setOnClickListener(this);
		btn = (Button) view.findViewById(R.id.btn_settings_change_password);
		btn.setOnClickListener(this);
		btn = (Button) view.findViewById(R.id.btn_settings_logout);
		btn.setOnClickListener(this);

		// Without a connection settings stays an empty map, so a later save sends null for every
		// field the form does not edit.
		if (Utils.checkNetwork(getActivity()))
			new GetSettings().execute();
		else
			showAlert(getActivity(), getString(R.string.alert_check_internet));

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// No task is cancelled here; only the dialog the field holds is dismissed.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	private void selectLanguage(String languageCode) {
		// indexOf returns -1 for null or any code not in the array, and then the selection is left
		// unchanged.
		int index = Arrays.asList(LANGUAGE_CODES).indexOf(languageCode);
		if (index >= 0)
			languageSpinner.setSelection(index);
	}

	private void showSettings() {
		ETname.setText(settings.get("FirstName"));
		ETemail.setText(settings.get("EmailId"));
		ETphone.setText(settings.get("PhoneNum"));
		// When Gender matches neither value, neither button is touched and the layout's initial
		// state stays.
		if ("Female".equalsIgnoreCase(settings.get("Gender")))
			RBfemale.setChecked(true);
		else if ("Male".equalsIgnoreCase(settings.get("Gender")))
			RBmale.setChecked(true);
		if ("celsius".equalsIgnoreCase(settings.get("TempUnit")))
			RBcelsius.setChecked(true);
		else if ("fahrenheit".equalsIgnoreCase(settings.get("TempUnit")))
			RBfahrenheit.setChecked(true);
		// The distance unit had a default set in onCreateView, so an unmatched server value keeps
		// the one this device uses.
		if ("imperial".equalsIgnoreCase(settings.get("DistanceUnit")))
			RBimperial.setChecked(true);
		else if ("metric".equalsIgnoreCase(settings.get("DistanceUnit")))
			RBmetric.setChecked(true);
		selectLanguage(settings.get("Language"));
		// The image paths are shown as plain text, exactly as stored in settings.
		profileImagePath.setText(settings.get("ProfileImgPath"));
		coverImagePath.setText(settings.get("CoverImgPath"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_settings_save:
			if (Utils.checkNetwork(getActivity()))
				saveSettings();
			else
				showAlert(getActivity(), getString(R.string.alert_check_internet));
			break;
		// Picking images needs no network check; the upload task runs without one.
		case R.id.btn_settings_profile_image:
			pickImage(PICK_PROFILE_IMAGE);
			break;
		case R.id.btn_settings_cover_image:
			pickImage(PICK_COVER_IMAGE);
			break;
		case R.id.btn_settings_change_password:
			if (Utils.checkNetwork(getActivity()))
				changePassword();
			else
				showAlert(getActivity(), getString(R.string.alert_check_internet));
			break;
		case R.id.btn_settings_logout:
			if (Utils.checkNetwork(getActivity()))
				new Logout().execute();
			else
				showAlert(getActivity(), getString(R.string.alert_check_internet));
			break;
		}
	}

	private void saveSettings() {
		// Name must be non-blank after trimming, and email must pass isEmailValid; phone is sent
		// without any check.
		if (ETname.getText().toString().trim().length() == 0) {
			ETname.setError(Utils.setErrorText(getString(R.string.error_blank)));
		} else if (!Utils.isEmailValid(ETemail.getText().toString())) {
			ETemail.setError(Utils.setErrorText(getString(R.string.error_email)));
		} else {
			// With neither button checked the server's value is sent back; a null Gender in
			// settings is sent as null.
			String gender = RBmale.isChecked() ? "Male" : RBfemale.isChecked() ? "Female" : settings.get("Gender");
			String tempUnit = RBfahrenheit.isChecked() ? "fahrenheit" : RBcelsius.isChecked() ? "celsius" : settings
					.get("TempUnit");
			// One distance button is always checked from onCreateView, so this yields only
			// "imperial" or "metric".
			String distanceUnit = RBimperial.isChecked() ? "imperial" : "metric";
			// Position maps straight to a code, for example position 3 gives "es".
			String language = LANGUAGE_CODES[languageSpinner.getSelectedItemPosition()];
			// The order is fixed: SubmitSettings reads params[7] as the distance unit and
			// params[12] as the language, so a reordering here must change those indices too.
			new SubmitSettings().execute(ETname.getText().toString(), ETemail.getText().toString(),
					settings.get("FbProfileId"), settings.get("TwitterProfileId"), gender, ETphone.getText().toString(),
					tempUnit, distanceUnit, settings.get("ProfileImgPath"), settings.get("ThumbImgPath"),
					settings.get("CoverImgPath"), settings.get("UserType"), language);
		}
	}

	private void changePassword() {
		if (EToldPassword.getText().toString().trim().length() == 0) {
			EToldPassword.setError(Utils.setErrorText(getString(R.string.error_blank)));
		} else if (ETnewPassword.getText().toString().trim().length() == 0) {
			ETnewPassword.setError(Utils.setErrorText(getString(R.string.error_blank)));
		} else if (!ETnewPassword.getText().toString().equals(ETconfirmPassword.getText().toString())) {
			ETconfirmPassword.setError(Utils.setErrorText(getString(R.string.alert_password_not_match)));
		} else {
			new ChangePassword().execute(EToldPassword.getText().toString(), ETnewPassword.getText().toString());
		}
	}

	private void pickImage(int requestCode) {
		Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
		pickIntent.setType("image/*");
		startActivityForResult(Intent.createChooser(pickIntent, getString(R.string.pic_selection)), requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without a URI starts no upload.
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			// The type string chosen here is sent to uploadImage and later decides which path
			// field is updated.
			if (requestCode == PICK_PROFILE_IMAGE)
				new UploadImage(data.getData()).execute("ProfileImage");
			else if (requestCode == PICK_COVER_IMAGE)
				new UploadImage(data.getData()).execute("CoverImage");
		}
	}

	/**
	 * Called from every task's onPreExecute on the main thread; each task's onPostExecute
	 * dismisses whatever dialog the field holds at that moment.
	 */
	private void showProgress() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.progress_bar_loading));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	private class GetSettings extends AsyncTask<Void, Void, Response<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected Response<HashMap<String, String>> doInBackground(Void... params) {
			Response<HashMap<String, String>> response = new Response<HashMap<String, String>>();
			CartografreeService service = CartografreeServiceFactory.getCartografreeService(getActivity());
			try {
				response = service.getSettingsData();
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
				// The server map replaces settings whole; later saves take the fields the form
				// does not edit from it.
				settings = response.getResult();
				showSettings();
			} else {
				showAlert(getActivity(), response.getServerMessage());
			}
		}
	}

	private class SubmitSettings extends AsyncTask<String, Void, Response<Boolean>> {

		/**
		 * Copied from the params in doInBackground so that onPostExecute can use them after the
		 * request.
		 */
		private String distanceUnit;
		private String language;

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected Response<Boolean> doInBackground(String... params) {
			Response<Boolean> response = new Response<Boolean>();
			CartografreeService service = CartografreeServiceFactory.getCartografreeService(getActivity());
			// Indices 7 and 12 follow the argument order saveSettings uses.
			distanceUnit = params[7];
			language = params[12];
			try {
				response = service.submitSettingsData(params[0], params[1], params[2], params[3], params[4], params[5],
						params[6], params[7], params[8], params[9], params[10], params[11], params[12]);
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
			if (response.isSuccess()) {
				// Track run and the run list read the unit from this preference.
				Utils.setStringSharedPreference(getActivity(), "Distance Unit", distanceUnit);
				// The saved code is compared with the stored preference; if that preference is
				// null the comparison is false and the restart path runs.
				if (!language.equals(Utils.getStringSharedPreference(getActivity(), "Cartografree Application Language"))) {
					// As on the language screen: locale, preference, then a restart in the new
					// language.
					Utils.setLanguageLocale(getActivity(), language);
					Utils.setStringSharedPreference(getActivity(), "Cartografree Application Language", language);
					((BaseActivity) getActivity()).startActivityFinishParent(new Intent(getActivity(),
							CartografreeActivity.class));
				} else {
					// With the same language the screen stays as it is and only confirms the save.
					showAlert(getActivity(), "Your settings have been saved.");
				}
			} else {
				showAlert(getActivity(), response.getServerMessage());
			}
		}
	}

	private class ChangePassword extends AsyncTask<String, Void, Response<?>> {

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected Response<?> doInBackground(String... params) {
			// The empty Response<Boolean> is only a holder for the exception; a successful call
			// replaces it with whatever changePassword returns.
			Response<?> response = new Response<Boolean>();
			CartografreeService service = CartografreeServiceFactory.getCartografreeService(getActivity());
			try {
				response = service.changePassword(params[0], params[1]);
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
		protected void onPostExecute(Response<?> response) {
			progressDialog.dismiss();
			// The server's message comes with both answers.
			if (response.isSuccess()) {
				// The three fields are cleared only on success; after a failure they keep their
				// text for correction.
				EToldPassword.setText("");
				ETnewPassword.setText("");
				ETconfirmPassword.setText("");
			}
			showAlert(getActivity(), response.getServerMessage());
		}
	}

	private class UploadImage extends AsyncTask<String, Void, Response<String>> {

		/**
		 * The picked content URI, given in the constructor; type arrives later as the execute
		 * argument.
		 */
		private Uri imageUri;
		private String type;

		public UploadImage(Uri imageUri) {
			this.imageUri = imageUri;
		}

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected Response<String> doInBackground(String... params) {
			Response<String> response = new Response<String>();
			CartografreeService service = CartografreeServiceFactory.getCartografreeService(getActivity());
			type = params[0];
			try {
				// The picked image is copied to a file, which the upload sends.
				File imageFile = new File(getActivity().getFilesDir(), "Image_" + System.currentTimeMillis() + ".jpg");
				// The picker's URI is read through the content resolver, not as a file path.
				InputStream in = getActivity().getContentResolver().openInputStream(imageUri);
				FileOutputStream out = new FileOutputStream(imageFile);
				byte[] buffer = new byte[8192];
				int read;
				// Copies in 8192-byte chunks, writing only the bytes read; a 20000-byte image
				// takes reads of 8192, 8192 and 3616, then -1 ends the loop.
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				// Both streams are closed before the file is handed to uploadImage.
				out.close();
				in.close();
				response = service.uploadImage(type, imageFile);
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
		protected void onPostExecute(Response<String> response) {
			progressDialog.dismiss();
			if (response.isSuccess()) {
				// The new path is sent with the next save.
				if (type.equals("ProfileImage")) {
					settings.put("ProfileImgPath", response.getResult());
					profileImagePath.setText(response.getResult());
				} else {
					settings.put("CoverImgPath", response.getResult());
					coverImagePath.setText(response.getResult());
				}
			} else {
				showAlert(getActivity(), response.getServerMessage());
			}
		}
	}

	private class Logout extends AsyncTask<Void, Void, Response<Boolean>> {

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected Response<Boolean> doInBackground(Void... params) {
			Response<Boolean> response = new Response<Boolean>();
			CartografreeService service = CartografreeServiceFactory.getCartografreeService(getActivity());
			try {
				// The logout request is sent first; the local logged-in state is cleared below
				// only if it succeeds.
				response = service.logout();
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
			if (response.isSuccess()) {
				// The login preferences written by the login and register screens are cleared,
				// so home locks its gated buttons again.
				Utils.setBooleanSharedPreference(getActivity(), "Is Logged In", false);
				Utils.clearSharedPreference(getActivity(), "AuthToken");
				Utils.clearSharedPreference(getActivity(), "userId");
				Utils.clearSharedPreference(getActivity(), "Facebook AuthToken");
				((BaseActivity) getActivity()).startActivityFinishParent(new Intent(getActivity(),
						CartografreeActivity.class));
			} else {
				// On failure nothing local is cleared and the user stays logged in on this screen.
				showAlert(getActivity(), response.getServerMessage());
			}
		}
	}
}
