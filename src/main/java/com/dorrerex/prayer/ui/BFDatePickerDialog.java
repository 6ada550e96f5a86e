package com.dorrerex.prayer.ui;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date picker in an alert dialog; getDate still holds the picked date after the dialog has closed.
 */
public class BFDatePickerDialog extends BFPickerDialog {

	public BFDatePickerDialog(Calendar date) {
		super(date);
	}

	@Override
	protected View createPicker(Context context) {
		DatePicker datePicker = new DatePicker(context);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		return datePicker;
	}

	@Override
	protected void keepPicked(View picker) {
		DatePicker datePicker = (DatePicker) picker;
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
	}

	public Calendar getDate() {
		return calendar;
	}
}
