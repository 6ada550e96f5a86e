// Stand-in for Google Maps' MapView, which no registry serves. A plain view holding one GoogleMap
// from onCreate on: it draws the map's markers on a plain background, pans with a drag and hands
// taps to the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private GoogleMap map;
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	private boolean dragging;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void onCreate(Bundle savedInstanceState) {
		if (map == null) {
			map = new GoogleMap(this);
		}
	}

	/**
	 * Lifecycle calls do nothing in this stub; Google Maps needs them forwarded to run the map.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onLowMemory() {
	}

	/** Null until onCreate. */
	public GoogleMap getMap() {
		return map;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (map != null) {
			map.loaded();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE8E4D8);
		if (map != null) {
			map.draw(canvas);
		}
	}

	/**
	 * Only drags and single taps are handled; Google Maps also zooms on pinch and double tap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (map == null) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = event.getX();
				downY = lastY = event.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				dragging |= Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (dragging) {
					map.scrollBy(lastX - event.getX(), lastY - event.getY());
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				if (!dragging) {
					map.tap(Math.round(event.getX()), Math.round(event.getY()));
				}
				break;
		}
		return true;
	}
}
