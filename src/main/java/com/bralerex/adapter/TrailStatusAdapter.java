/*
 * Shows each trail run's name, open status and grooming status, coloring both status texts and
 * choosing an icon by the run's difficulty. Rows are inflated once and reused through a ViewHolder
 * kept in the view tag. Because of that reuse, every bind has to reset whatever a previous item
 * set on the row.
 */
package com.bralerex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerex.deervalley.R;
import com.bralerex.model.TrailRunsModel;

import java.util.ArrayList;

public class TrailStatusAdapter extends ArrayAdapter<TrailRunsModel> {
	ArrayList<TrailRunsModel> trailList;
	/**
	 * Typed as Activity, but only its resources are used for colors.
	 */
	Activity context;
	public TrailStatusAdapter(Activity context, int textViewResourceId, ArrayList<TrailRunsModel> objects) {
		super(context, textViewResourceId, objects);
		trailList = objects;
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.trail_status_row, null);
			holder = new ViewHolder();
			holder.iconImage = (ImageView) v.findViewById(R.id.icn_trail_status_row);
			holder.name = (TextView) v.findViewById(R.id.txt_trail_status_row_name);
			holder.status = (TextView) v.findViewById(R.id.txt_trail_status_row_status);
			holder.groomedStatus = (TextView) v.findViewById(R.id.txt_trail_status_row_groomed_status);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		} 
		TrailRunsModel model = trailList.get(position); 
		// Matching ignores case: "circle" gives green text with the beginner icon, "Square" and
		// "DoubleSquare" give blue, and "Diamond" and "DoubleDiamond" give black. A null
		// RunDifficulty throws here.
		if(model.RunDifficulty.equalsIgnoreCase("Circle")){
			holder.status.setTextColor(context.getResources().getColor(R.color.trail_green));
			holder.groomedStatus.setTextColor(context.getResources().getColor(R.color.trail_green));
			holder.iconImage.setImageResource(R.drawable.beginner_green_icon);
		} else if(model.RunDifficulty.equalsIgnoreCase("Square")){
			holder.status.setTextColor(context.getResources().getColor(R.color.trail_blue));
			holder.groomedStatus.setTextColor(context.getResources().getColor(R.color.trail_blue));
			holder.iconImage.setImageResource(R.drawable.intermediate_blue_icon);
		} else if(model.RunDifficulty.equalsIgnoreCase("DoubleSquare")){
			holder.status.setTextColor(context.getResources().getColor(R.color.trail_blue));
			holder.groomedStatus.setTextColor(context.getResources().getColor(R.color.trail_blue));
			holder.iconImage.setImageResource(R.drawable.double_intermediate_blue_icon);
		} else if(model.RunDifficulty.equalsIgnoreCase("Diamond")){
			holder.status.setTextColor(Color.BLACK);
			holder.groomedStatus.setTextColor(Color.BLACK);
			holder.iconImage.setImageResource(R.drawable.diamond_black_icon);
		}
		else if(model.RunDifficulty.equalsIgnoreCase("DoubleDiamond")){
			holder.iconImage.setImageResource(R.drawable.double_diamond_black_icon);
			holder.status.setTextColor(Color.BLACK);
			holder.groomedStatus.setTextColor(Color.BLACK);
		} else{
			holder.status.setTextColor(Color.BLACK);
			holder.groomedStatus.setTextColor(Color.BLACK);
		}
		// The texts are set after whichever color branch ran, so every row shows its own name and
		// statuses.
		holder.name.setText(model.Name);
		holder.status.setText(model.RunStatus);
		holder.groomedStatus.setText(model.GroomedStatus);
		return v;
	}
	static class ViewHolder {
		TextView name;
		TextView status;
		TextView groomedStatus;
		ImageView iconImage;
	}
}
