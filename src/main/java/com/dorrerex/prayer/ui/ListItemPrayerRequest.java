/*
 * A reusable row view for prayer requests. It inflates its layout into itself and caches the child
 * views it finds there. It can then pre-fill its labels from XML attributes. After that, callers
 * fill or read the header, description, count, time and extra labels, tint the extra label, pick
 * the side image, and set up the underlay image and label. Each setter does nothing when its child
 * view was not found, and each getter then returns an empty string.
 */
package com.dorrerex.prayer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrerex.prayer.R;

/**
 * Item that appears in a list of prayer requests.
 *
 */
public class ListItemPrayerRequest extends FrameLayout{
	
	private RelativeLayout layoutWidgets;
	private TextView lblHeader;
	private TextView lblDescription;
	private TextView lblPrayerCount;
	private TextView lblTime;
	private TextView lblExtra;
	
	/**
	 * The underlay label and image are filled together by setupUnderlay; either may be missing
	 * from the layout without affecting the other.
	 */
	private TextView lblUnderlay;
	private ImageView imgSideColor;
	private ImageView imgUnderlay;
	
	/**
	 * The shorter constructors pass down to the three-argument one, so init runs exactly once,
	 * whichever constructor the inflater or caller uses.
	 */
	public ListItemPrayerRequest(Context context) {
		this(context,null);
	}

	public ListItemPrayerRequest(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public ListItemPrayerRequest(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		init(context,attrs);
	}
	
	private void init(Context con,AttributeSet attrs){
		LayoutInflater inflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, the inflated children become children of this FrameLayout, which
		// is why the findViewById calls below, made on this view, can find them; inflation must
		// come first.
		inflater.inflate(R.layout.list_item_prayer_request, this, true);

		layoutWidgets = (RelativeLayout)findViewById(R.id.layoutListItemPrayerRequestWidgets);
		lblHeader = (TextView)findViewById(R.id.lblHeader);
		lblDescription = (TextView)findViewById(R.id.lblDescription);
		lblPrayerCount = (TextView)findViewById(R.id.lblPrayerCount);
		lblTime = (TextView)findViewById(R.id.lblTime);
		lblExtra = (TextView) findViewById(R.id.lblExtra);

		lblUnderlay = (TextView) findViewById(R.id.lblListItemPrayerRequestUnderlay);
		imgSideColor = (ImageView) findViewById(R.id.imgSideColor);
		imgUnderlay = (ImageView) findViewById(R.id.imgListItemPrayerRequestUnderlay);

		// attrs is null when the view is built in code with the one-argument constructor; the
		// labels then keep whatever text the layout gives them.
		if(attrs!=null){
			// Styleable indices: 0 description, 1 header, 2 count, 3 time, 4 extra
			TypedArray a = con.obtainStyledAttributes(attrs,R.styleable.ListItemPrayerRequest);

			// getString returns null for an attribute the XML did not set, so that label is given
			// null text.
			lblHeader.setText(a.getString(R.styleable.ListItemPrayerRequest_itemHeader));
			lblDescription.setText(a.getString(R.styleable.ListItemPrayerRequest_itemDescription));
			lblPrayerCount.setText(a.getString(R.styleable.ListItemPrayerRequest_itemPrayerCount));
			lblTime.setText(a.getString(R.styleable.ListItemPrayerRequest_itemTime));
			lblExtra.setText(a.getString(R.styleable.ListItemPrayerRequest_itemExtra));

			// Recycling hands the TypedArray back for reuse, so it must not be read after this
			// line.
			a.recycle();
		}
	}

	public void setTitle(String title){
		if(lblHeader!=null){
			lblHeader.setText(title);
		}
	}
	/**
	 * getText yields a CharSequence, so toString is needed to return a String.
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

	/**
	 * The count is stored only as decimal text, e.g. 12 becomes "12", so getPrayerCount returns
	 * "12" as a String, not an int.
	 */
	public void setPrayerCount(int count){
		if(lblPrayerCount!=null){
			lblPrayerCount.setText(String.valueOf(count));
		}
	}
	public String getPrayerCount(){
		return lblPrayerCount!=null?lblPrayerCount.getText().toString():"";
	}

	public void setTime(String time){
		if(lblTime!=null){
			lblTime.setText(time);
		}
	}
	public String getTime(){
		return lblTime!=null?lblTime.getText().toString():"";
	}

	public void setExtra(String extra){
		if(lblExtra!=null){
			lblExtra.setText(extra);
		}
	}
	public String getExtra(){
		return lblExtra!=null?lblExtra.getText().toString():"";
	}

	public void setExtraTextColor(int color){
		if(lblExtra!=null){
			lblExtra.setTextColor(color);
		}
	}

	public void setSideColorDrawable(int drawableid){
		if(imgSideColor!=null){
			imgSideColor.setImageResource(drawableid);
		}
	}

	public void setupUnderlay(int imgResID, String lblText){
		if(imgUnderlay!=null){
			imgUnderlay.setImageResource(imgResID);
		}
		if(lblUnderlay!=null){
			lblUnderlay.setText(lblText);
		}
	}

}
