/*
 * Scales a pixel count by the activity's screen density factor.
 */
package com.dorrerex.prayer.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayUtils {

    public static float pixelsForCurrentDensity(Activity activity, float currentPixels) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // For example, 10 at density 2.0 gives 20.
        return currentPixels * displayMetrics.density;
    }
}
