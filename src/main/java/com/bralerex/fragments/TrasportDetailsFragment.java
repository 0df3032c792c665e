/*
 * Shows one web page in a WebView, chosen by the integer "Position" argument, with a progress
 * dialog while it loads. onCreateView maps the position to a URL, and for positions 4 to 6 also to
 * a different action bar title, then passes it to LoadUrl. LoadUrl configures the WebView, shows
 * the dialog and installs a WebViewClient that keeps link navigation inside the view, dismisses
 * the dialog when a page finishes and reports load errors in an alert. TransportListFragment sends
 * positions 1 to 3.
 */
package com.bralerex.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.Utils;

/**
 * Class : TrasportDetailsFragment.Extends BaseFragment{@link BaseFragment}.
 * Loads the url for the given position in a web view and sets the actionbar text.
 */

public class TrasportDetailsFragment extends BaseFragment implements
		View.OnClickListener {

	private View view;
	int pos;

	/**
	 * Reports the screen view through Utils.GoogleAnalytics().
	 */
	public void onStart() {
		super.onStart();
		Utils.GoogleAnalytics(getActivity(), "Trasport Details View");
	}

	/*
	 * Picks the url and actionbar title from the "Position" argument.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.transport_details, container, false);

		((CartografreeActivity) getActivity())
				.setActionbarTitle(getString(R.string.heading_transport));

		// If the bundle has no "Position" key, getInt returns 0, which falls to default and loads
		// nothing.
		pos = this.getArguments().getInt("Position");

		WebView webview = (WebView) view.findViewById(R.id.traport_details);
		webview.getSettings().setJavaScriptEnabled(true);

		switch (pos) {
		case 1:
			// The PDF address is appended to the Google Docs viewer URL with embedded=true, so the
			// WebView loads the viewer page, which renders the PDF.
			String myPdfUrl = "http://cdn.resort.example/ResortApp/CityBusTimetable.pdf";
			String url = "https://docs.google.com/gview?embedded=true&url="
					+ myPdfUrl;
			LoadUrl(webview, url);

			break;
		case 2:

			// Reuses the url variable declared in case 1: all cases of a switch share one scope,
			// so only an assignment is needed here.
			url = "https://go.parkcity.org/InfoPoint";
			LoadUrl(webview, url);

			break;
		case 3:

			myPdfUrl = "http://cdn.resort.example/ResortApp/LodgingGuestTransportationInfo.pdf";
			url = "https://docs.google.com/gview?embedded=true&url=" + myPdfUrl;
			LoadUrl(webview, url);
			break;
		// Cases 4 to 6 are not sent by TransportListFragment; each replaces the transport title
		// set above with its own.
		case 4:
			((CartografreeActivity) getActivity())
					.setActionbarTitle(getString(R.string.txt_ticket_ski_school));
			url = "https://www.resort.example/WhatToDo/SkiSchool";
			LoadUrl(webview, url);
			break;
		case 5:
			((CartografreeActivity) getActivity())
					.setActionbarTitle(getString(R.string.txt_ticket_rental));
			url = "https://www.resort.example/Rentals/Rental";
			LoadUrl(webview, url);
			break;
		case 6:
			((CartografreeActivity) getActivity())
					.setActionbarTitle(getString(R.string.heading_purchase_ticket));
			url = "https://www.resort.example/Tickets/Ticket/TicketLanding";
			LoadUrl(webview, url);
			break;

		// For an unknown position LoadUrl is never called, so the WebView stays blank and no
		// progress dialog appears.
		default:
			break;
		}
		return view;
	}

	/**
	 * Loading url to web view.
	 * 
	 * @param webview
	 * @param url
	 */
	private void LoadUrl(WebView webview, String url) {

		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		// Overview mode together with a wide viewport opens the page zoomed out to the screen
		// width; the built-in zoom controls let the user zoom back in.
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();
		// Shown at once with an empty title; only onPageFinished dismisses it, so it stays up
		// until a page has finished loading.
		final ProgressDialog progressBar = ProgressDialog.show(getActivity(),
				"", getString(R.string.progress_bar_loading));

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Loading the link in this same view and returning true keeps navigation inside
				// the WebView instead of passing it to another app.
				view.loadUrl(url);

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished can fire more than once, for example after a redirect, so the
				// check prevents a second dismiss.
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Reuses the single AlertDialog built above; the OK listener does nothing itself,
				// and pressing the button closes the dialog.
				alertDialog.setTitle("Error");
				alertDialog.setMessage(description);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				alertDialog.show();
			}

		});
		webview.loadUrl(url);
	}

	@Override
	public void onClick(View v) {

	}
}
