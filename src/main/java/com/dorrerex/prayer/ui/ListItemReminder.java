/*
 * A reminder row that inflates its layout into itself and keeps the header and description labels.
 * It can pre-fill them from the ListItemReminder XML attributes, then exposes a setter and getter
 * for each. A setter ignores the call and a getter returns an empty string when its label was not
 * found in the layout.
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
 * Item that appears in a table in the reminders list.
 *
 */
public class ListItemReminder extends RelativeLayout{

    private TextView lblHeader;
    private TextView lblDescription;

    public ListItemReminder(Context context) {
        this(context,null);
    }

    public ListItemReminder(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ListItemReminder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context con,AttributeSet attrs){
        LayoutInflater inflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Children are attached directly to this RelativeLayout, so the lookups that follow search
        // them.
        inflater.inflate(R.layout.list_item_reminder, this, true);

        lblHeader = (TextView)findViewById(R.id.lblHeader);
        lblDescription = (TextView)findViewById(R.id.lblDescription);

        // Only views inflated from XML carry attrs; code-built rows skip this and keep the
        // layout's text.
        if(attrs!=null){
            TypedArray a = con.obtainStyledAttributes(attrs,R.styleable.ListItemReminder);
            lblHeader.setText(a.getString(R.styleable.ListItemReminder_itemHeader));
            lblDescription.setText(a.getString(R.styleable.ListItemReminder_itemDescription));
            a.recycle();
        }
    }

    /**
     * The null check covers a layout with no lblHeader; the title is then silently dropped.
     */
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

}
