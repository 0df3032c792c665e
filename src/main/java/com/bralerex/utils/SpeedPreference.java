package com.bralerex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Keeps the speedometer needle's last target, so the next move starts from where the needle was.
 * The value is read back with Integer.parseInt, so it is never null: "0" until one is stored.
 */
public class SpeedPreference {

	private static final String PREVIOUS_NEEDLE_VALUE = "Previous Needle Value";

	private SharedPreferences speedPreference;

	public SpeedPreference(Context context) {
		speedPreference = context.getSharedPreferences("Speed Preference", Context.MODE_PRIVATE);
	}

	/**
	 * Stored as given. Readers parse it with Integer.parseInt, so it must be an integer string.
	 */
	public void setPreviousNeedleValue(String value) {
		Editor editor = speedPreference.edit();
		editor.putString(PREVIOUS_NEEDLE_VALUE, value);
		// commit writes to disk before returning; its result is ignored.
		editor.commit();
	}

	public String getPreviousNeedleValue() {
		return speedPreference.getString(PREVIOUS_NEEDLE_VALUE, "0");
	}
}
