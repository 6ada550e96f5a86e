/*
 * An expandable list row with a title and a description; clicks switch it between collapsed and
 * expanded. toggle goes through setChecked, which notifies the listener only when the state
 * changes. It then sets the description's line limit on every call: unlimited when checked, three
 * lines when not.
 */
package com.dorrerex.prayer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrerex.prayer.R;

public class ListItemEncouragement extends RelativeLayout implements Checkable {
	private TextView lblTitle,
			lblDescription;

	private OnCheckedChangeListener listener;

	private boolean isChecked = false;

	public ListItemEncouragement(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public ListItemEncouragement(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListItemEncouragement(Context context) {
		this(context, null);
	}

	private void init(Context con, AttributeSet attrs) {
		// Made clickable so the click listener installed at the end of init receives taps.
		this.setClickable(true);
		this.setEnabled(true);

		LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list_item_encouragements, this, true);

		lblTitle = (TextView) this.findViewById(R.id.lblTitle);
		lblDescription = (TextView) this.findViewById(R.id.lblDescription);

		if (attrs != null) {
			final TypedArray a = con.obtainStyledAttributes(attrs, R.styleable.ListItemEncouragement);
			lblTitle.setText(a.getString(R.styleable.ListItemEncouragement_itemTitle));
			lblDescription.setText(a.getString(R.styleable.ListItemEncouragement_itemDescription));

			a.recycle();
		}

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				toggle();
			}
		});
	}

	@Override
	public void setChecked(boolean isChecked) {
		// A repeated call with the same value skips the listener but still reapplies the line
		// limit below.
		if (this.isChecked != isChecked) {
			this.isChecked = isChecked;

			onCheckedChanged(this, isChecked);
		}

		if (this.isChecked) {
			// Integer.MAX_VALUE lifts the line limit so the whole description shows; for example,
			// a six-line text shows all six lines when checked and is cut to three when unchecked.
			lblDescription.setMaxLines(Integer.MAX_VALUE);
			// Requests a redraw; postInvalidate may be called from any thread.
			lblDescription.postInvalidate();
		} else {
			lblDescription.setMaxLines(3);
			lblDescription.postInvalidate();
		}
	}

	@Override
	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public void toggle() {
		setChecked(!isChecked);
	}

	public void onCheckedChanged(ListItemEncouragement listItemEncouragement, boolean checked) {
		if (listener != null) {
			listener.onCheckedChanged(listItemEncouragement, checked);
		}
	}

	public interface OnCheckedChangeListener {
		public void onCheckedChanged(ListItemEncouragement listItemEncouragement, boolean checked);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public void setTitle(String title) {
		if (lblTitle != null) {
			lblTitle.setText(title);
		}
	}

	public String getTitle() {
		return lblTitle != null ? lblTitle.getText().toString() : "";
	}

	/**
	 * Can only show the label; an empty string leaves its visibility as it was. A null description
	 * throws a NullPointerException at the equalsIgnoreCase call.
	 */
	public void setDescription(String description) {
		if (lblDescription != null) {
			lblDescription.setText(description);
			if (!description.equalsIgnoreCase("")) {
				lblDescription.setVisibility(VISIBLE);
			}
		}
	}

	public String getDescription() {
		return lblDescription != null ? lblDescription.getText().toString() : "";
	}
}
