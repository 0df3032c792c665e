package com.bralerex.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bralerex.deervalley.R;
import com.bralerex.model.FeedSModel;
import com.bralerex.utils.Utils;
import com.facebook.widget.ProfilePictureView;

import java.util.ArrayList;

/**
 * Binds social feed items (Facebook or Twitter) with a posting profile picture and relative time.
 */
public class FeedsAdapter extends ArrayAdapter<FeedSModel> {

	ArrayList<FeedSModel> feeds;
	Context context;

	public FeedsAdapter(Context context, int textViewResourceId,
			ArrayList<FeedSModel> objects) {
		super(context, textViewResourceId, objects);
		feeds = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.social_feed_row, null);
			holder = new ViewHolder();
			holder.text1 = (TextView) v.findViewById(R.id.txt_feed_message);
			holder.text2 = (TextView) v.findViewById(R.id.txt_feed_date);
			holder.text3 = (TextView) v.findViewById(R.id.txt_feed_name);
			holder.profilePictureView = (ProfilePictureView) v
					.findViewById(R.id.selection_profile_pic);
			// Cropping is set once per inflated row because it is the same for every item.
			holder.profilePictureView.setCropped(true);
			holder.type = (Button) v.findViewById(R.id.btn_feed_type);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		FeedSModel model = feeds.get(position);
		// When a user name is present it is shown in black before the message, using HTML markup.
		if (model.userName != null) {
			holder.profilePictureView.setVisibility(View.VISIBLE);
			holder.profilePictureView.setProfileId(model.fromId);
			holder.text1.setText(Html.fromHtml("<font color='#000000' "
					+ "style='bold'>" + model.userName + " : </font>"
					+ model.feed));
		} else {
			holder.profilePictureView.setVisibility(View.INVISIBLE);
			holder.text1.setText(model.feed);
		}
		// relativeCreatedTime must hold a number as a string; null or non-digit text makes
		// parseLong throw during binding.
		holder.text2.setText(Utils.getRelativeTime(Long
				.parseLong(model.relativeCreatedTime)));

		// Expanded items allow up to 500 lines; collapsed ones show two lines ending in an
		// ellipsis.
		if (model.expandStatus) {
			holder.text1.setMaxLines(500);
			holder.text1.setEllipsize(null);
		} else {
			holder.text1.setMaxLines(2);
			holder.text1.setEllipsize(TextUtils.TruncateAt.END);

		}
		// Any type other than "facebook" (case ignored) gets the Twitter icon.
		if (model.type.equalsIgnoreCase("facebook")) {
			holder.type.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.icn_fb));
		} else {
			holder.type.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.icn_twitter));
		}
		return v;
	}

	static class ViewHolder {
		TextView text1;
		TextView text2;
		TextView text3;
		ProfilePictureView profilePictureView;
		Button type;
	}
}
