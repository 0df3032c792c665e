package com.bralerex.deervalley;

import android.content.Intent;
import android.os.Bundle;

import com.bralerex.backgroundservice.LocationHandlingService;
import com.bralerex.fragments.HomeFragment;
import com.bralerex.fragments.LanguageSelectFragment;
import com.bralerex.fragments.ReportProblemFragment;
import com.bralerex.utils.BaseActivity;
import com.bralerex.utils.Utils;
import com.facebook.Session;

/**
 * Launcher activity. It hosts every screen of the app in R.id.fragment_container and picks the
 * first one: the language screen while no language is saved, the report form when the map asks
 * for it, otherwise home.
 */
public class CartografreeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must hold R.id.fragment_container before any startFragment call.
		setContentView(R.layout.cartografree_main);

		// The location service keeps the current location, the on-mountain status and the track
		// run stop receiver, which home, create event, the maps and the AR screen read. It runs for
		// every user and checks the login itself before each upload.
		startService(new Intent(this, LocationHandlingService.class));

		// On recreation the fragment manager restores the back stack itself.
		if (savedInstanceState == null) {
			// Each first fragment goes through startFragment, so it is the single back stack entry
			// that onBackPressed expects.
			if (Utils.getStringSharedPreference(this, "Cartografree Application Language") == null) {
				// A null preference means no language has been saved yet.
				startFragment(new LanguageSelectFragment(), "Language Select Fragment Tag");
			} else if (getIntent().getBooleanExtra("Is Showing Report a problem", false)) {
				// The extra is false when absent, so a plain launch falls through to home.
				startFragment(new ReportProblemFragment(), "Report Problem Fragment Tag");
			} else {
				startFragment(new HomeFragment(), "Home Fragment Tag");
			}
		}
	}

	/**
	 * Fragments call this from onCreateView, casting their activity to this class, so they must be
	 * hosted here.
	 */
	public void setActionbarTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs before the Facebook session handling.
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook logins opened on this activity finish here.
		Session session = Session.getActiveSession();
		if (session != null) {
			// The session gets every result that reaches this activity, not only Facebook ones.
			session.onActivityResult(this, requestCode, resultCode, data);
		}
	}
}
