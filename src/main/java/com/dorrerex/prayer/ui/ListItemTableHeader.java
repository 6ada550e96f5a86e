/*
 * A section header row that inflates list_item_table_header into itself and keeps a single label.
 * The label can be pre-filled from XML and is then set and read through setTitle and getTitle.
 * These skip the write and return an empty string when the label view is absent.
 */
package com.dorrerex.prayer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrerex.prayer.R;

/**
 * Section header item that appears in a list of prayer requests.
 *
 */
public class ListItemTableHeader extends RelativeLayout{
	
	private TextView lblTableHeader;
	
	public ListItemTableHeader(Context context) {
		this(context,null);
	}

	public ListItemTableHeader(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public ListItemTableHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		init(context,attrs);
	}
	
	private void init(Context con,AttributeSet attrs){
		LayoutInflater inflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list_item_table_header, this, true);
	
		// The lookup runs on this view, so it finds the label only because the layout was attached
		// to it just above.
		lblTableHeader = (TextView)findViewById(R.id.lblTableHeader);
		
		if(attrs!=null){
			TypedArray a = con.obtainStyledAttributes(attrs,R.styleable.ListItemTableHeader);
			// This class reads the attribute itemTitle, not the itemHeader used by the other row
			// classes.
			lblTableHeader.setText(a.getString(R.styleable.ListItemTableHeader_itemTitle));
			a.recycle();
		}
	}
	
	public void setTitle(String title){
		if(lblTableHeader!=null){
			lblTableHeader.setText(title);
		}
	}
	/**
	 * toString turns the label's CharSequence into a String.
	 */
	public String getTitle(){
		return lblTableHeader!=null?lblTableHeader.getText().toString():"";
	}
}
