package com.dorrerex.prayer.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.Calendar;

/**
 * A picker in an alert dialog. The picked value is kept when the positive button is pressed, so it
 * is still there after the dialog has closed.
 */
abstract class BFPickerDialog {
	protected final Calendar calendar;
	private String positiveButtonText;
	private String negativeButtonText;
	private DialogInterface.OnClickListener positiveClickListener;
	private DialogInterface.OnClickListener negativeClickListener;

	/**
	 * A null calendar starts the picker at now.
	 */
	BFPickerDialog(Calendar calendar) {
		this.calendar = calendar != null ? (Calendar) calendar.clone() : Calendar.getInstance();
	}

	protected abstract View createPicker(Context context);

	protected abstract void keepPicked(View picker);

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
		final View picker = createPicker(context);
		new AlertDialog.Builder(context)
				.setView(picker)
				.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						keepPicked(picker);
						if (positiveClickListener != null) {
							positiveClickListener.onClick(dialog, which);
						}
					}
				})
				.setNegativeButton(negativeButtonText, negativeClickListener)
				.show();
	}
}
