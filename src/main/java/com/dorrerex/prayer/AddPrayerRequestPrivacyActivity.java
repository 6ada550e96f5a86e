package com.dorrerex.prayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dorrerex.prayer.constants.Enums;
import com.dorrerex.prayer.helpers.MessageHelper;
import com.dorrerex.prayer.ui.ListItemAddRequestDetail;

/**
 * Privacy picker that shows one item per Enums.Privacy; the shared listener keeps at most one item
 * checked.
 */
public class AddPrayerRequestPrivacyActivity extends BaseActivity {
	
	// image buttons available to user for cancelling the operation or completion
	private ImageButton imgBtnCancel, imgBtnOK;
	
	// linear layout to hold the items for this interface
	private LinearLayout layoutAddPrayerRequestPrivacyWidgets;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// set the xml content view for android to use
		setContentView(R.layout.activity_add_prayer_request_privacy);
		
		// set reference to the interface objects
		imgBtnCancel = (ImageButton) findViewById(R.id.imgBtnCancel);
		imgBtnOK = (ImageButton) findViewById(R.id.imgBtnOK);
		layoutAddPrayerRequestPrivacyWidgets = (LinearLayout) findViewById(R.id.layoutAddPrayerRequestPrivacyWidgets);
		
		// set up all list items
		setupItems();
		
		// get previous option selected if exists
		if(getIntent().getExtras() != null){
			// set the bundle object from the activity creator
			Bundle b = getIntent().getExtras();
			
			// grab the information we need
			if(b != null){
				// get the previous option selected
				int checkedPrivacyID = b.getInt("activity_result_privacy_id");
				
				// set this current option to checked if the ID exists
				ListItemAddRequestDetail liard = (ListItemAddRequestDetail) layoutAddPrayerRequestPrivacyWidgets.findViewWithTag(checkedPrivacyID);
				
				// if not null, set the checked view
				if(liard != null){
					// With no earlier choice, getInt yields 0, so only an item tagged 0 could be
					// pre-checked. setupItems must already have run for the tag lookup to find
					// anything.
					liard.setChecked(true);
				}
			}
		}
		
		// cancel out of the privacy selection dialog
		imgBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// call back to the preceding activity
				onBackPressed();
			}
		});
		
		// ok to use the privacy as it was selected
		imgBtnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// get the checked privacy ID
				Enums.Privacy checkedPrivacy = getCheckedPrivacy();
				
				// ensure that we have a privacy selected
				if(checkedPrivacy == null){
					// inform the prayer request author that a privacy ID must be selected
					MessageHelper.showNeutralMessage(AddPrayerRequestPrivacyActivity.this, "We're Sorry", "Please select a privacy setting for this prayer request.");
				}
				else{
					// continue and add the prayer request
					Intent intent = getIntent();
					intent.putExtra("activity_result_privacy_human_readable", checkedPrivacy.getTitle());
					// Same key onCreate reads to restore the selection when the picker is
					// reopened.
					intent.putExtra("activity_result_privacy_id", checkedPrivacy.getPrivacyID());
					
					// return the code back so that we can perform additional hidden operations as well
					setResult(BaseActivity.RESULT_OK, intent);
					
					// close this activity and mimic an activity getting closed for activity stacks
					finish();
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// hide the soft keyboard if it is showing
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if(focus != null){
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
		
		// canceling this dialog, so set the result code accordingly to be trapped by previous activity 
		setResult(BaseActivity.RESULT_CANCELED);
		
		// close this activity and mimics a closing activity stack
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * removeAllViews keeps repeated calls from stacking duplicate items and clears any prior
	 * check.
	 */
	private void setupItems(){
		// ensure no items are present in this linear layout
		layoutAddPrayerRequestPrivacyWidgets.removeAllViews();
		
		// create the listener for which items were selected and update everything else accordingly
		ListItemAddRequestDetail.OnCheckedChangeListener listener = new ListItemAddRequestDetail.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(ListItemAddRequestDetail listItemAddRequestDetail, boolean isChecked) {
				// Unchecks are ignored, so clearing the only checked item leaves nothing selected;
				// OK then sees null from getCheckedPrivacy.
				if(isChecked){
					// set the other items in this list to inactive mode
					for(Enums.Privacy privacy : Enums.Privacy.values()){
						// The tag is cast to Integer and compared with an int, so it unboxes and
						// compares values, not references.
						if((Integer)listItemAddRequestDetail.getTag() != privacy.getPrivacyID()){
							// de-select this current option
							ListItemAddRequestDetail privacyItem = (ListItemAddRequestDetail) layoutAddPrayerRequestPrivacyWidgets.findViewWithTag(privacy.getPrivacyID()); 
							// Never null: setupItems adds one view per Privacy value, each tagged
							// with its ID.
							privacyItem.setChecked(false);
						}
					}
				}
			}
		};
		
		// grab the current list and add it to the appropriate linearlayout
		for(Enums.Privacy privacy : Enums.Privacy.values()){
			// create the new list item and configure it
			ListItemAddRequestDetail liard = new ListItemAddRequestDetail(getBaseContext());
			
			// perform a set of attributes on this new privacy item to be placed within this layout
			liard.setTitle(privacy.getTitle());
			liard.setDescription(privacy.getDescription());
			// The ID is boxed as the tag, and every lookup finds views by equal tag. IDs must be
			// unique or findViewWithTag returns the first match.
			liard.setTag(privacy.getPrivacyID());
			liard.setOnCheckedChangeListener(listener);
			
			// add it to the linear layout
			layoutAddPrayerRequestPrivacyWidgets.addView(liard);
		}
	}
	
	/**
	 * Returns the first checked value in enum order, or null when none is checked.
	 */
	private Enums.Privacy getCheckedPrivacy(){
		// return the appropriate checked item and that item alone
		for(Enums.Privacy privacy : Enums.Privacy.values()){
			ListItemAddRequestDetail privacyItem = (ListItemAddRequestDetail) layoutAddPrayerRequestPrivacyWidgets.findViewWithTag(privacy.getPrivacyID());
			
			// return when checked
			if(privacyItem.isChecked()){
				return privacy;
			}
		}
		
		return null;
	}
}
