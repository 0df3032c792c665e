package com.bralerex.utils;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bralerex.deervalley.R;

import java.util.Calendar;

/**
 * Time picker of the create-event screen; the tag ("Start" or "End") names the field that gets
 * the picked time as 24-hour "HH:mm".
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		// The last argument makes the dialog 24-hour; it opens at the current hour and minute.
		return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Any tag other than "Start", null included, fills the end-time field.
		int field = "Start".equals(getTag()) ? R.id.edt_create_event_start_time : R.id.edt_create_event_end_time;
		((TextView) getActivity().findViewById(field)).setText(pad(hourOfDay) + ":" + pad(minute));
	}

	/**
	 * Pads to two digits: 7 becomes "07" and 12 stays "12"; the picker only passes 0 to 23 and 0
	 * to 59.
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
}
