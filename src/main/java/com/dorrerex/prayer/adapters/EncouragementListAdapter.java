/*
 * Feeds an array of Encouragement items to a list, one inflated list_item_encouragements row per
 * item showing the author's full name and the body. Recycled rows keep their two TextViews in a
 * HolderEncouragement tag, so findViewById runs only when a row is first inflated.
 */
package com.dorrerex.prayer.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrerex.prayer.R;
import com.dorrerex.prayer.model.Encouragement;
import com.dorrerex.prayer.model.ViewHolders;

public class EncouragementListAdapter extends BaseListAdapter
{
	private static final long serialVersionUID = -6839182630636178269L;
	private Context con;
	private Encouragement[] encouragements;
	public SparseBooleanArray sbaCheckedItems;
	
	/**
	 * The array's length sizes sbaCheckedItems, so a null array fails in this constructor rather
	 * than in getCount.
	 */
	public EncouragementListAdapter(Context con, Encouragement[] encouragements)
	{
		this.con = con;
		this.encouragements = encouragements;
		this.sbaCheckedItems = new SparseBooleanArray(encouragements.length);
	}	
	
	@Override
	public int getCount() 
	{
		return encouragements == null ? 0 : encouragements.length;
	}

	@Override
	public Object getItem(int position) 
	{
		return encouragements == null ? null : encouragements[position];
	}

	@Override
	public long getItemId(int position) 
	{
		// Item ids are the encouragement ids, not list positions.
		return encouragements == null ? 0 : encouragements[position].getEncouragementId();
	}

	public View getView(final int position, View convertView, ViewGroup parent) 
	{		
		View v = null;
		
		// A null entry in the array yields a null view for that position.
		if (encouragements != null && encouragements[position] != null)
		{
			ViewHolders.HolderEncouragement holder;
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) this.con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Passing the parent with attachToRoot false applies the row's layout params
				// without attaching it; the list attaches the returned row itself.
				convertView = inflater.inflate(R.layout.list_item_encouragements, parent, false);
				holder = new ViewHolders.HolderEncouragement();

				holder.lblTitle = (TextView) convertView.findViewById(R.id.lblTitle);
				holder.lblDescription = (TextView) convertView.findViewById(R.id.lblDescription);
	
				convertView.setTag(holder);
			}
			else
			{
				// A recycled row was inflated by this method and already carries its holder in the
				// tag set above.
				holder = (ViewHolders.HolderEncouragement) convertView.getTag();
			}

			// Load data in list item
			Encouragement encouragement = encouragements[position];
			if (encouragement != null) {
				holder.lblTitle.setText(encouragement.getUserFullName());
				holder.lblDescription.setText(encouragement.getBody());
			}
			
			// Reference the returnable context item
			v = convertView;			
		}						
				
		return v;
	}
}
