package com.dorrerex.prayer;

import android.app.Application;
import android.content.Context;

import com.urbanairship.UAirship;

/**
 * Holds the application context for code that has none of its own, and starts push messaging,
 * which PushManager.shared() needs before the first activity runs.
 */
public class PrayerApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		UAirship.takeOff(this);
	}

	public static Context getAppContext() {
		return context;
	}
}
