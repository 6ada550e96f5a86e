/*
 * Lets the user pick a start, an end and an optional repeat-until time for a reminder about the
 * PrayerRequest passed in the launching Intent, then hands them to a calendar app as an event-edit
 * Intent. Tapping a reminder row stores that row's save listener in dateTimeSaveListener and opens
 * a date dialog followed by a time dialog. The value being edited lives in calSelected; the chosen
 * listener copies it into calStart, calEnd or calEndRepeat and then clears it. The four repeat
 * buttons uncheck one another, and choosing Daily, Weekly or Monthly shows the repeat-until row.
 * OK requires a start and an end, builds the event with an RRULE when a repeat is chosen, and
 * finishes with RESULT_OK, while back finishes with RESULT_CANCELED.
 */
package com.dorrerex.prayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrerex.prayer.helpers.GeneralHelper;
import com.dorrerex.prayer.helpers.MessageHelper;
import com.dorrerex.prayer.model.PrayerRequest;
import com.dorrerex.prayer.ui.BFDatePickerDialog;
import com.dorrerex.prayer.ui.BFTimePickerDialog;
import com.dorrerex.prayer.ui.ButtonReminderRepeat;
import com.dorrerex.prayer.ui.ListItemReminder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Activity that allows the user to select reminder options for a prayer request 
 */
public class PrayerRequestDetailReminderActivity extends BaseActivity {
	private PrayerRequest prayerRequest;
	
	private RelativeLayout layoutDateTime;
	private LinearLayout layoutRepeatButtons;
	
	private ImageButton imgBtnCancel;
	private ImageButton imgBtnOK;
	
	private ListItemReminder lirStart;
	private ListItemReminder lirEnd;
	private ListItemReminder lirEndRepeat;
	private ButtonReminderRepeat btnRepeatNever;
	private ButtonReminderRepeat btnRepeatDaily;
	private ButtonReminderRepeat btnRepeatWeekly;
	private ButtonReminderRepeat btnRepeatMonthly;
	private Button btnSelectDateTime;
	private Button btnSaveDateTime;
	private TextView lblDateTime;
	
	/**
	 * Each stays null until the user saves a value for its row; calEndRepeat is also reset to null
	 * whenever a repeat button changes.
	 */
	private Calendar calStart;
	private Calendar calEnd;
	private Calendar calEndRepeat;
	/**
	 * Working value for the open picker: seeded before the dialogs open, rebuilt when the time
	 * dialog's Set is tapped, and set to null again by each save listener, so it must be non-null
	 * when a listener runs.
	 */
	private Calendar calSelected;
	/**
	 * Display format for the row descriptions: the full day name, a short month and the day, then
	 * a 12-hour time with AM/PM.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("EEEE',' MMM dd 'at' h':'mma");
	
	private interface OnDateTimeSaveListener {
		public void onDateTimeSave(String selectedDateTime);
	}
	private OnDateTimeSaveListener dateTimeSaveListener;
	/**
	 * Saving a start also rewrites the end as start plus one hour, and, when a repeat is shown,
	 * the repeat-until time as that end plus 5, 10 or 31 days for Daily, Weekly or Monthly. For
	 * example, a 9:00AM start with Weekly chosen gives a 10:00AM end and a repeat-until at 10:00AM
	 * ten days later.
	 */
	private OnDateTimeSaveListener dateTimeSaveListenerStart = new OnDateTimeSaveListener() {
		public void onDateTimeSave(String selectedDateTime) {
			lirStart.setDescription(selectedDateTime);
			calStart = (Calendar)calSelected.clone();
			
			// calStart was already cloned, so moving calSelected forward changes only the derived
			// end and repeat values.
			calSelected.add(Calendar.HOUR_OF_DAY, 1);
			lirEnd.setDescription(df.format(calSelected.getTime()));
			calEnd = (Calendar)calSelected.clone();
			
			if (lirEndRepeat.getVisibility() == LinearLayout.VISIBLE) {
				if (btnRepeatDaily.isChecked()) {
					calSelected.add(Calendar.DATE, 5);
				} else if (btnRepeatWeekly.isChecked()) {
					calSelected.add(Calendar.DATE, 10);
				} else if (btnRepeatMonthly.isChecked()) {
					calSelected.add(Calendar.DATE, 31);
				}
				lirEndRepeat.setDescription(df.format(calSelected.getTime()));
				calEndRepeat = (Calendar)calSelected.clone();
			}
			// Cleared so the next row opened without a stored value does not start from this pick,
			// because showSelectDateTimeModal keeps calSelected when given null.
			calSelected = null;
		}
	};
	private OnDateTimeSaveListener dateTimeSaveListenerEnd = new OnDateTimeSaveListener() {
		public void onDateTimeSave(String selectedDateTime) {
			lirEnd.setDescription(selectedDateTime);
			calEnd = (Calendar)calSelected.clone();
			calSelected = null;
		}
	};	
	private OnDateTimeSaveListener dateTimeSaveListenerEndRepeat = new OnDateTimeSaveListener() {
		public void onDateTimeSave(String selectedDateTime) {
			// When no repeat is chosen the row is hidden, and the pick is dropped rather than
			// stored as a repeat-until time.
			if (lirEndRepeat.getVisibility() == LinearLayout.VISIBLE) {
				lirEndRepeat.setDescription(selectedDateTime);
				calEndRepeat = (Calendar)calSelected.clone();
			} else {
				calEndRepeat = null;
			}
			calSelected = null;
		}
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prayer_request_reminder);
		
