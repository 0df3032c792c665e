package com.bralerex;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here (not part of the test run): the stand-in server, the launcher from the
 * manifest under Robolectric, and what the first screen shows. README: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// This asserts nothing. It prints where the server listens, the title of the launched
		// screen and the texts of its first fragment.
		System.out.println("Stand-in server: " + App.SERVER.getAddress());
		Activity activity = App.launch();
		System.out.println("Screen: " + activity.getActionBar().getTitle());
		System.out.print(App.texts(activity.findViewById(com.bralerex.deervalley.R.id.fragment_container)));
	}
}
