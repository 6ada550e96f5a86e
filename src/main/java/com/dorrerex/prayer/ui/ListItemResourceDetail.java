/*
 * A larger resource row that inflates list_item_resource_large into itself. It keeps the header
 * and description labels and a BFImageView. Labels can be pre-filled from XML attributes and are
 * then set and read through null-guarded methods. setResourceImage passes an image source to the
 * BFImageView's loadImage and shows the bitmap that comes back through the listener.
 */
package com.dorrerex.prayer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrerex.prayer.R;
import com.dorrerex.prayer.net.ImageLoader;

/**
 * Item that appears in a table in the resources list.
 *
 */
public class ListItemResourceDetail extends RelativeLayout{
	
	private TextView lblHeader;
	private TextView lblDescription;
	/**
	 * Cast from the view found under imgResource; setResourceImage uses it with no null check,
	 * unlike the label setters.
	 */
	private BFImageView imgResource;
	
	public ListItemResourceDetail(Context context) {
		this(context,null);
	}

	public ListItemResourceDetail(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public ListItemResourceDetail(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		init(context,attrs);
	}
	
	private void init(Context con,AttributeSet attrs){
		LayoutInflater inflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list_item_resource_large, this, true);

		lblHeader = (TextView)findViewById(R.id.lblHeader);
		lblDescription = (TextView)findViewById(R.id.lblDescription);
		imgResource = (BFImageView)findViewById(R.id.imgResource);

		if(attrs!=null){
			// Uses the same styleable and attribute names as ListItemResourceConfirmation.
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
	 * The listener writes the loaded bitmap back into the same view that started the load; when
	 * onImageLoaded runs depends on ImageLoader. The -1 argument is passed through unchanged.
	 */
	public void setResourceImage(String imagesource){
		imgResource.loadImage(imagesource, -1, new ImageLoader.ImageLoaderListener() {
			@Override
			public void onImageLoaded(Bitmap image) {
				imgResource.setImageBitmap(image);
			}
		});
	}
}
