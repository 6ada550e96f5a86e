package com.dorrerex.prayer.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date picker in an alert dialog. The picked date is kept when Set is pressed, so getDate still
 * holds it after the dialog has closed.
 */
public class BFDatePickerDialog {
	private Calendar date;
	private String positiveButtonText;
	private String negativeButtonText;
	private DialogInterface.OnClickListener positiveClickListener;
	private DialogInterface.OnClickListener negativeClickListener;

	/**
	 * A null date starts the picker at today.
	 */
	public BFDatePickerDialog(Calendar date) {
		this.date = date != null ? (Calendar) date.clone() : Calendar.getInstance();
	}

	public void setPositiveButtonText(String text) {
		positiveButtonText = text;
	}

	public void setPositiveClickListener(DialogInterface.OnClickListener listener) {
		positiveClickListener = listener;
	}

	public void setNegativeButtonText(String text) {
		negativeButtonText = text;
	}

	public void setNegativeClickListener(DialogInterface.OnClickListener listener) {
		negativeClickListener = listener;
	}

	public void show(Context context) {
		final DatePicker datePicker = new DatePicker(context);
		datePicker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), null);
		new AlertDialog.Builder(context)
				.setView(datePicker)
				.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						if (positiveClickListener != null) {
							positiveClickListener.onClick(dialog, which);
						}
					}
				})
				.setNegativeButton(negativeButtonText, negativeClickListener)
				.show();
	}

	public Calendar getDate() {
		return date;
	}
}
