/*
 * Shows an array of Prayer objects as ListItemPrayer rows with the person's full name and a marker
 * index. A row with both coordinates shows the marker index, and clicking it passes the latitude
 * and longitude as floats to the listener given at construction. A row without coordinates shows
 * an arrow only when the prayer belongs to someone other than the current user.
 */
package com.dorrerex.prayer.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorrerex.prayer.interfaces.OnMarkerIndexClickListener;
import com.dorrerex.prayer.model.AppState;
import com.dorrerex.prayer.model.Prayer;
import com.dorrerex.prayer.ui.ListItemPrayer;

public class PrayerListAdapter extends BaseListAdapter
{
	private static final long	serialVersionUID	= 486377718022415418L;
	private Prayer[]			prayers;
	private Context				con;
	/**
	 * This stays empty when AppState has no current user id, so in that case a prayer with any
	 * non-empty user id counts as someone else's and shows the arrow.
	 */
	private String				currentUserId		= "";
	/**
	 * This may be null; the click handler checks it before calling.
	 */
	private OnMarkerIndexClickListener onMarkerIndexClickListener = null;
	
	public PrayerListAdapter(Context c, Prayer[] prayers,OnMarkerIndexClickListener onMarkerIndexClickListener)
	{
		this.con = c;
		this.prayers = prayers;
		this.onMarkerIndexClickListener = onMarkerIndexClickListener;
		// The user id is read once at construction, so a later change of user is not seen by this
		// adapter.
		if(AppState.getInstance(null).getCurrentUserId() != null)
			currentUserId = AppState.getInstance(null).getCurrentUserId();
	}
	
	@Override
	public int getCount()
	{
		return prayers == null ? 0 : prayers.length;
	}
	
	@Override
	public Object getItem(int position)
	{
		return prayers == null ? null : prayers[position];
	}
	
	@Override
	public long getItemId(int position)
	{
		// The id comes from the prayer's public prayer_request_id field. A null element throws
		// here, while getView returns null for it.
		return prayers == null ? 0 : prayers[position].prayer_request_id;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = null;
		if(prayers == null || prayers[position] == null)
			return v;
		
		if(convertView == null)
		{
			v = new ListItemPrayer(con);
		}else
		{
			v = convertView;
		}
		
		((ListItemPrayer) v).setName(prayers[position].getFirstName() + " " + prayers[position].getLastName());
		((ListItemPrayer) v).setupMarkerIndex(prayers[position].getMarkerIndex());
		((ListItemPrayer) v).setOnMarkerIndexClickListener(new View.OnClickListener()
		{
			
			
			// A new click handler is set on every bind, so a recycled row reports the prayer at
			// its current position. It reads the array at click time through the captured final
			// position.
			@Override
			public void onClick(View v)
			{
				if(PrayerListAdapter.this.onMarkerIndexClickListener != null)
				{
					// floatValue unboxes both coordinates, which must be non-null. The marker
					// index is made visible only for rows where both are non-null, as set just
					// below.
					PrayerListAdapter.this.onMarkerIndexClickListener.onClick(prayers[position].getLatitude().floatValue(),prayers[position].getLongitude().floatValue());
				}
			}
		});
		// Both visibilities are set in every branch because rows are recycled; leaving one out
		// would carry over the state of the row shown before.
		if(prayers[position].getLatitude() != null && prayers[position].getLongitude() != null)
		{
			((ListItemPrayer) v).setArrowVisibility(View.GONE);
			((ListItemPrayer) v).setMarkerIndexVisibility(View.VISIBLE);
		}else
		{
			if(!prayers[position].getUserId().equals(currentUserId))
			{
				((ListItemPrayer) v).setMarkerIndexVisibility(View.GONE);
				((ListItemPrayer) v).setArrowVisibility(View.VISIBLE);
			}else
			{
				((ListItemPrayer) v).setMarkerIndexVisibility(View.GONE);
				((ListItemPrayer) v).setArrowVisibility(View.GONE);
			}
		}
		return v;
	}
}
