/*
 * Builds one settings fragment per Enums.SettingsTabs constant, for the profile, notifications and
 * about tabs, each created with the "settings" label and 0. The count and enum accessors report
 * the same enum, so pages and tabs match.
 */
package com.dorrerex.prayer.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dorrerex.prayer.constants.Enums;
import com.dorrerex.prayer.fragments.SettingsAboutFragment;
import com.dorrerex.prayer.fragments.SettingsNotificationsFragment;
import com.dorrerex.prayer.fragments.SettingsProfileFragment;

public class SettingsViewPagerAdapter extends BaseViewPagerAdapter
{
	private static final long	serialVersionUID	= -6809654745710217836L;

	public SettingsViewPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int i)
	{
		Fragment f = null;
		// The position indexes values() directly, so it must lie in 0..count-1. Default only
		// catches a constant not listed here.
		switch(Enums.SettingsTabs.values()[i])
		{
			case profile:
				f = SettingsProfileFragment.newInstance("settings", 0);
				break;

			case notifications:
				f = SettingsNotificationsFragment.newInstance("settings", 0);
				break;

			case about:
				f = SettingsAboutFragment.newInstance("settings", 0);
				break; 

			default:
				f = new Fragment();
		}
		return f;
	}

	@Override
	public int getCount()
	{
		return Enums.SettingsTabs.values().length;
	}

	@Override
	public Enums.BaseViewPagerEnum[] getEnumValues()
	{
		return Enums.SettingsTabs.values();
	}

	@Override
	public Class<?> getEnumClass()
	{
		return Enums.SettingsTabs.class;
	}
}
