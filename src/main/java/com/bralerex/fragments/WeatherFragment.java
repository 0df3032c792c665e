/*
 * Loads a four-day forecast, the current temperature, snow depths and lift and trail open counts
 * from the service, and fills the weather screen with them. onCreateView binds the views and, if
 * the network check passes, starts GetWeatherDataAsync. Its onPreExecute shows a progress dialog,
 * doInBackground makes four service calls in turn and keeps three of the replies in fields, and
 * onPostExecute dismisses the dialog and writes each reply into its views. Numbers are truncated
 * to whole values, and forecast dates become weekday labels through StringToDate. onDestroy
 * cancels the task and dismisses the dialog.
 */
package com.bralerex.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.ForcastsReport;
import com.bralerex.model.LiftsOuterModel;
import com.bralerex.model.Response;
import com.bralerex.model.TrailConditionStatus;
import com.bralerex.model.Weather;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.ImageLoader;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * The Class WeatherFragment is used to get the data of ski. Used to get the data
 * of temperature, Lifts open and Trail open, and images.
 */
public class WeatherFragment extends BaseFragment {

	/** The root view of the screen. */
	private View view;

	/** The high today, next 1 next 2 and next3. */
	TextView highToday, highNext1, highNext2, highNext3;

	/** The low today, next 1 next 2 and next3. */
	TextView lowToday, lowNext1, lowNext2, lowNext3;

	/** The snow base. */
	TextView snowBase;

	/** The snow24. */
	TextView snow24;

	/** The snow48. */
	TextView snow48;

	/** The snow 72. */
	TextView snow72;

	/** The new snow of the last 24 hours. */
	TextView currentSnow;

	/** The temp1, temp2, temp3 and temp4 */
	TextView temp1, temp2, temp3, temp4;

	/** The status of lift open. */
	TextView liftStatus;

	/** The status of trail open. */
	TextView trailStatus;

	/** The dates of today, next1, next2, next3. */
	TextView dateToday, dateNext1, dateNext2, dateNext3;

	/** The icon of weather of today , next1, next2 and next3. */
	ImageView iconToday, iconNext1, iconNext2, iconNext3;

	/**
	 * Created in onPreExecute and dismissed either in onPostExecute or, when the task was
	 * cancelled, in onDestroy.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Kept so onDestroy can cancel a fetch that is still running.
	 */
	private GetWeatherDataAsync getWeatherData;

	/**
	 * These three replies are written by doInBackground on a worker thread and read by
	 * onPostExecute on the main thread. AsyncTask runs onPostExecute only after doInBackground
	 * returns, so the reads see the writes. Trails and lifts stay null when an earlier call
	 * throws, and the null checks in onPostExecute cover that case.
	 */
	private Response<HashMap<String, String>> snowReport;
	Response<TrailConditionStatus> trails;
	Response<LiftsOuterModel> lifts;

	@Override
	public void onStart() {
		super.onStart();
		// Reports the screen name on every start, so each return to this screen is counted again.
		Utils.GoogleAnalytics(getActivity(), "Weather View");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.weather, container, false);
		((CartografreeActivity) getActivity())
				.setActionbarTitle(getString(R.string.heading_weather));

		// finding the view by ids
		highToday = (TextView) view.findViewById(R.id.txt_weather_today_high);
		highNext1 = (TextView) view
				.findViewById(R.id.txt_weather_next_day1_high);
		highNext2 = (TextView) view
				.findViewById(R.id.txt_weather_next_day2_high);
		highNext3 = (TextView) view
				.findViewById(R.id.txt_weather_next_day3_high);
		lowToday = (TextView) view.findViewById(R.id.txt_weather_today_low);
		lowNext1 = (TextView) view.findViewById(R.id.txt_weather_next_day1_low);
		lowNext2 = (TextView) view.findViewById(R.id.txt_weather_next_day2_low);
		lowNext3 = (TextView) view.findViewById(R.id.txt_weather_next_day3_low);
		snowBase = (TextView) view.findViewById(R.id.txt_weather_base);
		snow24 = (TextView) view.findViewById(R.id.txt_weather_24);
		snow48 = (TextView) view.findViewById(R.id.txt_weather_48);
		snow72 = (TextView) view.findViewById(R.id.txt_weather_72);
		currentSnow = (TextView) view.findViewById(R.id.txt_weather_snow_unit);
		temp1 = (TextView) view.findViewById(R.id.txt_weather_today);
		temp2 = (TextView) view.findViewById(R.id.txt_weather_next_day1);
		temp3 = (TextView) view.findViewById(R.id.txt_weather_next_day2);
		temp4 = (TextView) view.findViewById(R.id.txt_weather_next_day3);
		liftStatus = (TextView) view
				.findViewById(R.id.txt_weather_lifts_open_count);
		trailStatus = (TextView) view
				.findViewById(R.id.txt_weather_trails_open_count);
		dateToday = (TextView) view.findViewById(R.id.txt_weather_today_date);
		dateNext1 = (TextView) view.findViewById(R.id.txt_weather_next1_date);
		dateNext2 = (TextView) view.findViewById(R.id.txt_weather_next2_date);
		dateNext3 = (TextView) view.findViewById(R.id.txt_weather_next3_date);
		iconToday = (ImageView) view.findViewById(R.id.icn_weather_today);
		iconNext1 = (ImageView) view.findViewById(R.id.icn_weather_next1);
		iconNext2 = (ImageView) view.findViewById(R.id.icn_weather_next2);
		iconNext3 = (ImageView) view.findViewById(R.id.icn_weather_next3);

