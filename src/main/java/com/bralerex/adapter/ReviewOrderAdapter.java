/*
 * Builds review rows for each SkierUserModel showing the skier's full name, user type, a ticket
 * summary, a price and a date line. The ticket count and the date text both come only from
 * SkiDates entries whose dateStatus is true, counted by getTicketCount and formatted by
 * getTicketDates. Row views are inflated once and reused through a ViewHolder tag.
 */
package com.bralerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bralerex.deervalley.R;
import com.bralerex.model.SkierUserModel;
import com.bralerex.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class ReviewOrderAdapter extends ArrayAdapter<SkierUserModel> {

	/**
	 * Public, and the same list passed to the super constructor; getView reads items from it by
	 * position.
	 */
	public ArrayList<SkierUserModel> skierUsers;
	Context context;

	public ReviewOrderAdapter(Context context, int textViewResourceId,
			ArrayList<SkierUserModel> objects) {
		super(context, textViewResourceId, objects);
		this.skierUsers = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		ViewHolder holder;
		if (convertView == null)

		{
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			v = vi.inflate(R.layout.review_order_row, null);
			holder = new ViewHolder();

			holder.skier = (TextView) v
					.findViewById(R.id.txt_review_order_row_name);
			holder.skierType = (TextView) v
					.findViewById(R.id.txt_review_order_row_adult);
			holder.desription = (TextView) v
					.findViewById(R.id.txt_review_order_row_tickets);
			holder.price = (TextView) v
					.findViewById(R.id.txt_review_order_row_price);
			holder.date = (TextView) v
					.findViewById(R.id.txt_review_order_row_date);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		SkierUserModel model = skierUsers.get(position);
		
		
		holder.skier.setText(model.SkierFirstName + " "+model.SkierLastName);
		holder.skierType.setText(model.UserType);
		// Reads as count, product type, then the tickets string: three selected dates with
		// ProductType "Adult" start the text with "3 Adult ".
		holder.desription.setText(getTicketCount(model) + " "
				+ model.ProductType +" "
				+context.getResources().getString(R.string.txt_tickets));
		// A null Price throws.
		holder.price.setText("$ " + Utils.priceToText(model.Price));
		holder.date.setText(getTicketDates(model));

		return v;

	}

	/**
	 * Builds the date text from selected dates only. With one date it returns "d/m/yyyy". With
	 * more, the first date stays in firstDate and each later date rebuilds dateRange as "count + between
	 * text + first date + and text + this date", so only the first and last appear. With no dates
	 * it returns "".
	 */
	private String getTicketDates(SkierUserModel model) {

		String firstDate = "";
		String dateRange = "";
		
		for (int i = 0; i < model.SkiDates.size(); i++) {
			if (model.SkiDates.get(i).dateStatus) {
				// Calendar.getInstance uses the device's default time zone, so the day shown for a
				// stored millisecond value depends on that zone.
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(model.SkiDates.get(i).date);
			
				
				// A formatted date is always longer than two characters, so this test means a
				// first date is already stored. Example: selected dates D1, D2, D3 store D1, then
				// build dateRange from D1 and D2, then rebuild it from D1 and D3.
				if(firstDate.length()>2){

					 // getTicketCount scans the whole list each time, so the count covers every
					 // selected date, not just those seen so far.
					 dateRange = getTicketCount(model)
							+ context.getResources().getString(R.string.txt_purchase_between) + " "
							+ firstDate + " "
							+ context.getResources().getString(R.string.txt_ticket_and) + " "
							+ c.get(Calendar.DAY_OF_MONTH) + "/"
							+ (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
				}
				else{
					 // Calendar.MONTH is zero-based, hence the +1.
					 firstDate = c.get(Calendar.DAY_OF_MONTH) + "/"
					+ (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
				}
				
				
			}
		}
		// dateRange is filled only when at least two dates are selected.
		if(dateRange.length()>2)
			return dateRange;
		else
		return firstDate;
	}

	/**
	 * Counts SkiDates entries with dateStatus true; an empty list gives 0.
	 */
	private int getTicketCount(SkierUserModel model) {

		int count = 0;
		for (int i = 0; i < model.SkiDates.size(); i++) {
			if (model.SkiDates.get(i).dateStatus)
				count++;
		}
		return count;
	}

	static class ViewHolder {
		TextView skier;
		TextView skierType;
		TextView desription;
		TextView price;
		TextView date;

	}

}
