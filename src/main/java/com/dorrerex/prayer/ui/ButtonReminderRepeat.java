/*
 * A toggle button that inflates a layout around one label, styles it from XML attributes, and
 * flips a checked flag on each click. Clicks go through toggle to setChecked, which stores the
 * flag, can notify the registered listener, and copies the flag into the view's selected state so
 * the selector background follows it.
 */
package com.dorrerex.prayer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.dorrerex.prayer.R;

public class ButtonReminderRepeat extends RelativeLayout implements Checkable {
	private BFTextViewBSBlack lblReminderRepeat;
	private boolean isChecked = false;
	private OnCheckedChangeListener onCheckedChangeListener;

	public ButtonReminderRepeat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public ButtonReminderRepeat(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ButtonReminderRepeat(Context context) {
		this(context, null);
	}

	private void init(Context con, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.button_reminder_repeat, this, true);

		lblReminderRepeat = (BFTextViewBSBlack) this.findViewById(R.id.lblReminderRepeat);

		if (attrs != null) {
			final TypedArray a = con.obtainStyledAttributes(attrs, R.styleable.ButtonReminderRepeat);
			// Falls back to 12 pixels when itemTextSize is absent.
			int textSize = a.getDimensionPixelSize(R.styleable.ButtonReminderRepeat_itemTextSize, 12);
			// setTextSize expects sp, so convert the pixel size back
			float textSizeSp = textSize / getResources().getDisplayMetrics().scaledDensity;

			lblReminderRepeat.setText(a.getString(R.styleable.ButtonReminderRepeat_itemText));
			lblReminderRepeat.setTextColor(a.getColor(R.styleable.ButtonReminderRepeat_itemTextColor, getResources().getColor(R.color.text_green)));
			// Example: itemTextSize resolving to 36px with scaledDensity 3.0 gives 12sp, which
			// setTextSize turns back into 36px on screen.
			lblReminderRepeat.setTextSize(textSizeSp);

			// Unset itemSide gives -1, which uses the plain background below; 0 picks the left
			// selector and 2 the right one.
			int side = a.getInt(R.styleable.ButtonReminderRepeat_itemSide, -1);

			if (side == 0) {
				setBackgroundResource(R.drawable.selector_reminder_repeat_background_left);
			} else if (side == 2) {
				setBackgroundResource(R.drawable.selector_reminder_repeat_background_right);
			} else {
				setBackgroundResource(R.drawable.selector_reminder_repeat_background);
			}

			// The TypedArray must not be read after this.
			a.recycle();
		}

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public void setText(String text) {
		if (lblReminderRepeat != null) {
			lblReminderRepeat.setText(text);
		}
	}

	public String getText() {
		return lblReminderRepeat != null ? lblReminderRepeat.getText().toString() : "";
	}

	@Override
	public void setChecked(boolean isChecked) {
		setChecked(isChecked, true);
	}

	/**
	 * Does nothing when the state is unchanged, so repeated calls neither fire the listener nor
	 * touch selection. The listener runs before setSelected, so inside the callback isChecked()
	 * already returns the new value while the view still shows its old selected look. Passing
	 * false as the second argument updates state without a callback.
	 */
	public void setChecked(boolean isChecked, boolean triggerCheckedChangedListener) {
		if (this.isChecked != isChecked) {
			this.isChecked = isChecked;

			if (triggerCheckedChangedListener) {
				onCheckedChanged(this, isChecked);
			}

			setSelected(isChecked);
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

	public void onCheckedChanged(ButtonReminderRepeat btnReminderRepeat, boolean checked) {
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(btnReminderRepeat, checked);
		}
	}

	public interface OnCheckedChangeListener {
		public void onCheckedChanged(ButtonReminderRepeat buttonReminderRepeat, boolean checked);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}
}
