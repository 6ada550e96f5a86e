/*
 * Builds one page per Enums.FollowingTabs value, mapping the tab at a position to a list fragment.
 * For the Facebook tab it shows a connect prompt instead when there is no current user or no open
 * Facebook session. Because getItemPosition always returns POSITION_NONE, notifyDataSetChanged
 * rebuilds the pages, so the Facebook tab is re-evaluated each time.
 */
package com.dorrerex.prayer.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dorrerex.prayer.R;
import com.dorrerex.prayer.constants.Enums;
import com.dorrerex.prayer.facebook.FacebookManager;
import com.dorrerex.prayer.fragments.FollowingConnectToFacebookFragment;
import com.dorrerex.prayer.fragments.ListViewFragment;
import com.dorrerex.prayer.model.AppState;
import com.dorrerex.prayer.model.User;

public class FollowingViewPagerAdapter extends BaseViewPagerAdapter
{
	private static final long serialVersionUID = -5873719515349166964L;
	
	public FollowingViewPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}
	
	@Override
	public Fragment getItem(int i) 
	{
		// The position is used as the enum ordinal, so page order follows the declaration order of
		// FollowingTabs.
		Enums.FollowingTabs tab = Enums.FollowingTabs.values()[i];
		Fragment fragment;
		
		switch (tab) 
		{
		case all:
			// The three list pages share the same texts and layout arguments and differ only in
			// the first argument.
			fragment = ListViewFragment.newInstance(16, "Collecting followers...", "No followers found", "following", 3, R.dimen.list_item_preferred_height
					, -1, R.drawable.pull_to_refresh_top, -1);
			break;
		case contacts:
			fragment = ListViewFragment.newInstance(17, "Collecting followers...", "No followers found", "following", 3, R.dimen.list_item_preferred_height, 
					-1, R.drawable.pull_to_refresh_top, -1);
			break;
		case facebook:
			User currentUser = AppState.getInstance(null).getCurrentUser();
			// The user and session are checked each time this page is built, not once per adapter.
			if(currentUser == null || !FacebookManager.isSessionOpened()) {
				fragment = FollowingConnectToFacebookFragment.newInstance("following", 3);	
			} else {
				fragment = ListViewFragment.newInstance(18, "Collecting followers...", "No followers found", "following", 3, R.dimen.list_item_preferred_height
						, -1, R.drawable.pull_to_refresh_top, -1);
			}
			break;
		// Any tab value not matched above gets an empty Fragment.
		default:
			fragment = new Fragment();
			break;
		}
		
		return fragment;
	}
	
	@Override
	public int getCount() 
	{
		return Enums.FollowingTabs.values().length;
	}

	@Override
	public Enums.BaseViewPagerEnum[] getEnumValues() 
	{
		return Enums.FollowingTabs.values();
	}

	@Override
	public Class<?> getEnumClass() 
	{	
		return Enums.FollowingTabs.class;
	}
		
	/*
	 * Always report POSITION_NONE so that the pages are recreated whenever notifyDataSetChanged() is called.
	 */
	 @Override
	  public int getItemPosition(Object object) 
	  {
		 return POSITION_NONE;
	  }
}
