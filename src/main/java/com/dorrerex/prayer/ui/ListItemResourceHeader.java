/*
 * A one-label header row for the resources list. It inflates list_item_resource_header into itself
 * and keeps the label. The label can be pre-filled from the itemHeader XML attribute and is then
 * set and read through setTitle and getTitle. Both methods do nothing and return an empty string
 * when the label is missing.
 */
package com.dorrerex.prayer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrerex.prayer.R;

public class ListItemResourceHeader extends RelativeLayout {

	private TextView lblResourceHeader;
	
	public ListItemResourceHeader(Context context){
		this(context,null);
	}
	
	public ListItemResourceHeader(Context context, AttributeSet attrs){
		this(context,attrs,0);
	}
	
	public ListItemResourceHeader(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		init(context,attrs);
	}

	/**
	 * Inflation must come before the findViewById lookup, because the label only exists once the
	 * layout is attached to this view.
	 */
	private void init(Context con, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list_item_resource_header, this, true);
		
		lblResourceHeader = (TextView)findViewById(R.id.lblResourceHeader);
		
		if(attrs!=null){
			TypedArray a = con.obtainStyledAttributes(attrs,R.styleable.ListItemResourceHeader);
			// An unset itemHeader attribute gives null here, so the label gets null text.
			lblResourceHeader.setText(a.getString(R.styleable.ListItemResourceHeader_itemHeader));
			a.recycle();
		}
	}
	
	public void setTitle(String title){
		if(lblResourceHeader!=null){
			lblResourceHeader.setText(title);
		}
	}
	/**
	 * Falls back to an empty string when the label was not found.
	 */
	public String getTitle(){
		return lblResourceHeader!=null?lblResourceHeader.getText().toString():"";
	}
}
