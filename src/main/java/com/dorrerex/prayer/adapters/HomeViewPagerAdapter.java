/*
 * Builds one fragment per Enums.HomeTabs constant for the home pager, picking the fragment kind
 * from the constant at the requested position. getCount, getEnumValues and getEnumClass all report
 * that same enum, so the pager's page count, its tab list and the fragments built here stay in
 * step. Each fragment gets its own leading integer (1 to 4) along with the shared loading text,
 * empty text and "home" label.
 */
package com.dorrerex.prayer.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dorrerex.prayer.R;
import com.dorrerex.prayer.constants.Enums;
import com.dorrerex.prayer.fragments.ListViewFragment;
import com.dorrerex.prayer.fragments.MapListViewFragment;
import com.dorrerex.prayer.fragments.SwipeListViewFragment;

public class HomeViewPagerAdapter extends BaseViewPagerAdapter
{
	private static final long	serialVersionUID	= 1355775286646875957L;
	
	public HomeViewPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int i)
	{
		Fragment f = null;
		// The position indexes values() directly, so i must lie in 0..count-1, and anything else
		// throws ArrayIndexOutOfBoundsException instead of reaching default. Default runs only for
		// a HomeTabs constant not listed here, and it yields a blank Fragment.
		switch(Enums.HomeTabs.values()[i])
		{
			case all:
				// The "all" and "following" tabs use the same swipe list with the same dimension
				// and pull-to-refresh drawable arguments; they differ only in the leading integer,
				// 1 versus 2.
				f = SwipeListViewFragment.newInstance(1, "Collecting prayer requests...", "No prayer requests found", "home", 1, R.dimen.list_item_preferred_height, R.dimen.list_item_preferred_height, R.drawable.pull_to_refresh_top, R.drawable.pull_to_refresh_bottom);
			break;
			
			case following:
				f = SwipeListViewFragment.newInstance(2, "Collecting prayer requests...", "No prayer requests found", "home", 1, R.dimen.list_item_preferred_height, R.dimen.list_item_preferred_height, R.drawable.pull_to_refresh_top, R.drawable.pull_to_refresh_bottom);
			break;
			
			case nearby:
				// The map list and the plain list take only the five common arguments, with no
				// sizes or drawables.
				f = MapListViewFragment.newInstance(3, "Collecting prayer requests...", "No prayer requests found", "home", 1);
			break;
			
			case categories:
				f = ListViewFragment.newInstance(4, "Collecting prayer requests...", "No prayer requests found", "home", 1);
			break;
			default:
				f = new Fragment();
		}
		return f;
	}

	@Override
	public int getCount()
	{
		return Enums.HomeTabs.values().length;
	}
	
	@Override
	public Enums.BaseViewPagerEnum[] getEnumValues()
	{
		return Enums.HomeTabs.values();
	}

	@Override
	public Class<?> getEnumClass()
	{
		return Enums.HomeTabs.class;
	}

}
