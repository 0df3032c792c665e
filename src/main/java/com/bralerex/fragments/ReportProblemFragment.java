/*
 * Collects a name, email and note from a problem-report form, checks them one at a time, and sends
 * them with the current time in seconds through the service layer on a background task. A tap on
 * the send button first checks the network. Then report_problem validates the fields and starts a
 * ReportProblem task. That task shows the shared progressDialog before the request and dismisses
 * it afterwards. On success the host CartografreeActivity is started anew and the current one
 * finished; otherwise the server message is shown in an alert.
 */
package com.bralerex.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class ReportProblemFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	EditText report_email, report_name, report_note;

	ReportProblem reportproblem;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute of ReportProblem; it lives on the
	 * fragment so both task callbacks can reach it.
	 */
	public ProgressDialog progressDialog;

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Report Problem View");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.report_problem, container, false);
		((CartografreeActivity) getActivity())
				.setActionbarTitle(getString(R.string.heading_report_problem));

		TextView subHeading = (TextView) view
				.findViewById(R.id.txt_report_problem_sub_heading);

		// Puts a red font tag around the middle description string, and Html.fromHtml renders the
		// three strings as one styled text.
		subHeading.setText(Html.fromHtml(getString(R.string.txt_report_problem_desciption1)
				+ "<font color='red'>" + getString(R.string.txt_report_problem_description_red) + "</font>" + getString(R.string.txt_report_problem_description2)));

		report_email = (EditText) view.findViewById(R.id.report_email);
		report_name = (EditText) view.findViewById(R.id.reportname);
		report_note = (EditText) view.findViewById(R.id.edt_daily_rating_review);
		Button btn = (Button) view.findViewById(R.id.btn_report_problem_send);
		btn.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_report_problem_send:
			if (Utils.checkNetwork(getActivity())) {
				report_problem();
			} else {
				showAlert(getActivity(),
						getString(R.string.alert_check_internet));
			}
			break;
		}
	}

	private void report_problem() {
		Calendar c = Calendar.getInstance();
		// Milliseconds are cut to whole seconds and sent as text, e.g. 1234567 ms gives "1234".
		long timeInSeconds = c.getTimeInMillis() / 1000;
		String Time = timeInSeconds + "";

		// Only the first failing check marks its field, in the order name, empty email, malformed
		// email, note, so a form with several blanks shows one error per tap. The blank checks use
		// trimmed text, while isEmailValid gets the email text as typed.
		if (report_name.getText().toString().trim().length() == 0) {
			report_name.setError(Utils
					.setErrorText(getString(R.string.error_fullname)));
		} else if (report_email.getText().toString().trim().length() == 0) {
			report_email.setError(Utils
					.setErrorText(getString(R.string.error_email)));
		} else if (!Utils.isEmailValid(report_email.getText().toString())) {
			report_email.setError(Utils
					.setErrorText(getString(R.string.error_email)));
		} else if (report_note.getText().toString().trim().length() == 0) {
			report_note.setError(Utils
					.setErrorText(getString(R.string.error_blank)));
		} else {
			reportproblem = new ReportProblem();
			// The argument order fixes params[0..3] in doInBackground: name, email, note, time in
			// seconds.
			reportproblem.execute(report_name.getText().toString(),
					report_email.getText().toString(), report_note.getText()
							.toString(), Time);
		}
	}

	public class ReportProblem extends
			AsyncTask<String, Void, Response<Boolean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Response<Boolean> doInBackground(String... params) {
			Response<Boolean> response = new Response<Boolean>();

			CartografreeService serviceImpl = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				// Each of the three caught exceptions is stored on the locally created Response in
				// place of a service result, so onPostExecute still receives that object.
				response = serviceImpl
						.reportaproblem(params[0], params[1], params[2],
								params[3]);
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
		protected void onPostExecute(Response<Boolean> result) {
			super.onPostExecute(result);
			// The screen may have been left while the report was sent.
			if (getActivity() == null) return;
			progressDialog.dismiss();

			// On success a fresh CartografreeActivity is started and this one finished, leaving
			// the form; on failure the form stays and shows the server message.
			if (result.isSuccess()) {
				startActivity(new Intent(getActivity(), CartografreeActivity.class));
				getActivity().finish();
			} else {
				showAlert(getActivity(), result.getServerMessage());
			}
		}
	}
}
