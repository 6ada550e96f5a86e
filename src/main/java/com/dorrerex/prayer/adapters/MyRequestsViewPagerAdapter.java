package com.dorrerex.prayer.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dorrerex.prayer.constants.Enums;
import com.dorrerex.prayer.fragments.ListViewFragment;

public class MyRequestsViewPagerAdapter extends BaseViewPagerAdapter
{
	private static final long	serialVersionUID	= -6221519191759928034L;
	
	public MyRequestsViewPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}
	
	@Override
	public Fragment getItem(int i)
	{
		Fragment f = null;
		// The position indexes MyRequestsTabs.values(), so page order is the enum's declaration
		// order. All three tabs build the same list fragment under "my requests" and differ only
		// in the first argument: 11, 12 or 13.
		switch(Enums.MyRequestsTabs.values()[i])
		{
			case all:
				f = ListViewFragment.newInstance(11, "Collecting prayer requests...", "No prayer requests found", "my requests", 1);
			break;
			
			case answered:
				f = ListViewFragment.newInstance(12, "Collecting prayer requests...", "No prayer requests found", "my requests", 1);
			break;
			
			case categories:
				f = ListViewFragment.newInstance(13, "Collecting prayer requests...", "No prayer requests found", "my requests", 1);
			break;
			default:
				f = new Fragment();
		}
		return f;
	}
	
	@Override
	public int getCount()
	{
		// The count follows the enum size. A new constant falls to a blank Fragment.
		return Enums.MyRequestsTabs.values().length;
	}
	
	@Override
	public Enums.BaseViewPagerEnum[] getEnumValues()
	{
		return Enums.MyRequestsTabs.values();
	}
	
	@Override
	public Class<?> getEnumClass()
	{
		return Enums.MyRequestsTabs.class;
	}
}
