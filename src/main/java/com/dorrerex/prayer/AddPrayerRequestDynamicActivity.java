package com.dorrerex.prayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrerex.prayer.adapters.AddPrayerRequestCategoryListAdapter;
import com.dorrerex.prayer.helpers.MessageHelper;
import com.dorrerex.prayer.model.Category;

import java.util.ArrayList;

/**
 * Picker for prayer request categories. It finishes with RESULT_OK and the titles/ids extras, or
 * RESULT_CANCELED from back or cancel.
 */
public class AddPrayerRequestDynamicActivity extends BaseActivity {
	
	// variables for the various types of adapters that can fill data for this dynamic page
	public static final String ADAPTER_TYPE_CATEGORIES = "adapter_type_categories";
	
	// holds the current type of adapter currently present
	private String adapterType = "";
	
	// holds the sparse array of items selected
	private SparseBooleanArray sbaChecked;
	
	// ImageButton image buttons available to user for cancelling the operation or completion
	private ImageButton imgBtnCancel, imgBtnOK;
	
	// ListView to present the data in a list
	private ListView lvAddPrayerRequestDynamic;
	
	// ListAdapter to present the data in custom structures to the list view
	private ListAdapter adapter;
	
	
	/**
	 * Extras read: params_header_text (optional header), params_gson_object and
	 * params_adapter_type (both needed to build a list), and activity_result_categories_ids
	 * (earlier picks).
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// set the xml content view for android to use
		setContentView(R.layout.activity_add_prayer_request_dynamic);
		
		// set reference to the interface objects
		imgBtnCancel = (ImageButton) findViewById(R.id.imgBtnCancel);
		imgBtnOK = (ImageButton) findViewById(R.id.imgBtnOK);
		lvAddPrayerRequestDynamic = (ListView) findViewById(R.id.lvAddPrayerRequestDynamic);
		
		// configure the listview to be dynamic at this time
		if(getIntent().getExtras() != null){
			// set the bundle object from the activity creator
			Bundle b = getIntent().getExtras();
			
			// add the header text to the top of this dynamic listview if present
			if(b.getString("params_header_text") != null){
				// create the needed layout and text view objects
				LinearLayout layoutHeader = new LinearLayout(this);
				TextView lblHeader = new TextView(this);
				
				// set the layout params to nice, large, bold, and the same as the height of the cell normally to maintain unity
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.list_item_preferred_height_large));
				
				// set the layout params
				layoutHeader.setLayoutParams(params);
				// One params object sizes both views, so the header is exactly one large list row
				// tall.
				lblHeader.setLayoutParams(params);
				
				// set the text
				lblHeader.setText(b.getString("params_header_text"));
				
				// set the layout attributes
				lblHeader.setTextColor(getResources().getColor(R.color.text_darker_grey));
				lblHeader.setGravity(Gravity.CENTER_VERTICAL);
				// getDimension returns pixels as a float; the cast truncates, e.g. 15.75 becomes
				// 15.
				lblHeader.setPadding((int) getResources().getDimension(R.dimen.main_border_spacing), (int) getResources().getDimension(R.dimen.main_border_spacing), (int) getResources().getDimension(R.dimen.main_border_spacing), (int) getResources().getDimension(R.dimen.main_border_spacing));
				// With no unit given, the size is taken as 22sp, so it follows the user's font
				// scale.
				lblHeader.setTextSize(22f);
				lblHeader.setTypeface(null, Typeface.BOLD);
				lblHeader.setBackgroundResource(R.drawable.prayercell_gradientoverlay);
				
				// add it to the layout
				layoutHeader.addView(lblHeader);
				
				// add the layout to the listview header
				lvAddPrayerRequestDynamic.addHeaderView(layoutHeader);
			}
			
			// determine what data was set in the intent param
			if(b.getSerializable("params_gson_object") != null && b.getString("params_adapter_type") != null){
				// get the adapter type requested as a string
				String adapterType = b.getString("params_adapter_type");

				// get the appropriate adapter etc set up correctly for this dynamic page
				if(ADAPTER_TYPE_CATEGORIES.equals(adapterType)){
					// The field is set only for a recognised type; the OK handler relies on it to
					// know how to read the adapter.
					this.adapterType = ADAPTER_TYPE_CATEGORIES;
					
					// set up the category object to be used by the adapter
					Category.CategoryGsonQuery gsonObject = (Category.CategoryGsonQuery) b.getSerializable("params_gson_object");
					
					// get the current categories that were previously selected
					ArrayList<Integer> existingSelections = b.getIntegerArrayList("activity_result_categories_ids");
					
					if(gsonObject != null){
						// create the sparse boolean array sized to the number of categories
						sbaChecked = new SparseBooleanArray(gsonObject.entity.categories.length);
					
						// set up the actual custom adapter - we'll set all items to default un-selected unless an existing selection was added to the activity intent
						// also, the limit is set for the most categories a prayer request author can select - 2 categories can be selected per prayer request
						adapter = new AddPrayerRequestCategoryListAdapter(this, gsonObject.entity.categories, 2, existingSelections);
						((AddPrayerRequestCategoryListAdapter) adapter).setSelectedItemLimit(2);

						// addHeaderView runs before setAdapter; older ListView versions reject a
						// header added after the adapter is set. The header also takes list
						// position 0, so adapter positions in click callbacks are shifted by one
						// when a header is present.
						lvAddPrayerRequestDynamic.setAdapter(adapter);
						// A transparent cache hint keeps the custom row background from flashing a
						// solid colour while scrolling.
						lvAddPrayerRequestDynamic.setCacheColorHint(Color.TRANSPARENT);
						
						// remove the divider
						lvAddPrayerRequestDynamic.setDivider(null);
					}
				}
			}
		}
		
		// cancel out of the "add a new category" dialog
		imgBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// call back to the preceding activity
				onBackPressed();
			}
		});
		
		// ok to use the category or categories as they were selected
		imgBtnOK.setOnClickListener(new View.OnClickListener() {
			
			// An empty titles string is taken to mean nothing is ticked. Only the categories type
			// returns a result; for any other adapterType OK does nothing.
			@Override
			public void onClick(View v) {
				// depending on which adapter was used, return that information
				if(ADAPTER_TYPE_CATEGORIES.equals(adapterType)){
					// get the selected categories as a human readable string
					String selectedTitles = ((AddPrayerRequestCategoryListAdapter) adapter).getSelectedTitles();

					// get the category ids
					ArrayList<Integer> selectedCategoryIds = ((AddPrayerRequestCategoryListAdapter) adapter).getSelectedCategoryIds();
					
					// ensure that we have at least one selected categories selected by this prayer request author
					if(selectedTitles.equalsIgnoreCase("")){
						// inform the prayer request author that a category must be selected
						MessageHelper.showNeutralMessage(AddPrayerRequestDynamicActivity.this, "Select Category", "You must select at least one category to proceed.");
					}
					else{
						// continue and add the prayer request
						Intent intent = getIntent();
						// The launching intent is reused as the result, so every extra it arrived
						// with goes back to the caller along with the two results.
						intent.putExtra("activity_result_categories_human_readable", selectedTitles);
						// Uses the same key that onCreate reads for existingSelections, so passing
						// this list back in when reopening restores the ticks.
						intent.putExtra("activity_result_categories_ids", selectedCategoryIds);
						
						// return the code back so that we can perform additional hidden operations as well
						setResult(BaseActivity.RESULT_OK, intent);
						
						// close this activity and mimic an activity getting closed for activity stacks
						finish();
						// Called right after finish so a fade replaces the default exit animation.
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// hide the soft keyboard if it is showing
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Null when no view holds focus; then there is no window token to hide the keyboard with.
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
}
