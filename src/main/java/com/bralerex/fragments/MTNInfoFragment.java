/*
 * Presents the mountain-information menu: eight buttons, each given the Utils.getfont typeface and
 * routed to onClick. onClick opens a matching fragment through the host BaseActivity's
 * startFragment under a string tag. onPause saves the ScrollView offset into scrollTop and
 * onResume reapplies it, so returning to this screen restores the scroll position. onCreateView
 * must run first, because both of those methods read the inflated view field.
 */
package com.bralerex.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.utils.BaseActivity;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.Utils;

public class MTNInfoFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	/**
	 * This is kept as an instance field rather than in the view, so the offset survives the view
	 * being inflated again in onCreateView. A value of 0 means the list is at the top and there is
	 * nothing to restore.
	 */
	private int scrollTop = 0;

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Mtn Info View");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mtn_info, container, false);
		// This call must follow the inflate above, because initListeners looks up every button
		// through the view field.
		initListeners();
		((CartografreeActivity) getActivity())
				.setActionbarTitle(getString(R.string.heading_mtn_info));
		return view;
	}

	private void initListeners() {
		final Button trailConditionButton = (Button) view
				.findViewById(R.id.btn_mtn_info_trail_condition);
		trailConditionButton.setTypeface(Utils.getfont(getActivity()));
		trailConditionButton.setOnClickListener(this);

		final Button webCamsButton = (Button) view
				.findViewById(R.id.btn_mtn_info_web_cams);
		webCamsButton.setTypeface(Utils.getfont(getActivity()));
		webCamsButton.setOnClickListener(this);

		final Button lodgingButton = (Button) view
				.findViewById(R.id.btn_mtn_info_lodging);
		lodgingButton.setTypeface(Utils.getfont(getActivity()));
		lodgingButton.setOnClickListener(this);

		final Button directoryButton = (Button) view
				.findViewById(R.id.btn_mtn_info_directory);
		directoryButton.setTypeface(Utils.getfont(getActivity()));
		directoryButton.setOnClickListener(this);

		final Button socialFeedsButton = (Button) view
				.findViewById(R.id.btn_mtn_info_social_feeds);
		socialFeedsButton.setTypeface(Utils.getfont(getActivity()));
		socialFeedsButton.setOnClickListener(this);

		final Button weatherSnowButton = (Button) view
				.findViewById(R.id.btn_mtn_info_weather_snow);
		weatherSnowButton.setTypeface(Utils.getfont(getActivity()));
		weatherSnowButton.setOnClickListener(this);

		final Button transportButton = (Button) view
				.findViewById(R.id.btn_mtn_info_transport);
		transportButton.setTypeface(Utils.getfont(getActivity()));
		transportButton.setOnClickListener(this);

		final Button glossaryButton = (Button) view
				.findViewById(R.id.btn_mtn_info_glossary);
		glossaryButton.setTypeface(Utils.getfont(getActivity()));
		glossaryButton.setOnClickListener(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		final ScrollView scrollView = (ScrollView) view
				.findViewById(R.id.lay_scroll_view_mtn_info);
		// The offset is read here, while the view still exists; for example, a list scrolled 480
		// pixels down stores 480.
		scrollTop = scrollView.getScrollY();
		DeerVallyLog.d(scrollTop + "");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restoring is skipped at 0 because a newly inflated ScrollView already starts at the top.
		if (scrollTop != 0) {
			// The scroll is posted to the main thread's message queue instead of running now. That
			// way it happens after the current lifecycle call returns and after layout has
			// measured the content. Scrolling an unmeasured ScrollView would clamp the offset
			// against a zero-height child.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					final ScrollView scrollView = (ScrollView) view
							.findViewById(R.id.lay_scroll_view_mtn_info);
					scrollView.scrollTo(0, scrollTop);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Each button id maps to one new fragment instance. The lodging button opens
		// LodginScreenFragment, the glossary button opens ResortMapListFragment, and unmatched ids
		// do nothing.
		switch (v.getId()) {
		case R.id.btn_mtn_info_trail_condition:
			((BaseActivity) getActivity()).startFragment(
					new TrailStatusFragment(),
					"Trail Status Fragment Tag");
			break;
		case R.id.btn_mtn_info_weather_snow:
			((BaseActivity) getActivity()).startFragment(
					new WeatherFragment(),
					"Weather Fragment Tag");
			break;
		case R.id.btn_mtn_info_web_cams:
			((BaseActivity) getActivity()).startFragment(
					new WebCamListFragment(),
					"Web Cam List Fragment Tag");
			break;
		case R.id.btn_mtn_info_lodging:
			((BaseActivity) getActivity()).startFragment(
					new LodginScreenFragment(),
					"Lodge Screen Fragment Tag");
			break;
		case R.id.btn_mtn_info_directory:
			((BaseActivity) getActivity()).startFragment(
					new DirectoryListFragmentLatest(),
					"Directory List Fragment Tag");
			break;
		case R.id.btn_mtn_info_transport:
			((BaseActivity) getActivity()).startFragment(
					new TransportListFragment(),
					"Transport List Fragment Tag");
			break;
		case R.id.btn_mtn_info_social_feeds:
			((BaseActivity) getActivity()).startFragment(
					new SocialFeedsFragment(),
					"Social Feeds Fragment Tag");
			break;
		case R.id.btn_mtn_info_glossary:
			((BaseActivity) getActivity()).startFragment(
					new ResortMapListFragment(),
					"Resort List Fragment Tag");
			break;
		}
	}
}
