/*
 * Collects the name, description, type (event or meeting point), location, start and end date-time
 * and an optional image for an event, then validates them and sends them to the service in a
 * background task. A single shared Events object is written from several places: the radio-group
 * listeners, the POI popup list, InitEvent, and the image upload result. That object is then read
 * by validation and CreateEventAsync. Choosing a POI opens a list built from local POI storage. If
 * that storage is empty, a confirmation leads to Getpoisfromserver, which chains into
 * InsertPOIsintoDB and then reopens the list. An image goes through the chooser, then a crop to
 * 3:1, then a resize into 300x150, then a multipart upload. The returned path becomes
 * event.ImagePath. Leaving the screen by back navigation asks for confirmation before popping the
 * back stack.
 */
package com.bralerex.fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerex.backgroundservice.LocationHandlingService;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.CartografreeApplication;
import com.bralerex.deervalley.R;
import com.bralerex.http.Url;
import com.bralerex.model.Events;
import com.bralerex.model.POIS;
import com.bralerex.model.Response;
import com.bralerex.parser.CartografreeParser;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.BaseActivity;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DateTimeFormatter;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.TimePickerFragment;
import com.bralerex.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;

/**
 * Acts as its own click listener for every button and as the confirmation callback for back
 * navigation. A separate anonymous callback handles the POI-download confirmation.
 */
public class CreateEventFragment extends BaseFragment implements View.OnClickListener,BaseActivity.ConfirmationAlertCallback{

	
	
	private Button btneventStartTime;
	private Button btneventStartDate;
	private Button btneventEndTime;
	private Button btneventEndDate;
	Button btnPublic;
	RadioButton rbMeeting;
	RadioButton rbEvent;
	EditText eventName;
	EditText eventDescription;
	TextView eventImagePath;
	/**
	 * Path of the crop output file. It is set as a side effect of createNewFile and read when
	 * request code 111 returns.
	 */
	String mCropImagedFile;
	/**
	 * Media store row handed to the camera as its output. onActivityResult crops from it when the
	 * camera result carries no data URI.
	 */
	Uri photoUri;
	InputMethodManager imm;
	TextView eventStartTime,eventStartDate,eventEndTime,eventEndDate;
	/**
	 * These flags, not the matching fields on event, are what CreateEventAsync passes to the
	 * service as the POI and public arguments.
	 */
	Boolean isPOi = false;
	Boolean isPublic = false;
	private View view;
	RadioGroup rgEventType;
	String eventType;
	RadioButton rbCurrentLoc;
	RadioButton rbPoi;
	RadioGroup rgLocation;
	/**
	 * Backs the popup adapter row for row, so a clicked position indexes straight into this list.
	 */
	ArrayList<HashMap<String, String>> pois;
	Events event;
	String imagePath;
	CartografreeApplication application;
	/**
	 * Resized JPEG in the app's files directory. It is set to null when resizing fails, and
	 * onActivityResult checks that before starting an upload.
	 */
	File imageFile;
	public ProgressDialog progressDialogProfile,progressDialog;
	/**
	 * When true, the next switch to the POI option skips opening the picker once and clears this
	 * local copy.
	 */
	public Boolean isfrominvitefriends = false;
	/**
	 * Text copies of the current location, captured when the current-location option is checked.
	 */
	String eventLocLat,eventLocLong;
	/**
	 * Rebuilt by createEvent from event.Invitees as UserId/UserName maps just before validation.
	 */
	ArrayList<HashMap<String, String>> invitees = new ArrayList<HashMap<String,String>>();
	ArrayList<HashMap<String, String>> allPOIs;
	
	/**
	 * The popup view is inflated once in onCreateView and reused as the content of every popup
	 * created here.
	 */
	PopupWindow pw;
	View layout;
	
