package com.dorrerex.prayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in the "BS Black" typeface.
 */
public class BFTextViewBSBlack extends TextView {

	public BFTextViewBSBlack(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout editor has no application context to load the asset with.
		if (!isInEditMode()) {
			setTypeface(BFTypeface.getTfBSBlack());
		}
	}
}
