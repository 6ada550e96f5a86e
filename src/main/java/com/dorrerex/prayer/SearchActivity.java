package com.dorrerex.prayer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrerex.prayer.adapters.UserListAdapter;
import com.dorrerex.prayer.helpers.GeneralHelper;
import com.dorrerex.prayer.helpers.MessageHelper;
import com.dorrerex.prayer.model.AppState;
import com.dorrerex.prayer.model.User;
import com.dorrerex.prayer.net.RESTRequester;
import com.dorrerex.prayer.net.RESTResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

//------------------------------------------------------------
/**
 * Search Activity lets the user find users by name.
 * 
 * The user types the search text into the entry field (txtEntry) and presses the search button on the soft keyboard.
 * The list then shows the matching friends, contacts and Facebook users. The Cancel button closes the activity.
 *
 */

public class SearchActivity extends BaseActivity {
	
	/**
	 * Static, so the flag is shared by every SearchActivity and stays true for the rest of the
	 * process once a fetch succeeds.
	 */
	private static boolean contactsCollected = false;
	/**
	 * Starts true, so a successful contacts fetch alone is enough to show results.
	 */
	private static boolean facebookCollected = true;
	
	private ImageButton imgBtnCancel;
	private TextView lblHeader;
	private EditText txtEntry;
	private ListView lvSearchResults;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        
        // Connect UI controls
        imgBtnCancel = (ImageButton) findViewById(R.id.imgBtnCancel);
        lblHeader = (TextView) findViewById(R.id.lblHeader);
        txtEntry = (EditText) findViewById(R.id.txtEntry);
        lvSearchResults = (ListView) findViewById(R.id.lvSearchResults);
        
        // Configure Cancel
        imgBtnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GeneralHelper.collapseKeyboard(v);
				onBackPressed();
			}
        });
        
        // Configure Text entry
        txtEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        		// Only the keyboard's search action runs a search. Both branches return false, so
        		// the default editor handling still runs.
        		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        			
        			GeneralHelper.collapseKeyboard(v);
        			
        			// Peform search and update list - ensure all lists are present first
        			if ((User.friendUsers == null) || (User.contactsUsers == null) || (User.facebookUsers == null)) {        			
        				// Fetch only when any of the three static lists is missing. The callback
        				// reads the entry text when the request completes, not when search was
        				// pressed.
        				User.setupFollowingAll(SearchActivity.this, AppState.getInstance(null).getCurrentUserId(), new RESTRequester.RESTRequestCompletionListener() {
        					@Override
        					public void onRequestCompleted(RESTResult result) {
        						if (result.isSuccessful()) {
        							contactsCollected = true;
        							// Both flags must be set before searchUsers runs, since it
        							// walks all three lists.
        							if (contactsCollected && facebookCollected) {
        								// Compose user filtered adapter
        								lvSearchResults.setAdapter(new UserListAdapter(SearchActivity.this, searchUsers(txtEntry.getText().toString().trim().split(" +"))));
        								lvSearchResults.setVisibility(View.VISIBLE);
        							}
        						} else {
        							// On failure the list is left as it was.
        							MessageHelper.showNeutralMessage(SearchActivity.this, "We're Sorry", "There was an error getting your friend list: ", result);
        						}
        					}
        				});		            								
        			} else {        			
        				// Compose user filtered adapter
								lvSearchResults.setAdapter(new UserListAdapter(SearchActivity.this, searchUsers(txtEntry.getText().toString().trim().split(" +"))));
								// This branch runs only when all three lists are non-null, which
								// searchUsers needs.
								lvSearchResults.setVisibility(View.VISIBLE); 			
        			}
        			// Do not consume the event
        			return false;
        		} else {
        			// Pass non-search tap events
        			return false;
        		}
        	}
		});
        
    }
    
    @Override
    public void onBackPressed() {
    	setResult(RESULT_CANCELED);
    	finish();
    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    
    /**
     * Passes the entry's IME options as the action id. The search runs only if those options equal
     * IME_ACTION_SEARCH, so any extra flag in them turns the refresh into a no-op.
     */
    @Override
    public void refreshUI() {
    	super.refreshUI();
        
        // Re-run the editor action to refresh the search results
        txtEntry.onEditorAction(txtEntry.getImeOptions());
    }
    
    /**
     * Case-insensitive substring match on full name across friends, contacts and Facebook users. A
     * user is added once however many terms match, so "ann lee" adds "Ann Lee" once. An empty entry
     * splits to [""], which every name contains, so every user is returned. Runs of spaces between
     * words split as one.
     */
    private User.UserGsonObject[] searchUsers(String[] searchTerms) {

		ArrayList<User.UserGsonObject> listFoundUsers = new ArrayList<User.UserGsonObject>();
					
		// Start with the current set of followed users
		for (User.UserGsonObject user : User.friendUsers) {
			// Look for a match in fullName
			for (String searchTerm: searchTerms) {
				// toLowerCase uses the default locale.
				if (user.getFullName().toLowerCase().contains(searchTerm.toLowerCase())) {
					listFoundUsers.add(user);
					break;
				}
			}
		}
		
		// Get the list of unfollowed users - contacts
		for (User.UserGsonObject user : User.contactsUsers) {
			// Look for a match in fullName
			for (String searchTerm: searchTerms) {
				if (user.getFullName().toLowerCase().contains(searchTerm.toLowerCase())) {
					listFoundUsers.add(user);
					break;
				}
			}
		}
		
     // Get the list of unfollowed users - Facebook
		for (User.UserGsonObject user : User.facebookUsers) {
			// Look for a match in fullName
			for (String searchTerm: searchTerms) {
				if (user.getFullName().toLowerCase().contains(searchTerm.toLowerCase())) {
					listFoundUsers.add(user);
					break;
				}
			}
		}
			
     // Finally, sort the list by full name...
		Collections.sort(listFoundUsers, new Comparator<User.UserGsonObject>() {
			// compareTo is case-sensitive, so "Zoe" sorts before "adam". The stable sort keeps
			// equal names in the order of the lists they came from.
			public int compare(User.UserGsonObject lhs, User.UserGsonObject rhs) {
				return lhs.getFullName().compareTo(rhs.getFullName());
			}
		});

     return listFoundUsers.toArray(new User.UserGsonObject[listFoundUsers.size()]);
	}
    
}
