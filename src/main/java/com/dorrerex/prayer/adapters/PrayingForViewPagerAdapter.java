/*
 * Builds one fragment per Enums.PrayingForTabs constant for the "praying for" pager. The "all" and
 * "following" tabs get swipe lists, "nearby" gets a map list and "categories" gets a plain list,
 * tagged with leading integers 6 to 9 and the "praying for" label. getCount, getEnumValues and
 * getEnumClass report the same enum, so the pager's pages and tab titles line up with what getItem
 * builds.
 */
package com.dorrerex.prayer.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dorrerex.prayer.R;
import com.dorrerex.prayer.constants.Enums;
import com.dorrerex.prayer.fragments.ListViewFragment;
import com.dorrerex.prayer.fragments.MapListViewFragment;
import com.dorrerex.prayer.fragments.SwipeListViewFragment;

public class PrayingForViewPagerAdapter extends BaseViewPagerAdapter
{
	private static final long	serialVersionUID	= -4730756486453480251L;
	
	public PrayingForViewPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}
	
	@Override
	public Fragment getItem(int i)
	{
		Fragment f = null;
		// The position indexes values() directly, so a value outside 0..count-1 throws instead of
		// reaching default. Default runs only for an unlisted constant, and it yields a blank
		// Fragment.
		switch(Enums.PrayingForTabs.values()[i])
		{
			case all:
				// The swipe lists take two dimension resources and top and bottom pull-to-refresh
				// drawables on top of the five common arguments. The map list and the plain list
				// take only the common five.
				f = SwipeListViewFragment.newInstance(6, "Collecting prayer requests...", "No prayer requests found", "praying for", 1, R.dimen.list_item_preferred_height, R.dimen.list_item_preferred_height, R.drawable.pull_to_refresh_top, R.drawable.pull_to_refresh_bottom);
			break;
			
			case following:
				f = SwipeListViewFragment.newInstance(7, "Collecting prayer requests...", "No prayer requests found", "praying for", 1, R.dimen.list_item_preferred_height, R.dimen.list_item_preferred_height, R.drawable.pull_to_refresh_top, R.drawable.pull_to_refresh_bottom);
			break;
			
			case nearby:
				f = MapListViewFragment.newInstance(8, "Collecting prayer requests...", "No prayer requests found", "praying for", 1);
			break;
			
			case categories:
				f = ListViewFragment.newInstance(9, "Collecting prayer requests...", "No prayer requests found", "praying for", 1);
			break;
			default:
				f = new Fragment();
		}
		return f;
	}
	
	@Override
	public int getCount()
	{
		return Enums.PrayingForTabs.values().length;
	}
	
	@Override
	public Enums.BaseViewPagerEnum[] getEnumValues()
	{
		return Enums.PrayingForTabs.values();
	}
	
	@Override
	public Class<?> getEnumClass()
	{
		return Enums.PrayingForTabs.class;
	}
}
