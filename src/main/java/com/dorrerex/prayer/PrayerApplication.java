package com.dorrerex.prayer;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for code that has none of its own.
 */
public class PrayerApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
