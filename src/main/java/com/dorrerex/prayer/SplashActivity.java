package com.dorrerex.prayer;

import android.content.Intent;
import android.os.Bundle;

import com.dorrerex.prayer.model.AppState;
import com.dorrerex.prayer.model.AuthenticatedSession;
import com.urbanairship.push.PushManager;

import java.util.HashSet;
import java.util.Set;

//------------------------------------------------------------
/**
 * 
 * As the app starts, we check to see if we have an authenticated session
 * 1: If so, goto the Home and make sure the push alias and tags are set
 * 2: If not, goto the tour
 * 
 * The splash closes once the launched activity returns.
 *
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Both request codes are passed to startActivityForResult, but onActivityResult never checks
	 * them.
	 */
	private static final int TOUR_ACTIVITY_REQUEST = 1;
	private static final int HOME_ACTIVITY_REQUEST = 2;
	
	/**
	 * Instance field, so every new SplashActivity instance starts with it false. A splash that the
	 * system recreates reads it back from its saved state, so it launches nothing again.
	 */
	private boolean launchedOnce = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (savedInstanceState != null) {
        	launchedOnce = savedInstanceState.getBoolean("launched_once");
        }
        
        if (!launchedOnce) {
        	// A non-null session means the user is already signed in.
        	AuthenticatedSession session = AppState.getInstance(this).getSession();
        	if (session != null) {
        		// Shortcut--go to home activity
        		launchHomeActivity();
            	        		
        		// If needed, set the push alias and tags for the current user
                String myAlias = PushManager.shared().getAlias();
                // The alias and tags are set only when no alias exists yet. An alias that is
                // already set is left unchanged.
                if ((myAlias == null) || (myAlias.length() <= 0)) {
                    // The alias is "U" plus the user ID. For example, user 42 becomes "U42".
                    String alias = "U" + session.getUser().getUserID();
                    PushManager.shared().setAlias(alias);
                    Set<String> tagList = new HashSet<String>();
                    tagList.add("General");
                    tagList.add("Prayer Requests");
                    tagList.add("Encouragements");
                    tagList.add("Answered Prayers");
                    PushManager.shared().setTags(tagList);
                }
        	} else {
        		launchTour();
        	}
        	launchedOnce = true;
        }
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("launched_once", launchedOnce);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
    
	// Launch the tour
	public void launchTour() {
		Intent intent = new Intent(this, TourActivity.class);
		startActivityForResult(intent, TOUR_ACTIVITY_REQUEST);
	}
	
	// Launch Home Activity
	public void launchHomeActivity() {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivityForResult(intent, HOME_ACTIVITY_REQUEST);
	}
	
	/**
	 * Any result from Home or the tour closes the splash, whatever the request or result code.
	 * Backing out of either activity therefore does not return here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Close the splash once the launched activity returns
		finish();
	}

}
