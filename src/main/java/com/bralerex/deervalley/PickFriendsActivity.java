package com.bralerex.deervalley;

import android.app.Activity;
import android.content.Intent;

/**
 * The Facebook friend picker that FindFriendsFragment.startPickFriendsActivity names; nothing
 * starts that method, so this screen shows nothing of its own.
 */
public class PickFriendsActivity extends Activity {

	public static void populateParameters(Intent intent, String userId, boolean multiSelect, boolean showTitleBar) {
		// Whatever reads these extras must use the same keys.
		intent.putExtra("UserId", userId);
		intent.putExtra("MultiSelect", multiSelect);
		intent.putExtra("ShowTitleBar", showTitleBar);
	}
}
