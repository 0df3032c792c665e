/*
 * Displays lifts as rows with name, mountain and status text, reusing inflated views through a
 * ViewHolder. All three texts turn red when the status equals "closed", ignoring case, and black
 * for any other status.
 */
package com.bralerex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bralerex.deervalley.R;
import com.bralerex.model.LiftsModel;

import java.util.ArrayList;

public class LiftStatusAdapter extends ArrayAdapter<LiftsModel> {

	ArrayList<LiftsModel> liftList;
	Activity context;

	public LiftStatusAdapter(Activity context, int textViewResourceId,
			ArrayList<LiftsModel> objects) {
		super(context, textViewResourceId, objects);
		liftList = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.lift_status_row, null);
			holder = new ViewHolder();
			holder.name = (TextView) v
					.findViewById(R.id.txt_trail_status_row_name);
			holder.mountainName = (TextView) v
					.findViewById(R.id.txt_trail_status_row_mountain);
			holder.status = (TextView) v
					.findViewById(R.id.txt_trail_status_row_status);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		LiftsModel model = liftList.get(position);
		// The comparison ignores case, so "Closed" and "CLOSED" also turn the row red.
		if (model.CurrentLiftStatus.equalsIgnoreCase("closed")) {
			holder.name.setTextColor(Color.RED);
			holder.mountainName.setTextColor(Color.RED);
			holder.status.setTextColor(Color.RED);
		} else {
			holder.name.setTextColor(Color.BLACK);
			holder.mountainName.setTextColor(Color.BLACK);
			holder.status.setTextColor(Color.BLACK);

		}
		holder.name.setText(model.Name);
		holder.mountainName.setText(model.MountainName);
		holder.status.setText(model.CurrentLiftStatus);
		return v;
	}

	static class ViewHolder {
		TextView name;
		TextView mountainName;
		TextView status;

	}
}
