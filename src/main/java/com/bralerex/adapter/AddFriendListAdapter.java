/*
 * Fills rows of a friend list, each showing a model's name, a profile picture and a check icon
 * that reflects the model's selected flag. Rows are recycled through a ViewHolder kept in the
 * row's tag, so views are looked up only when a row is first inflated. The picture comes from the
 * model's prfImg bitmap, rounded by ImageLoader, when prfImg is set. Otherwise ImageLoader loads
 * it from the model's image value, with a default profile drawable.
 */
package com.bralerex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerex.deervalley.R;
import com.bralerex.model.AddFriendsListModel;
import com.bralerex.utils.ImageLoader;

import java.util.ArrayList;

public class AddFriendListAdapter extends ArrayAdapter<AddFriendsListModel>
{

	ArrayList<AddFriendsListModel> friendsList;
	Activity context;

	public AddFriendListAdapter(Activity context, int textViewResourceId,ArrayList<AddFriendsListModel> objects)
	{
		super(context, textViewResourceId, objects);
		// This is the same list reference given to ArrayAdapter, and getView reads rows from it by
		// position.
		friendsList = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		ViewHolder holder;
		View v = convertView;

		if (v == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			v = inflater.inflate(R.layout.add_friends_row, null);

			holder = new ViewHolder();
			holder.profileImage = (ImageView) v
					.findViewById(R.id.img_add_friends_row);
			holder.name = (TextView) v
					.findViewById(R.id.txt_add_friends_row_name);
			holder.check = (ImageView) v
					.findViewById(R.id.img_add_friends_check);

			v.setTag(holder);
		}
		else
		{
			// Relies on every row inflated above having its holder set as its tag before it is
			// returned.
			holder = (ViewHolder) v.getTag();
		}

		AddFriendsListModel modelObj = friendsList.get(position);
		
		// setting values

		holder.name.setText(modelObj.name);
		
		if (modelObj.prfImg == null) {
			
			holder.profileImage.setTag(modelObj.image);

			ImageLoader imageLoader = new ImageLoader(context, false, true);
			imageLoader.displayImage(
					modelObj.image, 
					context,
					holder.profileImage,
					R.drawable.default_profileimg);
			
		} else {
			
			Bitmap bitmap = modelObj.prfImg.getBitmap();
			holder.profileImage.setImageBitmap(ImageLoader.getRoundedRectBitmap(bitmap));
		}
		
		// Both branches set the check icon, so a recycled row never keeps the previous row's
		// selection state.
		if(modelObj.selected)
		{   
			holder.check.setImageDrawable(context.getResources().getDrawable(R.drawable.addfriends_yes_icon));
		}
		else {
			holder.check.setImageDrawable(context.getResources().getDrawable(R.drawable.addfriends_no_icon));
		}

		return v;
	}
	
	
	/**
	 * Holds the looked-up views of one row. The type button is never assigned in getView.
	 */
	static class ViewHolder 
	{
		ImageView profileImage, check;
		TextView name;
		Button type;
	}

}
