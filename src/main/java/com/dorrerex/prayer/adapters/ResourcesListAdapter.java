/*
 * Shows an array of Resource objects as ListItemResourceDetail rows with the title, the short
 * abstract and the image URL. A null array is treated as empty, and a null array or a null element
 * gives a null view.
 */
package com.dorrerex.prayer.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorrerex.prayer.model.Resource;
import com.dorrerex.prayer.ui.ListItemResourceDetail;

public class ResourcesListAdapter extends BaseListAdapter
{
	private static final long	serialVersionUID	= -4034323623926501261L;
	private Resource[] resources;
	private Context con;

	public ResourcesListAdapter(Context c, Resource[] resources)
	{
		this.con = c;
		this.resources = resources;
	}

	@Override
	public int getCount()
	{
		return resources == null ? 0 : resources.length;
	}

	@Override
	public Object getItem(int position)
	{
		return resources == null ? null : resources[position];
	}
	
	@Override
	public long getItemId(int position)
	{
		// Unlike the other list adapters, the id is just the position, so it does not follow an
		// item when the array is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = null;
		if(resources == null || resources[position] == null)
			return v;

		// A recycled row is reused, and all three fields are set again on every bind.
		if(convertView == null)
			v = new ListItemResourceDetail(con);
		else
			v = convertView;
		

		((ListItemResourceDetail) v).setTitle(resources[position].getTitle());
		((ListItemResourceDetail) v).setDescription(resources[position].getAbstractMini());
		((ListItemResourceDetail) v).setResourceImage(resources[position].getImageURL());

		return v;
	}
}