		// Gives snowReport a non-null value before the task starts, so it is still an object if
		// the weather call throws before getSnowReport replaces it.
		snowReport = new Response<HashMap<String, String>>();

		// Without a network, no task runs and the views keep their layout contents; only an alert
		// is shown.
		if (Utils.checkNetwork(getActivity())) {
			getWeatherData = new GetWeatherDataAsync();
			getWeatherData.execute();
		} else {
			showAlert(getActivity(),
					getString(R.string.alert_check_internet));
		}
		
		return view;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getWeatherData != null) {
			// A pause lets the fetch finish and fill the fields; leaving the screen for good cancels
			// it, so onPostExecute does not touch a destroyed fragment, and the dialog is dismissed
			// separately because onPostExecute will not run.
			getWeatherData.cancel(true);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Used to Convert String to Date.
	 * 
	 * @param stringDate
	 *            the string date
	 * @return the date
	 */

	private Date StringToDate(String stringDate) {
		// Returns null when the text does not match the pattern, and every caller here tests for
		// null before use.
		Date date = null;
		// The pattern has no zone field, so the text is read in the device's default time zone.
		// DateFormat.parse ignores anything after the seconds, such as fractions or an offset.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		try {
			date = dateFormat.parse(stringDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Used to sets the pic.
	 * 
	 * @param imageView
	 *            the image view
	 * @param imageurl
	 *            the pic url
	 */
	private void setPic(ImageView imageView, String imageurl) {
		if (imageurl.startsWith("//staging")) {
			imageurl = imageurl.replace("//staging", "http://");
		} else if (imageurl.startsWith("//")) {
			imageurl = imageurl.replace("//", "http://");
		}
		// The view's tag holds the rewritten URL, and a new ImageLoader is built for each call.
		imageView.setTag(imageurl);
		ImageLoader imgloader = new ImageLoader(getActivity(), true, false);
		imgloader.displayImage(imageurl, getActivity(), imageView,
				R.drawable.icn_refresh);
	}

	private class GetWeatherDataAsync extends
			AsyncTask<Void, Void, Response<Weather>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog before sending http request
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			// The dialog cannot be closed by tapping outside it, so it stays until onPostExecute
			// or onDestroy dismisses it.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();	
		}

		@Override
		protected Response<Weather> doInBackground(Void... params) {
			// This fresh Response is returned only if getWeatherReport itself throws, carrying
			// that exception as its throwable.
			Response<Weather> result = new Response<Weather>();
			CartografreeService cartografreeService = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			// The calls run in this order and stop at the first exception. For example, a failure
			// in getSnowReport leaves the weather reply in result with the throwable added, and
			// leaves trails and lifts null. Only these three exception types are caught here.
			try {
				result = cartografreeService.getWeatherReport();
				snowReport = cartografreeService.getSnowReport();
				trails = cartografreeService.getTrailDetails();
				lifts = cartografreeService.getLiftsDetails();
			} catch (ClientProtocolException e) {
				result.setThrowable(e);
				e.printStackTrace();
			} catch (IOException e) {
				result.setThrowable(e);
				e.printStackTrace();
			} catch (JSONException e) {
				result.setThrowable(e);
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Response<Weather> result) {
			super.onPostExecute(result);

			// The dialog is dismissed before any alert, so the alert is not hidden behind it.
			progressDialog.dismiss();

			if (result.isSuccess()) {
				Weather data = result.getResult();
				// Needs at least four forecast entries, at indexes 0 to 3. Temperatures are parsed
				// as doubles and cast to int, which truncates toward zero, so "31.7" shows 31 and
				// "-2.5" shows -2.
				ForcastsReport today = data.Forecasts.get(0);
				highToday.setText("" + (int) Double.parseDouble(today.HighTemp));
				lowToday.setText("" + (int) Double.parseDouble(today.LowTemp));
				setPic(iconToday, today.IconUrl);
				// Date.getDay gives the weekday from 0 for Sunday to 6 for Saturday, and
				// dayToDayString receives that index. The string is parsed twice, once for the
				// null test and once for the value.
				if (StringToDate(today.Day) != null)
					dateToday.setText(Utils.dayToDayString(StringToDate(
							today.Day).getDay()));

				ForcastsReport tomorrow = data.Forecasts.get(1);
				highNext1.setText("" + (int) Double.parseDouble(tomorrow.HighTemp));
				// temp2 to temp4 repeat the following days' highs, while temp1 gets the current
				// temperature after the forecasts.
				temp2.setText("" + (int) Double.parseDouble(tomorrow.HighTemp));
				lowNext1.setText("" + (int) Double.parseDouble(tomorrow.LowTemp));
				setPic(iconNext1, tomorrow.IconUrl);

				if (StringToDate(tomorrow.Day) != null)
					dateNext1.setText(Utils.dayToDayString(StringToDate(
							tomorrow.Day).getDay()));

				ForcastsReport dayAfter = data.Forecasts.get(2);
				highNext2.setText("" + (int) Double.parseDouble(dayAfter.HighTemp));
				temp3.setText("" + (int) Double.parseDouble(dayAfter.HighTemp));
				lowNext2.setText("" + (int) Double.parseDouble(dayAfter.LowTemp));
				setPic(iconNext2, dayAfter.IconUrl);

				if (StringToDate(dayAfter.Day) != null)
					dateNext2.setText(Utils.dayToDayString(StringToDate(
							dayAfter.Day).getDay()));

				ForcastsReport threeDayAfter = data.Forecasts.get(3);
				highNext3.setText("" + (int) Double.parseDouble(threeDayAfter.HighTemp));
				temp4.setText("" + (int) Double.parseDouble(threeDayAfter.HighTemp));
				lowNext3.setText("" + (int) Double.parseDouble(threeDayAfter.LowTemp));
				setPic(iconNext3, threeDayAfter.IconUrl);
				if (StringToDate(threeDayAfter.Day) != null)
					dateNext3.setText(Utils.dayToDayString(StringToDate(
							threeDayAfter.Day).getDay()));

				// Current conditions fill temp1.
				temp1.setText("" + (int) Double.parseDouble(data.CurrentWeather.Temperature));
			} else {
				// The alert text comes from the reply, and the snow, lift and trail sections still
				// run afterwards.
				showAlert(getActivity(), result.getServerMessage());
			}

			// Each key must hold a number string; for example, "18.0" displays as 18 followed by
			// an inch mark. The 24-hour figure fills both snow24 and currentSnow.
			if (snowReport != null && snowReport.isSuccess()) {
				HashMap<String, String> snowResult = snowReport.getResult();
				if (snowResult != null) {
					snowBase.setText((int) Double.parseDouble(snowResult.get("BaseSnowDepth")) + "\"");
					snow24.setText((int) Double.parseDouble(snowResult.get("TwentyFourHourNewSnow")) + "\"");
					currentSnow.setText((int) Double.parseDouble(snowResult.get("TwentyFourHourNewSnow")) + "\"");
					snow48.setText((int) Double.parseDouble(snowResult.get("FourtyEightHourNewSnow")) + "\"");
					snow72.setText((int) Double.parseDouble(snowResult.get("SeventyTwoHourNewSnow")) + "\"");
					// The report date is used only to log its weekday index.
					Date d = StringToDate(snowResult.get("ReportDate"));
					if (d != null) {
						DeerVallyLog.i("" + d.getDay());
					}
				}
			} else {
				showAlert(getActivity(), snowReport.getServerMessage());
			}

			// Shown as open over total, so 12 scheduled of 21 lifts gives "12/21". On failure or a
			// null model, the text is left unchanged and no alert appears.
			if (lifts != null && lifts.isSuccess()) {
				LiftsOuterModel liftModel = lifts.getResult();
				if (liftModel != null)
					liftStatus.setText(""
							+ liftModel.OpenLiftsSummary.ScheduledOpenLifts
							+ "/" + liftModel.OpenLiftsSummary.TotalLifts);
			}

			// Runs use the same form, CurrentRunsOpen over TotalRuns, with the same silent skip on
			// failure.
			if (trails != null && trails.isSuccess()) {
				TrailConditionStatus trailModel = trails.getResult();
				if (trailModel != null)
					trailStatus.setText(""
							+ trailModel.OpenRunsSummary.CurrentRunsOpen + "/"
							+ trailModel.OpenRunsSummary.TotalRuns);
			}
		}
	}
}
