package com.bralerex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralerex.model.GCMResponse;

/**
 * Receives push messages (com.google.android.c2dm.intent.RECEIVE) and stores each one in
 * TABLE_GCM_DB, where the news screen lists them.
 */
public class CartografreeGCMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		DeerVallyLog.i("Push message : " + message);
		// A push without a "message" extra is logged and not stored.
		if (message != null) {
			GCMResponse model = new GCMResponse();
			model.GCMResponseMessage = message;
			// The date is kept as epoch milliseconds in text form.
			model.GCMResponseDate = String.valueOf(System.currentTimeMillis());
			model.UserID = Utils.getStringSharedPreference(context, "userId");
			GCMResponse.insertGCM_DATA(context, model);
		}
	}
}
