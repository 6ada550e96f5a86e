/*
 * A clickable list cell with a title, a description and two count labels, filled from XML
 * attributes or setters. At inflation, each optional label whose resolved text is empty is hidden
 * with GONE, so absent attributes take no space. The count setters turn an int into text and show
 * the label, while setDescription changes only the text and leaves visibility alone.
 */
package com.dorrerex.prayer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrerex.prayer.R;

public class ListItemLongBlueCell extends RelativeLayout {
	private TextView lblLongBlueCellTitle,
			lblLongBlueCellDescription,
			lblLongBlueCellPrayersCount,
			lblLongBlueCellEncouragementsCount;

	public ListItemLongBlueCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public ListItemLongBlueCell(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListItemLongBlueCell(Context context) {
		this(context, null);
	}

	private void init(Context con, AttributeSet attrs) {
		this.setClickable(true);
		this.setEnabled(true);

		LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list_item_long_blue_cell, this, true);

		lblLongBlueCellTitle = (TextView) this.findViewById(R.id.lblLongBlueCellTitle);
		lblLongBlueCellDescription = (TextView) this.findViewById(R.id.lblLongBlueCellDescription);
		lblLongBlueCellPrayersCount = (TextView) this.findViewById(R.id.lblLongBlueCellPrayersCount);
		lblLongBlueCellEncouragementsCount = (TextView) this.findViewById(R.id.lblLongBlueCellEncouragementsCount);

		// With no attributes nothing is hidden, and the labels keep the layout's own text and
		// visibility.
		if (attrs != null) {
			final TypedArray a = con.obtainStyledAttributes(attrs, R.styleable.ListItemLongBlueCell);
			lblLongBlueCellTitle.setText(a.getString(R.styleable.ListItemLongBlueCell_itemTitle));
			lblLongBlueCellDescription.setText(a.getString(R.styleable.ListItemLongBlueCell_itemDescription));
			lblLongBlueCellPrayersCount.setText(a.getString(R.styleable.ListItemLongBlueCell_itemPrayersCount));
			lblLongBlueCellEncouragementsCount.setText(a.getString(R.styleable.ListItemLongBlueCell_itemEncouragementsCount));

			// getString returns null for an absent attribute, and setText(null) leaves the text
			// empty, so a missing itemDescription also ends up in the GONE branch.
			if (lblLongBlueCellDescription.getText().toString().equalsIgnoreCase("")) {
				lblLongBlueCellDescription.setVisibility(GONE);
			} else {
				lblLongBlueCellDescription.setVisibility(VISIBLE);
			}

			if (lblLongBlueCellPrayersCount.getText().toString().equalsIgnoreCase("")) {
				lblLongBlueCellPrayersCount.setVisibility(GONE);
			} else {
				lblLongBlueCellPrayersCount.setVisibility(VISIBLE);
			}

			if (lblLongBlueCellEncouragementsCount.getText().toString().equalsIgnoreCase("")) {
				lblLongBlueCellEncouragementsCount.setVisibility(GONE);
			} else {
				lblLongBlueCellEncouragementsCount.setVisibility(VISIBLE);
			}
			a.recycle();
		}
	}

	public String getTitle() {
		return lblLongBlueCellTitle != null ? lblLongBlueCellTitle.getText().toString() : "";
	}

	public void setTitle(String title) {
		if (lblLongBlueCellTitle != null) {
			lblLongBlueCellTitle.setText(title);
		}
	}

	public String getDescription() {
		return lblLongBlueCellDescription != null ? lblLongBlueCellDescription.getText().toString() : "";
	}

	/**
	 * A description hidden during init stays hidden here, even if the new text is non-empty.
	 */
	public void setDescription(String description) {
		if (lblLongBlueCellDescription != null) {
			lblLongBlueCellDescription.setText(description);
		}
	}

	/**
	 * Returns the displayed text, not a number, and returns "" when the label is missing from the
	 * layout.
	 */
	public String getEncouragementsCount() {
		return lblLongBlueCellEncouragementsCount != null ? lblLongBlueCellEncouragementsCount.getText().toString() : "";
	}

	/**
	 * String.valueOf never yields an empty string for an int: 0 becomes "0" and -5 becomes "-5".
	 * So when the label exists, this call always makes it visible, even for a count of zero.
	 */
	public void setEncouragementsCount(int count) {
		String sCount = String.valueOf(count);
		if (lblLongBlueCellEncouragementsCount != null && sCount != null) {
			lblLongBlueCellEncouragementsCount.setText(sCount);

			if (sCount.equalsIgnoreCase("")) {
				lblLongBlueCellEncouragementsCount.setVisibility(GONE);
			} else {
				lblLongBlueCellEncouragementsCount.setVisibility(VISIBLE);
			}
		}
	}

	public String getPrayersCount() {
		return lblLongBlueCellPrayersCount != null ? lblLongBlueCellPrayersCount.getText().toString() : "";
	}

	/**
	 * Same conversion as setEncouragementsCount; for example, 12 becomes "12" and the prayers
	 * label is made visible.
	 */
	public void setPrayersCount(int count) {
		String sCount = String.valueOf(count);
		if (lblLongBlueCellPrayersCount != null && sCount != null) {
			lblLongBlueCellPrayersCount.setText(sCount);

			if (sCount.equalsIgnoreCase("")) {
				lblLongBlueCellPrayersCount.setVisibility(GONE);
			} else {
				lblLongBlueCellPrayersCount.setVisibility(VISIBLE);
			}
		}
	}
}
