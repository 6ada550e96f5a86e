/*
 * Shows an array of Category items as ListItemTableHeader rows that carry only each category's
 * title, reusing a passed-in row instead of building a new one.
 */
package com.dorrerex.prayer.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorrerex.prayer.model.Category;
import com.dorrerex.prayer.ui.ListItemTableHeader;

public class ExpandedListViewCategoryListAdapter extends BaseListAdapter
{	
	private static final long serialVersionUID = -5277027945158519587L;
	private Context con;
	private Category[] categories;
	
	public ExpandedListViewCategoryListAdapter(Context con, Category[] categories)
	{
		this.con = con;
		this.categories = categories;
	}	
	
	@Override
	public int getCount() 
	{
		return categories == null ? 0 : categories.length;
	}

	@Override
	public Object getItem(int position) 
	{
		return categories == null ? null : categories[position];
	}

	@Override
	public long getItemId(int position) 
	{
		return categories == null ? 0 : categories[position].getCategoryId();
	}

	public View getView(final int position, View convertView, ViewGroup parent) 
	{		
		View v = null;
		
		// A null array or a null entry yields a null view for that position.
		if (categories != null && categories[position] != null)
		{
			ListItemTableHeader listItem;
			
			// A non-null convertView is cast directly, so this relies on the list handing back
			// only ListItemTableHeader rows this adapter created.
			if (convertView == null)
			{
				listItem = new ListItemTableHeader(con);
				convertView = listItem;
			}
			else 
				listItem = (ListItemTableHeader)convertView;
	
			// Load data in list item
			listItem.setTitle(categories[position].getTitle());
								
			// reference the returnable context item
			v = convertView;
		}
				
		return v;
	}
}
