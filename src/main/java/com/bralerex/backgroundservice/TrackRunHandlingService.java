/*
 * Keeps GPS updates registered while the service is started and, on request, sends the figures of
 * one run to the server. onStartCommand records the run start time and registers the listener,
 * which ignores fixes; onDestroy unregisters it. Other code reaches the running instance through
 * getInstance and calls uploadRunDataToServer, which gathers the run's name, difficulty, timing
 * and counters, starts a SubmitUserTrackRunTask and then resets the per-run fields and start time
 * for the next run. The task clears submitTrackRunStatus before it runs and sets it again when
 * done, so at most one upload is in flight.
 */
package com.bralerex.backgroundservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.bralerex.model.Response;
import com.bralerex.model.TrailRunsModel;
import com.bralerex.service.CartografreeService;
import com.bralerex.service.CartografreeServiceFactory;
import com.bralerex.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Class for Running the track run service
 * in the background
 */
public class TrackRunHandlingService extends Service{
 	private LocationManager lm;
 	Location runStartLocation;
 	Location lastLoc;
 	private static TrackRunHandlingService instance;
 	int runCount = 0;
 	double singleRunDistance;
 	double singleRunVertical;
 	double singleRunAltitude;
 	double maxAltitude;
 	int speedInKilomMeter;
 	double singleRunDuration;
 	double totalDist = 0;
 	double totalVertical = 0;
 	double maxTopSpeed = 0;
    /**
     * True while no upload is running; uploadRunDataToServer submits only when this is set.
     */
    boolean submitTrackRunStatus = true;
	SubmitUserTrackRunTask submitUserTrackRun = new SubmitUserTrackRunTask();
	int runEnd = 0;
	double SingleRunTopspeed = 0;
	boolean runState;
	
	private class SubmitUserTrackRunTask extends AsyncTask<String, Void, Response<Boolean>>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			submitTrackRunStatus = false;
		}
		
		@Override
		protected Response<Boolean> doInBackground(String... params) {
			Response<Boolean> response = new Response<Boolean>();
			CartografreeService serviceImpl = CartografreeServiceFactory.getCartografreeService(TrackRunHandlingService.this);
			try {
				// params holds, in order: run id, run name, difficulty, distance, vertical,
				// altitude, top speed, duration in seconds and timestamp in seconds, all as
				// strings.
				response = serviceImpl.submitTrackRunData(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8], null);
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
		protected void onPostExecute(Response<Boolean> result) {
			super.onPostExecute(result);
			submitTrackRunStatus = true;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	//Created by consctructor, only once in service lifecycle
	@Override
	public void onCreate()
	{
		super.onCreate();
		instance=this;
	}
	
	//Static instance of this service
	public static TrackRunHandlingService getInstance(){
		return instance;
	}
	
	long startTime;
	long timeDiff;
	boolean runStart=true;
	JSONArray runCoodinate = new JSONArray();
	ArrayList<String> runPoints = new ArrayList<String>();
	
	
	//GPS listener; location updates are currently ignored.
	LocationListener listener = new LocationListener(){
		@Override
		public void onLocationChanged(Location location){
			
		}


		@Override
		public void onProviderDisabled(String provider){}

		@Override
		public void onProviderEnabled(String provider){}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras){}
	};
	
	//Start the trackRun Service.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		startTime=System.currentTimeMillis();
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Asks for GPS fixes at most every 5000 ms and only after a move of at least 2 metres.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 2, listener);
		return super.onStartCommand(intent, flags, startId);
	}
	
	//Service destroyed: its GPS listener is removed.
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		lm.removeUpdates(listener);
	}
	
	
	//Start the upload thread.
	public void uploadRunDataToServer(){
		// Run duration in whole seconds since startTime: a start at 1,000,000 ms and a call at
		// 1,095,500 ms give 95.
		timeDiff = (System.currentTimeMillis()-startTime)/1000;
		String trackRunName = Utils.getStringSharedPreference(TrackRunHandlingService.this, "Track Run Name");
		String difficulty = TrailRunsModel.getDifficulty(TrackRunHandlingService.this, trackRunName);
		Date d = new Date();
		// Seconds since the epoch; the value names the run, as "run" followed by that number, and
		// is also sent as the run's time.
		Long runDateAndTime = d.getTime()/1000;
		JSONArray poiArray = new JSONArray();
		for(int j=0; j<runPoints.size(); j++){
			poiArray.put(runPoints.get(j));
		}
		runCount=runCount+1;
		// The upload is skipped when one is still running or the stored record setting is false;
		// the counters are reset below in either case, so that run's figures are not sent later.
		if(submitTrackRunStatus && Utils.getBooleanSharedPreference(TrackRunHandlingService.this, "Track Run Record Status")){
			submitUserTrackRun = new SubmitUserTrackRunTask();
			submitUserTrackRun.execute("run"+ runDateAndTime, trackRunName, difficulty, singleRunDistance+"", singleRunVertical+"", singleRunAltitude+"", SingleRunTopspeed+"", timeDiff+"", runDateAndTime+"",runCoodinate.toString());
			
		}
		SingleRunTopspeed=0;
		singleRunDistance=0;
		singleRunAltitude=0;
		runPoints=new ArrayList<String>();
		runCoodinate = new JSONArray();
		// Restarting the clock here makes the next call measure the following run from this
		// moment.
		startTime=System.currentTimeMillis();
	}
}
