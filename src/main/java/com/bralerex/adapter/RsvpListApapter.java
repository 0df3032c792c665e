/*
 * Lists invitees with a profile image, a user name and a check icon whose image depends only on
 * the type string given to the constructor: the yes icon for "Going" in any case and the no icon
 * otherwise, the same for every row. Rows are inflated from add_friends_row once and reused
 * through a ViewHolder tag.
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
import com.bralerex.model.InviteesModel;
import com.bralerex.utils.ImageLoader;

import java.util.ArrayList;

public class RsvpListApapter extends ArrayAdapter<InviteesModel> {

	ArrayList<InviteesModel> inviteesList;
	Activity context;
	/**
	 * Fixed for the adapter's life and must be non-null, since getView calls equalsIgnoreCase on
	 * it.
	 */
	String type;

	public RsvpListApapter(Activity context, int textViewResourceId,
			ArrayList<InviteesModel> objects, String type) {
		super(context, textViewResourceId, objects);
		this.inviteesList = objects;
		this.context = context;
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		ViewHolder holder;
		if (convertView == null)

		{
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			v = vi.inflate(R.layout.add_friends_row, null);
			holder = new ViewHolder();

			holder.profileImage = (ImageView) v
					.findViewById(R.id.img_add_friends_row);
			holder.name = (TextView) v
					.findViewById(R.id.txt_add_friends_row_name);
			holder.check = (ImageView) v.findViewById(R.id.img_add_friends_check);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		InviteesModel model = inviteesList.get(position);

		holder.name.setText(model.UserName);

		// Without an IconImage the default drawable is set directly, so a recycled row does not
		// keep the previous invitee's picture.
		if (model.IconImage != null) {

			// The tag holds the same URL string that displayImage receives.
			holder.profileImage.setTag(model.IconImage);

			// A new ImageLoader is built for each bound row that has an image.
			ImageLoader imageLoader = new ImageLoader(context, false, true);
			imageLoader.displayImage(model.IconImage, context,
					holder.profileImage, R.drawable.default_profileimg);
		} else
			holder.profileImage.setImageResource(R.drawable.default_profileimg);

		if (type.equalsIgnoreCase("Going"))
			holder.check.setImageDrawable(context.getResources().getDrawable(
					R.drawable.addfriends_yes_icon));
		else
			holder.check.setImageDrawable(context.getResources().getDrawable(
					R.drawable.addfriends_no_icon));

		return v;

	}

	/**
	 * Child views of add_friends_row, found once per inflated row and reused through the view's
	 * tag.
	 */
	static class ViewHolder {
		TextView name;
		ImageView profileImage;
		ImageView check;
		ImageView logo;

	}

}
