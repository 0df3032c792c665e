package com.bralerex.geofence;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.app.Notification;
import android.text.TextUtils;
import android.util.Log;

import com.bralerex.deervalley.R;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.util.List;

/**
 * Receives geofence transition intents on a worker thread and posts one notification naming the
 * transition and every triggering geofence ID.
 */
public class CartografreeGeoFenceService extends IntentService {

	/**
	 * A constructor is required, and must call the super IntentService(String)
	 * constructor with a name for the worker thread
	 */
	public CartografreeGeoFenceService() {
		super("CartografreeGeoFenceIntentService");
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns,
	 * IntentService stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		String TAG = "Geofence";
		Log.d(TAG, "Service");
		// Get the transition type
		int transitionType = LocationClient.getGeofenceTransition(intent);
		// Get the geofence(s) that triggered the request
		List<Geofence> triggeringGeofences = LocationClient .getTriggeringGeofences(intent);
		// An intent that reports an error carries no geofences, so there is nothing to notify.
		if(triggeringGeofences==null){
			return;
		}
		String locationIds[] = new String[triggeringGeofences.size()]; 
		// Get the ID of each geofence that triggered the notification
		for (int i = 0; i < triggeringGeofences.size(); i++) {
			locationIds[i] = triggeringGeofences.get(i).getRequestId(); 
		}
		// IDs are joined in the order reported, so "lodge" and "lift" become "lodge,lift".
		String triggerLocation = TextUtils.join(",", locationIds);
		String LocationTitle = locationIds[0];
		
		// Any transition other than enter is reported as "EXIT". The IDs go in as the title
		// argument, so the text reads "lodge,lift :: ENTER".
		sendNotification(transitionType==Geofence.GEOFENCE_TRANSITION_ENTER?"ENTER":"EXIT", triggerLocation);
		String contentText = "";
		// This text only feeds the debug log.
		contentText += transitionType==Geofence.GEOFENCE_TRANSITION_ENTER?"ENTER":"EXIT";
		if(triggeringGeofences!=null && triggeringGeofences.size()>0){
			for(Geofence g:triggeringGeofences){
				contentText += " "+g.getRequestId();
				Log.d("Geofenceservice",""+contentText );
			}
		}
		Log.d("contentText", ""+contentText);
	}
	
	public void TrackIdentified(String status){
		
	}
	 /**
	  * The fixed ID 0 makes each new notification replace the one still shown.
	  */
	 private void sendNotification(String msg, String title) {
	        Notification.Builder mBuilder =
	                new Notification.Builder(this)
	                .setSmallIcon(R.drawable.deer_valley_icon)
	                .setContentTitle(getResources().getString(R.string.app_name))
	                .setStyle(new Notification.BigTextStyle()
	        .bigText(""+title+" :: "+msg))
	                .setContentText(""+title+" :: "+msg)
	                .setAutoCancel(true);
	        // custom vibration
	        int dot = 200;      // Length of a Morse Code "dot" in milliseconds
	        int dash = 500;     // Length of a Morse Code "dash" in milliseconds
	        int short_gap = 200;    // Length of Gap Between dots/dashes
	        int medium_gap = 500;   // Length of Gap Between Letters
	        int long_gap = 1000;    // Length of Gap Between Words
	        // Index 0 is the delay before vibrating. Odd entries vibrate and even entries pause,
	        // so the trailing long gap is silent. The whole pattern lasts 5900 ms.
	        long[] pattern = {
	            0,  // Start immediately
	           dot, short_gap, dot, short_gap, dot,    // s
	            medium_gap,
	           dash, short_gap, dash, short_gap, dash, // o
	            medium_gap,
	           dot, short_gap, dot, short_gap, dot,    // s
	            long_gap
	       };
	        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
	         mBuilder.setVibrate(pattern);
	        
	         mBuilder.setSound(soundUri);
	        NotificationManager mNotificationManager =
	                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        mNotificationManager.notify(0, mBuilder.build());
	    }
}
