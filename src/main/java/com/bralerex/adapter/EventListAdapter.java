/*
 * Renders Events that come in two shapes, told apart by a null Id. Events with a null Id show a
 * joined title, a parsed third-party date, website links and a "Deer Valley" creator line. Events
 * with an Id show going status, host and attendee count. The website button's listener is attached
 * once per inflated row and reads its Events from the button tag, while the calendar button gets a
 * position-bound ClickAction on each bind. Going and Not Going answers are sent through
 * GoingStatusAsync while the local model changes at once, and Not Going also removes the event
 * from the list.
 */
package com.bralerex.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerex.deervalley.R;
import com.bralerex.model.Events;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.DateTimeFormatter;
import com.bralerex.utils.ImageLoader;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class EventListAdapter extends ArrayAdapter<Events> {

	ArrayList<Events> eventlist;
	Context context;
	String goingStatus;
	ImageLoader imageLoader;
	/**
	 * Shared by every GoingStatusAsync task: onPreExecute replaces it and onPostExecute dismisses
	 * whatever it holds at that moment.
	 */
	ProgressDialog progressDialog;
	private PopupWindow pw;
	private View view;
	/**
	 * A field rather than a local, so every getView call overwrites it with the holder of the row
	 * being bound.
	 */
	ViewHolder holder;

	public EventListAdapter(Context context, int textViewResourceId,
			ArrayList<Events> objects) {
		super(context, textViewResourceId, objects);
		eventlist = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		view = convertView;
		// A new loader is created on every bind and then used by setProfilePic.
		imageLoader = new ImageLoader(context, false, true, true);
		Events model = eventlist.get(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.event_list_row, null);
			holder = new ViewHolder();

			holder.eventname = (TextView) view.findViewById(R.id.txt_event_name);
			holder.eventdate = (TextView) view.findViewById(R.id.txt_event_date);
			holder.txtcreatedby = (TextView) view.findViewById(R.id.txt_createdby);
			holder.attendees = (TextView) view.findViewById(R.id.txt_attendees);
			holder.eventimage = (ImageView) view.findViewById(R.id.img_event);
			holder.btnwebsite = (Button) view.findViewById(R.id.btn_website);
			holder.addtocalender = (Button) view
					.findViewById(R.id.btn_add_to_calender);
			view.setTag(holder);
			// Attached only when the row is first inflated; the Events for the current bind is
			// read from the button tag that getView sets on each bind.
			holder.btnwebsite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Button tx = (Button) v;
					Events mo = (Events) tx.getTag();
					if (mo.Id == null) {
						ArrayList<String> websitelinks = mo.Links;
						Intent webview = new Intent(
								android.content.Intent.ACTION_VIEW);
						webview.setData(Uri.parse("http://"
								+ websitelinks.get(0)));

						context.startActivity(webview);
					} else {
						// The request runs in the background while the model and list update at
						// once, so the row shows Going and, for example, an AttendeeCount of 12
						// becomes 13 before the server answers; a failure only produces a toast.
						new GoingStatusAsync(context).execute(mo.Id, "Going");
						mo.AttendingStatus = "Going";
						mo.AttendeeCount++;
						notifyDataSetChanged();
					}

				}
			});
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Set on every bind so that the listener attached at inflation reads the event this row
		// currently shows.
		holder.btnwebsite.setTag(model);

		// A new listener on each bind keeps the captured position matched to the row's current
		// event.
		ClickAction action = new ClickAction(position);
		holder.addtocalender.setOnClickListener(action);

		if (model.Id == null) {
			holder.btnwebsite.setText(context.getResources().getString(
					R.string.btn_event_list_website));
			holder.addtocalender.setText(context.getResources().getString(
					R.string.btn_event_list_addtocalender));
			holder.addtocalender.setVisibility(View.VISIBLE);
			String title = "";
			// Every title piece gets a leading space, so pieces "Ski" and "Week" become " Ski
			// Week".
			for (int i = 0; i < model.EventTitle.size(); i++) {
				title = title + " " + model.EventTitle.get(i);
			}
			holder.eventname.setText(title);
			holder.eventdate.setText(getdate(model.EventDate));
			holder.txtcreatedby.setText(context.getResources().getString(
					R.string.event_created_by)
					+ " " + "Deer Valley");
			holder.attendees.setText("");
			ArrayList<String> websitelinks = model.Links;
			// With no links the website button is hidden but still takes up space in the layout.
			if (websitelinks.size() > 0) {
				holder.btnwebsite.setVisibility(View.VISIBLE);
			} else {
				holder.btnwebsite.setVisibility(View.INVISIBLE);
			}
			setProfilePic("http://" + model.EventImageUrl, holder.eventimage);
		} else {
			// Meeting points hide both buttons and the attendee count. Other events set all three
			// visible again, because a recycled row may carry hidden views from a meeting point.
			if (model.Type.equalsIgnoreCase("meeting Point")) {
				
				holder.btnwebsite.setVisibility(View.INVISIBLE);
				holder.addtocalender.setVisibility(View.INVISIBLE);
				holder.attendees.setVisibility(View.INVISIBLE);
				
			} else {
				
				holder.btnwebsite.setVisibility(View.VISIBLE);
				holder.addtocalender.setVisibility(View.VISIBLE);
				holder.attendees.setVisibility(View.VISIBLE);
				
				// An unanswered event offers Going on the website button and Not Going on the
				// calendar button. Once the event is answered, the website button is removed from
				// the layout and the calendar button shows the current status in quotes.
				if (model.AttendingStatus.equalsIgnoreCase("not responded")) {
					holder.btnwebsite.setVisibility(View.VISIBLE);
					holder.btnwebsite.setText(context.getResources().getString(
							R.string.txt_event_satus_going));
					holder.addtocalender.setText(context.getResources()
							.getString(R.string.txt_event_satus_notgoing));
				} else {
					holder.btnwebsite.setVisibility(View.GONE);
					holder.addtocalender.setText(context.getResources()
							.getString(R.string.txt_event_satus_not_responding)
							+ " '" + model.AttendingStatus + "'");
				}
			}
			holder.eventname.setText(model.Name);
			// StartDateTimeStamp is multiplied by 1000 before formatting, so a value of 1000
			// becomes 1,000,000 milliseconds.
			holder.eventdate.setText(DateTimeFormatter.getLocalDate(
					model.StartDateTimeStamp * 1000, DateTimeFormatter.FORMAT_MMM_DD_YYYY_HH_MM_A));
			holder.txtcreatedby.setText(context.getResources().getString(
					R.string.event_created_by)
					+ " " + model.HostedUserName);
			holder.attendees.setText(context.getResources().getString(
					R.string.txt_attendees)
					+ " " + model.AttendeeCount);
			setProfilePic(model.ImagePath, holder.eventimage);
		}

		return view;
	}

	static class ViewHolder {
		TextView eventname;
		TextView eventdate;
		TextView txtcreatedby;
		TextView attendees;
		ImageView eventimage;
		Button btnwebsite;
		Button addtocalender;
	}

	/**
	 * Converts the third-party date string to a Date, then passes the text of Date.toString() and
	 * both format constants to DateTimeFormatter for the display string.
	 */
	private String getdate(String eventDate) {
		Date date = Utils.ThirdPartyDatetoNormalDate(eventDate);
		return DateTimeFormatter.getDateInFormatForFormat(
				date.toString(), DateTimeFormatter.FORMAT_MMM_DD_YYYY_HH_MM_A,
				DateTimeFormatter.FORMAT_EEE_MMM_DD_HH_MM_SS_ZZZ_YYY);

	}

	/**
	 * The image view is tagged with the URL first, and icn_refresh is the placeholder; an
	 * OutOfMemoryError during loading is swallowed, leaving the view as it was.
	 */
	private void setProfilePic(String imageUrl, ImageView profilepic) {
		profilepic.setTag(imageUrl);
		try{
		imageLoader.displayImage(imageUrl, (Activity) context, profilepic,
				R.drawable.icn_refresh);
		}catch (OutOfMemoryError e) {
		}
	}

	/**
	 * Attached to the calendar button in getView, with the row position captured at bind time.
	 */
	public class ClickAction implements View.OnClickListener {

		int pos;

		public ClickAction(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {

			case R.id.btn_website: {
				ArrayList<String> websitelinks = eventlist.get(pos).Links;
				Intent webview = new Intent(android.content.Intent.ACTION_VIEW);
				webview.setData(Uri.parse(websitelinks.get(0)));

				context.startActivity(webview);
				break;
			}
			case R.id.btn_add_to_calender: {
				// A null-Id event opens the calendar editor with the joined title and the begin
				// time in milliseconds from the parsed date. Any exception, whether from parsing
				// or from starting the activity, is swallowed.
				if (eventlist.get(pos).Id == null) {
					String title = "";
					for (int i = 0; i < eventlist.get(pos).EventTitle.size(); i++) {
						title = title + " "
								+ eventlist.get(pos).EventTitle.get(i);
					}
					try {
						String eventdate = eventlist.get(pos).EventDate;
						Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						// beginTime is the event's time in milliseconds, as the calendar reads it;
						// any failure to start the calendar is ignored.
						intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Utils.ThirdPartyDatetoNormalDate(eventdate).getTime());
						intent.putExtra(CalendarContract.Events.TITLE, title);
						getContext().startActivity(intent);
					} catch (Exception e) {

					}
				} else {
					// For an event with an Id, only an unanswered event reacts: it is sent "Not
					// Going" and removed from the list at that position, so its row disappears on
					// redraw. An already answered event does nothing.
					if (eventlist.get(pos).AttendingStatus
							.equalsIgnoreCase("not responded")) {
						new GoingStatusAsync(context).execute(
								eventlist.get(pos).Id, "Not Going");
						eventlist.get(pos).AttendingStatus = "Not Going";

						eventlist.remove(pos);
						notifyDataSetChanged();
					}
				}

				break;
			}

			default:
				break;
			}
		}
	}

	/**
	 * Sends an event id (params[0]) and a status string (params[1]) to the service off the main
	 * thread, and shows a progress dialog that a touch outside it does not cancel.
	 */
	public class GoingStatusAsync extends
			AsyncTask<String, Void, Response<Boolean>> {
		Context context;

		public GoingStatusAsync(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context
					.getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.show();
		}

		@Override
		protected Response<Boolean> doInBackground(String... params) {
			// Starts from an empty Response so that a protocol or IO error still returns an object
			// carrying the throwable; a JSONException returns it with no throwable set.
			Response<Boolean> response = new Response<Boolean>();
			CartografreeService serviceImpl = CartografreeServiceFactory
					.getCartografreeService(context);

			try {

				response = serviceImpl.attendingEventStatus(params[0],
						params[1]);

			} catch (ClientProtocolException e) {
				response.setThrowable(e);
				e.printStackTrace();
			} catch (IOException e) {
				response.setThrowable(e);

				e.printStackTrace();
			} catch (JSONException e) {

				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Response<Boolean> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			// Only failures are reported, as a toast with the server message, and the local change
			// made at click time is left in place.
			if (!result.isSuccess()) {

				Toast.makeText(context, result.getServerMessage(),
						Toast.LENGTH_SHORT).show();

			}
		}
	}
}
