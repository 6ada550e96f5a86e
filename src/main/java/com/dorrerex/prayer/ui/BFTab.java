package com.dorrerex.prayer.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrerex.prayer.R;

/**
 * A tab label that is checked by a tap. The checked state is mirrored into setSelected, the state a
 * TabWidget sets on its current tab, so one selector background serves both.
 */
public class BFTab extends TextView implements Checkable {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(BFTab checkedTab, boolean isChecked);
	}

	private boolean checked = false;
	private boolean allowUnCheck = true;
	private OnCheckedChangeListener onCheckedChangeListener;

	public BFTab(Context context) {
		super(context);
		int padding = getResources().getDimensionPixelSize(R.dimen.main_border_spacing);
		setPadding(padding, padding, padding, padding);
		setGravity(Gravity.CENTER);
		setTextColor(getResources().getColor(R.color.text_darker_grey));
		setBackgroundResource(R.drawable.selector_tab_background);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap checks the tab; it unchecks only when that is allowed.
				if (!checked || allowUnCheck) {
					toggle();
				}
			}
		});
	}

	public BFTab(Context context, String text, LinearLayout.LayoutParams params) {
		this(context);
		setText(text);
		setLayoutParams(params);
	}

	/**
	 * The listener hears only real changes.
	 */
	@Override
	public void setChecked(boolean checked) {
		setSelected(checked);
		if (this.checked != checked) {
			this.checked = checked;
			if (onCheckedChangeListener != null) {
				onCheckedChangeListener.onCheckedChanged(this, checked);
			}
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	public void setAllowUnCheck(boolean allowUnCheck) {
		this.allowUnCheck = allowUnCheck;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		onCheckedChangeListener = listener;
	}
}
