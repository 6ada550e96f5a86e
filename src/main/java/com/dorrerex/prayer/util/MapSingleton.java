/*
 * Keeps one shared instance holding a GoogleMap stored via setMap and read via getMap, which
 * returns null until set.
 */
package com.dorrerex.prayer.util;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

public class MapSingleton {
    private static MapSingleton sMapSingleton;
    private Context mContext;
    private GoogleMap mMap;

    private MapSingleton(Context context) {
        mContext = context;
    }

    public static MapSingleton get(Context c) {
        if (sMapSingleton == null) {
            // Stores the application context rather than the caller's, so an activity is not held.
            sMapSingleton = new MapSingleton(c.getApplicationContext());
        }

        return sMapSingleton;
    }

    public void setMap(GoogleMap map) {
        mMap = map;
    }

    public GoogleMap getMap() {
        return mMap;
    }


}
