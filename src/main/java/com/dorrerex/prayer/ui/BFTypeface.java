package com.dorrerex.prayer.ui;

import android.graphics.Typeface;

import com.dorrerex.prayer.PrayerApplication;

/**
 * The app's own typefaces, loaded once from the assets with the application context.
 */
public class BFTypeface {
	private static Typeface tfBSBlack;

	public static Typeface getTfBSBlack() {
		if (tfBSBlack == null) {
			tfBSBlack = Typeface.createFromAsset(PrayerApplication.getAppContext().getAssets(), "fonts/BSBlack.ttf");
		}
		return tfBSBlack;
	}
}
