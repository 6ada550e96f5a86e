package com.dorrerex.prayer.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageDetector {

    /**
     * Check for installed package by name.
     *
     * @param context  Your application's context
     * @param packageName  The name of the package to check if installed.
     * @return true if found, false otherwise.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean found = false;

        // A null context reports false instead of throwing.
        if (context != null) {
            PackageManager pm = context.getPackageManager();

            try {
                // Only existence matters; the result is discarded, and a missing package lands in
                // the catch, leaving found false.
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                found = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return found;
    }

}
