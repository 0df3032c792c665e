/*
 * Shows one event received as a Parcelable under "Event Details Fragment Tag". Events with an Id
 * get times, location, a map button, invitees and, for their host, an edit button; events without
 * an Id render HTML fields and a date taken from EventDate, with locate and edit hidden.
 * DownloadImageTask fetches the picture in the background, and the foreground flag, cleared in
 * onPause and set in onResume, decides whether the result is applied. The buttons open
 * CreateEventFragment, PointMapFragment or RsvpFragment with this event.
 */
package com.bralerex.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.Events;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DateTimeFormatter;
import com.bralerex.utils.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;

public class EventDetailsFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	LinearLayout inviteLayout;
	Events model;
	ProgressBar progressBar;
	/**
	 * Cleared by onPause and set by onResume; DownloadImageTask applies its bitmap only while it
	 * is true.
	 */
	Boolean foreground= true;

	@Override
	public void onStart() {
		super.onStart();
        Utils.GoogleAnalytics(getActivity(), "Event Details View");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.event_details, container, false);

		((CartografreeActivity) getActivity()).setActionbarTitle(getString(R.string.btn_home_events) + " DETAILS");
		model = (Events) getArguments().getParcelable("Event Details Fragment Tag");
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

		TextView name = (TextView) view.findViewById(R.id.txt_event_details_event_name);
		TextView hostName = (TextView) view.findViewById(R.id.txt_event_details_hosted_by);
		TextView location = (TextView) view.findViewById(R.id.txt_event_details_location);
		ImageView eventImage = (ImageView) view.findViewById(R.id.event_details_img);
		Button btn = (Button) view.findViewById(R.id.txt_event_details_edit);

		// Events with an Id carry timestamps in seconds and host details; events without one use
		// EventTitle, EventInfo, Content and EventDate instead.
		if (model.Id != null) {
			try {
				if (model.ImagePath != null && model.ImagePath.length() > 0) {
					// Any exception while starting the download is swallowed, leaving the image
					// view unchanged.
					new DownloadImageTask(eventImage).execute(model.ImagePath);
				}
			} catch (Exception e) {
			}

			name.setText(model.Name);
			hostName.setText(model.HostedUserName);
			location.setText(model.LocationName);
			((TextView) view.findViewById(R.id.txt_event_details_start_date)).setText(DateTimeFormatter.getLocalDate((model.StartDateTimeStamp * 1000), DateTimeFormatter.FORMAT_MMMM_dd_yyyy));
			((TextView) view.findViewById(R.id.txt_event_details_end_date)).setText(DateTimeFormatter.getLocalDate((model.EndDateTimeStamp * 1000), DateTimeFormatter.FORMAT_MMMM_dd_yyyy));
			((TextView) view.findViewById(R.id.txt_event_details_start_time)).setText(DateTimeFormatter.getLocalDate((model.StartDateTimeStamp * 1000), DateTimeFormatter.FORMAT_HH_MM_A) + " ");
			((TextView) view.findViewById(R.id.txt_event_details_end_time)).setText(DateTimeFormatter.getLocalDate((model.EndDateTimeStamp * 1000), DateTimeFormatter.FORMAT_HH_MM_A) + " ");
			((TextView) view.findViewById(R.id.txt_event_details_description)).setText(model.Description);
			view.findViewById(R.id.btn_event_details_locate).setOnClickListener(this);
			view.findViewById(R.id.btn_event_details_invitees).setOnClickListener(this);
			// The edit button is wired only when the stored "userId" equals HostedBy, ignoring
			// case; otherwise it is removed from the layout.
			if (Utils.getStringSharedPreference(getActivity(), "userId").equalsIgnoreCase(model.HostedBy)) {
				btn.setOnClickListener(this);
			} else {
				btn.setVisibility(View.GONE);
			}
			// A type of "meeting Point", in any letter case, hides the invite details section.
			if (model.Type.equalsIgnoreCase("meeting Point")) {
				view.findViewById(R.id.event_invite_details_layout).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.event_invite_details_layout).setVisibility(View.VISIBLE);
			}
		} else {
			try {
				if (model.EventImageUrl != null && model.EventImageUrl.length() > 0) {
					new DownloadImageTask(eventImage).execute("http://" + model.EventImageUrl);
				}
			} catch (Exception e) {
			}

			name.setText(model.EventTitle.get(0));
			hostName.setText("Pine Ridge");
			location.setText(Html.fromHtml(model.EventInfo));
			((TextView) view.findViewById(R.id.txt_event_details_start_date)).setText(getdate(model.EventDate));
			((TextView) view.findViewById(R.id.txt_event_details_end_date)).setText(getdate(model.EventDate));
			((TextView) view.findViewById(R.id.txt_event_details_description)).setText(Html.fromHtml(model.Content));
			view.findViewById(R.id.btn_event_details_locate).setVisibility(View.GONE);
			view.findViewById(R.id.btn_event_details_invitees).setEnabled(false);
			btn.setVisibility(View.GONE);
		}

		return view;

	}

	/**
	 * Converts the raw EventDate with Utils.ThirdPartyDatetoNormalDate, then passes the Date's
	 * toString text to getDateInFormatForFormat together with the two format constants to get the
	 * displayed date.
	 */
	private String getdate(String eventDate) {
		Date date = Utils.ThirdPartyDatetoNormalDate(eventDate);
		return DateTimeFormatter.getDateInFormatForFormat(date.toString(), DateTimeFormatter.FORMAT_MMMM_dd_yyyy, DateTimeFormatter.FORMAT_EEE_MMM_DD_HH_MM_SS_ZZZ_YYY);
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction fragmentTransaction;
		FragmentManager fragmentManager;

		BaseFragment fragment;

		switch (v.getId()) {
		// Passes this event to CreateEventFragment under its own key, so that screen opens with
		// the event filled in.
		case R.id.txt_event_details_edit:
			fragment = new CreateEventFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("Create Event Fragment Tag", model);
			fragment.setArguments(bundle);
			((CartografreeActivity) getActivity()).startFragment(fragment, "Create Event Fragment Tag");
			break;
		// The map fragment replaces this one and is added to the back stack, so Back returns to
		// these details.
		case R.id.btn_event_details_locate:
			Bundle bundle1 = new Bundle();
			bundle1.putDouble("Lat", model.Latitude);
			bundle1.putDouble("Lng", model.Longitude);
			fragmentManager = getActivity().getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			PointMapFragment fragment1 = new PointMapFragment();
			fragment1.setArguments(bundle1);
			fragmentTransaction.replace(R.id.fragment_container, fragment1);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case R.id.btn_event_details_invitees:
			fragment = new RsvpFragment();
			Bundle bundle2 = new Bundle();
			bundle2.putParcelable("Rsvp Status Tag", model);
			fragment.setArguments(bundle2);
			((CartografreeActivity) getActivity()).startFragment(fragment, "Rsvp Status Tag");
			break;
		default:
			break;
		}
	}

	/**
	 * Downloads one image URL off the UI thread; the constructor runs on the caller's thread and
	 * shows the progress bar before the task starts.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				// bitmap stays null when opening or decoding fails, and that null is what
				// onPostExecute receives.
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// While paused the result is dropped and the progress bar stays visible.
			if(foreground){
				bmImage.setImageDrawable(new BitmapDrawable(getResources(), result));
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	
	@Override
	public void onPause() {
		super.onPause();
		foreground= false;
	}
	@Override
	public void onResume() {
		super.onResume();
		foreground= true;
	}
}