		layoutDateTime = (RelativeLayout)findViewById(R.id.layoutDateTime);
		layoutRepeatButtons = (LinearLayout)findViewById(R.id.layoutRepeatButtons);
		
		imgBtnCancel = (ImageButton)findViewById(R.id.imgBtnCancel);
		imgBtnOK = (ImageButton)findViewById(R.id.imgBtnOK);
		
		lirStart = (ListItemReminder)findViewById(R.id.lirStart);
		lirEnd = (ListItemReminder)findViewById(R.id.lirEnd);
		lirEndRepeat = (ListItemReminder)findViewById(R.id.lirEndRepeat);
		
		btnRepeatNever = (ButtonReminderRepeat)findViewById(R.id.btnRepeatNever);
		btnRepeatDaily = (ButtonReminderRepeat)findViewById(R.id.btnRepeatDaily);
		btnRepeatWeekly = (ButtonReminderRepeat)findViewById(R.id.btnRepeatWeekly);
		btnRepeatMonthly = (ButtonReminderRepeat)findViewById(R.id.btnRepeatMonthly);
		
		btnSelectDateTime = (Button)findViewById(R.id.btnSelectDateTime);
		btnSaveDateTime = (Button)findViewById(R.id.btnSaveDateTime);
		lblDateTime = (TextView)findViewById(R.id.lblDateTime);
		
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	prayerRequest = (PrayerRequest)extras.getSerializable("params_prayer_request");
			
