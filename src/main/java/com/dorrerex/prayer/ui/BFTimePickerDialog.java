/*
 * Shows a TimePicker in an alert dialog, starting at the hour and minute of the calendar copy the
 * base class keeps. Pressing the positive button writes the picked hour and minute back into that
 * copy, which getTime returns.
 */
package com.dorrerex.prayer.ui;

import android.content.Context;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A time picker in an alert dialog; the picked hour and minute are read with getTime.
 */
public class BFTimePickerDialog extends BFPickerDialog {

	public BFTimePickerDialog(Calendar time) {
		super(time);
	}

	@Override
	@SuppressWarnings("deprecation")
	protected View createPicker(Context context) {
		TimePicker timePicker = new TimePicker(context);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		return timePicker;
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void keepPicked(View picker) {
		TimePicker timePicker = (TimePicker) picker;
		// Only the hour and minute change; the date, seconds and milliseconds keep the starting
		// copy's values.
		calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
		calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
	}

	public Calendar getTime() {
		return calendar;
	}
}
