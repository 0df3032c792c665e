package com.bralerex.deervalley;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Application class: holds the state screens hand to each other (the picked Facebook friends,
 * whether create event returns from inviting friends, the POIs the satellite map shows).
 */
public class CartografreeApplication extends Application {

	/**
	 * These fields live only as long as the process. Nothing saves them.
	 */
	private List<GraphUser> selectedUsers;
	/**
	 * False until create event is reached from inviting friends.
	 */
	private boolean isfrominvitefriends = false;
	private ArrayList<HashMap<String, String>> POIs;

	/**
	 * The device's Android id, sent to the server as DeviceUniqueId.
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public void setSelectedUsers(List<GraphUser> users) {
		// Keeps the list given, not a copy, so later changes by the caller show here.
		selectedUsers = users;
	}

	public boolean getisfrominvitefriends() {
		return isfrominvitefriends;
	}

	public void setisfrominvitefriends(boolean isfrominvitefriends) {
		this.isfrominvitefriends = isfrominvitefriends;
	}

	public void setPOIs(ArrayList<HashMap<String, String>> POIs) {
		this.POIs = POIs;
	}
}
