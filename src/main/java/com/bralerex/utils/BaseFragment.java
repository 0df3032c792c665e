/*
 * Base for fragments shown by BaseActivity, repeating its alert, confirmation and font helpers.
 * These helpers go through the host activity or a given context, so they need the fragment to be
 * attached.
 */
package com.bralerex.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.bralerex.deervalley.R;
import com.bralerex.utils.BaseActivity.ConfirmationAlertCallback;
import com.bralerex.utils.BaseActivity.Font;

public class BaseFragment extends SherlockFragment {

	/**
	 * The dialog uses the given context, but the title comes from this fragment's getString, which
	 * needs the fragment to be attached.
	 */
	public void showAlert(Context context, String message) {
		new AlertDialog.Builder(context).setTitle(getString(R.string.app_name)).setMessage(message)
				.setNeutralButton(android.R.string.ok, null).show();
	}

	/**
	 * getActivity returns null once the fragment is detached, so this must run while it is
	 * attached.
	 */
	public void setFont(TextView textView, Font cartografreeFont) {
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
				getFontPath(cartografreeFont));
		font = Utils.getfont(getActivity());
		textView.setTypeface(font);
	}

	public void setFont(Button bt, Font cartografreeFont) {
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
				getFontPath(cartografreeFont));
		font = Utils.getfont(getActivity());
		bt.setTypeface(font);
	}

	/**
	 * Same mapping as BaseActivity.getFontPath: one asset path, or null from the default branch.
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

	/**
	 * Builds the dialog and title from the passed context, so it works without this fragment's own
	 * resources.
	 */
	public void showConfirmationAlert(Context context, String message,
			final ConfirmationAlertCallback callback) {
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

}
