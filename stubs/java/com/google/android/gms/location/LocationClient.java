// Stand-in for Google Play services' LocationClient (pre-6.5 API), which no registry serves. It
// answers from Android's LocationManager: connect() reports onConnected on the main thread after
// the moment a connection takes,
// and getLastLocation() gives the newest cached fix of any provider, or null.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable connected;
	private boolean isConnected;

	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
		this.context = context;
		connected = () -> {
			isConnected = true;
			connectionCallbacks.onConnected(null);
		};
	}

	public void connect() {
		if (!isConnected) {
			handler.removeCallbacks(connected);
			handler.postDelayed(connected, 100);
		}
	}

	/** As with the real client, an intended disconnect calls no callback. */
	public void disconnect() {
		handler.removeCallbacks(connected);
		isConnected = false;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public Location getLastLocation() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : locationManager.getAllProviders()) {
			try {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			} catch (SecurityException e) {
				// No location permission for this provider: it has no fix to give.
			}
		}
		return newest;
	}
}
