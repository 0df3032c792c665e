/*
 * Shows each trail or lift with its name, a difficulty icon and a yes/no check mark, reusing row
 * views through a ViewHolder kept in the view tag. The check image only mirrors each model's
 * status flag. This adapter reads status but never changes it, so toggling has to update the model
 * and then refresh the list.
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
import com.bralerex.model.TrailsAndLifts;

import java.util.ArrayList;

public class SetBoundaryAdapter extends ArrayAdapter<TrailsAndLifts> {
	ArrayList<TrailsAndLifts> trailsLifts;
	/**
	 * Typed as Activity, but only its resources are used here.
	 */
	Activity context;
	public SetBoundaryAdapter(Activity context, int textViewResourceId, ArrayList<TrailsAndLifts> objects) {
		super(context, textViewResourceId, objects);
		trailsLifts = objects;
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.set_boundary_row, null);
			holder = new ViewHolder();
			holder.image = (ImageView) v.findViewById(R.id.img_invite_friends_row);
			holder.name = (TextView) v.findViewById(R.id.txt_invite_friends_row_name);
			holder.check = (ImageView) v.findViewById(R.id.img_invite_friends_check);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		} 
		TrailsAndLifts model = trailsLifts.get(position); 
		holder.name.setText(model.name);
		// category is matched ignoring case against five names, so "advanced" gives the single
		// black diamond. A null category throws, and an unmatched one leaves whatever image the
		// recycled row last held.
		if(model.category.equalsIgnoreCase("Easier")){
			holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.beginner_green_icon));
		}
		else if(model.category.equalsIgnoreCase("Intermediate")){
			holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.intermediate_blue_icon));
		}
		else if(model.category.equalsIgnoreCase("AdvancedIntermediate")){
			holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.double_intermediate_blue_icon));
		}
		else if(model.category.equalsIgnoreCase("Advanced")){
			holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.diamond_black_icon));
		}
		else if(model.category.equalsIgnoreCase("Expert")){
			holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.double_diamond_black_icon));
		}
		
		
		// Both branches set the check image, so a recycled row never keeps the previous item's
		// mark.
		if(model.status){
			holder.check.setImageDrawable(context.getResources().getDrawable(R.drawable.addfriends_yes_icon));
		}
		else {
			holder.check.setImageDrawable(context.getResources().getDrawable(R.drawable.addfriends_no_icon));
		}
		return v;
	}
	
	static class ViewHolder {
		TextView name;
		ImageView image;
		ImageView check;
	}
}
