// Stand-in for Google Maps' BitmapDescriptor, which no registry serves.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Stand-in only: the image the map view draws. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
