/*
 * Offers six language buttons; a tap stores the chosen code as the app locale and in a shared
 * preference, then starts CartografreeActivity through startActivityFinishParent. A handler posted
 * in onCreateView applies English after five seconds unless a button tap has already set the
 * static cancel flag.
 */
package com.bralerex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.Utils;

public class LanguageSelectFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	/**
	 * Static, so it is shared by every instance. A tap sets it to true and nothing here sets it
	 * back, so later displays of this screen in the same process skip the automatic fallback.
	 */
	private static boolean isTimerCancelled = false;

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Language View");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.language_select, container, false);
		((CartografreeActivity) getActivity()).setActionbarTitle(getString(R.string.heading_language));

		Button englishButton = (Button) view.findViewById(R.id.btn_language_english);
		englishButton.setOnClickListener(this);

		Button dutchButton = (Button) view.findViewById(R.id.btn_language_dutch);
		dutchButton.setOnClickListener(this);

		Button franceButton = (Button) view.findViewById(R.id.btn_language_france);
		franceButton.setOnClickListener(this);

		Button russianButton = (Button) view.findViewById(R.id.btn_language_russain);
		russianButton.setOnClickListener(this);

		Button spainButton = (Button) view.findViewById(R.id.btn_language_spain);
		spainButton.setOnClickListener(this);

		Button portugueseButton = (Button) view.findViewById(R.id.btn_language_portugese);
		portugueseButton.setOnClickListener(this);

		// Falls back to English if no language is picked within five seconds.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The screen may have been left within the five seconds.
				if (getActivity() == null) return;
				// The handler runs on the UI thread after the 5000 ms delay, so it reads the flag
				// only after any tap made in the meantime.
				if (!isTimerCancelled) {
					String languageCode = "en";
					Utils.setLanguageLocale(getActivity(), languageCode);
					Utils.setStringSharedPreference(getActivity(), "Cartografree Application Language", languageCode);
					((CartografreeActivity) getActivity()).startActivityFinishParent(new Intent(getActivity(), CartografreeActivity.class));
				}
			};
		}.sendEmptyMessageDelayed(0, 5000);

		return view;
	}

	@Override
	public void onClick(View v) {
		String languageCode = null;
		// Set before anything else so that a still-pending timer finds it true and does nothing.
		isTimerCancelled = true;
		switch (v.getId()) {
		case R.id.btn_language_english:
			languageCode = "en";
			break;

		case R.id.btn_language_france:
			languageCode = "fr";
			break;
		case R.id.btn_language_dutch:
			languageCode = "de";
			break;
		case R.id.btn_language_spain:
			languageCode = "es";
			break;
		case R.id.btn_language_russain:
			languageCode = "ru";
			break;
		case R.id.btn_language_portugese:
			languageCode = "pt";
			break;
		}
		// An id outside the six cases leaves languageCode null, and it is passed on unchanged.
		Utils.setLanguageLocale(getActivity(), languageCode);
		Utils.setStringSharedPreference(getActivity(), "Cartografree Application Language", languageCode);
		((CartografreeActivity) getActivity()).startActivityFinishParent(new Intent(getActivity(), CartografreeActivity.class));
	}
}
