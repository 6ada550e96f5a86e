/*
 * A resource row that inflates list_item_resource into itself and keeps the header and description
 * labels. It can pre-fill them from XML, then exposes a setter and getter for each. Its XML
 * attributes are read from the ListItemResourceDetail styleable, so it takes the same attribute
 * names as that class.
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
 * Item that appears in a table in the resources list.
 *
 */
public class ListItemResourceConfirmation extends RelativeLayout{

	private TextView lblHeader;
	private TextView lblDescription;
	
	public ListItemResourceConfirmation(Context context) {
		this(context,null);
	}

	public ListItemResourceConfirmation(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public ListItemResourceConfirmation(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		init(context,attrs);
	}
	
	private void init(Context con,AttributeSet attrs){
		LayoutInflater inflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list_item_resource, this, true);

		lblHeader = (TextView)findViewById(R.id.lblHeader);
		lblDescription = (TextView)findViewById(R.id.lblDescription);

		if(attrs!=null){
			// The styleable here is ListItemResourceDetail's, so the itemHeader and
			// itemDescription indices come from that set.
			TypedArray a = con.obtainStyledAttributes(attrs,R.styleable.ListItemResourceDetail);
			lblHeader.setText(a.getString(R.styleable.ListItemResourceDetail_itemHeader));
			lblDescription.setText(a.getString(R.styleable.ListItemResourceDetail_itemDescription));
			a.recycle();
		}
	}
	
	public void setTitle(String title){
		if(lblHeader!=null){
			lblHeader.setText(title);
		}
	}
	/**
	 * Returns an empty string when the header view is missing, the same as its sibling row
	 * classes.
	 */
	public String getTitle(){
		return lblHeader!=null?lblHeader.getText().toString():"";
	}
	
	public void setDescription(String desc){
		if(lblDescription!=null){
			lblDescription.setText(desc);
		}
	}
	public String getDescription(){
		return lblDescription!=null?lblDescription.getText().toString():"";
	}
}
