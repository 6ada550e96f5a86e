package com.dorrerex.prayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps a view, such as the MapView, and hands every touch event to its touch listener before the
 * children see it, so the listener gets the lift even when a child consumes the gesture.
 */
public class BFTouchWrapper extends FrameLayout {

	private OnTouchListener onTouchListener;

	public BFTouchWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Kept here only, so the listener is called once per event, from dispatchTouchEvent.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		onTouchListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (onTouchListener != null)
			onTouchListener.onTouch(this, ev);

		return super.dispatchTouchEvent(ev);
	}
}
