package com.dorrerex.prayer.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dorrerex.prayer.constants.Enums;

import java.io.Serializable;

/*
 * Base class for the tab pagers: one page per constant of a tab enum. The state pager builds a page
 * again with getItem when getItemPosition returns POSITION_NONE, which FollowingViewPagerAdapter relies on.
 */
public abstract class BaseViewPagerAdapter extends FragmentStatePagerAdapter implements Serializable
{
	private static final long serialVersionUID = 4125566829183360937L;

	public BaseViewPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}

	/**
	 * The tabs in page order; each constant's toString is its label.
	 */
	public abstract Enums.BaseViewPagerEnum[] getEnumValues();

	public abstract Class<?> getEnumClass();
}
