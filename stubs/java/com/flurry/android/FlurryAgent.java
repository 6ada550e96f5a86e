// Stand-in for the Flurry analytics agent, which no registry serves. Sessions and events stay in
// memory, where a run can read them.
package com.flurry.android;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
	private static int openSessions;
	private static final List<Map.Entry<String, Map<String, String>>> events = new ArrayList<Map.Entry<String, Map<String, String>>>();

	public static void onStartSession(Context context, String apiKey) {
		openSessions++;
	}

	public static void onEndSession(Context context) {
		if (openSessions > 0) {
			openSessions--;
		}
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		events.add(new AbstractMap.SimpleImmutableEntry<String, Map<String, String>>(eventId, new HashMap<String, String>(parameters)));
	}

	/** Stand-in only: sessions started and not yet ended. */
	public static int getOpenSessionCount() {
		return openSessions;
	}

	/** Stand-in only: logged events (name and parameters), oldest first. */
	public static List<Map.Entry<String, Map<String, String>>> getLoggedEvents() {
		return events;
	}
}
