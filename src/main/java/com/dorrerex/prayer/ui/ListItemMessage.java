/*
 * A message row made of a description label and a side colour image, with the image set by
 * drawable resource ID.
 */
package com.dorrerex.prayer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrerex.prayer.R;

public class ListItemMessage extends FrameLayout {

	private TextView lblDescription;
	private ImageView imgSideColor;

	public ListItemMessage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public ListItemMessage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListItemMessage(Context context) {
		this(context, null);
	}

	private void init(Context con, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list_item_message, this, true);

		lblDescription = (TextView) this.findViewById(R.id.lblDescription);
		imgSideColor = (ImageView) this.findViewById(R.id.imgSideColor);

		// Only the description comes from XML; the side image keeps the layout's drawable until
		// setSideColorDrawable is called.
		if (attrs != null) {
			final TypedArray a = con.obtainStyledAttributes(attrs, R.styleable.ListItemMessage);
			lblDescription.setText(a.getString(R.styleable.ListItemMessage_itemDescription));

			a.recycle();
		}
	}

	public void setDescription(String description) {
		if (lblDescription != null) {
			lblDescription.setText(description);
		}
	}

	/**
	 * Returns "" if the layout lacks the label.
	 */
	public String getDescription() {
		return lblDescription != null ? lblDescription.getText().toString() : "";
	}

	/**
	 * id is a drawable resource ID. FIT_XY stretches that drawable to the full image bounds
	 * without keeping its aspect ratio, so a small colour swatch fills the whole side strip.
	 */
	public void setSideColorDrawable(int id) {
		if (imgSideColor != null) {
			imgSideColor.setImageResource(id);
			imgSideColor.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}
}
