package com.dorrerex.prayer.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A time picker in an alert dialog. The picked hour and minute are kept when Set is pressed and
 * read with getTime.
 */
public class BFTimePickerDialog {
	private Calendar time;
	private String positiveButtonText;
	private String negativeButtonText;
	private DialogInterface.OnClickListener positiveClickListener;
	private DialogInterface.OnClickListener negativeClickListener;

	/**
	 * A null time starts the picker at the current time.
	 */
	public BFTimePickerDialog(Calendar time) {
		this.time = time != null ? (Calendar) time.clone() : Calendar.getInstance();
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

	@SuppressWarnings("deprecation")
	public void show(Context context) {
		final TimePicker timePicker = new TimePicker(context);
		timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(time.get(Calendar.MINUTE));
		new AlertDialog.Builder(context)
				.setView(timePicker)
				.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						time.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
						time.set(Calendar.MINUTE, timePicker.getCurrentMinute());
						if (positiveClickListener != null) {
							positiveClickListener.onClick(dialog, which);
						}
					}
				})
				.setNegativeButton(negativeButtonText, negativeClickListener)
				.show();
	}

	public Calendar getTime() {
		return time;
	}
}
