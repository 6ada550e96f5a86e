/*
 * Inflates a two-label block and fills the title and description labels from XML attributes. Only
 * the description can be changed later through setDescription; the title keeps whatever the
 * itemTitle attribute gave it.
 */
package com.dorrerex.prayer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrerex.prayer.R;

public class LayoutAddRequestDetail extends RelativeLayout {
	private TextView lblAddRequestTitle,
			lblAddRequestDescription;

	public LayoutAddRequestDetail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public LayoutAddRequestDetail(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LayoutAddRequestDetail(Context context) {
		this(context, null);
	}

	private void init(Context con, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_add_request_detail, this, true);

		lblAddRequestTitle = (TextView) this.findViewById(R.id.lblAddRequestTitle);
		lblAddRequestDescription = (TextView) this.findViewById(R.id.lblAddRequestDescription);

		// Without attributes, as with the code-only constructor, both labels keep the text from
		// the inflated layout.
		if (attrs != null) {
			final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LayoutAddRequestDetail);
			lblAddRequestTitle.setText(a.getString(R.styleable.LayoutAddRequestDetail_itemTitle));
			lblAddRequestDescription.setText(a.getString(R.styleable.LayoutAddRequestDetail_itemDescription));

			a.recycle();
		}
	}

	/**
	 * Changes only the text; the label's visibility is left as it was.
	 */
	public void setDescription(String description) {
		if (lblAddRequestDescription != null) {
			lblAddRequestDescription.setText(description);
		}
	}

	public String getDescription() {
		// Returns an empty string when the label was not found in the inflated layout.
		return lblAddRequestDescription != null ? lblAddRequestDescription.getText().toString() : "";
	}
}
