/*
 * Checks that once a language is saved, the launcher opens straight onto home and shows all five
 * of the main home buttons. Reading App.SERVER in a static field makes App's static setup run as
 * this class loads.
 */
package com.bralerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static final Object SERVER = App.SERVER;

	@Test
	public void theLauncherShowsHomeOnceALanguageIsSaved() throws Exception {
		App.chooseEnglish();
		Activity activity = App.launch();
		assertTrue(((CartografreeActivity) activity).getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container) instanceof HomeFragment);
		// Each listed button must be visible, not merely present.
		for (int id : new int[] { R.id.btn_home_trail_map, R.id.btn_home_mtn_info, R.id.btn_home_events, R.id.btn_home_people, R.id.btn_home_tickets }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
	}
}
