/*
 * Shows the map options screen: it wires the buttons that pick POI, trail and trail-status
 * filters, open a map, report a problem or drop a pin, and it uploads stored drop pins when it is
 * created. The three selection lists arrive as intent extras, are edited in multi-choice dialogs
 * through the shared dialogSelection list, and are passed as extras to the map activity the user
 * opens next. Dropping a pin runs locate_me, which picks three reference POIs around
 * current_location and turns the location into X/Y, then either uploads the pin with AddingDropPin
 * or stores it locally. droppin_Jsonarray is the payload that both upload tasks send, so it must
 * be filled before either task runs.
 */
package com.bralerex.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerex.backgroundservice.LocationHandlingService;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.DeerValleyStatelliteMap;
import com.bralerex.deervalley.R;
import com.bralerex.model.DropPinModel;
import com.bralerex.model.POIS;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapViewOptionMenu extends Activity implements View.OnClickListener 
{

	/**
	 * Names of the chosen POIs, trails and trail statuses. The intent extras replace them when
	 * present, and they are handed on when a map is opened. They are matched against dialog items
	 * ignoring case.
	 */
	private ArrayList<String> SelectedPOIs = new ArrayList<String>(), Selectedtrails = new ArrayList<String>();
	private ArrayList<String> SelectedStatus = new ArrayList<String>();

	/**
	 * The dialog and its text field are kept as fields because locate_me and AddingDropPin read
	 * the description and dismiss the dialog from their callbacks.
	 */
	private Dialog droppin_dialog;
	private EditText ETdrop_pin;

	/**
	 * Payload for submitDrop_Pin. onCreate fills it with the rows from
	 * DropPinModel.getAllDropPinstoUpload, and locate_me replaces it with the single new pin.
	 */
	JSONArray droppin_Jsonarray = new JSONArray(new ArrayList<JSONArray>());
	/**
	 * Shared by the tasks: locate_me creates it and AddingDropPin or the offline branch dismisses
	 * it, while DropPinuploadingtoserver creates and dismisses its own.
	 */
	public ProgressDialog progressDialog;

	/**
	 * Every POI row from POIS.getAll, loaded in locate_me's background step; the indexes that
	 * locate_me picks point into this list.
	 */
	public ArrayList<HashMap<String, String>> POIsTrails = null;
	/**
	 * Read once in onCreate from LocationHandlingService. All distances, angles and pin
	 * coordinates use this snapshot.
	 */
	public Location current_location = null;

	/**
	 * Row ids of the pins put into droppin_Jsonarray in onCreate, in the same order;
	 * DropPinuploadingtoserver passes them to updatestatus after a successful upload.
	 */
	private ArrayList<String> ids;
	/**
	 * Working list for the open multi-choice dialog. It is a fresh empty list unless the selection
	 * list being edited is non-empty, in which case it aliases that list.
	 */
	private ArrayList<String> dialogSelection;
    
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, not only on creation, so each return to this screen is recorded.
		Utils.GoogleAnalytics(this, "Map view option View");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview_option_view);
		TextView txtreportproblem = (TextView) findViewById(R.id.txt_reportproblem);
        txtreportproblem.setOnClickListener(this);
		findViewById(R.id.spinner_show_poi).setOnClickListener(this);
		findViewById(R.id.spinner_showtrail).setOnClickListener(this);
		findViewById(R.id.btn_drop_pin).setOnClickListener(this);
		findViewById(R.id.spinner_selected_status).setOnClickListener(this);
		findViewById(R.id.btn_set_meeting).setOnClickListener(this);
		findViewById(R.id.btnwinter).setOnClickListener(this);
		
		findViewById(R.id.btnsummer).setOnClickListener(this);
		findViewById(R.id.btnsatellite).setOnClickListener(this);
		findViewById(R.id.btnstandard).setOnClickListener(this);
		
		findViewById(R.id.btnsatellite).setOnClickListener(this);
		findViewById(R.id.btnstandard).setOnClickListener(this);
		
		// Extras replace the empty defaults. A list extra missing from a non-null bundle makes
		// that field null, because getStringArrayList returns null for an absent key.
		Bundle extras = getIntent().getExtras();
		current_location = LocationHandlingService.current_location;
		if (extras != null)
		{
			SelectedPOIs = extras.getStringArrayList("POIs");
			Selectedtrails = extras.getStringArrayList("Trails");
			SelectedStatus = extras.getStringArrayList("Status");
		
		}

		// Builds the upload payload from stored pins. ids is filled in the same loop, so the later
		// status update targets exactly the rows that were sent.
		ArrayList<HashMap<String, String>> droppinslist = DropPinModel.getAllDropPinstoUpload(this);
		int size = droppinslist.size();
		ids = new ArrayList<String>();
		DeerVallyLog.i("Sizee " + size);
		for (int i = 0; i < size; i++) 
		{
			JSONObject singlePoint = new JSONObject();
			try {
				ids.add(droppinslist.get(i).get("id"));
				singlePoint.put("Description",droppinslist.get(i).get("Description"));
				singlePoint.put("Longitude",droppinslist.get(i).get("Longitude"));
				singlePoint.put("Latitude",droppinslist.get(i).get("Latitude"));
				singlePoint.put("XCoordinate",droppinslist.get(i).get("XCoordinate"));
				singlePoint.put("YCoordinate",droppinslist.get(i).get("YCoordinate"));
				droppin_Jsonarray.put(singlePoint);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Uploads only when there is at least one pin and a network is available; otherwise the
		// rows stay as they are.
		if (size > 0) {
			if (Utils.checkNetwork(this))
				new DropPinuploadingtoserver().execute();
		}
	}


	@Override
	public void onBackPressed() 
	{
		// Back does not leave this screen. The user leaves through a button that starts another
		// activity and calls finish.
		Toast.makeText(this, "Select Map", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		// Report a problem and drop pin need a login. The filter dialogs open for everyone, but
		// the POI list that includes drop pins appears only for a logged-in user with stored pins.
		switch (v.getId()) {
		
		
		case R.id.txt_reportproblem:
			if (Utils.isLoggedIn(MapViewOptionMenu.this)) {
				Intent reportproblem = new Intent(MapViewOptionMenu.this,
						CartografreeActivity.class);
				// This boolean extra is the only difference from the plain CartografreeActivity
				// intent used in Alert_login.
				reportproblem.putExtra("Is Showing Report a problem", true);
				startActivity(reportproblem);
				MapViewOptionMenu.this.finish();
			}

			else {
				Alert_login();
			}
			break;
			
		case R.id.btn_drop_pin:
			if (Utils.isLoggedIn(MapViewOptionMenu.this)) 
			{
				show_dropPin_alert(); // DR pin only when logedin
			}

			else {
				Alert_login();
			}
			break;

		case R.id.spinner_showtrail:
			launchmultiselectionview("Show Trails", getResources().getStringArray(R.array.show_trails_array));
			break;

		case R.id.spinner_show_poi:
			if (Utils.isLoggedIn(MapViewOptionMenu.this)) {
				// For example, a logged-in user with 2 stored pins gets
				// show_poi_array_with_droppin, while a user with 0 pins or no login gets
				// show_poi_array.
				if (DropPinModel.getcount(this) > 0)
					launchmultiselectionview(
							"Show POI",
							getResources().getStringArray(
									R.array.show_poi_array_with_droppin));
				else
					launchmultiselectionview("Show POI", getResources()
							.getStringArray(R.array.show_poi_array));
			} else
				launchmultiselectionview("Show POI",
						getResources().getStringArray(R.array.show_poi_array));
			break;

		case R.id.spinner_selected_status:
			// Both branches open the same status list, so login makes no difference for this
			// button.
			if (Utils.isLoggedIn(MapViewOptionMenu.this)) {

				launchmultiselectionview(
						"Select Trail Status",
						getResources().getStringArray(
								R.array.show_trails_status_array));

			}

			else
				launchmultiselectionview(
						"Select Trail Status",
						getResources().getStringArray(
								R.array.show_trails_status_array));
			break;

		case R.id.btnsatellite:
			Intent mapSat = new Intent(MapViewOptionMenu.this, DeerValleyStatelliteMap.class);
			// Only the POIs and Trails lists travel with the map type here; SelectedStatus is sent
			// only by gotowintermap.
			mapSat.putExtra("MapType", "Satellite");
			mapSat.putStringArrayListExtra("POIs", SelectedPOIs);
			mapSat.putStringArrayListExtra("Trails", Selectedtrails);
			startActivity(mapSat);
			finish();
			break;
		case R.id.btnstandard:
			Intent mapStand = new Intent(MapViewOptionMenu.this, DeerValleyStatelliteMap.class);
			mapStand.putExtra("MapType", "Standard");
			mapStand.putStringArrayListExtra("POIs", SelectedPOIs);
			mapStand.putStringArrayListExtra("Trails", Selectedtrails);
			startActivity(mapStand);
			finish();
			break;
		case R.id.btnwinter:
			gotowintermap();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a dialog for the pin description that cannot be cancelled. Save requires non-blank
	 * text and a current_location that passes Utils.Onmountainstatus before locate_me runs.
	 */
	private void show_dropPin_alert() 
	{
		droppin_dialog = new Dialog(MapViewOptionMenu.this);
		droppin_dialog.setContentView(R.layout.drop_pin_popup);

		droppin_dialog.setTitle(getString(R.string.droppinalert_tittle));
		droppin_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.DKGRAY));
		ETdrop_pin = (EditText) droppin_dialog.findViewById(R.id.ET_droppindis);

		Button btnsave = (Button) droppin_dialog.findViewById(R.id.btnsave);
		Button btncancel = (Button) droppin_dialog.findViewById(R.id.btncancel);
		droppin_dialog.setCancelable(false);
		btncancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				droppin_dialog.dismiss();

			}
		});

		btnsave.setOnClickListener(new View.OnClickListener() 
		{

	
			@Override
			public void onClick(View v) {
				
				// A trimmed length of 0 means blank or whitespace only. For example, "   " shows
				// the error and nothing is saved.
				if(ETdrop_pin.getText().toString().trim().length() == 0)
				{		
					ETdrop_pin.setError(Utils.setErrorText(getString(R.string.error_blank)));
				}
				else
				{
					// Off the mountain, an alert is shown instead and the description dialog stays
					// open, so the user can still press Cancel.
					if(Utils.Onmountainstatus(current_location))
					{
						locate_me locate = new locate_me();
				     	locate.execute();
					}
					else
					{
						Alert_Onmountain_status();
					}
				}
				
				
			}
		});

		droppin_dialog.show();

	}

	/**
	 * Ok sends the user to CartografreeActivity and closes this screen; Cancel only closes the
	 * alert.
	 */
	private void Alert_login() 
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("DEERVALLEY "+getResources().getString(R.string.navigation_drawer_login));
		alertDialogBuilder
		.setMessage(getResources().getString(R.string.login_command))
		.setCancelable(false)

		.setPositiveButton("Ok",new DialogInterface.OnClickListener() 
		{
				@Override
				public void onClick(DialogInterface dialog,int id) 
				{
					Intent home = new Intent(MapViewOptionMenu.this, CartografreeActivity.class);
					startActivity(home);
					finish();	
				}
			}
		)
	
		.setNegativeButton("Cancel",new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,int id) 
				{					
				}
			});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private void Alert_internet() 
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("DEERVALLEY ");
		alertDialogBuilder
		.setMessage(getResources().getString(R.string.alert_check_internet))
		.setCancelable(false)
		.setNegativeButton("Ok",new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,int id) 
				{
					
				}
			});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Shown when the location fails the on-mountain check. Ok only closes the alert, leaving the
	 * description dialog open.
	 */
	private void Alert_Onmountain_status() 
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.onmountain_status_title));
		alertDialogBuilder
		.setMessage(getResources().getString(R.string.onmountain_status))
		.setCancelable(false)
		.setNegativeButton("Ok",new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog,int id) 
				{
					
				}
			});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Opens Trail_MapFragment with all three selection lists and the "options" marker, then
	 * finishes so Back will not return here.
	 */
	private void gotowintermap() 
	{
		Intent mapview = new Intent(this, Trail_MapFragment.class);
		mapview.putStringArrayListExtra("POIs", SelectedPOIs);
		mapview.putStringArrayListExtra("Trails", Selectedtrails);
		mapview.putStringArrayListExtra("Status", SelectedStatus);
		mapview.putExtra("Isfromprofile", "options");
		startActivity(mapview);
		finish();
	}

	/**
	 * The title tag picks which list is edited: "Show POI", "Select Trail Status", or anything
	 * else for trails. The same tag is checked again when OK is pressed.
	 */
	void launchmultiselectionview(String tag, String[] loaditems) 
	{
		dialogSelection = new ArrayList<String>();
		Log.i("SelectedPOIsstarting", "" + SelectedPOIs.size());
		final String[] items = loaditems;
		final boolean[] checkedItems = new boolean[items.length];
		for (int i = 0; i < items.length; i++)
			checkedItems[i] = false;
		
		if (tag.equalsIgnoreCase("Show POI")) 
		{
			if (SelectedPOIs.size() > 0) 
			{
				// Checks each item that matches some selected name, ignoring case. Example:
				// SelectedPOIs ["lifts"] and items ["Lifts","Food"] give checked [true,false].
				for (int j = 0; j < checkedItems.length; j++) {
					for (int i = 0; i < SelectedPOIs.size(); i++) {
						if (SelectedPOIs.get(i).equalsIgnoreCase(items[j])) {
							checkedItems[j] = true;
							break;
						}
						else
							checkedItems[j] = false;
					}

				}

				// dialogSelection becomes the selected list itself, not a copy. Checking or unchecking items
				// changes the selection at once, even before OK.
				dialogSelection = SelectedPOIs;
			}

		} 
		else if (tag.equalsIgnoreCase("Select Trail Status")) 
		{
			if (SelectedStatus.size() > 0) {
				for (int j = 0; j < checkedItems.length; j++) {
					for (int i = 0; i < SelectedStatus.size(); i++) {
						if (SelectedStatus.get(i).equalsIgnoreCase(items[j])) {
							checkedItems[j] = true;
							break;
						}
						else
							checkedItems[j] = false;
					}

				}

				
				// As with POIs, the dialog edits SelectedStatus directly when it already holds
				// names.
				dialogSelection = SelectedStatus;
			}

		}

		else 
		{
			if (Selectedtrails.size() > 0) 
			{

				for (int j = 0; j < checkedItems.length; j++) {
					for (int i = 0; i < Selectedtrails.size(); i++) {
						if (Selectedtrails.get(i).equalsIgnoreCase(items[j])) {
							checkedItems[j] = true;
							break;
						}
						else
							checkedItems[j] = false;
					}
				}
				// Trails follow the same rule: a non-empty Selectedtrails is edited in place.
				dialogSelection = Selectedtrails;
			}
		}

		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(tag)
				.setMultiChoiceItems(items, checkedItems,
						new DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								// Checking adds the item's name and unchecking removes its first
								// exact match. When dialogSelection is a fresh list, the change
								// reaches the field only through OK.
								if (isChecked)
									dialogSelection.add(items[which]);
								else if (dialogSelection.contains(items[which]))
									dialogSelection.remove(items[which]);
							}
						})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// OK stores the working list back into the field picked by tag. There is
						// no cancel button and the dialog cannot be cancelled, so OK is the only
						// way to close it.
						if (tag.equalsIgnoreCase("Show POI"))
							SelectedPOIs = dialogSelection;
						else if (tag.equalsIgnoreCase("Select Trail Status"))
							SelectedStatus = dialogSelection;
						else
							Selectedtrails = dialogSelection;

					}
				});
		ab.create();
		ab.setCancelable(false);
		ab.show();
	}



	
	/**
	 * Picks three reference POIs: the nearest one, the first one whose angle differs from it by
	 * more than 30, and the first one after the nearest whose angle differs by more than 30 from
	 * that second pick. onPostExecute then maps the location to X/Y from them.
	 */
	public class locate_me extends AsyncTask<Void, Void, String> {

		double distance = 0, distance2 = 0, distance3 = 0;
		/**
		 * Indexes into POIsTrails. id2 and id3 stay 0, which is row 0 of POIsTrails, when no POI
		 * passes its angle test.
		 */
		int id = 0, id2 = 0, id3 = 0, id4 = 0;
		double[] dis = null;
		double[] angle = null;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progressDialog = new ProgressDialog(MapViewOptionMenu.this);
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

		}

		@Override
		protected String doInBackground(Void... arg0) 
		{

			POIsTrails = POIS.getAll(MapViewOptionMenu.this);
			// dis, angle and po are parallel arrays, and po holds each entry's original row index
			// so the row can still be found after sorting.
			dis = new double[POIsTrails.size()];
			angle = new double[POIsTrails.size()];

			int tem;
			double tempAng;
			int po[] = new int[POIsTrails.size()];
		
			for (int i = 0; i < POIsTrails.size(); i++) 
			{
				Location required = new Location("pois");
				required.setLatitude(Double.parseDouble(POIsTrails.get(i).get("Latitude")));
				required.setLongitude(Double.parseDouble(POIsTrails.get(i).get("Longitude")));
				dis[i] = current_location.distanceTo(required);
				// The angle is multiplied by 57.2957795, which equals 180/π, and the threshold of
				// 30 below is compared in these scaled units.
				angle[i] = Utils.angleBetweenTwoLoc(current_location,required) * 57.2957795;
				po[i] = i;
				

			}

			// Sort by distance, keeping POI index and angle aligned
			for (int i = 0; i < POIsTrails.size(); i++)
			{
				// Exchange sort: after pass i, slot i holds the i-th smallest distance. Example:
				// distances [50,20,80] give dis [20,50,80] and po [1,0,2].
				for (int j = i + 1; j < POIsTrails.size(); j++)
				{
					if (dis[i] > dis[j])
					{
						double temp = dis[i];
						dis[i] = dis[j];
						dis[j] = temp;
						tem = po[i];
						po[i] = po[j];
						po[j] = tem;
						tempAng = angle[i];
						angle[i] = angle[j];
						angle[j] = tempAng;

					}
				}
			}

			
			// After sorting, slot 0 is the nearest POI.
			id = po[0];
			
			int j = 0;
			
			// Scans outward from the nearest POI for the first angle more than 30 away from the
			// nearest's angle, and j records its sorted slot. Example: angles [10,25,50,70,90]
			// pick slot 2. If no angle qualifies, j stays 0.
			for (int i = 0; i < POIsTrails.size(); i++) 
			{
				if (Math.abs(angle[i] - angle[0]) > 30)
				{
					id2 = po[i];
					j = i;
					break;
				}

			}

			// The third pick is compared with the second pick's angle, and starting at 1 skips the
			// nearest. Continuing the example, angle[j] is 50, so slot 4 (90) is the first one
			// more than 30 away.
			for (int i = 1; i < POIsTrails.size(); i++) 
			{
				if (Math.abs(angle[i] - angle[j]) > 30) 
				{
					id3 = po[i];
					break;
				}
			}

			DeerVallyLog.i(id + " " + id2 + " " + id3);

			// The return value is unused; the chosen indexes reach onPostExecute through the
			// task's fields.
			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			
			// Utils.getUserLocation receives the three rows in the order nearest, id2, id3,
			// together with the map size from Trail_MapFragment; a null result is treated as off
			// the mountain.
			ArrayList<HashMap<String, String>> dataPoi = new ArrayList<HashMap<String,String>>();
			dataPoi.add(POIsTrails.get(id));
			dataPoi.add(POIsTrails.get(id2));
			dataPoi.add(POIsTrails.get(id3));
			
			HashMap<String,Double> point = Utils.getUserLocation(current_location, dataPoi, Trail_MapFragment.MAP_WIDTH,Trail_MapFragment.MAP_HEIGHT);
			if(point != null)
			{
				
				double x = point.get("X");
				double y = point.get("Y");
				
				try
				{
					JSONObject singlePoint = new JSONObject();
					// The description is read from the dialog field now, after the background step
					// has finished.
					singlePoint.put("Description",ETdrop_pin.getText().toString().trim());
					singlePoint.put("Longitude",current_location.getLongitude()+"");
					singlePoint.put("Latitude",	current_location.getLatitude()+"");
					singlePoint.put("XCoordinate",x+"");
					singlePoint.put("YCoordinate",y+"");
					// The new pin is sent alone. Pins left in droppin_Jsonarray from onCreate or an
					// offline save already have their rows, uploaded or left for the next onCreate.
					droppin_Jsonarray = new JSONArray(new ArrayList<JSONArray>());
					droppin_Jsonarray.put(singlePoint);
					// Online, AddingDropPin receives x and y as strings and dismisses the progress
					// dialog when it finishes. Offline, the pin is only stored locally, with the
					// same "False" flag that AddingDropPin uses for a failed upload.
					if (Utils.checkNetwork(MapViewOptionMenu.this))
					{
						AddingDropPin droppinadding = new AddingDropPin();
						droppinadding.execute(x + "",y + "");
					}
					else
					{
						progressDialog.dismiss();
						DropPinModel model = new DropPinModel();
						model.Description = ETdrop_pin.getText().toString().trim();
						model.Latitude = current_location.getLatitude() + "";
						model.Longitude = current_location.getLongitude() + "";
						model.XCoordinate = x + "";
						model.YCoordinate = y + "";
						DropPinModel.insertDropPin(MapViewOptionMenu.this, model, "False");

						if (droppin_dialog.isShowing())
							droppin_dialog.dismiss();
					}

				
					
				}
		 		catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			else
			{
				Toast.makeText(MapViewOptionMenu.this,getString(R.string.off_mountain_alert2),Toast.LENGTH_SHORT).show();
			}
			
		}

	}

	
	/**
	 * Sends the single pin built by locate_me, then stores it locally either way: flagged "True"
	 * on success and "False" on failure.
	 */
	public class AddingDropPin extends AsyncTask<String, Void, Response<Boolean>> {

		String x, y;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Response<Boolean> doInBackground(String... params) {
			// x and y are kept so onPostExecute stores the same coordinates that were sent.
			x = params[0];
			y = params[1];
			Response<Boolean> response = new Response<Boolean>();
			CartografreeService serviceImpl = CartografreeServiceFactory
					.getCartografreeService(MapViewOptionMenu.this);
			
			// Each of the three caught exception types is recorded on the response through
			// setThrowable instead of being thrown, so onPostExecute decides the outcome from
			// isSuccess.
			try {
				response = serviceImpl.submitDrop_Pin(droppin_Jsonarray);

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
			progressDialog.dismiss();
			DropPinModel model = new DropPinModel();
			model.Description = ETdrop_pin.getText().toString().trim();
			model.Latitude = current_location.getLatitude() + "";
			model.Longitude = current_location.getLongitude() + "";
			model.XCoordinate = x + "";
			model.YCoordinate = y + "";
			// Empties the shared payload so the pin just sent does not stay in it.
			droppin_Jsonarray = new JSONArray(new ArrayList<JSONArray>());
			// Both branches store the pin and dismiss the description dialog; only the stored flag
			// differs.
			if (result.isSuccess()) {
				DropPinModel.insertDropPin(MapViewOptionMenu.this, model, "True");

				if (droppin_dialog.isShowing())
					droppin_dialog.dismiss();

			}

			else {
				 DropPinModel.insertDropPin(MapViewOptionMenu.this, model, "False");

				if (droppin_dialog.isShowing())
					droppin_dialog.dismiss();

			}

		}

	}

	/**
	 * Uploads the stored pins collected in onCreate. On success it passes ids to
	 * DropPinModel.updatestatus; on failure the rows are left unchanged.
	 */
	public class DropPinuploadingtoserver extends AsyncTask<String, Void, Response<Boolean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Creates its own progress dialog, which onPostExecute dismisses whether or not the
			// upload succeeded.
			progressDialog = new ProgressDialog(MapViewOptionMenu.this);
			progressDialog.setMessage(getString(R.string.progress_bar_loading));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

		}

		@Override
		protected Response<Boolean> doInBackground(String... params) {

			Response<Boolean> response = new Response<Boolean>();
			CartografreeService serviceImpl = CartografreeServiceFactory
					.getCartografreeService(MapViewOptionMenu.this);
			
			try {
				response = serviceImpl.submitDrop_Pin(droppin_Jsonarray);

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
			progressDialog.dismiss();

			// Only success touches the stored rows, so a failed upload keeps those pins in the set
			// that getAllDropPinstoUpload returns.
			if (result.isSuccess())
				DropPinModel.updatestatus(MapViewOptionMenu.this, ids);

		}

	}

}
