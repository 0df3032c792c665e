/*
 * Lists friends with their first name, an optional profile image and a check icon that reflects
 * inviteStatus, reusing rows through a ViewHolder. The adapter only reads inviteStatus, so a
 * changed value appears once the list is redrawn. Profile images load through a new ImageLoader
 * per bind, with default_profileimg as the placeholder.
 */
package com.bralerex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerex.deervalley.R;
import com.bralerex.model.FriendList;
import com.bralerex.utils.ImageLoader;

import java.util.ArrayList;

public class InviteFriendAdapter extends ArrayAdapter<FriendList> {
	ArrayList<FriendList> friendsList;
	Activity context;

	public InviteFriendAdapter(Activity context, int textViewResourceId,
			ArrayList<FriendList> objects) {
		super(context, textViewResourceId, objects);
		friendsList = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.invite_friends_row, null);
			holder = new ViewHolder();
			holder.profileImage = (ImageView) v
					.findViewById(R.id.img_invite_friends_row);
			holder.name = (TextView) v
					.findViewById(R.id.txt_invite_friends_row_name);
			holder.check = (ImageView) v
					.findViewById(R.id.img_invite_friends_check);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		FriendList model = friendsList.get(position);
		holder.name.setText(model.FirstName);
		// The image view is tagged with the path before loading starts; a null path skips loading
		// entirely.
		if (model.ProfileImgPath != null) {
			holder.profileImage.setTag(model.ProfileImgPath);
			ImageLoader imageLoader = new ImageLoader(context, false, true);
			imageLoader.displayImage(model.ProfileImgPath, context,
					holder.profileImage, R.drawable.default_profileimg);
		}
		// Both branches set the drawable so that a recycled row always shows the current friend's
		// invite state.
		if (model.inviteStatus) {
			holder.check.setImageDrawable(context.getResources().getDrawable(
					R.drawable.addfriends_yes_icon));
		} else {
			holder.check.setImageDrawable(context.getResources().getDrawable(
					R.drawable.addfriends_no_icon));
		}
		return v;
	}

	static class ViewHolder {
		ImageView profileImage;
		TextView name;
		ImageView check;
	}
}
