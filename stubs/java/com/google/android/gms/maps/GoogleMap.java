// Stand-in for Google Maps' GoogleMap, which no registry serves. No map is rendered: the map keeps
// its markers and camera, reports its visible region from them and the view size, and MapView
// draws the markers and the open info window on a plain background. Taps reach the listeners as on
// the real map: a marker tap calls OnMarkerClickListener and, unless it returns true, centres on
// the marker and opens its info window; a tap on that window calls OnInfoWindowClickListener.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private final float density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final UiSettings uiSettings = new UiSettings();
	private final Map<Marker, MarkerOptions> markers = new LinkedHashMap<Marker, MarkerOptions>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private OnMapLoadedCallback mapLoadedCallback;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMarkerClickListener markerClickListener;
	private Marker infoWindowMarker;

	GoogleMap(MapView view) {
		this.view = view;
		density = view.getResources().getDisplayMetrics().density;
		paint.setTextSize(14 * density);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** No location dot is drawn. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	/** Every type looks the same here. */
	public void setMapType(int type) {
	}

	/** Called once, later on the main thread, as soon as the view has a size. */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mapLoadedCallback = callback;
		loaded();
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.put(marker, options);
		view.invalidate();
		return marker;
	}

	/** Stand-in only: the markers added since the last clear(), oldest first. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers.keySet());
	}

	public void clear() {
		markers.clear();
		infoWindowMarker = null;
		view.invalidate();
	}

	/** Moves at once; there is no animation to watch. */
	public void animateCamera(CameraUpdate update) {
		moveTo(update.target, update.zoom);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, view.getWidth(), view.getHeight(), density);
	}

	private void moveTo(LatLng target, float zoom) {
		camera = new CameraPosition(target, zoom);
		view.invalidate();
	}

	void loaded() {
		final OnMapLoadedCallback callback = mapLoadedCallback;
		if (callback != null && view.getWidth() > 0 && view.getHeight() > 0) {
			mapLoadedCallback = null;
			// Loading takes a moment, as fetching tiles does on the real map.
			new Handler(Looper.getMainLooper()).postDelayed(callback::onMapLoaded, 500);
		}
	}

	void scrollBy(float x, float y) {
		Point centre = new Point(Math.round(view.getWidth() / 2f + x), Math.round(view.getHeight() / 2f + y));
		moveTo(getProjection().fromScreenLocation(centre), camera.zoom);
	}

	void tap(int x, int y) {
		Projection projection = getProjection();
		if (infoWindowMarker != null && infoWindow(projection, infoWindowMarker).contains(x, y)) {
			if (infoWindowClickListener != null) {
				infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
			}
			return;
		}
		List<Marker> topFirst = getMarkers();
		Collections.reverse(topFirst);
		for (Marker marker : topFirst) {
			if (bounds(projection, marker).contains(x, y)) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					infoWindowMarker = marker.getTitle() != null ? marker : null;
					moveTo(marker.getPosition(), camera.zoom);
				}
				return;
			}
		}
		infoWindowMarker = null;
		view.invalidate();
	}

	void draw(Canvas canvas) {
		Projection projection = getProjection();
		for (Marker marker : markers.keySet()) {
			Rect bounds = bounds(projection, marker);
			BitmapDescriptor icon = markers.get(marker).getIcon();
			if (icon != null) {
				canvas.drawBitmap(icon.getBitmap(), bounds.left, bounds.top, null);
			} else {
				paint.setColor(Color.RED);
				canvas.drawOval(new RectF(bounds), paint);
			}
		}
		if (infoWindowMarker != null) {
			Rect window = infoWindow(projection, infoWindowMarker);
			paint.setColor(Color.WHITE);
			canvas.drawRect(window, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(infoWindowMarker.getTitle(), window.left + 8 * density, window.bottom - 8 * density - paint.descent(), paint);
		}
	}

	/** Where the marker's icon is drawn: its bottom centre on the position. */
	private Rect bounds(Projection projection, Marker marker) {
		Point point = projection.toScreenLocation(marker.getPosition());
		BitmapDescriptor icon = markers.get(marker).getIcon();
		int width = icon != null ? icon.getBitmap().getWidth() : Math.round(24 * density);
		int height = icon != null ? icon.getBitmap().getHeight() : Math.round(36 * density);
		return new Rect(point.x - width / 2, point.y - height, point.x + width / 2, point.y);
	}

	/** The title box just above the marker's icon. */
	private Rect infoWindow(Projection projection, Marker marker) {
		Rect icon = bounds(projection, marker);
		int padding = Math.round(8 * density);
		int width = Math.round(paint.measureText(marker.getTitle())) + 2 * padding;
		int height = Math.round(paint.getTextSize()) + 2 * padding;
		return new Rect(icon.centerX() - width / 2, icon.top - height, icon.centerX() + width / 2, icon.top);
	}
}
