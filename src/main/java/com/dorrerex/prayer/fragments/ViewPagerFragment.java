/*
 * Shows the pages of a serializable pager adapter, passed in the arguments, in a ViewPager that
 * ignores touch swiping, and builds one BFTab per adapter enum value in layoutTabs. Checking a tab
 * moves the pager to that tab's index. Each page selection checks the matching tab, unchecks the
 * others and sends a REFRESH_UI broadcast. getTitle, getActionButton and getCurrentFragment ask
 * the adapter for the fragment at the current item and prefer values from its arguments, falling
 * back to this fragment's own title and action button.
 */
package com.dorrerex.prayer.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorrerex.prayer.R;
import com.dorrerex.prayer.adapters.BaseViewPagerAdapter;
import com.dorrerex.prayer.constants.Enums;
import com.dorrerex.prayer.ui.BFTab;

public class ViewPagerFragment extends BaseFragment {
	private static final long serialVersionUID = 955031109131539600L;
	private ViewPager vpTabs;
	private LinearLayout layoutTabs;
	private View rootView;
	/**
	 * Taken from the arguments only while null, so a view rebuilt on the same fragment instance
	 * reuses the same adapter and its pages.
	 */
	private BaseViewPagerAdapter pagerAdapter;

	@Deprecated
	public ViewPagerFragment() {
		// ViewPager fragment should be always used with a parameter
	}

	/**
	 * The adapter is stored as a Serializable argument; onCreateView returns null when it is
	 * missing or is not a BaseViewPagerAdapter.
	 */
	public static ViewPagerFragment newInstance(BaseViewPagerAdapter adapter, String title, int actionButton) {
		ViewPagerFragment fragment = new ViewPagerFragment();
		Bundle args = new Bundle();
		args.putSerializable("params_pager_adapter", adapter);
		args.putSerializable("params_title", title);
		args.putSerializable("params_action_button", actionButton);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();

		if (args != null && args.getSerializable("params_pager_adapter") != null
				&& BaseViewPagerAdapter.class.isAssignableFrom(args.getSerializable("params_pager_adapter").getClass())) {

			if (pagerAdapter == null) {
				pagerAdapter = (BaseViewPagerAdapter) args.getSerializable("params_pager_adapter");
			}

			title = args.getString("params_title");
			actionButton = args.getInt("params_action_button", 0);

			rootView = inflater.inflate(R.layout.fragment_tab_view_pager, container, false);

			layoutTabs = (LinearLayout) rootView.findViewById(R.id.layoutTabs);
			vpTabs = (ViewPager) rootView.findViewById(R.id.vpTabs);
			vpTabs.setAdapter(pagerAdapter);
			vpTabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Keeps exactly one tab checked, the one whose child index equals the page
					// position, then broadcasts so listeners refresh for the new page.
					for (int cnt = 0; cnt < layoutTabs.getChildCount(); cnt++) {
						if (position == cnt)
							((BFTab) layoutTabs.getChildAt(cnt)).setChecked(true);
						else
							((BFTab) layoutTabs.getChildAt(cnt)).setChecked(false);
					}

					Intent intent = new Intent();
					intent.setAction("com.dorrerex.prayer.REFRESH_UI");
					getActivity().sendBroadcast(intent);
				}
			});
			// Swiping is disabled; pages change only through the tabs
			vpTabs.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			// Unchecks are ignored; only a newly checked tab moves the pager, to that tab's
			// position among layoutTabs' children.
			BFTab.OnCheckedChangeListener tabCheckedChangeListener = new BFTab.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(BFTab checkedTab, boolean isChecked) {
					if (isChecked) {
						vpTabs.setCurrentItem(layoutTabs.indexOfChild(checkedTab));
					}
				}
			};

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.weight = 1;

			if (pagerAdapter != null) {
				// One tab per enum value, in enum order, so tab index n matches page n. Whether
				// each tab may be unchecked comes from its enum value.
				for (Enums.BaseViewPagerEnum item : pagerAdapter.getEnumValues()) {
					BFTab tvTab = new BFTab(getActivity());
					tvTab.setText(item.toString());
					tvTab.setOnCheckedChangeListener(tabCheckedChangeListener);
					tvTab.setAllowUnCheck(item.getAllowUnCheck());
					tvTab.setLayoutParams(params);
					layoutTabs.addView(tvTab);
				}
			}

			// Starts with the first tab checked when at least one tab exists.
			if (layoutTabs != null && layoutTabs.getChildAt(0) != null) {
				((BFTab) layoutTabs.getChildAt(0)).setChecked(true);
			}
		} else
			return null;

		return rootView;
	}

	public Class<?> getAdapterClass() {
		return pagerAdapter != null ? pagerAdapter.getClass() : null;
	}

	@Override
	public String getTitle() {
		if (pagerAdapter != null && vpTabs != null && vpTabs.getCurrentItem() > -1) {
			BaseFragment currentFragment = (BaseFragment) pagerAdapter.instantiateItem(vpTabs, vpTabs.getCurrentItem());

			if (currentFragment.getArguments() != null && currentFragment.getArguments().getString("params_title") != null) {
				return currentFragment.getArguments().getString("params_title");
			}
		}

		return title;
	}

	@Override
	public int getActionButton() {
		// A child value is used only when positive; a 0 or a missing key, read as 0, falls back to
		// this fragment's actionButton.
		if (pagerAdapter != null && vpTabs != null && vpTabs.getCurrentItem() > -1) {
			BaseFragment currentFragment = (BaseFragment) pagerAdapter.instantiateItem(vpTabs, vpTabs.getCurrentItem());

			if (currentFragment.getArguments() != null && currentFragment.getArguments().getInt("params_action_button") > 0) {
				return currentFragment.getArguments().getInt("params_action_button");
			}
		}
		return actionButton;
	}

	/**
	 * Forwards to the adapter so the pager re-reads its pages; does nothing before an adapter
	 * exists.
	 */
	@Override
	public void notifyDataSetChanged() {
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		}
	}

	public BaseFragment getCurrentFragment() {
		// Reads the pager's current item, as getTitle does, so the page shown is returned from the
		// first page on and after the view is rebuilt.
		return pagerAdapter != null && vpTabs != null ? (BaseFragment) pagerAdapter.instantiateItem(vpTabs, vpTabs.getCurrentItem()) : null;
	}
}
