/*
 * Opens a URL string by starting a view intent for it from the given activity.
 */
package com.dorrerex.prayer.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class URLUtils {

    public static void launchURL(String urlString, Activity activity) {
        Uri addr = Uri.parse(urlString);
        Intent i = new Intent(Intent.ACTION_VIEW, addr);
        activity.startActivity(i);
    }

}
