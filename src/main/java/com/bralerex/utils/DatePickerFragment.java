package com.bralerex.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bralerex.deervalley.R;
import com.bralerex.fragments.PurchaseTicketsFragment;

import java.util.Calendar;

/**
 * Date picker shared by two screens. With the tag "Start" or "End" it writes the picked day as
 * "MM/dd/yyyy" into that field of the create-event screen; with any other tag it broadcasts the
 * day in milliseconds, keeping the current time of day, to the purchase-tickets screen.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		// Opens on today's date.
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if ("Start".equals(getTag()) || "End".equals(getTag())) {
			// monthOfYear is 0-based, hence the +1: month 2, day 5 gives "03/05/" and the year.
			int field = "Start".equals(getTag()) ? R.id.edt_create_event_start_date : R.id.edt_create_event_end_date;
			((TextView) getActivity().findViewById(field)).setText(pad(monthOfYear + 1) + "/" + pad(dayOfMonth) + "/" + year);
		} else {
			Calendar c = Calendar.getInstance();
			// set changes only the date, so hour, minute and second stay as they are now.
			c.set(year, monthOfYear, dayOfMonth);
			Intent intent = new Intent(PurchaseTicketsFragment.DateSelectBroadCastReceiver.ACTION_RESP);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("selectedDate", c.getTimeInMillis());
			getActivity().sendBroadcast(intent);
		}
	}

	/**
	 * Pads to two digits: 3 gives "03", and 12 stays "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
}
