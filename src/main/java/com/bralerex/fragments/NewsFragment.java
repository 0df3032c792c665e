/*
 * Shows the news messages stored on the device in a list, reading them through
 * GCMResponse.getAllNews each time the view is created. When none are stored, an alert says so,
 * and closing it pops this screen off the back stack, which returns to the previous screen.
 */
package com.bralerex.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bralerex.adapter.NewsAdapter;
import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.GCMResponse;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.Utils;

import java.util.ArrayList;

public class NewsFragment extends BaseFragment {
	private View view;
	ListView list;

	@Override
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "News View");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.news_list, container, false);
		((CartografreeActivity) getActivity())
				.setActionbarTitle(getString(R.string.btn_home_news));

		list = (ListView) view.findViewById(R.id.list_view_event_list);

		ArrayList<String> News = GCMResponse.getAllNews(getActivity());
		Log.e("News.size", "" + News.size());

		// A dismiss listener does the pop rather than the OK handler, so closing the alert either
		// by the button or by back leaves the screen.
		if (News.size() <= 0) {
			final AlertDialog dialog = new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.app_name))
					.setMessage(getString(R.string.alert_news))
					.setNeutralButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Do nothing
								}
							}).show();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Nothing to pop if the fragment was detached before the dialog is dismissed.
					if (getActivity() == null) return;
					FragmentManager fm = getActivity()
							.getSupportFragmentManager();
					fm.popBackStack();
				}
			});
		}

		// The adapter is set even with zero items, so the list stays empty behind the alert.
		NewsAdapter adapter = new NewsAdapter(getActivity(),
				R.id.list_view_event_list, News);
		list.setAdapter(adapter);

		return view;
	}

}
