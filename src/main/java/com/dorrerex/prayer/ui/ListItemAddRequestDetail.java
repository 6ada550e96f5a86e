/*
 * A selectable list row with a title, an optional description and a check-mark image, toggled by
 * clicks. Clicks call toggle, which goes through setChecked. setChecked notifies the listener only
 * when the flag changes, but it repaints the check mark and label colours on every call. The
 * description label is hidden at inflation when its attribute is missing or empty, and
 * setDescription can show it again later.
 */
package com.dorrerex.prayer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrerex.prayer.R;

public class ListItemAddRequestDetail extends RelativeLayout implements Checkable {
	private TextView lblAddRequestDetailTitle,
			lblAddRequestDetailDescription;

	private OnCheckedChangeListener listener;

	private ImageView imgAddRequestDetailCheck;
	private boolean isChecked = false;

	public ListItemAddRequestDetail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public ListItemAddRequestDetail(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListItemAddRequestDetail(Context context) {
		this(context, null);
	}

	private void init(Context con, AttributeSet attrs) {
		// Clickable and enabled so that a tap reaches the click listener set at the end of init.
		this.setClickable(true);
		this.setEnabled(true);

		LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list_item_add_request_detail, this, true);

		lblAddRequestDetailTitle = (TextView) this.findViewById(R.id.lblAddRequestDetailTitle);
		lblAddRequestDetailDescription = (TextView) this.findViewById(R.id.lblAddRequestDetailDescription);
		imgAddRequestDetailCheck = (ImageView) this.findViewById(R.id.imgAddRequestDetailCheck);

		if (attrs != null) {
			final TypedArray a = con.obtainStyledAttributes(attrs, R.styleable.ListItemAddRequestDetail);
			lblAddRequestDetailTitle.setText(a.getString(R.styleable.ListItemAddRequestDetail_itemTitle));

			// A null or an empty itemDescription hides the label with GONE, so it takes no space
			// in the row.
			if ("".equalsIgnoreCase(a.getString(R.styleable.ListItemAddRequestDetail_itemDescription)) || null == a.getString(R.styleable.ListItemAddRequestDetail_itemDescription)) {
				lblAddRequestDetailDescription.setVisibility(View.GONE);
			} else {
				lblAddRequestDetailDescription.setText(a.getString(R.styleable.ListItemAddRequestDetail_itemDescription));
				lblAddRequestDetailDescription.setVisibility(View.VISIBLE);
			}

			a.recycle();
		}

		setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				toggle();
			}
		});
	}

	@Override
	public void setChecked(boolean isChecked) {
		// The listener fires only on a real change; for example, calling setChecked(true) twice
		// notifies once.
		if (this.isChecked != isChecked) {
			this.isChecked = isChecked;

			onCheckedChanged(this, isChecked);
		}

		// Runs even when the flag did not change, so setChecked(isChecked()) reapplies the
		// colours. The unchecked state uses INVISIBLE, not GONE, so the check image keeps its
		// space and the row does not shift.
		if (this.isChecked) {
			imgAddRequestDetailCheck.setVisibility(VISIBLE);
			lblAddRequestDetailTitle.setTextColor(getResources().getColor(R.color.text_blue));
			lblAddRequestDetailDescription.setTextColor(getResources().getColor(R.color.text_blue));
		} else {
			imgAddRequestDetailCheck.setVisibility(INVISIBLE);
			lblAddRequestDetailTitle.setTextColor(getResources().getColor(R.color.text_darker_grey));
			lblAddRequestDetailDescription.setTextColor(getResources().getColor(R.color.text_darker_grey));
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

	public void onCheckedChanged(ListItemAddRequestDetail listItemAddRequestDetail, boolean checked) {
		if (listener != null) {
			listener.onCheckedChanged(listItemAddRequestDetail, checked);
		}
	}

	public interface OnCheckedChangeListener {
		public void onCheckedChanged(ListItemAddRequestDetail listItemAddRequestDetail, boolean checked);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public void setTitle(String title) {
		if (lblAddRequestDetailTitle != null) {
			lblAddRequestDetailTitle.setText(title);
		}
	}

	public String getTitle() {
		return lblAddRequestDetailTitle != null ? lblAddRequestDetailTitle.getText().toString() : "";
	}

	/**
	 * Can only make the label visible: an empty string sets the text but leaves a hidden label
	 * hidden and a shown one shown. The description must not be null, since equalsIgnoreCase is
	 * called on it.
	 */
	public void setDescription(String description) {
		if (lblAddRequestDetailDescription != null) {
			lblAddRequestDetailDescription.setText(description);
			if (!description.equalsIgnoreCase("")) {
				lblAddRequestDetailDescription.setVisibility(VISIBLE);
			}
		}
	}

	public String getDescription() {
		return lblAddRequestDetailDescription != null ? lblAddRequestDetailDescription.getText().toString() : "";
	}

}
