/*
 * FragmentActivity counterpart of BaseActivity, with the same behaviour for screens that host
 * support-library fragments. In onResume it registers two application-context receivers, and in
 * onPause it unregisters them. A refresh broadcast runs the refreshUI hook and then every added
 * listener. An analytics broadcast forwards its extras as one event to both Google Analytics and
 * Flurry. onStart and onStop bracket the analytics sessions. The one addition is a query for
 * whether a listener is already subscribed.
 */
package com.dorrerex.prayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.dorrerex.prayer.interfaces.RefreshUIListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BaseFragmentActivity extends FragmentActivity implements RefreshUIListener  {
	private RefreshReceiver refreshReceiver;
	private AnalyticsReceiver analyticsReceiver;
	/**
	 * Listeners are typically fragments or views that must redraw together with this activity.
	 * Adding one twice makes it refresh twice per broadcast, because the list keeps duplicates.
	 */
	private ArrayList<RefreshUIListener> refreshUIListeners = new ArrayList<RefreshUIListener>();
	
	public synchronized void addRefreshUIListener(RefreshUIListener refreshUIListener) {
		refreshUIListeners.add(refreshUIListener);
	}
	
	public synchronized void removeRefreshUIListener(RefreshUIListener refreshUIListener) {
		refreshUIListeners.remove(refreshUIListener);
	}
	
	/**
	 * Lets a caller check before adding, which avoids the duplicate refreshes that add alone
	 * allows.
	 */
	public synchronized boolean isRefreshUIListenerRegistered(RefreshUIListener refreshUIListener) {
		return refreshUIListeners.contains(refreshUIListener);
	}
	
	/**
	 * Runs on each refresh broadcast: the activity's own hook first, then each listener in
	 * insertion order.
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
       // Paired with onStop, so the Flurry and Google Analytics sessions open and close with each
       // visible period.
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
		// Registration happens on every resume. The flags inside each receiver turn a repeat call
		// into a no-op.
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
	 * Empty hook for subclasses. It runs before any added listener is notified.
	 */
	public void refreshUI() {
		
	}
	
	public void registerReceivers() {
		registerRefreshReceiver();
		registerAnalyticsReceiver();
	}
	
	protected void registerRefreshReceiver() {
		// The receiver is created lazily once and reused across resume/pause cycles. Only its
		// registered flag changes.
		if (refreshReceiver == null) refreshReceiver = new RefreshReceiver();
		if (refreshReceiver.isRegistered() == false) {
			// Registering on the application context, not the activity, means the pause handler
			// must unregister from the same context.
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
        	// The action is compared to the filter's own string, so only refresh intents trigger
        	// listeners.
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
        		// Category, action and label come from string extras and are null when absent.
        		String eventCategory = intent.getStringExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY");
        		String eventAction = intent.getStringExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY");
        		String eventLabel = intent.getStringExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY");
        		// Without a value extra, the event counts as 1.
        		int eventValue = intent.getIntExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY", 1);
        		
        		EasyTracker easyTracker = EasyTracker.getInstance(context);
        		// The int value is cast to long as the Google Analytics event takes it.
        		easyTracker.send(MapBuilder.createEvent(eventCategory, eventAction, eventLabel, (long)eventValue).build());
        		
        		// For Flurry the category becomes the event name, and action, label and the value
        		// as text become parameters under the extras' own key names.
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
