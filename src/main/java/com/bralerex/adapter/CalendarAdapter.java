package com.bralerex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralerex.deervalley.R;
import com.bralerex.utils.DateTimeFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Month grid for EventCalendarViewFragment. Each cell is one day as "yyyy-MM-dd" in the static
 * dayString list: the trailing days of the previous month fill the first week, the days of the
 * month follow, and days of the next month fill the last week. The calendar passed in is the one
 * the fragment moves between months, so refreshDays rebuilds the grid for its current month.
 */
public class CalendarAdapter extends BaseAdapter {

	/**
	 * Static, so every adapter shares one grid. refreshDays clears and refills it, and getView
	 * reads it by position.
	 */
	public static ArrayList<String> dayString = new ArrayList<String>();

	Context context;
	GregorianCalendar month;
	// days (as "yyyy-MM-dd") that carry an event marker
	ArrayList<String> items = new ArrayList<String>();
	SimpleDateFormat df = new SimpleDateFormat(DateTimeFormatter.FORMAT_YYYY_MM_DD, Locale.US);

	public CalendarAdapter(Context context, GregorianCalendar month) {
		this.context = context;
		this.month = month;
		refreshDays();
	}

	/**
	 * Items are epoch seconds, one for each day an event covers; only their day counts.
	 */
	public void setItems(ArrayList<String> items) {
		// Replaces the marked days rather than adding to them. Values are seconds, times 1000 for
		// Date. A value that is not a whole number makes parseLong throw.
		this.items = new ArrayList<String>();
		for (int i = 0; i < items.size(); i++) {
			this.items.add(df.format(new Date(Long.parseLong(items.get(i)) * 1000)));
		}
	}

	public void refreshDays() {
		dayString.clear();
		// Works on a clone, so the fragment's calendar stays on its month.
		GregorianCalendar day = (GregorianCalendar) month.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		// Counts the cells before day 1. With a Monday-first week and day 1 on a Sunday: (1 - 2 +
		// 7) % 7 = 6. The + 7 keeps the result non-negative.
		int leading = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
		// Rounds up to whole weeks: 3 leading cells + 31 days = 34, and (34 + 6) / 7 * 7 = 35
		// cells.
		int cells = (leading + day.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7 * 7;
		day.add(Calendar.DAY_OF_MONTH, -leading);
		for (int i = 0; i < cells; i++) {
			dayString.add(df.format(day.getTime()));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	@Override
	public int getCount() {
		return dayString.size();
	}

	@Override
	public Object getItem(int position) {
		return dayString.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.calendar_item, null);
		}
		// parts[1] is the month as 1-12, while Calendar.MONTH counts from 0, hence the + 1 below.
		String date = dayString.get(position);
		String[] parts = date.split("-");
		TextView dayView = (TextView) v.findViewById(R.id.calendar_date);
		// parseInt drops the leading zero, so "05" shows as "5".
		dayView.setText("" + Integer.parseInt(parts[2]));
		// days outside the shown month are dimmed
		if (Integer.parseInt(parts[1]) == month.get(Calendar.MONTH) + 1) {
			dayView.setTextColor(Color.BLACK);
		} else {
			dayView.setTextColor(Color.LTGRAY);
		}
		// A day matches only because items and dayString are both formatted by df.
		v.findViewById(R.id.calendar_event_marker).setVisibility(items.contains(date) ? View.VISIBLE : View.INVISIBLE);
		return v;
	}
}
