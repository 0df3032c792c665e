/*
 * Shows two parallel arrays, names and phone numbers, as rows, and calls a row's number through
 * Utils.callToNumber when its number text is tapped. Both arrays are read at the same position,
 * and names also sets the row count through the superclass, so numbers must be at least as long as
 * names.
 */
package com.bralerex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bralerex.deervalley.R;
import com.bralerex.utils.Utils;

public class DirectoryAdapter extends ArrayAdapter<String> {

	String[] names;
	Activity context;
	/**
	 * Kept in step with names: numbers[i] belongs to names[i].
	 */
	String[] numbers;

	public DirectoryAdapter(Activity context, int textViewResourceId,
			String[] objects, String[] numbers) {
		super(context, textViewResourceId, objects);
		names = objects;
		this.context = context;
		this.numbers = numbers;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.directory_row_latest, null);
			holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.directory_row_name);
			holder.number = (TextView) v
					.findViewById(R.id.directory_row_number);
			// The listener is set once per inflated row and reads the number from the view tag, so
			// recycled rows dial the number that getView sets for their current position.
			holder.number.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView tx = (TextView) v;
					String num = (String) tx.getTag();
					Utils.callToNumber(context, num);
				}
			});
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// The tag must be refreshed on every bind so that the listener attached at inflation dials
		// the entry this row now shows.
		holder.number.setTag(numbers[position]);
		holder.name.setText(names[position]);
		holder.number.setText(numbers[position]);
		return v;
	}

	static class ViewHolder {
		TextView name;
		TextView number;

	}
}
