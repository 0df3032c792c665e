/*
 * Binds a list of Contests to rows that show the contest name and an image loaded through
 * ImageLoader, and reuses inflated rows through a ViewHolder kept in the row's tag. Each bind
 * gives both row buttons a new ClickAction that carries the row position. A click looks that
 * position up in the shared contests list, wraps that one Contests in a list under the "data" key,
 * and asks the hosting BaseActivity to start a ContestFragment. The context is cast to Activity
 * for image loading and to BaseActivity for navigation, so the host must be both.
 */
package com.bralerex.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerex.deervalley.R;
import com.bralerex.fragments.ContestFragment;
import com.bralerex.model.Contests;
import com.bralerex.utils.BaseActivity;
import com.bralerex.utils.BaseFragment;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.ImageLoader;

import java.util.ArrayList;

public class ContestListAdapter extends ArrayAdapter<Contests> {

	/**
	 * This is the same list passed to the superclass, and ClickAction reads it by position, so its
	 * order must match the order of the displayed rows.
	 */
	ArrayList<Contests> contests;
	/**
	 * Replaced on every getView call and then used by setProfilePic within that same call.
	 */
	ImageLoader imageLoader;
	Context context;

	public ContestListAdapter(Context context, int textViewResourceId,
			ArrayList<Contests> objects, boolean editStatus) {
		super(context, textViewResourceId, objects);
		contests = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		imageLoader = new ImageLoader(context, false, true);
		ViewHolder holder;
		// Only a newly inflated row looks up its child views; a recycled row already carries its
		// holder in the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.contest_list_row, null);
			holder = new ViewHolder();
			holder.contest_name = (TextView) v.findViewById(R.id.txt_contest_list_name);
			holder.contest_des = (TextView) v.findViewById(R.id.txt_contest_list_des);
			holder.contest_end_date = (TextView) v.findViewById(R.id.txt_contest_list_date);
			holder.contest_image = (ImageView)v.findViewById(R.id.img_contest);
			holder.enter_contest_btn = (Button)v.findViewById(R.id.btn_entercontest);
			holder.see_other_entries_btn = (Button)v.findViewById(R.id.btn_see_other_entries);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		Contests model = contests.get(position);
		
		//set Click Action
		ClickAction action = new ClickAction(position);
		// Listeners are replaced on every bind so that a recycled row's buttons act on its current
		// position, not on the position it was first created for.
		holder.enter_contest_btn.setOnClickListener(action);
		holder.see_other_entries_btn.setOnClickListener(action);
		
		holder.contest_name.setText(model.ContestName);
		setProfilePic(model.ImagePath, holder.contest_image);
		return v;
	}

	static class ViewHolder {

		TextView contest_name;
		TextView contest_des;
		TextView contest_end_date;
		ImageView contest_image;
		Button enter_contest_btn;
		Button see_other_entries_btn;

	}
	
	/**
	 * The ImageView is tagged with the URL before ImageLoader is asked to fill it, with
	 * default_profileimg as the placeholder; the cast requires context to be an Activity.
	 */
	private void setProfilePic(String imageUrl, ImageView profilepic)
	{
		profilepic.setTag(imageUrl);
		DeerVallyLog.i("url  :"+imageUrl);
		imageLoader.displayImage(imageUrl, (Activity) context,
				profilepic, R.drawable.default_profileimg);
	}
	/**
	 * A single listener serves both buttons and tells them apart by view id; a click from any
	 * other id does nothing.
	 */
	public class ClickAction implements View.OnClickListener {

		int pos;

		public ClickAction(int pos) {
			this.pos = pos;
			Log.d("pos", pos + "");
		}

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {

			case R.id.btn_entercontest: {
				gotocontestdetails(pos);
				break;
			}
			
			case R.id.btn_see_other_entries:{
				gotoentries(pos);
				break;
			}

			default:
				break;
			}
		}
		
		/**
		 * The clicked contest is wrapped in a one-element list because the fragment receives it as
		 * a Parcelable ArrayList under "data".
		 */
		private void gotocontestdetails(int pos)
		{
			Contests model = contests.get(pos);
			final ArrayList<Contests> list = new ArrayList<Contests>();
			list.add(model);
			BaseFragment fragment = new ContestFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("data", list);
			fragment.setArguments(bundle);
			((BaseActivity) context).startFragment(fragment, "Contest Fragment Tag");
		}
		
		/**
		 * Builds the same fragment and bundle as gotocontestdetails, so both buttons open a
		 * ContestFragment for the clicked contest.
		 */
		private void gotoentries(int pos)
		{
			Contests model = contests.get(pos);
			final ArrayList<Contests> list = new ArrayList<Contests>();
			list.add(model);
			BaseFragment fragment = new ContestFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("data", list);
			fragment.setArguments(bundle);
			((BaseActivity) context).startFragment(fragment, "Contest Fragment Tag");
		}

	}

}