			// All listeners are attached only when a PrayerRequest arrives in the extras;
			// otherwise the buttons on this screen do nothing.
			if (prayerRequest != null) {
				imgBtnCancel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						GeneralHelper.collapseKeyboard(v);
						onBackPressed();
					}
				});
				imgBtnOK.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						GeneralHelper.collapseKeyboard(v);
						// Only start and end are required; a missing repeat-until time gets a
						// default in sendCalendarReminderIntent.
						if (calStart == null) {
							MessageHelper.showNeutralMessage(PrayerRequestDetailReminderActivity.this, "We're Sorry", "You must select a time for the event to start.");
						} else if (calEnd == null) {
							MessageHelper.showNeutralMessage(PrayerRequestDetailReminderActivity.this, "We're Sorry", "You must select a time for the event to end.");
						} else {
							sendCalendarReminderIntent();
						}
					}
				});
				
				// Never hides the repeat-until row and resets its text, so a new repeat choice
				// always starts from "Please select".
				btnRepeatNever.setOnCheckedChangeListener(new ButtonReminderRepeat.OnCheckedChangeListener() {
					public void onCheckedChanged(ButtonReminderRepeat buttonView, boolean isChecked) {
						// we want to make sure only one gets selected 
						for (int i = 0; i < layoutRepeatButtons.getChildCount(); i++) {
							if (isChecked && !layoutRepeatButtons.getChildAt(i).equals(buttonView)) {
								((ButtonReminderRepeat)layoutRepeatButtons.getChildAt(i)).setChecked(false);
							}
						}
						lirEndRepeat.setDescription("Please select");
                        if (lirEndRepeat.getVisibility() == LinearLayout.VISIBLE) {
                        	lirEndRepeat.setVisibility(LinearLayout.GONE);
			    		}
					}
				});
				
				// Shared by Daily, Weekly and Monthly. Any change clears calEndRepeat, so the next
				// tap on the repeat-until row, or the OK button, derives a fresh default for the
				// new frequency.
				ButtonReminderRepeat.OnCheckedChangeListener repeatCheckedChangeListener = new ButtonReminderRepeat.OnCheckedChangeListener() {
					public void onCheckedChanged(ButtonReminderRepeat buttonView, boolean isChecked) {
						// we want to make sure only one gets selected 
						for (int i = 0; i < layoutRepeatButtons.getChildCount(); i++) {
							if (isChecked && !layoutRepeatButtons.getChildAt(i).equals(buttonView)) {
								((ButtonReminderRepeat)layoutRepeatButtons.getChildAt(i)).setChecked(false, false);
							}
						}
						lirEndRepeat.setDescription("Please select");
						calEndRepeat = null;
						// Unchecking a frequency hides the row; checking one shows it.
						if (!isChecked) {
							lirEndRepeat.setVisibility(LinearLayout.GONE);
						} else if (lirEndRepeat.getVisibility() != LinearLayout.VISIBLE) {
							lirEndRepeat.setVisibility(LinearLayout.VISIBLE);
			    		}
						if (calSelected != null && calSelected.equals(calEndRepeat)) {
							lirEndRepeat.performClick();
						}
					}
				};
				btnRepeatDaily.setOnCheckedChangeListener(repeatCheckedChangeListener);
				btnRepeatWeekly.setOnCheckedChangeListener(repeatCheckedChangeListener);
				btnRepeatMonthly.setOnCheckedChangeListener(repeatCheckedChangeListener);
				
				btnSelectDateTime.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Same date-then-time chain as showSelectDateTimeModal, but seeded with
						// whatever calSelected already holds instead of cloning a stored value
						// first.
						final BFDatePickerDialog datePickerDialog = new BFDatePickerDialog(calSelected);
						datePickerDialog.setPositiveButtonText("Set");
						datePickerDialog.setPositiveClickListener(new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								final BFTimePickerDialog timePickerDialog = new BFTimePickerDialog(calSelected);
								timePickerDialog.setPositiveButtonText("Set");
								timePickerDialog.setPositiveClickListener(new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The final date and time come from the two dialogs: date
										// fields from the first, hour and minute from the second,
										// set on a fresh current-time Calendar, with seconds and
										// milliseconds zeroed so every saved time is a whole
										// minute.
										Calendar calTemp = datePickerDialog.getDate();
										calSelected = Calendar.getInstance();
										calSelected.set(Calendar.YEAR, calTemp.get(Calendar.YEAR));
										calSelected.set(Calendar.MONTH, calTemp.get(Calendar.MONTH));
										calSelected.set(Calendar.DAY_OF_MONTH, calTemp.get(Calendar.DAY_OF_MONTH));
										
										calTemp = timePickerDialog.getTime();
										calSelected.set(Calendar.HOUR_OF_DAY, calTemp.get(Calendar.HOUR_OF_DAY));
										calSelected.set(Calendar.MINUTE, calTemp.get(Calendar.MINUTE));
										calSelected.set(Calendar.SECOND, 0);
										calSelected.set(Calendar.MILLISECOND, 0);
										
										String selectedDateTime = df.format(calSelected.getTime());
										if (dateTimeSaveListener != null) {
											dateTimeSaveListener.onDateTimeSave(selectedDateTime);
										}
										closeSelectDateTimeModal();
									}
								});
								timePickerDialog.setNegativeButtonText("Cancel");
								timePickerDialog.setNegativeClickListener(new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								timePickerDialog.show(PrayerRequestDetailReminderActivity.this);
							}
						});
						datePickerDialog.setNegativeButtonText("Cancel");
						datePickerDialog.setNegativeClickListener(new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						datePickerDialog.show(PrayerRequestDetailReminderActivity.this);
					}
				});
				lirStart.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						showSelectDateTimeModal(calStart);
						// The listener is assigned after the dialog call, which still works
						// because it is read only when the time dialog's Set is tapped.
						dateTimeSaveListener = dateTimeSaveListenerStart;
					}
				});
				lirEnd.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						showSelectDateTimeModal(calEnd);
						dateTimeSaveListener = dateTimeSaveListenerEnd;
					}
				});
				lirEndRepeat.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// if they haven't set the repeat until date yet, default to a selection based on the end date
						if (calEndRepeat == null && calEnd != null) {
							// For example, an end at 10:00AM with Monthly chosen presets the
							// picker to 10:00AM 31 days later. Because calEndRepeat is still null,
							// showSelectDateTimeModal(null) keeps this preset instead of replacing
							// it.
							calSelected = (Calendar)calEnd.clone();
							if (btnRepeatDaily.isChecked()) {
								calSelected.add(Calendar.DATE, 5);
							} else if (btnRepeatWeekly.isChecked()) {
								calSelected.add(Calendar.DATE, 10);
							} else if (btnRepeatMonthly.isChecked()) {
								calSelected.add(Calendar.DATE, 31);
							}
						} 
						showSelectDateTimeModal(calEndRepeat);
						dateTimeSaveListener = dateTimeSaveListenerEndRepeat;
					}
				});
				btnSaveDateTime.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// A blank label shows a message and leaves the panel open; otherwise the
						// label text goes to the current row's listener, which takes the time
						// itself from calSelected.
						String selectedDateTime = lblDateTime.getText().toString().trim();
						if (selectedDateTime.equalsIgnoreCase("")) {
							MessageHelper.showNeutralMessage(PrayerRequestDetailReminderActivity.this, "We're Sorry", "You must select a date and time to save");
						} else {
							if (dateTimeSaveListener != null) {
								dateTimeSaveListener.onDateTimeSave(selectedDateTime);
							}
							closeSelectDateTimeModal();
						}
					}
				});
				// Runs only after every listener above is attached, so any listener this click
				// triggers is already in place.
				btnRepeatNever.performClick();
			}
        }
	}
	
	@Override
	public void onBackPressed() {
		// While the date-time panel is visible, back only closes that panel and the screen stays
		// open.
		if (layoutDateTime.getVisibility() == RelativeLayout.VISIBLE) {
			closeSelectDateTimeModal();
		} else {
			setResult(Activity.RESULT_CANCELED);
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
	
	private void sendCalendarReminderIntent() {
		// The title reads "Pray for <name>: <title>" and the description reads "Don't forget to
		// pray for <name>: <body>".
		String userFullName = prayerRequest.getUserFullName();
		String title = prayerRequest.getTitle();
		StringBuilder builderDescription = new StringBuilder();
		builderDescription.append("Don't forget to pray for ");
		builderDescription.append(prayerRequest.getUserFullName());
		builderDescription.append(": ");
		builderDescription.append(prayerRequest.getBody());
		
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("title", "Pray for " + userFullName + ": " + title);
		intent.putExtra("description", builderDescription.toString());
		
		// calStart and calEnd are non-null here because the OK handler checks both before calling
		// this method.
		intent.putExtra("beginTime", calStart.getTimeInMillis());
		intent.putExtra("endTime", calEnd.getTimeInMillis());
		
		StringBuilder builderRRule = new StringBuilder();
		// This local formatter shadows the display field df. It prints in UTC so the literal Z
		// suffix matches the zone the UNTIL value is really written in.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		// if no end date was selected, automatically add sensible defaults
		if (calEndRepeat == null && calStart != null) {
			// This default counts from the start time, whereas the row default counts from the
			// end. For example, a Daily repeat from a 9:00AM start ends five days later at 9:00AM,
			// converted to UTC in the rule.
			calEndRepeat = (Calendar)calStart.clone();
			if (btnRepeatDaily.isChecked()) {
				calEndRepeat.add(Calendar.DATE, 5);
			} else if (btnRepeatWeekly.isChecked()) {
				calEndRepeat.add(Calendar.DATE, 10);
			} else if (btnRepeatMonthly.isChecked()) {
				calEndRepeat.add(Calendar.DATE, 31);
			}
		} 
			
			
		// With Never checked no rule is added, so the builder stays empty and the event is sent as
		// a single occurrence without an rrule extra.
		if (!btnRepeatNever.isChecked() && calEndRepeat != null) {
			if (btnRepeatDaily.isChecked()) {
				builderRRule.append("FREQ=DAILY;UNTIL=").append(df.format(calEndRepeat.getTime()));
			} else if (btnRepeatWeekly.isChecked()) {
				builderRRule.append("FREQ=WEEKLY;UNTIL=").append(df.format(calEndRepeat.getTime()));
			} else if (btnRepeatMonthly.isChecked()) {
				builderRRule.append("FREQ=MONTHLY;UNTIL=").append(df.format(calEndRepeat.getTime()));
			}
		}
		if (builderRRule.length() > 0) {
			intent.putExtra("rrule", builderRRule.toString());
		}
		
		// A negative request code means no result comes back here. This screen then finishes right
		// away with RESULT_OK, so the detail records the reminder, and does not wait for the calendar app.
		startActivityForResult(intent, -1);
		setResult(Activity.RESULT_OK);
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	
	/**
	 * Cloning means the picker never edits calStart, calEnd or calEndRepeat directly; they change
	 * only through a save listener. Cancelling either dialog only dismisses it, so no listener
	 * runs and calSelected keeps its preset.
	 */
	private void showSelectDateTimeModal(Calendar cal) { 
		// if the calendar is not null, clone it. otherwise don't do anything with calSelected
		if (cal != null) {
			calSelected = (Calendar)cal.clone();
		}
		
		final BFDatePickerDialog datePickerDialog = new BFDatePickerDialog(calSelected);
		datePickerDialog.setPositiveButtonText("Set");
		datePickerDialog.setPositiveClickListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The time dialog opens only after the date dialog's Set, seeded from the same
				// calSelected, so both dialogs start from one value.
				final BFTimePickerDialog timePickerDialog = new BFTimePickerDialog(calSelected);
				timePickerDialog.setPositiveButtonText("Set");
				timePickerDialog.setPositiveClickListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Calendar calTemp = datePickerDialog.getDate();
						calSelected = Calendar.getInstance();
						calSelected.set(Calendar.YEAR, calTemp.get(Calendar.YEAR));
						calSelected.set(Calendar.MONTH, calTemp.get(Calendar.MONTH));
						calSelected.set(Calendar.DAY_OF_MONTH, calTemp.get(Calendar.DAY_OF_MONTH));
						
						calTemp = timePickerDialog.getTime();
						calSelected.set(Calendar.HOUR_OF_DAY, calTemp.get(Calendar.HOUR_OF_DAY));
						calSelected.set(Calendar.MINUTE, calTemp.get(Calendar.MINUTE));
						calSelected.set(Calendar.SECOND, 0);
						calSelected.set(Calendar.MILLISECOND, 0);
						
						String selectedDateTime = df.format(calSelected.getTime());
						if (dateTimeSaveListener != null) {
							dateTimeSaveListener.onDateTimeSave(selectedDateTime);
						}
						closeSelectDateTimeModal();
					}
				});
				timePickerDialog.setNegativeButtonText("Cancel");
				timePickerDialog.setNegativeClickListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				timePickerDialog.show(PrayerRequestDetailReminderActivity.this);
			}
		});
		datePickerDialog.setNegativeButtonText("Cancel");
		datePickerDialog.setNegativeClickListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		datePickerDialog.show(PrayerRequestDetailReminderActivity.this);
	}
	
	/**
	 * Clearing the label text makes a later save-button tap show the "must select" message until
	 * new text is set.
	 */
	private void closeSelectDateTimeModal() {
		layoutDateTime.setVisibility(RelativeLayout.GONE);
		lblDateTime.setVisibility(TextView.GONE);
		lblDateTime.setText("");
	}
}
