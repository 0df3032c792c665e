package com.bralerex.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.http.Url;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.ImageLoader;
import com.bralerex.utils.Utils;

import java.io.InputStream;
import java.net.URL;

/**
 * The Class WebCamListFragment is used to get the data of ski. Used to get the
 * data of Snow Park camera image, Silver Lake camera image, Empire Canyon
 * camera image, Empire Peak camera image, Sultan Express camera image.
 */
public class WebCamListFragment extends BaseFragment {

	/** The root view of the screen. */
	private View view;

	/** The image view to show the snow park image. */
	ImageView snow;

	/** The image view to show the silver lake image. */
	ImageView silver;

	/** The image view to show the empire canyon image. */
	ImageView empire;

	/** The image view to show the empire peak image. */
	ImageView peak;

	/** The image view to show the sultan express image. */
	ImageView sultan;

	/** The Constant SnowPark webcam url. */
	public static final String SnowPark = Url.server("http://cdn.ski-resort.example/web/content/Images/webcams/snowpark.jpg");

	/** The Constant SilverLake webcam url. */
	public static final String SilverLake = Url.server("http://cdn.ski-resort.example/web/content/Images/webcams/silverlake.jpg");

	/** The Constant EmpireCanyon webcam url. */
	public static final String EmpireCanyon = Url.server("http://cdn.ski-resort.example/web/content/Images/webcams/empire.jpg");

	/** The Constant EmpirePeak webcam url. */
	public static final String EmpirePeak = Url.server("http://cdn.ski-resort.example/web/content/Images/webcams/empiretop.jpg");

	/** The Constant Sultan webcam url. */
	public static final String Sultan = Url.server("http://cdn.ski-resort.example/web/content/Images/webcams/sultan.jpg");

	/**
	 * Set while this fragment is paused or destroyed; each instance has its own, so a screen opened
	 * again does not wake the downloads and timer of one already closed.
	 */
	private boolean isTimerCancelled = false;

	Handler timerhandler;

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Web Cam List View");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.web_cam_list, container, false);
		((CartografreeActivity) getActivity())
				.setActionbarTitle(getString(R.string.heading_web_cam_list));
		snow = (ImageView) view.findViewById(R.id.web_cam_snow);
		silver = (ImageView) view.findViewById(R.id.web_cam_silver);
		empire = (ImageView) view.findViewById(R.id.web_cam_empire);
		peak = (ImageView) view.findViewById(R.id.web_cam_peak);
		sultan = (ImageView) view.findViewById(R.id.web_cam_sultan);

		// Five independent loads; only the snow park one reschedules the next round.
		new DownloadImageTask(snow).execute(SnowPark);
		new DownloadImageTask(silver).execute(SilverLake);
		new DownloadImageTask(empire).execute(EmpireCanyon);
		new DownloadImageTask(peak).execute(EmpirePeak);
		new DownloadImageTask(sultan).execute(Sultan);

		// Each message triggers one refresh round; the next message is posted by the snow park
		// task, forming a repeating cycle.
		timerhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Once paused, a pending message does nothing and the cycle stops, since no snow
				// park task runs to post the next one; onResume restarts it.
				if (!isTimerCancelled) {
					new DownloadImageTask(snow).execute(SnowPark);
					new DownloadImageTask(silver).execute(SilverLake);
					new DownloadImageTask(empire).execute(EmpireCanyon);
					new DownloadImageTask(peak).execute(EmpirePeak);
					new DownloadImageTask(sultan).execute(Sultan);
				}
			}
		};

		return view;
	}

	/**
	 * Used to sets the pic.
	 * 
	 * @param imageUrl
	 *            the pic url
	 */
	private void setPic(String imageUrl, ImageView imageView) {
		imageView.setTag(imageUrl);
		ImageLoader imgloader = new ImageLoader(getActivity(), true, false);
		imgloader.displayImage(imageUrl, getActivity(), imageView,
				R.drawable.icn_refresh);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Blocks pending downloads from updating views and stops further refresh rounds until
		// onResume.
		isTimerCancelled = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables updates; when the cycle stopped while paused (no refresh pending), a round
		// runs now and its snow park task schedules the next one.
		if (isTimerCancelled && !timerhandler.hasMessages(0))
			timerhandler.sendEmptyMessage(0);
		isTimerCancelled = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isTimerCancelled = true;
	}

	/**
	 * The Class DownloadImageTask is used to download the image from url in to
	 * UI thread.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		/** The bm image. */
		ImageView bmImage;

		/** Whether this task loads the snow park image, which schedules the next refresh. */
		boolean first = false;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
			// Reset here and set in doInBackground by comparing the URL against the snow park
			// address.
			first = false;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {

			String urldisplay = urls[0];
			if (urldisplay
					.equalsIgnoreCase(SnowPark))
				first = true;
			Bitmap bitmap = null;
			try {
				// Any failure, including a bad URL or a network error, is caught and yields a null
				// bitmap.
				InputStream in = new URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				// A null message, as from some exceptions, is logged as "null".
				Log.e("Error", "" + e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		@SuppressWarnings("deprecation")
		protected void onPostExecute(Bitmap result) {

			// Skipped entirely while paused, so the image stays unchanged and no next refresh is
			// scheduled.
			if (!isTimerCancelled) {
				// A null result still creates a drawable, which shows nothing, clearing the
				// previous image.
				Drawable d = new BitmapDrawable(getResources(), result);
				bmImage.setBackgroundDrawable(d);
				DeerVallyLog.i("testing");
				if (first && !timerhandler.hasMessages(0)) {
					// Delay of 15 * 60 * 1000 = 900000 ms, i.e. a refresh every 15 minutes while
					// the screen stays active; a refresh already pending (one posted on resume) is
					// not doubled.
					timerhandler.sendEmptyMessageDelayed(0, 15 * 60 * 1000);
				}
			}
		}
	}
}
