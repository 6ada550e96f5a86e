/*
 * Base Activity that screens extend to get app-wide UI refresh and analytics. Two broadcast
 * receivers are registered on the application context in onResume and unregistered in onPause, so
 * they act only while the screen is in the foreground. A refresh broadcast calls this activity's
 * refreshUI hook and then each added listener. An analytics broadcast reads event fields from
 * extras and reports them to both Google Analytics and Flurry. onStart and onStop open and close
 * the analytics sessions for each visible period.
 */
package com.dorrerex.prayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.dorrerex.prayer.interfaces.RefreshUIListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends Activity implements RefreshUIListener  {
	private RefreshReceiver refreshReceiver;
	private AnalyticsReceiver analyticsReceiver;
	/**
	 * Objects other than the activity can subscribe here to be refreshed alongside it. The add and
	 * remove methods below are synchronized on the activity.
	 */
	private ArrayList<RefreshUIListener> refreshUIListeners = new ArrayList<RefreshUIListener>();
	
	public synchronized void addRefreshUIListener(RefreshUIListener refreshUIListener) {
		refreshUIListeners.add(refreshUIListener);
	}
	
	public synchronized void removeRefreshUIListener(RefreshUIListener refreshUIListener) {
		refreshUIListeners.remove(refreshUIListener);
	}
	
	/**
	 * The activity's own refreshUI runs first, then each listener in the order it was added.
	 */
	private void notifyListenersRefreshUI() {
		refreshUI();
		for (RefreshUIListener refreshUIListener : refreshUIListeners) {
			refreshUIListener.refreshUI();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	@Override
    protected void onStart() {
       super.onStart();
       // Paired with onStop, so each session spans exactly one start–stop period of this activity.
       FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
       EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
       super.onStop();
       FlurryAgent.onEndSession(this);
       EasyTracker.getInstance(this).activityStop(this);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Receivers are registered on resume and dropped on pause, so broadcasts sent while the
		// screen is paused are not delivered to it.
		registerReceivers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. That exception is caught here.
		try {
			if (refreshReceiver != null) {
				getApplicationContext().unregisterReceiver(refreshReceiver);
				refreshReceiver.setRegistered(false);
			}
			if (analyticsReceiver != null) {
				getApplicationContext().unregisterReceiver(analyticsReceiver);
				analyticsReceiver.setRegistered(false);
			}
		} catch (IllegalArgumentException iae) {
		}
	}
	
	/**
	 * Empty hook that subclasses override to redraw when a refresh broadcast arrives.
	 */
	public void refreshUI() {
		
	}
	
	public void registerReceivers() {
		registerRefreshReceiver();
		registerAnalyticsReceiver();
	}
	
	protected void registerRefreshReceiver() {
		// Each receiver is created once and then reused. The isRegistered flag keeps repeated
		// calls, such as a direct call to the public registerReceivers, from registering it twice.
		if (refreshReceiver == null) refreshReceiver = new RefreshReceiver();
		if (refreshReceiver.isRegistered() == false) {
			getApplicationContext().registerReceiver(refreshReceiver, new IntentFilter("com.dorrerex.prayer.REFRESH_UI"));
			refreshReceiver.setRegistered(true);
		}
	}
	
	protected void registerAnalyticsReceiver() {
		if (analyticsReceiver == null) analyticsReceiver = new AnalyticsReceiver();
		if (analyticsReceiver.isRegistered() == false) {
			getApplicationContext().registerReceiver(analyticsReceiver, new IntentFilter("com.dorrerex.prayer.ANALYTICS_MESSAGE"));
			analyticsReceiver.setRegistered(true);
		}
	}
	
	private class RefreshReceiver extends BroadcastReceiver {
		private boolean isRegistered = false;
		
        @Override
        public void onReceive(Context context, Intent intent) {
        	// The filter already limits delivery to this action, so the check only guards against
        	// intents sent directly.
        	if (intent.getAction().equals("com.dorrerex.prayer.REFRESH_UI")) {
        		notifyListenersRefreshUI();
        	}
        }
        
		public boolean isRegistered() {
			return isRegistered;
		}
		public void setRegistered(boolean isRegistered) {
			this.isRegistered = isRegistered;
		}
	}
	
	private class AnalyticsReceiver extends BroadcastReceiver {
		private boolean isRegistered = false;
		
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (intent.getAction().equals("com.dorrerex.prayer.ANALYTICS_MESSAGE")) {
        		// A missing string extra gives null, which is passed on unchanged to both
        		// trackers.
        		String eventCategory = intent.getStringExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY");
        		String eventAction = intent.getStringExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY");
        		String eventLabel = intent.getStringExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY");
        		// A missing value defaults to 1 and is widened to long for the Google Analytics
        		// event.
        		int eventValue = intent.getIntExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY", 1);
        		
        		EasyTracker easyTracker = EasyTracker.getInstance(context);
        		easyTracker.send(MapBuilder.createEvent(eventCategory, eventAction, eventLabel, (long)eventValue).build());
        		
        		// Flurry gets the category as the event name. The other three fields go in as
        		// string parameters keyed by the same names as the incoming extras.
        		Map<String, String> eventParams = new HashMap<String, String>();
        		eventParams.put("com.dorrerex.prayer.ANALYTICS_ACTION_KEY", eventAction);
        		eventParams.put("com.dorrerex.prayer.ANALYTICS_LABEL_KEY", eventLabel);
        		eventParams.put("com.dorrerex.prayer.ANALYTICS_VALUE_KEY", Integer.toString(eventValue));
        		FlurryAgent.logEvent(eventCategory, eventParams);
        	}
        }
        
		public boolean isRegistered() {
			return isRegistered;
		}
		public void setRegistered(boolean isRegistered) {
			this.isRegistered = isRegistered;
		}
		
	}
	
}
