/*
 * Supplies the tour pages: three image pages at positions 0 to 2 and a log-in and sign-up page at
 * position 3. The on-demand flag, which only the two-argument constructor sets, lowers the count
 * to 3, so the last page is never requested.
 */
package com.dorrerex.prayer.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorrerex.prayer.R;
import com.dorrerex.prayer.fragments.LogInSignUpFragment;
import com.dorrerex.prayer.fragments.TourImageFragment;

public class TourViewPagerAdapter extends FragmentPagerAdapter
{
	/**
	 * This stays false when the one-argument constructor is used, which gives all 4 pages.
	 */
	private boolean isOnDemandTour = false;
	
	public TourViewPagerAdapter(FragmentManager fm)
	{
		super(fm);

	}
	
	public TourViewPagerAdapter(FragmentManager fm, boolean isOnDemandTour)
	{
		super(fm);
		this.isOnDemandTour = isOnDemandTour;

	}

	@Override
	public Fragment getItem(int i)
	{
		Fragment f = null;
		switch(i)
		{
			case 0:
				f = TourImageFragment.newInstance(R.drawable.tour_prayer_request_add);
				
			break;
			
			case 1:
				f = TourImageFragment.newInstance(R.drawable.tour_prayer_request_swipe);
			break;
			
			case 2:
				f = TourImageFragment.newInstance(R.drawable.tour_prayer_requests_nearby);
			break;
			
			case 3:
				f = new LogInSignUpFragment();
			break;

			default:
				// A position beyond 3 returns null, but getCount keeps the pager's requests within
				// 0..3, or within 0..2 for the on-demand tour.
				f = null;
		}
		return f;
	}

	@Override
	public int getCount()
	{
		// the on-demand tour leaves out the log-in / sign-up page
		return isOnDemandTour == true ? 3 : 4;
	}
}
