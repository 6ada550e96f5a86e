/*
 * A list row showing a name, a marker index label and an arrow image, with setters for each.
 * setupMarkerIndex writes a number into the marker label and picks a narrow or wide pin background
 * from the number's character count. The marker label can also take its own click listener.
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

public class ListItemPrayer extends FrameLayout {

	private TextView lblName, lblMarkerIndex;
	private ImageView imgArrow;

	public ListItemPrayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public ListItemPrayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListItemPrayer(Context context) {
		this(context, null);
	}

	private void init(Context con, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list_item_prayer, this, true);

		lblName = (TextView) this.findViewById(R.id.lblName);
		lblMarkerIndex = (TextView) this.findViewById(R.id.lblMarkerIndex);
		imgArrow = (ImageView) this.findViewById(R.id.imgArrow);

		if (attrs != null) {
			final TypedArray a = con.obtainStyledAttributes(attrs, R.styleable.ListItemPrayer);
			lblName.setText(a.getString(R.styleable.ListItemPrayer_itemName));
			lblMarkerIndex.setText(a.getString(R.styleable.ListItemPrayer_itemMarkerIndex));

			a.recycle();
		}
	}


	public void setName(String name) {
		if (lblName != null) {
			lblName.setText(name);
		}
	}

	public String getName() {
		return lblName != null ? lblName.getText().toString() : "";
	}

	public void setMarkerIndex(String markerIndex) {
		if (lblMarkerIndex != null) {
			lblMarkerIndex.setText(markerIndex);
		}
	}

	public String getMarkerIndex() {
		return lblMarkerIndex != null ? lblMarkerIndex.getText().toString() : "";
	}

	/**
	 * visibility takes View.VISIBLE, INVISIBLE or GONE.
	 */
	public void setMarkerIndexVisibility(int visibility) {
		if (lblMarkerIndex != null) {
			lblMarkerIndex.setVisibility(visibility);
		}
	}

	public void setArrowVisibility(int visibility) {
		if (imgArrow != null) {
			imgArrow.setVisibility(visibility);
		}
	}

	/**
	 * The choice counts the characters of the decimal string, minus sign included. 999 gives "999"
	 * and the narrow pin, 1000 gives the wide one, and -100, with four characters, also gets the
	 * wide one.
	 */
	public void setupMarkerIndex(int markerIndex) {
		if (lblMarkerIndex != null) {
			String markerIndexShortForm = String.valueOf(markerIndex);

			lblMarkerIndex.setText(markerIndexShortForm);
			// longer numbers need the wide pin background
			if (markerIndexShortForm.length() < 4) {
				lblMarkerIndex.setBackgroundResource(R.drawable.map_redpin);
			} else {
				lblMarkerIndex.setBackgroundResource(R.drawable.map_redpinwide);
			}
		}
	}

	/**
	 * The listener is set on the marker label only, so taps elsewhere on the row do not reach it;
	 * it does nothing if the label is missing.
	 */
	public void setOnMarkerIndexClickListener(OnClickListener listener) {
		if (lblMarkerIndex != null) {
			lblMarkerIndex.setOnClickListener(listener);
		}
	}

}
