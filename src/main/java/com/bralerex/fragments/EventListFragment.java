/*
 * Shows the user's events and meetings in a two-tab list, loaded by two background tasks that run
 * one after the other. On the first resume gettingEventlistAsync fetches resort events into
 * resortEvents and then starts getUserEventlistAsync. That task fetches the user's own events and
 * meetings, drops those marked "Not Going", merges the resort events into eventlist, sorts both
 * lists by start time and attaches an adapter for the current tab. The type field remembers which
 * tab is showing and decides which list a tapped row is read from. Both tasks share
 * progressDialogProfile, and onPause cancels both tasks and closes the dialog.
 */
package com.bralerex.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.bralerex.adapter.EventListAdapter;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.CartografreeApplication;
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
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class EventListFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Shared by both tasks: the resort task creates and shows it, the user task reuses it while it
	 * is still showing, and the user task's onPostExecute dismisses it.
	 */
	public ProgressDialog progressDialogProfile;
	private ListView eventlistview;	
	/**
	 * Replaced by a new list on every finished user load; the adapter built then wraps that new
	 * list, so the clear in onResume empties the list the adapter is showing.
	 */
	public ArrayList<Events> eventlist = new ArrayList<Events>() ;
	public ArrayList<Events> meetingList = new ArrayList<Events>();
	private EventListAdapter adapter;
	private View view;
	Button meeting,event;
	/**
	 * Null until the first user load finishes, then "event" or "meeting".
	 */
	String type;
	CartografreeApplication application;
	/**
	 * resortEvents survives between resumes and is merged again on each user reload, because later
	 * resumes skip the resort fetch.
	 */
	public ArrayList<Events> resortEvents,userCreatedEvents, UserCreatedMeetings;
	gettingEventlistAsync  eventlistSync;
	getUserEventlistAsync getUserEventlist;
	
	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Event List View");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view =  inflater.inflate(R.layout.event_list_tap, container,false);
		((CartografreeActivity)getActivity()).setActionbarTitle(getString(R.string.heading_events));	
		application = (CartografreeApplication) getActivity().getApplication();
		application.setisfrominvitefriends(false);
		
		eventlistview = (ListView) view.findViewById(R.id.list_view_event_list);
		view.findViewById(R.id.btn_event_list_calendar).setOnClickListener(this);
		view.findViewById(R.id.btn_event_list_create_event).setOnClickListener(this);
		meeting = (Button) view.findViewById(R.id.btn_event_list_meetings);
		meeting.setOnClickListener(this);
		event = (Button) view.findViewById(R.id.btn_event_list_events);
		event.setOnClickListener(this);
		
		eventlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int selecteditem,
					long id) {
				BaseFragment fragment = new EventDetailsFragment();

				Bundle bundle = new Bundle();
				// The row index points into whichever list the current tab's adapter was built
				// from, so the list is chosen by type in the same way.
				if(type.equalsIgnoreCase("event")){
				bundle.putParcelable("Event Details Fragment Tag", eventlist.get(selecteditem));
				}else{
					bundle.putParcelable("Event Details Fragment Tag", meetingList.get(selecteditem));
				}
				fragment.setArguments(bundle);
				((CartografreeActivity)getActivity()).startFragment(fragment, "Event Details Fragment Tag");
				
			}
		});
		
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// A cancelled task never reaches onPostExecute, which is where the dialog is normally
		// dismissed, so it is closed here instead.
		if(getUserEventlist!=null){
			getUserEventlist.cancel(true);
		}
		if(eventlistSync!=null){
			eventlistSync.cancel(true);
		}
		if(progressDialogProfile!=null && progressDialogProfile.isShowing()){
			progressDialogProfile.dismiss();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A non-empty eventlist means resort events were already fetched on an earlier resume, so
		// only the user-created list is reloaded; clearing first keeps the old entries from
		// doubling when onPostExecute rebuilds the list, and the adapter is told so the list view
		// does not reach for rows that are gone.
		if(eventlist!=null && eventlist.size() > 0){
			eventlist.removeAll(eventlist);
			adapter.notifyDataSetChanged();
			getUserEventlist = new getUserEventlistAsync();
			getUserEventlist.execute();
		}else{
			if (Utils.checkNetwork(getActivity())) {
				eventlistSync = new gettingEventlistAsync(
						getActivity());
				eventlistSync.execute();
			}else{
				showAlert(getActivity(), getString(R.string.alert_check_internet));
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_event_list_create_event:
			((CartografreeActivity)getActivity()).startFragment(new CreateEventFragment(),"Create Event Fragment Tag");
			break;
		case R.id.btn_event_list_calendar:
			BaseFragment fragment = new EventCalendarViewFragment();
			Bundle bundle = new Bundle();
			// Only resort events go to the calendar view, not the user's own events or meetings.
			bundle.putParcelableArrayList("EventList", resortEvents);
			fragment.setArguments(bundle);
			((CartografreeActivity)getActivity()).startFragment(fragment,"Event Calendar Fragment Tag");
			break;

		case R.id.btn_event_list_meetings:
			setMeetingTab();
			break;
		case R.id.btn_event_list_events:
			setEventTab();
			break;

		default:
			break;
		}
	}

	
	public class gettingEventlistAsync extends
	AsyncTask<String, Void, Response<ArrayList<Events>>> {
			Context context;
			
			public gettingEventlistAsync(Context context) {
				this.context = context;
				// The dialog is created in the constructor, which runs on the UI thread before
				// execute, so onPreExecute can configure and show it.
				progressDialogProfile = new ProgressDialog(context);
			}
			
			@Override
			protected void onPreExecute() {
				progressDialogProfile.setMessage(context
						.getString(R.string.progress_bar_loading));
				progressDialogProfile.setCanceledOnTouchOutside(false);
				progressDialogProfile.show();
			}
			
			@Override
			protected Response<ArrayList<Events>> doInBackground(
					String... params) {
				Response<ArrayList<Events>> response = new Response<ArrayList<Events>>();
				CartografreeService serviceImpl = CartografreeServiceFactory
						.getCartografreeService(context);
				try {
					// If this call throws, the preset empty response is returned with the
					// exception attached, and onPostExecute branches on isSuccess().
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
			protected void onPostExecute(
					Response<ArrayList<Events>> result) {
				// Reset to an empty list so that a failed load leaves resortEvents empty rather
				// than holding stale data. eventlist then stays empty, and the next resume retries
				// the resort fetch.
				resortEvents = new ArrayList<Events>();
				// On failure nothing more runs, so the dialog shown in onPreExecute is closed and the
				// error shown.
				if(result.isSuccess()){
					if(adapter!=null){
						adapter.clear();
					}
					resortEvents = result.getResult();
					// The user task is started only from here, so that its merge always finds
					// resortEvents already filled in.
					getUserEventlist = new getUserEventlistAsync();
					getUserEventlist.execute();
				}else{
					progressDialogProfile.dismiss();
					showAlert(getActivity(), result.getServerMessage());
				}
				
			}
	}
	
	public class getUserEventlistAsync extends
	AsyncTask<String, Void, HttpEventsModel> {

		@Override
		protected void onPreExecute() {
			// In the chained case the resort task's dialog is still showing and is reused, so one
			// dialog covers both loads. When onResume starts this task directly, a new dialog is
			// created.
			if (progressDialogProfile == null
					|| !progressDialogProfile.isShowing()) {
				progressDialogProfile = new ProgressDialog(getActivity());
				progressDialogProfile.setMessage(getActivity()
						.getString(R.string.progress_bar_loading));
				progressDialogProfile.setCanceledOnTouchOutside(false);
				progressDialogProfile.show();
			}
		}

		@Override
		protected HttpEventsModel doInBackground(String... params) {
			HttpEventsModel response = new HttpEventsModel();
			CartografreeService serviceImpl = null;
			Calendar c = null;
			serviceImpl = CartografreeServiceFactory
					.getCartografreeService(getActivity());
			try {
				c = Calendar.getInstance();
				// Current UTC time in seconds
				Long currentTime = DateTimeFormatter.getUtcDate(c.getTimeInMillis())/1000;
				response = serviceImpl
						.getUserCreatedEvents(""+currentTime);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// On an exception the freshly built model is returned unchanged, and onPostExecute
			// decides its path from that model's responseCode.
			return response;
		}

		@Override
		protected void onPostExecute(HttpEventsModel result) {
				// This dismisses the dialog shown by either task; a failed resort load closes it
				// itself, so every other path that shows it must end here.
				progressDialogProfile.dismiss();		
				// Fresh lists each time, so a reload never appends to the entries from an earlier
				// load.
				eventlist= new ArrayList<Events>();
				meetingList= new ArrayList<Events>();
				userCreatedEvents= new ArrayList<Events>();
				UserCreatedMeetings= new ArrayList<Events>();
		
				DeerVallyLog.i(""+result.responseCode);
				if ((result.responseCode == HttpURLConnection.HTTP_OK)) {
					if(result.eventList!=null && result.eventList.size()>0){
						
						for (Events events : result.eventList) {
							// The status check ignores case. For example, events with statuses
							// "Going", "not going" and "Maybe" keep two entries.
							if(!events.AttendingStatus.equalsIgnoreCase("Not Going")){
								userCreatedEvents.add(events);
							}
						}
					}
					if(result.meetingList!=null && result.meetingList.size()>0){
						
						for (Events meetings : result.meetingList) {
							if(!meetings.AttendingStatus.equalsIgnoreCase("Not Going")){
								UserCreatedMeetings.add(meetings);
							}
						}
					}
					// Resort events are added first, but the order does not matter because
					// sortEvents reorders the whole list. Meetings come only from the user
					// response.
					eventlist.addAll(resortEvents);
					eventlist.addAll(userCreatedEvents);
					
					meetingList.addAll(UserCreatedMeetings);
					sortEvents();
					// Counts are taken after filtering and merging. For example, 4 resort events
					// plus 2 kept user events label the tab "( 6 )".
					setTabHeadings();
					// Keeps the tab the user had chosen before the reload. On the first load, when
					// type is null, the events list is attached without changing the button
					// backgrounds.
					if(type!=null&& type.equalsIgnoreCase("event")){
						setEventTab();
					}else if(type!=null && type.equalsIgnoreCase("meeting")){
						setMeetingTab();
					}else{
						adapter = new EventListAdapter(getActivity(), R.id.list_view_event_list,eventlist);
						eventlistview.setAdapter(adapter);
						type = "event";
					}

				}else{
					// When the response code is not OK, only resort events are shown, meetingList
					// stays empty and the tab labels are left unchanged.
					eventlist.addAll(resortEvents);
					sortEvents();
				    adapter = new EventListAdapter(getActivity(), R.id.list_view_event_list,eventlist);
					eventlistview.setAdapter(adapter);
					type = "event";
				}
		}
	}
	
	/**
	 * Each switch builds a new adapter over meetingList, so later taps index meetingList.
	 */
	private void setMeetingTab(){
		meeting.setBackgroundResource(R.drawable.center_btn);
		event.setBackgroundColor(Color.TRANSPARENT);
		adapter = new EventListAdapter(getActivity(), R.id.list_view_event_list,meetingList);
		eventlistview.setAdapter(adapter);
		type = "meeting";
	}
	
	private void setEventTab(){
		meeting.setBackgroundColor(Color.TRANSPARENT);
		event.setBackgroundResource(R.drawable.center_btn);
		adapter = new EventListAdapter(getActivity(), R.id.list_view_event_list,eventlist);
		eventlistview.setAdapter(adapter);
		type = "event";
	}
	
	private void setTabHeadings(){
		try {
			// Any exception while building the labels is ignored, and the buttons keep their
			// previous text.
			event.setText(""+getResources().getString(R.string.event_list_events)+" ( "+eventlist.size()+" )");
			meeting.setText(""+getResources().getString(R.string.event_list_meetings)+" ( "+meetingList.size()+" )");
		} catch (Exception e) {
		}	
	}
	
	private void sortEvents(){
		// Both lists are sorted in ascending natural order of StartDateTimeStamp, earliest first,
		// using the same comparison for events and meetings.
		Collections.sort(eventlist, new Comparator<Events>() {

			@Override
			public int compare(Events lhs, Events rhs) {
				return lhs.StartDateTimeStamp.compareTo(rhs.StartDateTimeStamp);
			}
		});
		Collections.sort(meetingList, new Comparator<Events>() {

			@Override
			public int compare(Events lhs, Events rhs) {
				return lhs.StartDateTimeStamp.compareTo(rhs.StartDateTimeStamp);
			}
		});
	}
}
