/*
 * Fills the contest screen from the single Contests parcel in its arguments. The header views take
 * the contest's text fields and its image. Then one name label and one photo for each current
 * entry are appended to the entries container in list order. One ImageLoader, created for each
 * view, loads the header image and every entry photo, and each call is passed
 * R.drawable.default_profileimg.
 */
package com.bralerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.deervalley.R;
import com.bralerex.model.Contests;
import com.bralerex.model.CurrentEntryModel;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DateTimeFormatter;
import com.bralerex.utils.ImageLoader;
import com.bralerex.utils.Utils;

/**
 * One contest, passed by ContestListAdapter as the only item of the "data" list: its image, name,
 * caption, description, end date and the entries made so far (user name and entry photo).
 */
public class ContestFragment extends BaseFragment {

	private View view;

	@Override
	public void onStart() {
		super.onStart();
		// Reports this screen each time the fragment starts, so a return from the back stack
		// counts again.
		Utils.GoogleAnalytics(getActivity(), "Contest View");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.contest, container, false);
		((CartografreeActivity) getActivity()).setActionbarTitle("CONTEST");
		// The arguments must hold a "data" parcelable list whose first item is a Contests; a
		// missing key or an empty list throws here, and any further items are ignored.
		Contests contest = (Contests) getArguments().getParcelableArrayList("data").get(0);
		ImageLoader imageLoader = new ImageLoader(getActivity());

		ImageView image = (ImageView) view.findViewById(R.id.img_contest_details);
		image.setTag(contest.ImagePath);
		imageLoader.displayImage(contest.ImagePath, getActivity(), image, R.drawable.default_profileimg);
		((TextView) view.findViewById(R.id.txt_contest_name)).setText(contest.ContestName);
		((TextView) view.findViewById(R.id.txt_contest_caption)).setText(contest.ContestCaption);
		((TextView) view.findViewById(R.id.txt_contest_description)).setText(contest.ContestDescription);
		// EndDateTimeStamp is in seconds, like the other server time stamps.
		((TextView) view.findViewById(R.id.txt_contest_end_date)).setText("Ends "
				+ DateTimeFormatter.getLocalDate(contest.EndDateTimeStamp * 1000, DateTimeFormatter.FORMAT_MMMM_dd_yyyy));

		LinearLayout entries = (LinearLayout) view.findViewById(R.id.contest_entries);
		// An empty CurrentEntries list leaves the container without children; each entry adds two
		// children, its name and then its photo.
		for (int i = 0; i < contest.CurrentEntries.size(); i++) {
			CurrentEntryModel entry = contest.CurrentEntries.get(i);
			TextView name = new TextView(getActivity());
			name.setText(entry.UserName);
			entries.addView(name);
			ImageView photo = new ImageView(getActivity());
			// Lets the photo keep its aspect ratio when its size is fitted to the layout.
			photo.setAdjustViewBounds(true);
			photo.setTag(entry.ContestImageiUrl);
			imageLoader.displayImage(entry.ContestImageiUrl, getActivity(), photo, R.drawable.default_profileimg);
			entries.addView(photo);
		}
		return view;
	}
}
