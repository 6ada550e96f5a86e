/*
 * Shows an array of PrayerRequest objects as ListItemPrayerRequest rows with the requester's name,
 * the title, a combined count and the last update time. The colours follow the request's state. An
 * answered request is blue and shows its answered text. An open request is orange when the session
 * user already appears among its prayers and green otherwise, and it lists the prayer names. A
 * null array is treated as empty.
 */
package com.dorrerex.prayer.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorrerex.prayer.R;
import com.dorrerex.prayer.model.AppState;
import com.dorrerex.prayer.model.Prayer;
import com.dorrerex.prayer.model.PrayerRequest;
import com.dorrerex.prayer.ui.ListItemPrayerRequest;

import java.util.ArrayList;
import java.util.Arrays;

public class PrayerRequestListAdapter extends BaseListAdapter
{
	private static final long	serialVersionUID	= -5320841098264554053L;
	private PrayerRequest[]		prayerRequests;
	private Context				con;
	
	public PrayerRequestListAdapter(Context c, PrayerRequest[] prayerRequests)
	{
		this.con = c;
		this.prayerRequests = prayerRequests;
	}
	
	@Override
	public int getCount()
	{
		return prayerRequests == null ? 0 : prayerRequests.length;
	}
	
	@Override
	public Object getItem(int position)
	{
		return prayerRequests == null ? null : prayerRequests[position];
	}
	
	@Override
	public long getItemId(int position)
	{
		return prayerRequests == null ? 0 : prayerRequests[position].getPrayerRequstId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A null array or a null element gives a null view for that row.
		if(prayerRequests == null || prayerRequests[position] == null)
			return null;
		
		// A recycled row is reused as is, and every field below is set again so that no value from
		// its previous request remains.
		if(convertView == null)
			convertView = new ListItemPrayerRequest(con);
			
		((ListItemPrayerRequest) convertView).setTitle(prayerRequests[position].getUserFirstName() + (" ") +
			prayerRequests[position].getUserLastName());
		((ListItemPrayerRequest) convertView).setDescription(prayerRequests[position].getTitle()); 
		((ListItemPrayerRequest) convertView).setPrayerCount(prayerRequests[position].getEncouragementCount() + prayerRequests[position].getPrayers().length);
		((ListItemPrayerRequest) convertView).setTime(prayerRequests[position].getLastUpdatedFormatted());
		
		// Every branch sets the stripe, extra text colour, underlay and extra text, because a
		// recycled row may have shown a request in the other state.
		if(!prayerRequests[position].isAnswered())
		{
			boolean actionTaken = false;
			// The user id is read from the session on each bind, and the session, its user and the
			// id must all be non-null.
			ArrayList<Prayer> listPrayers = new ArrayList<Prayer>(Arrays.asList(prayerRequests[position].getPrayers()));
			String currentUserId = AppState.getInstance(null).getSession().getUser().getUserID();
			for(int i = 0; i < listPrayers.size(); i++)
			{
				// String.valueOf converts the prayer's user_id, so a numeric id 42 matches a
				// session id of "42". The loop stops at the first match.
				if(currentUserId.equals(String.valueOf(listPrayers.get(i).user_id)))
				{
					actionTaken = true;
					break;
				}
				
			}
			
			// The orange scheme and the "pray again" underlay text mark a request the session user
			// has already prayed for; green and the "pray" text mark one they have not.
			if(actionTaken)
			{
				((ListItemPrayerRequest) convertView).setSideColorDrawable(R.drawable.orange);
				((ListItemPrayerRequest) convertView).setExtraTextColor(con.getResources().getColor(R.color.text_orange));
				((ListItemPrayerRequest) convertView).setupUnderlay(R.drawable.prayercell_orangeunderlay_no_text, con.getResources().getString(R.string.underlay_pray_again));
			} else
			{
				((ListItemPrayerRequest) convertView).setSideColorDrawable(R.drawable.green);
				((ListItemPrayerRequest) convertView).setExtraTextColor(con.getResources().getColor(R.color.text_green));
				((ListItemPrayerRequest) convertView).setupUnderlay(R.drawable.prayercell_greenunderlay_no_text, con.getResources().getString(R.string.underlay_pray));
			}
			
			((ListItemPrayerRequest) convertView).setExtra(prayerRequests[position].getPrayerNames());
		}else
		{
			((ListItemPrayerRequest) convertView).setExtra(prayerRequests[position].getAnsweredBody());
			((ListItemPrayerRequest) convertView).setSideColorDrawable(R.drawable.blue);
			((ListItemPrayerRequest) convertView).setExtraTextColor(con.getResources().getColor(R.color.text_blue));
			((ListItemPrayerRequest) convertView).setupUnderlay(R.drawable.prayercell_blueunderlay_no_text, con.getResources().getString(R.string.underlay_praise));
		}
		
		return convertView;
	}
}
