// Stand-in for Google Maps' Projection, which no registry serves. Web Mercator for a camera and a
// view size, with a world 256 dp wide at zoom 0, as the real map.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private final double scale;
	private final double centerX;
	private final double centerY;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height, float density) {
		scale = 256 * density * Math.pow(2, camera.zoom);
		centerX = x(camera.target.longitude);
		centerY = y(camera.target.latitude);
		this.width = width;
		this.height = height;
	}

	private double x(double longitude) {
		return (longitude + 180) / 360 * scale;
	}

	private double y(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
	}

	private LatLng latLng(double screenX, double screenY) {
		double x = centerX + screenX - width / 2.0;
		double y = centerY + screenY - height / 2.0;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / scale)))), x / scale * 360 - 180);
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round(x(location.longitude) - centerX + width / 2.0),
				(int) Math.round(y(location.latitude) - centerY + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		return latLng(point.x, point.y);
	}

	public VisibleRegion getVisibleRegion() {
		LatLng southwest = latLng(0, height);
		LatLng northeast = latLng(width, 0);
		if (width >= scale) {
			// The whole width of the world is in view.
			southwest = new LatLng(southwest.latitude, -180);
			northeast = new LatLng(northeast.latitude, 180);
		}
		return new VisibleRegion(new LatLngBounds(southwest, northeast));
	}
}