	@Override
	public void onStart() {
		super.onStart();
		// Passes the screen name to the analytics helper each time the fragment starts.
		Utils.GoogleAnalytics(getActivity(),"Create Event View");
		}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.create_event, container,false);
		// Inflated without a parent because a PopupWindow hosts it later, not this fragment's
		// container.
		layout = inflater.inflate(R.layout.pop_up_view, null, false);
		((CartografreeActivity)getActivity()).setActionbarTitle(getString(R.string.heading_create_event));
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		application = (CartografreeApplication) getActivity().getApplication();
		// Copies the application-level flag that the invite-friends button sets when the event
		// uses a POI.
		isfrominvitefriends = application.getisfrominvitefriends();
		
		Button btnInviteFriends = (Button) view.findViewById(R.id.btn_create_event_invite_friends);
		btnInviteFriends.setOnClickListener(this);
		btnPublic = (Button) view.findViewById(R.id.btn_create_event_public);
		btnPublic.setOnClickListener(this);
		
		Button btnCreate = (Button) view.findViewById(R.id.btn_create_event_create);
		btnCreate.setOnClickListener(this);
		
		Button btnUpload = (Button) view.findViewById(R.id.btn_create_event_upload);
		btnUpload.setOnClickListener(this);
		
		eventName = (EditText) view.findViewById(R.id.edt_event_name);
		eventDescription = (EditText) view.findViewById(R.id.edt_event_description);
		eventImagePath = (TextView) view.findViewById(R.id.edt_event_upload_file_path);
					
		eventStartTime = (TextView) view.findViewById(R.id.edt_create_event_start_time);
		btneventStartTime = (Button) view.findViewById(R.id.btn_create_event_start_time);
		btneventStartTime.setOnClickListener(this);
		
		eventStartDate = (TextView) view.findViewById(R.id.edt_create_event_start_date);
		btneventStartDate = (Button) view.findViewById(R.id.btn_create_event_start_calender);
		btneventStartDate.setOnClickListener(this);
		
		eventEndTime = (TextView) view.findViewById(R.id.edt_create_event_end_time);
		btneventEndTime = (Button) view.findViewById(R.id.btn_create_event_end_time);
		btneventEndTime.setOnClickListener(this);
		
		eventEndDate = (TextView) view.findViewById(R.id.edt_create_event_end_date);
		btneventEndDate = (Button) view.findViewById(R.id.btn_create_event_end_calender);
		btneventEndDate.setOnClickListener(this);
		
		rbMeeting = (RadioButton) view.findViewById(R.id.rb_create_event_type_meeting);
		rbEvent =  (RadioButton) view.findViewById(R.id.rb_create_event_type_event);
		// These defaults are set before the listeners are attached, so no listener fires here,
		// while event is still null.
		rbMeeting.setChecked(true);
		
		rbCurrentLoc = (RadioButton) view.findViewById(R.id.rb_event_current_location);
		rbPoi = (RadioButton) view.findViewById(R.id.rb_event_specify_poi);
		rbCurrentLoc.setChecked(true);
		progressDialogProfile = new ProgressDialog(getActivity());
				
		rgEventType = (RadioGroup) view.findViewById(R.id.rg_create_event_type);
		rgEventType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the event type enables the public button; choosing meeting point greys it
				// out and disables it.
				if(checkedId == R.id.rb_create_event_type_event){
					btnPublic.setBackgroundResource(R.drawable.btn_small_bg);
					btnPublic.setEnabled(true);
					// InitEvent rewrites Type from the radio state anyway, so this only keeps
					// event in step between clicks.
					event.Type = "event";
						
				}else if(checkedId == R.id.rb_create_event_type_meeting){
					
					btnPublic.setBackgroundResource(R.drawable.icn_park_closed);
					btnPublic.setEnabled(false);
					event.Type = "meeting Point";
				}
			}
		});
		
		
		rgLocation = (RadioGroup) view.findViewById(R.id.rg_create_event_location);
		rgLocation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.rb_event_current_location){
					// current_location is a static field; if no location has been read yet, the
					// exception is caught and logged and the strings stay unchanged.
					try{
						eventLocLat = ""+LocationHandlingService.current_location.getLatitude();
						eventLocLong = ""+LocationHandlingService.current_location.getLongitude();
					}catch(Exception ex){
						DeerVallyLog.e("set latitude & longitude error."+ex.getMessage());
					}
					event.IsPOI = false;
					event.LocationName = "User Location";
					
				}else if(checkedId == R.id.rb_event_specify_poi){
					// Consumes the flag so that coming back from invite friends with a POI already
					// chosen does not reopen the picker.
					if(isfrominvitefriends){
						isfrominvitefriends = false;
						
					}else if(event.LocationName == null || event.LocationName.equalsIgnoreCase("User Location")){
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						
						// If POIs are already stored locally, the list opens at once; otherwise
						// the user is asked before they are downloaded.
						if(POIS.getcount(getActivity())>0)
						{
							initiatePopupWindow(view);
							
						}else{
							fetching_POIs_from_server();
							
						}
						
					}
					event.IsPOI = true;
				}
			}
		});
		
				
		// Edit mode. initiateEditEvent assigns event before checking any radio, because the
		// listeners write to event as soon as a check changes.
		if(getArguments() != null){		
			initiateEditEvent();
		}else{
			// A new event carries Id "0", which CreateEventAsync sends as the first service
			// argument.
			event = new Events();
			event.Id = "0";
			event.IsPublic = false;
		}
		return view;
	}
	
	/**
	 * On positive with a network, starts the download chain. With no network, or on negative, it
	 * rechecks current location so the radio state never claims a POI that was not chosen.
	 */
	public void fetching_POIs_from_server(){
		
		showConfirmationAlert(getActivity(),getResources().getString(R.string.poi_alert_text), new BaseActivity.ConfirmationAlertCallback() {
			
			@Override
			public void onPositiveButtonClick() {
				if(Utils.checkNetwork(getActivity())){
					new Getpoisfromserver(getActivity()).execute();
					}else{
						
						rbCurrentLoc.setChecked(true);
						showAlert(getActivity(), getString(R.string.alert_check_internet));

					}
				
			}
			
			@Override
			public void onNegativeButtonClick() {
				rbCurrentLoc.setChecked(true);
			}
		});
		
		
	}
	
	/**
	 * Restores the form from the Events parcel. Checking rbEvent or rbPoi here fires the listeners
	 * above, and rbPoi can therefore open the POI picker.
	 */
	private void initiateEditEvent() {
		event = (Events) getArguments().getParcelable("Create Event Fragment Tag");
		isPublic = event.IsPublic;
		eventName.setText(event.Name);
		eventDescription.setText(event.Description);
		eventImagePath.setText(event.ImagePath);
		if(event.Type != null && event.Type.equalsIgnoreCase("event")){
			rbEvent.setChecked(true);
		}else{
			rbMeeting.setChecked(true);
		}
		
		if(event.IsPOI){
			rbPoi.setChecked(true);
		}else{
			rbCurrentLoc.setChecked(true);
		}
		// Stored timestamps are in seconds, so they are multiplied by 1000 for milliseconds and
		// converted to local time before display.
		if((event.StartDateTimeStamp != null)&&(event.StartDateTimeStamp > 0)){
		Long date = DateTimeFormatter.getLocalDateInLong(event.StartDateTimeStamp*1000,DateTimeFormatter.FORMAT_EEE_MMM_DD_HH_MM_SS_ZZZ_YYY);
		Calendar  c = Calendar.getInstance();
		c.setTimeInMillis(date);
		// Writes HH:mm and MM/dd/yyyy, the exact shapes InitEvent splits back apart. MONTH is
		// zero-based, so January's 0 is shown as "01".
		eventStartTime.setText(pad(c.get(Calendar.HOUR_OF_DAY)) + ":" + pad(c.get(Calendar.MINUTE)));
		eventStartDate.setText(pad(c.get(Calendar.MONTH)+1)+"/"+pad(c.get(Calendar.DAY_OF_MONTH))+"/"+c.get(Calendar.YEAR));
		}
		
		if((event.EndDateTimeStamp != null)&&(event.EndDateTimeStamp > 0)){
		Long date = DateTimeFormatter.getLocalDateInLong(event.EndDateTimeStamp*1000,DateTimeFormatter.FORMAT_EEE_MMM_DD_HH_MM_SS_ZZZ_YYY);
		Calendar  c = Calendar.getInstance();
		c.setTimeInMillis(date);
		eventEndTime.setText(pad(c.get(Calendar.HOUR_OF_DAY)) + ":" + pad(c.get(Calendar.MINUTE)));
		eventEndDate.setText(pad(c.get(Calendar.MONTH)+1)+"/"+pad(c.get(Calendar.DAY_OF_MONTH))+"/"+c.get(Calendar.YEAR));
		}
	}

	
	//Method to initiate popupWindow  
	private void initiatePopupWindow(View v) {
		
		try {
			
			
			// Each call builds a new popup sized to 90% of the screen; a 1080-pixel-wide display
			// gives a width of 972.
			pw = new PopupWindow(getActivity());
			pw.setTouchable(true);
			pw.setFocusable(true);
			pw.setOutsideTouchable(true);
            pw.setTouchInterceptor(new View.OnTouchListener() {
                 @Override
                  public boolean onTouch(View v, MotionEvent event) {
                	 boolean handled = false;
                     // A touch outside the window closes it, which then runs the dismiss listener
                     // below.
                     if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    		  pw.dismiss();
                    		  handled = true;
                     }
                  return handled;
                }
             });
            
            DisplayMetrics dm = getResources().getDisplayMetrics();
            pw.setWidth((int)(dm.widthPixels * 0.9));  
            pw.setHeight((int)(dm.heightPixels * 0.9));  
            pw.setOutsideTouchable(false);
            pw.setContentView(layout);

			ListView popUpList = (ListView) layout.findViewById(R.id.popUpList);
			// Reloaded from local storage on each opening, so POIs inserted by InsertPOIsintoDB
			// appear here.
			pois = POIS.getAllPOIS(getActivity());
			ArrayList<String> poiNames = new ArrayList<String>();
			for(int i=0;i<pois.size();i++){
				poiNames.add(pois.get(i).get("Name"));
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,poiNames);
			popUpList.setAdapter(adapter);
			popUpList.setOnItemClickListener(poplistener);
			
			
			pw.showAtLocation(v, Gravity.CENTER, 0, 0);
			// Closing without picking leaves LocationName null or the placeholder, so the radio
			// falls back to current location.
			pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					if(event.LocationName == null || event.LocationName.equalsIgnoreCase("User Location")){
					rbCurrentLoc.setChecked(true);
					}
				}
			});
		}
		 catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the clicked row from pois at the same index as the adapter. Latitude and Longitude are
	 * stored as strings and parsed here.
	 */
	AdapterView.OnItemClickListener poplistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Setting LocationName to the POI name makes the dismiss listener and the location
			// listener treat a POI as chosen.
			event.Latitude = Double.parseDouble(pois.get(position).get("Latitude"));
			event.Longitude = 	Double.parseDouble(pois.get(position).get("Longitude"));
			event.LocationName = 	pois.get(position).get("Name");
			pw.dismiss();
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_create_event_invite_friends:
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			// Gathers the form without marking blank fields, because the user is only moving to
			// the invite screen.
			InitEvent(false);
			isPublic = false;
			event.IsPublic = isPublic;
			if(event.IsPOI){
				// Marks in the application that a POI was chosen, so this fragment skips the
				// picker once when it is rebuilt.
				application.setisfrominvitefriends(true);
			}
			BaseFragment fragment = new InviteFriendsFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("Invite Friends Fragment Tag", event);
			fragment.setArguments(bundle);
			((CartografreeActivity)getActivity()).startFragment(fragment, "Invite Friends Fragment Tag");
			break;
			
		case R.id.btn_create_event_public:
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				// Nothing in this fragment sets isPublic back to false except the invite-friends
				// button.
				isPublic = true;
				event.IsPublic = isPublic;
			
			break;
			
		case R.id.btn_create_event_start_time:
			// The tag is the only thing that differs between the start and end pickers of each
			// kind.
			DialogFragment newFragment = new TimePickerFragment();
			 newFragment.show(getActivity().getSupportFragmentManager(), "Start");
			break;
			
		case R.id.btn_create_event_start_calender:
			DialogFragment newFragmentStart = new com.bralerex.utils.DatePickerFragment();
			 newFragmentStart.show(getActivity().getSupportFragmentManager(), "Start");
			break;
			
		case R.id.btn_create_event_end_time:
			DialogFragment newFragmentEnd = new TimePickerFragment();
			 newFragmentEnd.show(getActivity().getSupportFragmentManager(), "End");
			break;
			
		case R.id.btn_create_event_end_calender:
			DialogFragment newFragmentEndDate = new com.bralerex.utils.DatePickerFragment();
			 newFragmentEndDate.show(getActivity().getSupportFragmentManager(), "End");
			break;
			
		case R.id.btn_create_event_upload:
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			// Request code 100 routes the picked or captured image into the crop step in
			// onActivityResult.
			captureImage(100);
			break;

		case R.id.btn_create_event_create:
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			createEvent();
			
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Copies the form into event. markBlankFields decides whether empty date or time fields get an
	 * error mark; only createEvent passes true.
	 */
	private void InitEvent(boolean markBlankFields) {
		event.Name = eventName.getText().toString().trim();
		event.Description = eventDescription.getText().toString().trim();
		
		DeerVallyLog.i(event.Name+event.Description);
		
		// A timestamp is computed only when both date and time are filled in; otherwise the event
		// keeps its previous value, which may be null.
		if(eventStartTime.getText().length() > 0 && eventStartDate.getText().length() > 0){
			
			Calendar c = Calendar.getInstance();
			// The date splits into month, day and year, and the time into hour and minute,
			// matching the display shapes written by pad.
			String[]  date = eventStartDate.getText().toString().split("/");
			String[]	time = eventStartTime.getText().toString().split(":");
			// Month is shifted back to zero-based. set() leaves seconds and milliseconds at their
			// current values, and the division below drops the milliseconds.
			c.set(Integer.parseInt(date[2]), Integer.parseInt(date[0])-1, Integer.parseInt(date[1]), Integer.parseInt(time[0]), Integer.parseInt(time[1]));
			// Stored as UTC seconds, the unit initiateEditEvent and validation multiply back by
			// 1000.
			event.StartDateTimeStamp = DateTimeFormatter.getUtcDate(c.getTimeInMillis())/1000;
		}else{
			// Each blank field is marked separately, so both can carry an error at once.
			if(markBlankFields){
				if(eventStartDate.getText().length() <= 0){
					eventStartDate.setError(Utils.setErrorText(getString(R.string.error_blank)));
				}if(eventStartTime.getText().length() <= 0){
					eventStartTime.setError(Utils.setErrorText(getString(R.string.error_blank)));
				}
			}
		}
		
	
		
		if(eventEndTime.getText().length() > 0 && eventEndDate.getText().length() > 0){
			Calendar c = Calendar.getInstance();
			String[]  date = eventEndDate.getText().toString().split("/");
			String[]	time = eventEndTime.getText().toString().split(":");
			c.set(Integer.parseInt(date[2]), Integer.parseInt(date[0])-1, Integer.parseInt(date[1]), Integer.parseInt(time[0]), Integer.parseInt(time[1]));
			
			event.EndDateTimeStamp = DateTimeFormatter.getUtcDate(c.getTimeInMillis())/1000;
			
		}else{
			if(markBlankFields){
				if(eventEndTime.getText().length() <= 0){
					eventEndTime.setError(Utils.setErrorText(getString(R.string.error_blank)));
				}if(eventEndDate.getText().length() <= 0){
					eventEndDate.setError(Utils.setErrorText(getString(R.string.error_blank)));
				}
			}
		}
		
		// getCheckedRadioButtonId gives -1 with nothing checked, and the lookup then returns null,
		// so meeting point is the fallback.
		if(((RadioButton) view.findViewById(rgEventType.getCheckedRadioButtonId())) != null){
			if(rbMeeting.isChecked()){//Meeting Point
				eventType = "meeting Point";
				event.Type = "meeting Point";
			}else{
				eventType = "event";
				event.Type = "event";
			}
		}else{
			eventType = "meeting Point";
			event.Type = "meeting Point";
		}
		
		// For a POI, latitude, longitude and LocationName are left as the popup list set them.
		if(((RadioButton) view.findViewById(rgLocation.getCheckedRadioButtonId())) != null){
			if(rbCurrentLoc.isChecked()){
				isPOi = false;
				event.IsPOI = isPOi;
				try{
					// A missing location is caught here and the event keeps whatever coordinates
					// it held.
					event.Latitude = LocationHandlingService.current_location.getLatitude();
					event.Longitude = LocationHandlingService.current_location.getLongitude();
				}catch(Exception ex){
					DeerVallyLog.e("set latitude & longitude error."+ex.getMessage());
				}
				event.LocationName = "User Location";
			}else{
				isPOi = true;
				event.IsPOI = isPOi;
			}
		}else{
			// Fallback when no location option is checked at all; it reads the current location
			// without the try used above.
			isPOi = false;
			event.IsPOI = isPOi;
			event.Latitude = LocationHandlingService.current_location.getLatitude();
			event.Longitude = LocationHandlingService.current_location.getLongitude();
			event.LocationName = "User Location";
		}
	}
	
	/**
	 * Only this path calls InitEvent with blank marking. It then validates and, if everything
	 * passes, sends the event.
	 */
	private void createEvent() {
		InitEvent(true);
		// A fresh list each time, so a repeated attempt does not add the same invitees twice.
		invitees = new ArrayList<HashMap<String,String>>();
		for(int i=0;i<event.Invitees.size();i++){
			HashMap<String, String> invite = new HashMap<String, String>();
			invite.put("UserId", event.Invitees.get(i).UserId);
			invite.put("UserName", event.Invitees.get(i).UserName);
			invitees.add(invite);
		}
			validation();
	}


	/**
	 * Errors accumulate in create so every blank text field gets marked, not only the first one
	 * found.
	 */
	private void validation() {
		boolean create = true;
		Calendar calendarStart = Calendar.getInstance();
		calendarStart.setTimeInMillis(event.StartDateTimeStamp*1000);
		Calendar calendarend = Calendar.getInstance(); 
		calendarend.setTimeInMillis(event.EndDateTimeStamp*1000);
		
		if(event.Name == null || event.Name.trim().length() <= 0){
			eventName.setError(Utils.setErrorText(getString(R.string.error_blank)));
			create = false;
		}
		if(event.Description == null || event.Description.trim().length() <= 0){
			eventDescription.setError(Utils.setErrorText(getString(R.string.error_blank)));
			create = false;
		}
		
		
		// The end must lie strictly after now and strictly after the start. For example, an end of
		// 09:30 with a start of 10:00 gives the end-before-start message.
		if(event.StartDateTimeStamp != null && event.EndDateTimeStamp != null && event.StartDateTimeStamp > 0 && event.EndDateTimeStamp > 0){
				if(calendarend.compareTo(Calendar.getInstance()) == -1){//if date,time before current date,time.//-1 if less; 0 if equal; 1 if greater 
					Toast.makeText(getActivity(), getResources().getString(R.string.create_event_date_before_current), Toast.LENGTH_LONG).show();
					create = false;
				}else if(calendarend.compareTo(Calendar.getInstance()) == 0){//if date,time match current date,time.
					Toast.makeText(getActivity(), getResources().getString(R.string.create_event_date_same_current), Toast.LENGTH_LONG).show();
					create = false;
				}else if(calendarend.compareTo(calendarStart) == -1){//if end time before start time.
					Toast.makeText(getActivity(), getResources().getString(R.string.create_event_enddate_before_start), Toast.LENGTH_LONG).show();
					create = false;
				}else if(calendarend.compareTo(calendarStart) == 0){//if end time and start time is same
					Toast.makeText(getActivity(), getResources().getString(R.string.create_event_date_same_start_end), Toast.LENGTH_LONG).show();
					create = false;
				}
				DeerVallyLog.i("1"+event.EndDateTimeStamp+" "+event.StartDateTimeStamp);
			
		}
			
		// If either timestamp is missing or not positive, no task starts; only the blank marks
		// from InitEvent show. The ten strings arrive in this order as params[0] to params[9].
		if(event.StartDateTimeStamp != null && event.EndDateTimeStamp != null && event.StartDateTimeStamp > 0 && event.EndDateTimeStamp > 0){
			if(create)
			new CreateEventAsync().execute(event.Id,event.Name,event.Type,event.LocationName,event.Latitude+"",event.Longitude+"",event.StartDateTimeStamp+"",event.EndDateTimeStamp+"",event.Description,event.ImagePath);
		}
	}
	
		/**
		 * The gallery pick is the chooser's main intent and the camera is added as an extra
		 * option. Either one returns with selectionCode.
		 */
		public void captureImage(int selectionCode) {
			   
			   Intent pickIntent = new Intent();
		        pickIntent.setType("image/*");
		        pickIntent.setAction(Intent.ACTION_GET_CONTENT);

		        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        // A new row of the media store gives the camera app an address it may write to.
		        ContentValues values = new ContentValues();
		        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		        // The row is created before the chooser opens, so photoUri exists even if the user
		        // picks from the gallery instead.
		        photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

		        String pickTitle = getResources().getString(R.string.pic_selection);
		        Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);

		        // Add the camera options.
		        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
		                new Intent[]{takePhotoIntent});

		        // Started from the fragment, so the result comes back to this fragment's
		        // onActivityResult.
		        startActivityForResult(chooserIntent, selectionCode);    	     
		        
		}
		
		/**
		 * Called with request 111 and a 3:1 aspect. Because return-data is false, the result is
		 * read from the file at mCropImagedFile, not from the returned intent.
		 */
		private void performCrop(Uri picUri, int requestCode, int aspectX, int aspectY) {
			// take care of exceptions
			try {
				// call the standard crop action intent 
				Intent cropIntent = new Intent("com.android.camera.action.CROP");
				// indicate image type and Uri
				cropIntent.setDataAndType(picUri, "image/*");
				// set crop properties
				cropIntent.putExtra("crop", "true");
				// indicate aspect of desired crop
				cropIntent.putExtra("aspectX", aspectX);
				cropIntent.putExtra("aspectY", aspectY);
				// cropped image is written to the output file, not returned as data
				cropIntent.putExtra("return-data", false);
				// createNewFile also records this file's path in mCropImagedFile, which the
				// request-111 branch reads.
				File f = createNewFile("CROP_"); 	
				try {
					f.createNewFile();
				} catch (IOException ex) {
					
				}
				Uri mCropImagedUri = Uri.fromFile(f); 
				cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCropImagedUri);

				// start the activity - we handle returning in onActivityResult
				startActivityForResult(cropIntent, requestCode);
			}
			// respond to users whose devices do not support the crop action
			catch (ActivityNotFoundException anfe) {
			}
	}
		/**
		 * A null or empty prefix becomes "IMG_". The name ends in the current milliseconds, so
		 * calls made in different milliseconds get different files.
		 */
		private File createNewFile(String prefix){
			  if(prefix==null || "".equalsIgnoreCase(prefix)){
				   prefix = "IMG_";
			  }
			  // mkdir creates only the last directory level, which sits directly under external
			  // storage.
			  File newDirectory = new File(Environment.getExternalStorageDirectory()+"/mypics/");
			  if (! newDirectory.exists()){
				  newDirectory.mkdir();
			  }
			  // For example, prefix "CROP_" gives CROP_ followed by the millisecond count and
			  // ".jpg".
			  File file = new File(newDirectory,(prefix+System.currentTimeMillis()+".jpg"));
			  if(file.exists()){
				   file.delete();
				   try {
				    file.createNewFile();
				   } catch (IOException e) {
				    e.printStackTrace();
				   }
			  }
			  // This side effect is how performCrop's output path reaches onActivityResult.
			  mCropImagedFile = file.getPath();
			  return file;
		}
		
		/**
		 * Only RESULT_OK is handled. Request 100 feeds the crop, and request 111 feeds the resize
		 * and upload.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == FragmentActivity.RESULT_OK) {
				if (data != null) {
				       // A gallery pick returns a content URI in the data, and that URI is cropped
				       // directly.
				       Uri uri = data.getData();
				       if (uri != null) {
				          switch (requestCode) {
				          case 100: 
				        	  performCrop(uri, 111,3,1);
				        	  break;
				          }
				       }
				    }
				// The camera writes its photo to the address it was given and returns no data address.
				if (requestCode == 100 && (data == null || data.getData() == null)) {
					performCrop(photoUri, 111,3,1);
				}
				
				switch (requestCode) {
				case 111:
					String path = mCropImagedFile;
					if(path.substring(0, 8).equalsIgnoreCase("https://")){
						imagePath = path;
						eventImagePath.setText(imagePath);
					}else{
						// The upload starts only if resizing produced a file, since resizeImage
						// nulls imageFile on any failure.
						resizeImage(300, 150, path);
						if(imageFile != null)
						new UploadImage().execute("EventImage");
					}
					
					break;
				default:
					break;
				}
			}
		}
		/**
		 * Two passes: one to read only the dimensions, one to decode a subsampled bitmap, which is
		 * then scaled exactly to fit inside dstWidth by dstHeight.
		 */
		private void resizeImage(int dstWidth,int dstHeight,String myFileUri){
			try {
				    File newfile = new File(myFileUri);
			        InputStream in = new FileInputStream(newfile);
			        BitmapFactory.Options options = new BitmapFactory.Options();
			        // Reads only the image dimensions without allocating pixels, which is why the
			        // stream is opened a second time below.
			        options.inJustDecodeBounds = true;
			        BitmapFactory.decodeStream(in, null, options);
			        in.close();
			        int inWidth = options.outWidth;
			        int inHeight = options.outHeight;
			        

			        // open again and decode
			        in = new FileInputStream(newfile);
			        options = new BitmapFactory.Options();
			        // For 3000x1200 into 300x150, this is max(10, 8) = 10. The decoder rounds that
			        // down to a power of two, 8, giving a rough bitmap of 375x150.
			        options.inSampleSize = Math.max(inWidth/dstWidth, inHeight/dstHeight);
			        Bitmap roughBitmap = BitmapFactory.decodeStream(in, null, options);
			        // calc exact destination size
			        Matrix m = new Matrix();
			        RectF inRect = new RectF(0, 0, roughBitmap.getWidth(), roughBitmap.getHeight());
			        RectF outRect = new RectF(0, 0, dstWidth, dstHeight);
			        // CENTER keeps the aspect ratio using the smaller scale. For 375x150, that is
			        // min(0.8, 1.0) = 0.8.
			        m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);
			        float[] values = new float[9];
			        // values[0] and values[4] are the x and y scale factors, so the example
			        // becomes 300x120.
			        m.getValues(values);
			        // resize bitmap
			        Bitmap resizedBitmap = Bitmap.createScaledBitmap(roughBitmap, (int) (roughBitmap.getWidth() * values[0]), (int) (roughBitmap.getHeight() * values[4]), true);
			       
					try{
						// Written as JPEG at quality 80 to a timestamped file in internal storage,
						// which UploadImage later sends.
						imageFile=new File(getActivity().getFilesDir(),"Image_"+Calendar.getInstance().getTimeInMillis()+".jpg");
						FileOutputStream out = new FileOutputStream(imageFile);
						Log.i("bitmap width and height", resizedBitmap.getWidth()+"x"+resizedBitmap.getHeight());
						resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
					}catch (Exception e) {
						// A failure while writing also nulls imageFile, so onActivityResult skips
						// the upload.
						imageFile = null;
						Log.e("Image", e.getMessage(),e);
					}
					
				} catch (Exception e) {
					imageFile = null;
					Log.e("Image", e.getMessage(),e);
				}
	 
		}
		
		/**
		 * Runs on the UploadImage worker thread. It posts a multipart form with the auth token
		 * from shared preferences and returns the parsed response.
		 */
		private Response<String> uploadImage(String type, File image) throws ClientProtocolException, IOException, JSONException {
			
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				int timeoutConnection = 20000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 35000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				HttpConnectionParams.setTcpNoDelay(httpParameters, true);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpContext localContext = new BasicHttpContext();
				HttpPost httpPost = new HttpPost(Url.UPLOAD_IMAGE);
				
				// Browser-compatible mode sends the parts in the plain form-upload layout.
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				entity.addPart("UniqueResortId", new StringBody("EXAMPLERESORT"));
				entity.addPart("AuthToken",new StringBody(Utils.getStringSharedPreference(getActivity(), "AuthToken")));
				entity.addPart("ImageType",new StringBody(type));
				entity.addPart("File", new FileBody(image, "image/png"));
				
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost, localContext);
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
	            // Only the first line of the response body is read and handed to the parser.
	            String sResponse = reader.readLine(); 
	            DeerVallyLog.i(sResponse);
				return CartografreeParser.parseImageUpload(sResponse);
				
	
		}

		/**
		 * Pads to two digits so the display matches the split in InitEvent: pad(7) gives "07" and
		 * pad(12) gives "12".
		 */
		private String pad(int c) {
		    if (c >= 10)
		           return String.valueOf(c);
		    else
		        return "0" + String.valueOf(c);
		}
		
		/**
		 * Passes this fragment as the callback, so the two methods below handle the answer.
		 */
		public void processOnBackNavigation(){
			showConfirmationAlert(getActivity(), getString(R.string.purchase_alert5),CreateEventFragment.this);
		}

		/**
		 * Confirming leaves the screen and drops the unsaved form.
		 */
		@Override
		public void onPositiveButtonClick() {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			fm.popBackStack();
		}

		@Override
		public void onNegativeButtonClick() {
			
		}

	/**
	 * Sends the event. The POI flag, invitees and public flag come from fragment fields rather
	 * than from params.
	 */
	private class CreateEventAsync extends AsyncTask<String, Void, Response<HashMap<String, String>>>{

		@Override
		protected void onPreExecute() {
			// Shares the progressDialog field with UploadImage; each task creates its own dialog
			// before showing it.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Response<HashMap<String, String>> doInBackground(String... params) {
			Response<HashMap<String, String>> response = new Response<HashMap<String,String>>();
			CartografreeService serviceImpl = CartografreeServiceFactory.getCartografreeService(getActivity());
			try {
				// params follow the order in validation: id, name, type, location name, latitude,
				// longitude, start, end, description, image path.
				Response<Boolean> created = serviceImpl.createEvents(params[0], params[1], params[2], params[3], isPOi, params[4], params[5], invitees, isPublic, params[6], params[7], params[8], params[9]);
				response.setSuccess(created.isSuccess());
				response.setServerMessage(created.getServerMessage());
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
			// On success the fragment is popped. On failure the server message is shown, and the
			// form stays for another attempt.
			if(response.isSuccess()){
				FragmentManager fm = getActivity().getSupportFragmentManager();
				fm.popBackStack();
				
			}else{
				showAlert(getActivity(), response.getServerMessage());
			}
			
			
		}

	}
	
	
	/**
	 * First step of the POI download. On success it hands the list to InsertPOIsintoDB, and that
	 * task dismisses the shared dialog.
	 */
	public class Getpoisfromserver extends AsyncTask<Void, Void, Response<ArrayList<HashMap<String, String>>>> {
		Context context;
		
		public Getpoisfromserver(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cannot be cancelled, so it stays until one of the two dismiss calls in this chain.
			progressDialogProfile.setMessage(context.getString(R.string.progress_bar_loading));
			progressDialogProfile.setCancelable(false);
			progressDialogProfile.show();
		}

		@Override
		protected Response<ArrayList<HashMap<String, String>>> doInBackground(Void... params) {
			Response<ArrayList<HashMap<String, String>>> response = new Response<ArrayList<HashMap<String,String>>>();
			CartografreeService serviceImpl = CartografreeServiceFactory.getCartografreeService(context);
			try {
				response = serviceImpl.getPOIlist();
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
		protected void onPostExecute(Response<ArrayList<HashMap<String, String>>> result) {
			super.onPostExecute(result);
			// The list is kept in allPOIs because the insert task reads it from that field, not
			// from a parameter.
			if(result.isSuccess()){	
				allPOIs = result.getResult();
				new InsertPOIsintoDB(getActivity()).execute();
				
				}else{
					
					// On failure the dialog is dismissed here, because the insert task never runs.
					progressDialogProfile.dismiss();
					rbCurrentLoc.setChecked(true);
					showAlert(getActivity(), getString(R.string.alert_check_internet));
				}
		}

		
		
		
		}
	
	
	/**
	 * Stores each downloaded POI locally, then opens the picker from local storage.
	 */
	public class InsertPOIsintoDB extends  AsyncTask<Void,Void,String>{
		Context context;
		
		public InsertPOIsintoDB(Context context) {
			
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				ArrayList<HashMap<String, String>> data = allPOIs;
				// Any exception ends the loop, so the POIs before the failing one stay inserted.
				for(int i=0;i<data.size();i++){
					HashMap<String, String> point = data.get(i);
					POIS.insertPOI(context, POIS.HashMapToPOI(point));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialogProfile.dismiss();
			// Opens the picker if local storage now holds any POIs; otherwise it falls back to
			// current location.
			if(POIS.getcount(getActivity())>0)
			{
				initiatePopupWindow(view);
			}else{
				rbCurrentLoc.setChecked(true);
			}
			
		}
		
	}
	
	
	/**
	 * Uploads imageFile as the image type passed in params[0]. On success, the returned path feeds
	 * event.ImagePath, which CreateEventAsync sends as the last argument.
	 */
	public class UploadImage extends AsyncTask<String, Void, Response<String>>{
		String type;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Response<String> doInBackground(String... params) {
			Response<String> response = new Response<String>();
			// onActivityResult passes "EventImage" here.
			type = params[0];
			try {
				response = uploadImage(params[0], imageFile);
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
		protected void onPostExecute(Response<String> result) {
			super.onPostExecute(result);
			
			progressDialog.dismiss();
			
			// On failure, the previous image path and its text stay unchanged.
			if(result.isSuccess()){
				imagePath = result.getResult();
				eventImagePath.setText(imagePath);
				event.ImagePath = imagePath;
			}
		}
	}
}
