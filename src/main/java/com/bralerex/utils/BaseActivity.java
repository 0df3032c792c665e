/*
 * Base activity for screens that swap fragments inside a single fragment_container, with shared
 * helpers for alerts, yes/no confirmations and fonts. startFragment and startFragmentfrommapview
 * replace the container's fragment and push the change onto the back stack, locking portrait or
 * landscape. onBackPressed then checks the back-stack depth and the class of the current fragment.
 * From those it either hands the press to that fragment, pops the stack, restarts the home screen,
 * switches to the map screen or finishes the activity. At depth one the container's fragment is
 * cast to BaseFragment without a catch, so fragments placed there extend it.
 */
package com.bralerex.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.bralerex.deervalley.R;
import com.bralerex.fragments.CreateEventFragment;
import com.bralerex.fragments.HomeFragment;
import com.bralerex.fragments.PurchaseTicketsFragment;
import com.bralerex.fragments.ReportProblemFragment;
import com.bralerex.fragments.SettingsFragment;
import com.bralerex.fragments.Trail_MapFragment;

public class BaseActivity extends SherlockFragmentActivity {

	public enum Font {
		HELIVETICA_NEUE_CONDENSED_BLACK
	}

	/**
	 * Finishes parent activity before launching child activity, as a consequnce
	 * of which whenever user hit back button from child activity he wont get
	 * back to parent activity
	 */
	public void startActivityFinishParent(Intent intent) {
		finish();
		startActivity(intent);
		// Android applies this fade only when it is called right after startActivity or finish, so
		// it has to stay after them.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Launches the intent and also puts ReportProblemFragment in this activity's container. That
	 * swap is not added to the back stack, so the stack depth that onBackPressed reads stays
	 * unchanged.
	 */
	public void startmapview(Intent intent) {
		startActivity(intent);
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Replace the contents of the container with the new fragment
		ft.replace(R.id.fragment_container, new ReportProblemFragment(), "Report Problem Fragment Tag");
		// Complete the changes added above
		ft.commit();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public void startFragment(SherlockFragment fragment, String tag) {
		// Locks portrait before the swap, so the new fragment is laid out in that orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Replace the contents of the container with the new fragment
		ft.replace(R.id.fragment_container, fragment, tag);
		// Each call adds one back-stack entry, and onBackPressed branches on that count.
		ft.addToBackStack(null);
		// Complete the changes added above
		ft.commit();
	}

	public void startFragmentfrommapview(SherlockFragment fragment, String tag) {
		// Same as startFragment, but locks landscape instead.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_container, fragment, tag);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * The null listener means OK only dismisses the dialog.
	 */
	public void showAlert(String message) {
		new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage(message)
				.setNeutralButton(android.R.string.ok, null).show();
	}

	public void showConfirmationAlert(Context context, String message,
			final ConfirmationAlertCallback callback) {
		// Title and dialog both use the passed context rather than this activity.
		new AlertDialog.Builder(context).setTitle(context.getString(R.string.app_name)).setMessage(message)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onPositiveButtonClick();
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onNegativeButtonClick();
					}
				}).show();

	}

	/**
	 * Exactly one of the two methods runs, depending on the button tapped.
	 */
	public interface ConfirmationAlertCallback {

		void onPositiveButtonClick();

		void onNegativeButtonClick();
	}

	@Override
	public void onBackPressed() {
		DeerVallyLog.i("OnBack pressed");
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() == 2) {
			Fragment fragment = fm.findFragmentById(R.id.fragment_container);
		}
		// Only the first pushed fragment remains. Its cast is not caught here, unlike in the
		// branch below.
		if (fm.getBackStackEntryCount() == 1) {
			BaseFragment fragment = (BaseFragment) fm.findFragmentById(R.id.fragment_container);
			if (fragment instanceof HomeFragment) {
				((HomeFragment) fragment).processOnBackNavigation();
			} else if (fragment instanceof SettingsFragment) {
				// Pops Settings, then pushes a new Home screen, so one entry remains once both
				// have run.
				fm.popBackStack();
				startFragment(new HomeFragment(), "Home Fragment Tag");
			} else if (fragment instanceof ReportProblemFragment) {
				
				// Trail_MapFragment is launched as an activity through an Intent, and this
				// activity is then finished.
				startActivity(new Intent(BaseActivity.this, Trail_MapFragment.class));
				finish();
			} else {
				finish();
			}
		} else {
			// Covers every depth other than one.
			try {
				BaseFragment fragment = (BaseFragment) fm
						.findFragmentById(R.id.fragment_container);
				// These two screens decide for themselves what Back does.
				if (fragment instanceof PurchaseTicketsFragment) {
					((PurchaseTicketsFragment) fragment).processOnBackNavigation();
				} else if (fragment instanceof CreateEventFragment) {
					((CreateEventFragment) fragment).processOnBackNavigation();
				} else {
					fm.popBackStack();
				}
			} catch (ClassCastException e) {
				fm.popBackStack();
			}

		}
	}

	public void clearBackStack(int lastItem) {
		FragmentManager fm = getSupportFragmentManager();
		// popBackStack is asynchronous, so the entry count does not drop inside the loop. With 5
		// entries and lastItem 1, i runs 0 to 3 and queues four pops, leaving one entry.
		for (int i = 0; i < fm.getBackStackEntryCount() - lastItem; i++) {
			fm.popBackStack();
		}
	}

	public void setFont(TextView textView, Font cartografreeFont) {
		Typeface font = Typeface.createFromAsset(getAssets(), getFontPath(cartografreeFont));
  		font = Utils.getfont(getBaseContext());
		textView.setTypeface(font);
		// Fixes the size at 16 scale-independent pixels, which the Button overload does not do.
		textView.setTextSize( TypedValue.COMPLEX_UNIT_SP,16);
	}

	public void setFont(Button bt, Font cartografreeFont) {
		// The Button overload uses the asset typeface directly.
		final Typeface font = Typeface.createFromAsset(getAssets(), getFontPath(cartografreeFont));
		bt.setTypeface(font);
	}

	/**
	 * Maps the enum to an asset path. The enum has one constant, and the default branch would
	 * return null.
	 */
	public String getFontPath(Font font) {
		String assetPath = null;
		switch (font) {
		case HELIVETICA_NEUE_CONDENSED_BLACK:
			assetPath = "fonts/HelveticaNeue-CondensedBlack.otf";
			break;

		default:
			break;
		}
		return assetPath;
	}

}
