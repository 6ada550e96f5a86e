/*
 * Feeds an array of Message objects to a list, showing each as a ListItemMessage with the message
 * body and a side stripe whose colour follows the message's notification type. Every accessor
 * treats a null array as an empty list.
 */
package com.dorrerex.prayer.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorrerex.prayer.R;
import com.dorrerex.prayer.constants.Enums;
import com.dorrerex.prayer.model.Message;
import com.dorrerex.prayer.ui.ListItemMessage;

public class MessageListAdapter extends BaseListAdapter
{
	private static final long	serialVersionUID	= -7343441642539544354L;
	private Message[]			messages;
	private Context				con;
	
	public MessageListAdapter(Context c, Message[] messages)
	{
		this.con = c;
		this.messages = messages;
	}
	
	@Override
	public int getCount()
	{
		return messages == null ? 0 : messages.length;
	}
	
	@Override
	public Object getItem(int position)
	{
		return messages == null ? null : messages[position];
	}
	
	@Override
	public long getItemId(int position)
	{
		// The row id is the message's notification id rather than its position. A null element
		// throws NullPointerException here, although getView accepts one.
		return messages == null ? 0 : messages[position].getNotificationId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ListItemMessage v = null;
		// A null array or a null element leaves v null, so the method returns a null view for that
		// row.
		if(messages != null && messages[position] != null)
		{
			if(convertView == null)
			{
				v = new ListItemMessage(con);
			}else
				v = (ListItemMessage) convertView;
			
			v.setDescription(messages[position].getBody());
			
			switch(Enums.NotificationTypes.getEnumByValue(messages[position].getNotificationTypeId()))
			{
				case Encouragement:
				case Prayer:
				case Answered:
				case PrayerRequest:
					// For the four prayer-related types the colour follows the interaction code: 3
					// gives blue, 2 gives orange, and any other value gives green. For example,
					// interaction 1 ends up green, the same as the default branch.
					if(messages[position].getNotificationObjectInteraction() == 3)
						v.setSideColorDrawable(R.drawable.blue);
					else if(messages[position].getNotificationObjectInteraction() == 2)
						v.setSideColorDrawable(R.drawable.orange);
					else
						v.setSideColorDrawable(R.drawable.green);
				break;
				
				case GroupInviteRequest:
				case GroupInviteResponse:
					v.setSideColorDrawable(R.drawable.purple);
				break;
				
				case FriendInviteRequest:
				case FriendInviteResponse:
				case Following:
					v.setSideColorDrawable(R.drawable.green);
				break;
				
				case System:
				case Administration:
					v.setSideColorDrawable(R.drawable.red);
				break;
				
				default:
					v.setSideColorDrawable(R.drawable.green);
			}
		}
		
		return v;
	}
}
