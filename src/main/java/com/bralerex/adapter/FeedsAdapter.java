/*
 * Binds social feed entries to rows showing the message, a relative date, a Facebook profile
 * picture and a network icon. Entries with a userName show the picture for fromId and prefix the
 * message with the name in an HTML font tag. Entries without a userName hide the picture and show
 * the plain feed text. expandStatus decides whether the message is held to two lines with an end
 * ellipsis or allowed up to 500 lines.
 */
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
			holder.message = (TextView) v.findViewById(R.id.txt_feed_message);
			holder.date = (TextView) v.findViewById(R.id.txt_feed_date);
			holder.name = (TextView) v.findViewById(R.id.txt_feed_name);
			holder.profilePictureView = (ProfilePictureView) v
					.findViewById(R.id.selection_profile_pic);
			// Cropping is the same for every row, so it is set once at inflation.
			holder.profilePictureView.setCropped(true);
			holder.type = (Button) v.findViewById(R.id.btn_feed_type);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		FeedSModel model = feeds.get(position);
		if (model.userName != null) {
			// Visibility is set in both branches because a recycled row may still carry the other
			// entry's state.
			holder.profilePictureView.setVisibility(View.VISIBLE);
			holder.profilePictureView.setProfileId(model.fromId);
			holder.message.setText(Html.fromHtml("<font color='#000000' "
					+ "style='bold'>" + model.userName + " : </font>"
					+ model.feed));
		} else {
			holder.profilePictureView.setVisibility(View.INVISIBLE);
			holder.message.setText(model.feed);
		}
		// relativeCreatedTime is kept as a string and must parse as a long; otherwise
		// NumberFormatException is thrown during binding.
		holder.date.setText(Utils.getRelativeTime(Long
				.parseLong(model.relativeCreatedTime)));

		// Both branches set max lines and ellipsize, so a recycled row never keeps the previous
		// entry's expansion state.
		if (model.expandStatus) {
			holder.message.setMaxLines(500);
			holder.message.setEllipsize(null);
		} else {
			holder.message.setMaxLines(2);
			holder.message.setEllipsize(TextUtils.TruncateAt.END);

		}
		// Matched ignoring case; every type other than "facebook" gets the Twitter icon.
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
		TextView message;
		TextView date;
		TextView name;
		ProfilePictureView profilePictureView;
		Button type;
	}
}
