package com.dorrerex.prayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrerex.prayer.R;
import com.dorrerex.prayer.model.User;
import com.dorrerex.prayer.model.ViewHolders;

/**
 * List of people: friends, Facebook friends and phone contacts. An entry with a section header
 * ("FOLLOWING", "FACEBOOK", "CONTACTS") is shown as a header row and can't be tapped; only app
 * users, which open their request list, get the arrow.
 */
public class UserListAdapter extends BaseListAdapter
{
	private static final long serialVersionUID = -2418930216614954350L;
	private Context con;
	private User.UserGsonObject[] users;

	public UserListAdapter(Context con, User.UserGsonObject[] users)
	{
		this.con = con;
		this.users = users;
	}

	@Override
	public int getCount()
	{
		return users == null ? 0 : users.length;
	}

	@Override
	public Object getItem(int position)
	{
		return users == null ? null : users[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return users[position].getSectionHeader().equals("");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolders.HolderUser holder;
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) this.con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_friend, parent, false);
			holder = new ViewHolders.HolderUser();

			holder.layoutListItemFriendMain = (LinearLayout) convertView.findViewById(R.id.layoutListItemFriendMain);
			holder.layoutListItemFriendTableHeaderMain = (LinearLayout) convertView.findViewById(R.id.layoutListItemFriendTableHeaderMain);
			holder.lblTableHeader = (TextView) convertView.findViewById(R.id.lblTableHeader);
			holder.lblName = (TextView) convertView.findViewById(R.id.lblName);
			holder.imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolders.HolderUser) convertView.getTag();
		}

		User.UserGsonObject user = users[position];
		boolean isHeader = !user.getSectionHeader().equals("");
		holder.layoutListItemFriendTableHeaderMain.setVisibility(isHeader ? View.VISIBLE : View.GONE);
		holder.layoutListItemFriendMain.setVisibility(isHeader ? View.GONE : View.VISIBLE);
		if (isHeader)
		{
			holder.lblTableHeader.setText(user.getSectionHeader());
		}
		else
		{
			holder.lblName.setText(user.getFullName());
			holder.imgArrow.setVisibility(user.isFacebookUser() || user.isContactUser() ? View.INVISIBLE : View.VISIBLE);
		}

		return convertView;
	}
}
