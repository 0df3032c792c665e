/*
 * Turns each recorded run into a list row showing top speed, start date and time, duration and a
 * difficulty icon. getView inflates a row only when the list has no recycled view to reuse. It
 * caches the row's child views in a ViewHolder stored as the view's tag, then fills them from the
 * model at that position. The "Distance Unit" shared preference is read on every bind, so a change
 * to it shows on the next redraw.
 */
package com.bralerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerex.deervalley.R;
import com.bralerex.model.RunListModel;
import com.bralerex.utils.DateTimeFormatter;
import com.bralerex.utils.MetricToImperial;
import com.bralerex.utils.Utils;

import java.util.ArrayList;

public class RunListAdapter extends ArrayAdapter<RunListModel> {
	/**
	 * runList is the same list handed to ArrayAdapter, so getView indexes the data the adapter
	 * counts; context is kept for the preference lookups.
	 */
	Context context;
	ArrayList<RunListModel> runList;

	public RunListAdapter(Context context, int textViewResourceId, ArrayList<RunListModel> runList) {
		super(context, textViewResourceId, runList);
		this.context = context;
		this.runList = runList;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.run_list_row, null);
			holder = new ViewHolder();
			holder.speed = (TextView) v.findViewById(R.id.run_list_row_speed);
			holder.speedUnit = (TextView) v.findViewById(R.id.run_list_row_speed_unit);
			holder.heading = (TextView) v.findViewById(R.id.run_list_header);
			holder.date = (TextView) v.findViewById(R.id.run_list_date);
			holder.time = (TextView) v.findViewById(R.id.run_list_time);
			holder.icon = (ImageView) v.findViewById(R.id.run_list_icon);
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		} 

		RunListModel model = runList.get(position);	
		// Only a stored value equal to "imperial", ignoring case, selects miles per hour; a
		// missing preference or any other value falls to kilometres per hour.
		if(Utils.getStringSharedPreference(context, "Distance Unit") != null && Utils.getStringSharedPreference(context, "Distance Unit").equalsIgnoreCase("imperial")){
			// TopSpeed is a numeric string; "%.0f" rounds the converted speed to a whole number,
			// so 35.6 prints as 36, and a null or non-numeric TopSpeed makes parseDouble throw.
			holder.speed.setText(String.format("%.0f", MetricToImperial.meterPerSecToMilesPerHour(Double.parseDouble(model.TopSpeed))));
			holder.speedUnit.setText("MPH");
		}
		else{
			holder.speed.setText(String.format("%.0f", MetricToImperial.meterPerSecToKMPerHour(Double.parseDouble(model.TopSpeed))));
			holder.speedUnit.setText("KMPH");
		}

		// the run timestamp is stored in seconds
		long milis = (long) (Double.parseDouble(model.RunDateTimeStamp) * 1000);
		holder.heading.setText(DateTimeFormatter.getLocalDate(milis, "MMMM, dd yyyy HH:mm:ss"));
		// The cast drops any fraction, so a duration of "90.7" seconds is shown as 90 seconds.
		long time = (long) (Double.parseDouble(model.RunDuration));
		holder.time.setText(Utils.secondToTime(time));
		// Only the five listed names set an icon; an empty, null or unknown value leaves the icon
		// this recycled view last showed.
		if(model.RunDifficulty!=null && !model.RunDifficulty.isEmpty()){
			if(model.RunDifficulty.equalsIgnoreCase("Circle")){
				holder.icon.setImageResource(R.drawable.beginner_green_icon);
			} else if(model.RunDifficulty.equalsIgnoreCase("Square")){
				holder.icon.setImageResource(R.drawable.intermediate_blue_icon);
			} else if(model.RunDifficulty.equalsIgnoreCase("DoubleSquare")){
				holder.icon.setImageResource(R.drawable.double_intermediate_blue_icon);
			} else if(model.RunDifficulty.equalsIgnoreCase("Diamond")){
				holder.icon.setImageResource(R.drawable.diamond_black_icon);
			}else if(model.RunDifficulty.equalsIgnoreCase("DoubleDiamond")){
				holder.icon.setImageResource(R.drawable.double_diamond_black_icon);
			} 
		}
		
		return v;
	}

	/**
	 * Holds the child views looked up once at inflation, so rebinding a recycled row skips
	 * findViewById.
	 */
	static class ViewHolder {
		TextView speed;
		TextView speedUnit;
		TextView heading;
		TextView date;
		TextView time;
		ImageView icon;
	}
}
