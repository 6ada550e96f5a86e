// Stand-in for the Google Analytics v3 EasyTracker, which no registry serves. Started activities
// and sent hits stay in memory, where a run can read them.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {
	private static EasyTracker instance;

	private int startedActivities;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public static EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		startedActivities++;
	}

	public void activityStop(Activity activity) {
		startedActivities--;
	}

	public void send(Map<String, String> params) {
		hits.add(new HashMap<String, String>(params));
	}

	/** Stand-in only: activities started and not yet stopped. */
	public int getStartedActivityCount() {
		return startedActivities;
	}

	/** Stand-in only: sent hits, oldest first. */
	public List<Map<String, String>> getSentHits() {
		return hits;
	}
}
