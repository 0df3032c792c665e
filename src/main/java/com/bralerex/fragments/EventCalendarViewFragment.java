/*
 * Shows a month grid that marks the days covered by events, lets the user page between months, and
 * opens a popup listing the events and meetings on a tapped day. On each resume it either reuses
 * the event list passed in the "EventList" argument or first fetches events through
 * gettingEventlistAsync, which then starts getUserEventlistAsync. That second task merges the base
 * list with the user's own events into eventlist, stores the user's meetings in meetingList, and
 * posts calendarUpdater to turn eventlist into day markers for CalendarAdapter. Both tasks share
 * the one progressDialog field, and onPause cancels both tasks and dismisses the dialog.
 */
package com.bralerex.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralerex.adapter.CalendarAdapter;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.httpmodel.HttpEventsModel;
import com.bralerex.model.Events;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DateTimeFormatter;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class EventCalendarViewFragment extends BaseFragment implements View.OnClickListener {
	GridView gridview;
	/**
	 * month is the displayed month: setPreviousMonth and setNextMonth change it, and it was handed
	 * to CalendarAdapter when the adapter was built; itemmonth is only a clone taken in
	 * onCreateView.
	 */
	public GregorianCalendar month, itemmonth;// calendar instances.

	public CalendarAdapter adapter;// adapter instance
	public Handler handler;// for grabbing some event values for showing the dot
							// marker.
	public ArrayList<String> items; // container to store calendar items which
									// needs showing the event marker

	ArrayList<String> event;
	LinearLayout rLayout;
	ArrayList<String> date;
	ArrayList<String> desc;
	TextView title;

	/**
	 * Events that get day markers: resortEvents plus, on an HTTP 200 reply, the user's own events.
	 */
	public ArrayList<Events> eventlist = new ArrayList<Events>();
	/**
	 * The user's meetings from the same reply; they appear in the day popup but never get a grid
	 * marker.
	 */
	public ArrayList<Events> meetingList = new ArrayList<Events>();
	/**
	 * Rebuilt on every day tap in the same order as the popup rows, so poplistener can index it by
	 * row position.
	 */
	public ArrayList<Events> eventlistOnDate = new ArrayList<Events>();
	/**
	 * Comes from the "EventList" argument or from GetEvents; while non-empty, onResume skips the
	 * GetEvents request.
	 */
	public ArrayList<Events> resortEvents = new ArrayList<Events>();
	/**
	 * Created up front so onPause can cancel it even before onResume runs; a fresh instance is
	 * made before each execute because an AsyncTask runs only once.
	 */
	getUserEventlistAsync getUserEventlist = new getUserEventlistAsync();
	private View view;
	PopupWindow pw;
	public ProgressDialog progressDialog;
	View layout;
	gettingEventlistAsync eventlistSync;

	@Override
	public void onStart() {
		super.onStart();
        Utils.GoogleAnalytics(getActivity(), "Event Calendar View");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.calendar, container, false);
		// The popup content is inflated once here and reused by every initiatePopupWindow call.
		layout = inflater.inflate(R.layout.pop_up_for_event_list, null, false);

		((CartografreeActivity) getActivity()).setActionbarTitle(getString(R.string.heading_calendar));
		view.findViewById(R.id.btn_event_list_view).setOnClickListener(this);
		view.findViewById(R.id.btn_event_list_create_event).setOnClickListener(this);
		// Requires arguments to be set; a null or empty list leads onResume to fetch events from
		// the network instead.
		resortEvents = getArguments().getParcelableArrayList("EventList");
		month = (GregorianCalendar) GregorianCalendar.getInstance();
		itemmonth = (GregorianCalendar) month.clone();

		items = new ArrayList<String>();

		adapter = new CalendarAdapter(getActivity(), month);

		gridview = (GridView) view.findViewById(R.id.gridview);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(listener);

		handler = new Handler();

		title = (TextView) view.findViewById(R.id.title);

		title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));
		RelativeLayout previous = (RelativeLayout) view.findViewById(R.id.previous);

		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPreviousMonth();
				refreshCalendar();
			}
		});

		RelativeLayout next = (RelativeLayout) view.findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNextMonth();
				refreshCalendar();

			}
		});
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling with interruption stops pending results from reaching a paused screen; the
		// dialog is dismissed too, so it does not stay on top of whatever comes next.
		if (getUserEventlist != null) {
			getUserEventlist.cancel(true);
		}
		if (eventlistSync != null) {
			eventlistSync.cancel(true);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A preloaded list goes straight to the user-event request; otherwise GetEvents runs first
		// and chains into that same request from its onPostExecute.
		if (resortEvents != null && resortEvents.size() > 0) {
			eventlist.removeAll(eventlist);
			getUserEventlist = new getUserEventlistAsync();
			getUserEventlist.execute();
		} else {
			if (Utils.checkNetwork(getActivity())) {
				eventlistSync = new gettingEventlistAsync(getActivity());
				eventlistSync.execute();
			} else {
				showAlert(getActivity(), getString(R.string.alert_check_internet));
			}
		}
	}
	// inner class of AsyncTask

	public class gettingEventlistAsync extends AsyncTask<String, Void, Response<ArrayList<Events>>> {

		Context context;

		/**
		 * The dialog is created here so that getUserEventlistAsync, started from onPostExecute,
		 * finds it already showing and keeps it up until its own onPostExecute.
		 */
		public gettingEventlistAsync(Context context) {
			this.context = context;
			progressDialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {

			progressDialog.setMessage(context.getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

		}

		@Override
		protected Response<ArrayList<Events>> doInBackground(final String... params) {
			// When the call throws, this blank Response is returned carrying the exception, and
			// onPostExecute treats it as a failure.
			Response<ArrayList<Events>> response = new Response<ArrayList<Events>>();
			CartografreeService serviceImpl = CartografreeServiceFactory.getCartografreeService(context);
			try {
				response = serviceImpl.GetEvents();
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
		protected void onPostExecute(Response<ArrayList<Events>> response) {
			// On failure resortEvents stays empty and no markers are drawn; the dialog is
			// dismissed here because no chained task will close it.
			resortEvents = new ArrayList<Events>();
			if (response.isSuccess()) {
				resortEvents = response.getResult();
				getUserEventlist = new getUserEventlistAsync();
				getUserEventlist.execute();
			} else if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Loads the user's own events and meetings asynchronously to avoid UI block
	 */
	public class getUserEventlistAsync extends AsyncTask<String, Void, HttpEventsModel> {

		@Override
		protected void onPreExecute() {
			// Keeps the dialog left showing by gettingEventlistAsync, so one loading indicator
			// spans both requests.
			if (progressDialog == null || !progressDialog.isShowing()) {

				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage(getActivity().getString(R.string.progress_bar_loading));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}

		}

		@Override
		protected HttpEventsModel doInBackground(final String... params) {
			// On an exception this blank model is returned, and onPostExecute falls back to
			// resortEvents alone unless its responseCode equals 200.
			HttpEventsModel response = new HttpEventsModel();
			CartografreeService serviceImpl = CartografreeServiceFactory.getCartografreeService(getActivity());
			try {
				Calendar c = Calendar.getInstance();
				// The current time goes through getUtcDate, is reduced from milliseconds to whole
				// seconds and is sent as a decimal string.
				Long currentTime = DateTimeFormatter.getUtcDate(c.getTimeInMillis()) / 1000;

				response = serviceImpl.getUserCreatedEvents("" + currentTime);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpEventsModel response) {
			progressDialog.dismiss();
			eventlist = new ArrayList<Events>();
			meetingList = new ArrayList<Events>();
			DeerVallyLog.i(response.responseCode + "");
			if (response.responseCode == HttpURLConnection.HTTP_OK) {
				eventlist.addAll(resortEvents);
				eventlist.addAll(response.eventList);
				meetingList.addAll(response.meetingList);
			} else {
				eventlist.addAll(resortEvents);
			}
			// handler was created on the main thread in onCreateView, so calendarUpdater runs
			// there and can touch the adapter.
			handler.post(calendarUpdater);
		}
	}

	protected void setPreviousMonth() {
		// January wraps to the year before, e.g. January 2024 becomes set(2023, 11, 1), the first
		// of December 2023.
		if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(GregorianCalendar.MONTH)) {
			month.set((month.get(GregorianCalendar.YEAR) - 1), month.getActualMaximum(GregorianCalendar.MONTH), 1);
		} else {
			// Stepped from the first of the month, so no day rolls over into the month after.
			month.set(month.get(GregorianCalendar.YEAR), month.get(GregorianCalendar.MONTH) - 1, 1);
		}

	}

	protected void setNextMonth() {
		// December wraps to the next year, e.g. December 2023 becomes set(2024, 0, 1), the first
		// of January 2024.
		if (month.get(GregorianCalendar.MONTH) == month.getActualMaximum(GregorianCalendar.MONTH)) {
			month.set((month.get(GregorianCalendar.YEAR) + 1), month.getActualMinimum(GregorianCalendar.MONTH), 1);
		} else {
			month.set(month.get(GregorianCalendar.YEAR), month.get(GregorianCalendar.MONTH) + 1, 1);
		}
	}

	/**
	 * Meant to follow a month change so the adapter rebuilds its cells and the title names the new
	 * month; items is not recomputed here.
	 */
	public void refreshCalendar() {

		TextView title = (TextView) view.findViewById(R.id.title);

		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));
	}

	public Runnable calendarUpdater = new Runnable() {
		@Override
		public void run() {

			items.clear();

			// one entry (in seconds) for every day an event spans
			for (int i = 0; i < eventlist.size(); i++) {
				Events event = eventlist.get(i);
				// StartDateTimeStamp is in seconds; it is scaled to milliseconds and passed
				// through getLocalDateInLong before being read as a time.
				Long date = DateTimeFormatter.getLocalDateInLong((event.StartDateTimeStamp * 1000), DateTimeFormatter.FORMAT_EEE_MMM_DD_HH_MM_SS_ZZZ_YYY);
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(date);
				Calendar start = Calendar.getInstance();
				// start is the local midnight of the event's first day.
				start.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
				// Trace: an event running from 10:00 on the 1st to 09:00 on the 3rd adds the
				// midnights of the 1st, 2nd and 3rd, since the 3rd's midnight is still before
				// 09:00.
				while (start.getTimeInMillis() < (event.EndDateTimeStamp * 1000)) {
					items.add("" + (int) (start.getTimeInMillis() / 1000));
					start.add(Calendar.DATE, 1);
				}
			}
			adapter.setItems(items);
			adapter.notifyDataSetChanged();

		}
	};

	@Override
	public void onClick(View v) {
		// The list button pops the back stack to return to the previous fragment; the create
		// button opens an empty CreateEventFragment.
		switch (v.getId()) {
		case R.id.btn_event_list_view:
			FragmentManager fm = getActivity().getSupportFragmentManager();
			fm.popBackStack();
			break;
		case R.id.btn_event_list_create_event:
			((CartografreeActivity) getActivity()).startFragment(new CreateEventFragment(), "Create Event Fragment Tag");
			break;
		default:
			break;
		}

	}

	/**
	 * Builds a popup sized to 90% of the screen width and 80% of its height, listing every event
	 * and meeting whose days include selectedDate; it is shown only when at least one matches, and
	 * any exception is only printed.
	 */
	private void initiatePopupWindow(View v, Long selectedDate, String head) {
		try {
			pw = new PopupWindow(getActivity());

			pw.setTouchable(true);
			pw.setFocusable(true);
			pw.setOutsideTouchable(true);

			pw.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						pw.dismiss();
						return true;
					}
					return false;
				}
			});
			DisplayMetrics dm = getResources().getDisplayMetrics();
			pw.setWidth((int) (dm.widthPixels * .9));
			pw.setHeight((int) (dm.heightPixels * .8));
			pw.setOutsideTouchable(false);
			pw.setContentView(layout);

			ListView popUpList = (ListView) layout.findViewById(R.id.popUpList);

			TextView heading = (TextView) layout.findViewById(R.id.events_meetings_heading);
			heading.setText(getResources().getString(R.string.event_heading) + " " + head);
			ArrayList<String> eventsName = new ArrayList<String>();
			eventlistOnDate = new ArrayList<Events>();
			// A copy, so adding the meetings leaves eventlist unchanged.
			ArrayList<Events> allEvents = new ArrayList<Events>(eventlist);
			allEvents.addAll(meetingList);
			for (int i = 0; i < allEvents.size(); i++) {
				Events ev = allEvents.get(i);
				Long Sdate = DateTimeFormatter.getLocalDateInLong((ev.StartDateTimeStamp * 1000), DateTimeFormatter.FORMAT_EEE_MMM_DD_HH_MM_SS_ZZZ_YYY);
				Long Edate = DateTimeFormatter.getLocalDateInLong((ev.EndDateTimeStamp * 1000), DateTimeFormatter.FORMAT_EEE_MMM_DD_HH_MM_SS_ZZZ_YYY);
				Calendar start = Calendar.getInstance();
				start.setTimeInMillis(Sdate);
				// Truncated to the local midnight of the first day.
				start.set(Calendar.HOUR_OF_DAY, 0);
				start.set(Calendar.MINUTE, 0);
				start.set(Calendar.SECOND, 0);
				start.set(Calendar.MILLISECOND, 0);

				Calendar end = Calendar.getInstance();
				end.setTimeInMillis(Edate);
				// end becomes the local midnight after the last day, so the whole final day counts
				// as covered.
				end.add(Calendar.DAY_OF_MONTH, 1);
				end.set(Calendar.HOUR_OF_DAY, 0);
				end.set(Calendar.MINUTE, 0);
				end.set(Calendar.SECOND, 0);
				end.set(Calendar.MILLISECOND, 0);

				// Both bounds are strict: for an event from 10:00 to 12:00 on March 5, start is
				// March 5 00:00 and end is March 6 00:00, so a tap on March 5 matches because its
				// time-of-day is later than midnight.
				if (selectedDate > start.getTimeInMillis() && selectedDate < end.getTimeInMillis()) {
					// Events without an Id take their title from the first EventTitle entry,
					// matching how EventDetailsFragment handles them.
					if (ev.Id == null) {
						eventsName.add(ev.EventTitle.get(0));
					} else {
						eventsName.add(ev.Name);
					}

					eventlistOnDate.add(ev);
				}
			}
			if (eventlistOnDate.size() > 0) {
				// This local adapter only feeds the popup list and hides the calendar adapter
				// field within this block.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, eventsName);
				popUpList.setAdapter(adapter);
				popUpList.setOnItemClickListener(poplistener);
				pw.showAtLocation(v, Gravity.CENTER, 0, 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	AdapterView.OnItemClickListener poplistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BaseFragment fragment = new EventDetailsFragment();
			Bundle bundle = new Bundle();
			// The key must match the one EventDetailsFragment reads from its arguments.
			bundle.putParcelable("Event Details Fragment Tag", eventlistOnDate.get(position));
			fragment.setArguments(bundle);
			((CartografreeActivity) getActivity()).startFragment(fragment, "Event Details Fragment Tag");
			pw.dismiss();
		}
	};

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Each cell's date string is read from CalendarAdapter's static dayString list by grid
			// position and split on "-" into year, month and day.
			String selectedGridDate = CalendarAdapter.dayString.get(position);
			DeerVallyLog.i(selectedGridDate + "  Testing ");
			String[] separatedTime = selectedGridDate.split("-");
			// taking last part of date, ie; 2 from 2012-12-02.
			String gridvalueString = separatedTime[2].replaceFirst("^0*", "");
			int gridvalue = Integer.parseInt(gridvalueString);
			Calendar c = Calendar.getInstance();
			// The month in the string counts from 1 and Calendar's from 0, so 1 is subtracted;
			// hour and minute keep the current time, which places the date inside the day range
			// tested in initiatePopupWindow.
			c.set(Integer.parseInt(separatedTime[0].trim()), Integer.parseInt(separatedTime[1].trim()) - 1, gridvalue);
			// navigate to next or previous month on clicking offdays.
			if ((gridvalue > 10) && (position < 8)) {
				setPreviousMonth();
				refreshCalendar();
			} else if ((gridvalue < 7) && (position > 28)) {
				setNextMonth();
				refreshCalendar();
			}
			// The title is read after any month change, so a tapped off-day is labelled with the
			// month it belongs to.
			String heading = gridvalueString + " " + title.getText().toString();

			initiatePopupWindow(v, c.getTimeInMillis(), heading);
		}
	};
}
