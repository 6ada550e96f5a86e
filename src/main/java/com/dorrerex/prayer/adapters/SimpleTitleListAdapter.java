/*
 * Lists an array of Category objects as ListItemResourceHeader rows that show only the title,
 * using the category id as the row id. A null array is treated as empty.
 */
package com.dorrerex.prayer.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorrerex.prayer.model.Category;
import com.dorrerex.prayer.ui.ListItemResourceHeader;

public class SimpleTitleListAdapter extends BaseListAdapter
{
	private static final long	serialVersionUID	= -7949850336402012778L;
	private Category[] categories;
	private Context con;

	public SimpleTitleListAdapter(Context c, Category[] categories)
	{
		this.con = c;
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
		// A null element throws here, although getView returns a null view for it.
		return categories == null ? 0 : categories[position].getCategoryId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = null;
		if(categories == null || categories[position] == null)
			return v;

		// A recycled row is cast directly and only its title is replaced.
		if(convertView == null)
			v = new ListItemResourceHeader(con);
		else
			v = convertView;

		((ListItemResourceHeader) v).setTitle(categories[position].getTitle());

		return v;
	}
}
