/*
 * Lets the user choose which of four sharing channels apply to a prayer request and returns the
 * choice to the activity that started it. onCreate checks rows from a string-array extra. OK
 * returns the chosen keys plus a readable line of row titles with RESULT_OK. Cancel and Back both
 * go through onBackPressed, which returns RESULT_CANCELED. The same extra key is read on entry and
 * written on exit, so a returned array can be passed back in to restore the checks.
 */
package com.dorrerex.prayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.dorrerex.prayer.ui.ListItemAddRequestDetail;

import java.util.ArrayList;

public class AddPrayerRequestSharingActivity extends BaseActivity {
	
	private ImageButton                                imgBtnCancel;
	private ImageButton                                imgBtnOK;
	private ListItemAddRequestDetail                   larsFacebook;
	private ListItemAddRequestDetail                   larsTwitter;
	private ListItemAddRequestDetail                   larsEmail;
	private ListItemAddRequestDetail                   larsSMS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_prayer_request_sharing);

		
		imgBtnCancel    = (ImageButton)findViewById(R.id.imgBtnCancel);
		imgBtnOK        = (ImageButton)findViewById(R.id.imgBtnOK);
		larsFacebook    = (ListItemAddRequestDetail) findViewById(R.id.larsFacebook);
		larsTwitter     = (ListItemAddRequestDetail) findViewById(R.id.larsTwitter);
		larsEmail       = (ListItemAddRequestDetail) findViewById(R.id.larsEmail);
		larsSMS         = (ListItemAddRequestDetail) findViewById(R.id.larsSMS);
		
		// Each array entry checks the row whose key matches, ignoring case. Entries that match no
		// key are skipped, and rows not named keep the state the layout gives them.
		if (getIntent().getExtras() != null) {
			Bundle b = getIntent().getExtras();
			if (b != null) {
				String[] sharingOptions = b.getStringArray("activity_result_sharing_options");
				if (sharingOptions != null) {
					for (int i = 0; i < sharingOptions.length; ++i) {
						if (sharingOptions[i].equalsIgnoreCase("sharing_facebook")) {
							larsFacebook.setChecked(true);
						} else if (sharingOptions[i].equalsIgnoreCase("sharing_twitter")) {
							larsTwitter.setChecked(true);
						} else if (sharingOptions[i].equalsIgnoreCase("sharing_email")) {
							larsEmail.setChecked(true);
						} else if (sharingOptions[i].equalsIgnoreCase("sharing_sms")) {
							larsSMS.setChecked(true);
						}
					}
				}
			}
		}
		
		// Routing Cancel through onBackPressed gives both exits the same keyboard hiding, result
		// code and fade.
		imgBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		imgBtnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows are read in a fixed order: Facebook, Twitter, email, SMS. Both outputs
				// follow that order whatever order the incoming array had.
				ArrayList<String> listSharing = new ArrayList<String>();
				String sharingHumanReadable = "";
				if (larsFacebook.isChecked()) {
					listSharing.add("sharing_facebook");
					sharingHumanReadable += larsFacebook.getTitle() + ", ";
				} 
				if (larsTwitter.isChecked()) {
					listSharing.add("sharing_twitter");
					sharingHumanReadable += larsTwitter.getTitle() + ", ";
				} 
				if (larsEmail.isChecked()) {
					listSharing.add("sharing_email");
					sharingHumanReadable += larsEmail.getTitle() + ", ";
				}
				if (larsSMS.isChecked()) {
					listSharing.add("sharing_sms");
					sharingHumanReadable += larsSMS.getTitle() + ", ";
				}
				// This strips the trailing ", ". With Facebook and SMS checked and titles "A" and
				// "B", the text is "A, B, " (length 6), which trims to "A, B". With nothing
				// checked the text is empty and becomes "None", and the key array is empty. A
				// length of 1 or 2 is left as it is.
				if (sharingHumanReadable.length() > 2) {
					sharingHumanReadable = sharingHumanReadable.substring(0, sharingHumanReadable.length() - 2);
				} else if (sharingHumanReadable.length() == 0) {
					sharingHumanReadable = "None";
				}
				
				// The launching intent is reused, so the result carries its original extras. The
				// options array written here replaces the incoming one under the same key.
				Intent intent = getIntent();
				intent.putExtra("activity_result_sharing_human_readable", sharingHumanReadable);
				intent.putExtra("activity_result_sharing_options", listSharing.toArray(new String[listSharing.size()]));
				setResult(Activity.RESULT_OK, intent);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}
	
	
	@Override
	public void onBackPressed() {
		// The soft keyboard is hidden only when some view has focus, because its window token is
		// needed.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusedView = getCurrentFocus();
		if (focusedView != null) {
			imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}

		// super.onBackPressed is not called. The result is set and the activity finished here, so
		// the fade below replaces the default exit animation.
		setResult(Activity.RESULT_CANCELED);
	    finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

}
