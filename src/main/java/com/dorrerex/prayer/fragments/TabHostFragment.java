/*
 * Builds a tabbed screen in a FragmentTabHost, with the set of tabs chosen by the integer given to
 * newInstance: 1 gives four home tabs, 2 three following tabs, 3 four praying-for tabs, 4 three
 * my-requests tabs and 5 three settings tabs. Each tab's child fragment is made by the tab host
 * from a class and a Bundle. That Bundle is copied from a per-section base bundle, with an adapter
 * type and pull-to-refresh resources added. The tab change listener records the selected tab ID,
 * and getTitle, getActionButton, getCurrentFragment and refreshUI look the child fragment up by
 * that ID in the child fragment manager. While no ID is recorded, they fall back to this
 * fragment's own title and action button. refreshUI swaps the connect-to-Facebook placeholder for
 * the friends list once a user and an open Facebook session exist.
 */
package com.dorrerex.prayer.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.dorrerex.prayer.R;
import com.dorrerex.prayer.facebook.FacebookManager;
import com.dorrerex.prayer.model.AppState;
import com.dorrerex.prayer.ui.BFTab;

public class TabHostFragment extends BaseFragment {
	private static final long serialVersionUID = -2255023810432242060L;
	private FragmentTabHost tabHost;
	private TabWidget tabWidget;
	private FrameLayout layoutTabContent;
	private View rootView;
	/**
	 * Section number read from the arguments, which the switch in onCreateView handles for 1 to 5;
	 * it stays -1 when the arguments carry no tabs value.
	 */
	private int tabsValue = -1;
	private int currentPosition = -1;
	/**
	 * Tag of the selected tab's child fragment, set by the tab change listener; the empty string
	 * means none has been recorded, and every method that reads it tests for that first.
	 */
	private String currentTabID = "";

	@Deprecated
	public TabHostFragment() {
		// TabHost fragment should be always used with a parameter
	}

	/**
	 * Stores the section number, title and action button as arguments, which onCreateView reads
	 * back with getInt and getString because the stored objects are an Integer, a String and an
	 * Integer.
	 */
	public static TabHostFragment newInstance(int tabs, String title, int actionButton) {
		TabHostFragment fragment = new TabHostFragment();
		Bundle args = new Bundle();
		args.putSerializable("params_tabs", tabs);
		args.putSerializable("params_title", title);
		args.putSerializable("params_action_button", actionButton);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Returns null and creates no view when the arguments are missing or hold -1 or no tabs value.
	 * Otherwise it inflates the layout, sets up the tab host and adds the tabs of the chosen
	 * section, keeping the inflated view in rootView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();

		if (args != null && args.getInt("params_tabs", -1) != -1) {
			tabsValue = args.getInt("params_tabs");
			title = args.getString("params_title");
			actionButton = args.getInt("params_action_button", 0);

			rootView = inflater.inflate(R.layout.fragment_tab_host, container, false);

			layoutTabContent = (FrameLayout) rootView.findViewById(R.id.layoutTabContent);
			tabHost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
			// setup has to run before any addTab, because it gives the tab host the child fragment
			// manager and the container ID in which each tab's fragment is created.
			tabHost.setup(getActivity(), getChildFragmentManager(), R.id.layoutTabContent);
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabID) {
					// The tab ID doubles as the child fragment's tag, since FragmentTabHost adds
					// each tab fragment under its tab spec tag; the getters rely on this to find
					// the current child.
					currentTabID = tabID;
					Log.d("", "Tab Selected " + tabID);
				}
			});
			tabWidget = tabHost.getTabWidget();
			tabWidget.setDividerDrawable(null);

			RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tabWidget.setLayoutParams(frameParams);

			// Shared by every BFTab indicator in the section; weight 1 with wrap-content width
			// lets the tabs share the row's leftover width equally.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.weight = 1;

			// A negative value other than -1 passes the earlier check but skips this block,
			// leaving a tab host with no tabs.
			if (tabsValue > -1) {
				// Base bundles per section hold the loading text, the empty-result text, the title
				// that getTitle reports and the action button that getActionButton reports while
				// that tab is selected. Each tab copies one of them with new Bundle, so adding
				// tab-specific keys never changes the base.
				Bundle homeBundle = new Bundle();
				homeBundle.putString("params_text_searching", "Collecting prayer requests...");
				homeBundle.putString("params_text_no_results", "No prayer requests found");
				homeBundle.putString("params_title", "home");
				homeBundle.putInt("params_action_button", 1);

				Bundle followingBundle = new Bundle();
				followingBundle.putString("params_text_searching", "Collecting followers...");
				followingBundle.putString("params_text_no_results", "No followers found");
				followingBundle.putString("params_title", "following");
				followingBundle.putInt("params_action_button", 3);

				Bundle prayingForBundle = new Bundle();
				prayingForBundle.putString("params_text_searching", "Collecting prayer requests...");
				prayingForBundle.putString("params_text_no_results", "No prayer requests found");
				prayingForBundle.putString("params_title", "praying for");
				prayingForBundle.putInt("params_action_button", 1);

				Bundle myRequestsBundle = new Bundle();
				myRequestsBundle.putString("params_text_searching", "Collecting prayer requests...");
				myRequestsBundle.putString("params_text_no_results", "No prayer requests found");
				myRequestsBundle.putString("params_title", "my requests");
				myRequestsBundle.putInt("params_action_button", 1);

				Bundle settingsBundle = new Bundle();
				settingsBundle.putString("params_title", "settings");
				settingsBundle.putInt("params_action_button", 0);

				// Values outside 1 to 5 reach default and add no tabs.
				switch (tabsValue) {
				case 1:
					// The over-scroll keys carry resource IDs, a dimension and two drawables,
					// rather than pixel sizes. The two list tabs get top and bottom values, while
					// the nearby map and categories tabs get only an adapter type.
					Bundle bundleTabAll = new Bundle(homeBundle);
					bundleTabAll.putInt("params_adapter_type", 1);
					bundleTabAll.putInt("params_max_over_scroll_top_height", R.dimen.list_item_preferred_height);
					bundleTabAll.putInt("params_max_over_scroll_bottom_height", R.dimen.list_item_preferred_height);
					bundleTabAll.putInt("params_over_scroll_top_drawable_id", R.drawable.pull_to_refresh_top);
					bundleTabAll.putInt("params_over_scroll_bottom_drawable_id", R.drawable.pull_to_refresh_bottom);

					Bundle bundleTabFollowing = new Bundle(homeBundle);
					bundleTabFollowing.putInt("params_adapter_type", 2);
					bundleTabFollowing.putInt("params_max_over_scroll_top_height", R.dimen.list_item_preferred_height);
					bundleTabFollowing.putInt("params_max_over_scroll_bottom_height", R.dimen.list_item_preferred_height);
					bundleTabFollowing.putInt("params_over_scroll_top_drawable_id", R.drawable.pull_to_refresh_top);
					bundleTabFollowing.putInt("params_over_scroll_bottom_drawable_id", R.drawable.pull_to_refresh_bottom);

					Bundle bundleTabNearby = new Bundle(homeBundle);
					bundleTabNearby.putInt("params_adapter_type", 3);

					Bundle bundleTabCategories = new Bundle(homeBundle);
					bundleTabCategories.putInt("params_adapter_type", 4);

					BFTab tabAll = new BFTab(getActivity(), "all", params);
					BFTab tabFollowing = new BFTab(getActivity(), "following", params);
					BFTab tabNearby = new BFTab(getActivity(), "nearby", params);
					BFTab tabCategories = new BFTab(getActivity(), "categories", params);

					tabHost.addTab(tabHost.newTabSpec("home_all").setIndicator(tabAll), SwipeListViewFragment.class, bundleTabAll);
					tabHost.addTab(tabHost.newTabSpec("home_following").setIndicator(tabFollowing), SwipeListViewFragment.class,
							bundleTabFollowing);
					tabHost.addTab(tabHost.newTabSpec("home_nearby").setIndicator(tabNearby), MapListViewFragment.class, bundleTabNearby);
					tabHost.addTab(tabHost.newTabSpec("home_categories").setIndicator(tabCategories), ListViewFragment.class,
							bundleTabCategories);
					break;
				case 2:
					// Following tabs get only top over-scroll values, so they have no bottom
					// pull-to-refresh.
					Bundle bundleTabFollowingAll = new Bundle(followingBundle);
					bundleTabFollowingAll.putInt("params_adapter_type", 16);
					bundleTabFollowingAll.putInt("params_max_over_scroll_top_height", R.dimen.list_item_preferred_height);
					bundleTabFollowingAll.putInt("params_over_scroll_top_drawable_id", R.drawable.pull_to_refresh_top);

					Bundle bundleTabContacts = new Bundle(followingBundle);
					bundleTabContacts.putInt("params_adapter_type", 17);
					bundleTabContacts.putInt("params_max_over_scroll_top_height", R.dimen.list_item_preferred_height);
					bundleTabContacts.putInt("params_over_scroll_top_drawable_id", R.drawable.pull_to_refresh_top);

					Bundle bundleTabFacebookFriends = new Bundle(followingBundle);
					bundleTabFacebookFriends.putInt("params_adapter_type", 18);
					bundleTabFacebookFriends.putInt("params_max_over_scroll_top_height", R.dimen.list_item_preferred_height);
					bundleTabFacebookFriends.putInt("params_over_scroll_top_drawable_id", R.drawable.pull_to_refresh_top);

					BFTab tabFollwoingAll = new BFTab(getActivity(), "all", params);
					BFTab tabContacts = new BFTab(getActivity(), "contacts", params);
					BFTab tabFacebook = new BFTab(getActivity(), "facebook", params);

					tabHost.addTab(tabHost.newTabSpec("following_all").setIndicator(tabFollwoingAll), ListViewFragment.class,
							bundleTabFollowingAll);
					tabHost.addTab(tabHost.newTabSpec("following_contacts").setIndicator(tabContacts), ListViewFragment.class,
							bundleTabContacts);

					// The facebook tab shows the friends list only when there is a current user
					// and an open Facebook session. Otherwise it shows the connect fragment with
					// the plain following bundle, and refreshUI later replaces it under the same
					// tag following_facebook.
					if (AppState.getInstance(null).getCurrentUser() != null && FacebookManager.isSessionOpened()) {
						tabHost.addTab(tabHost.newTabSpec("following_facebook").setIndicator(tabFacebook), ListViewFragment.class,
								bundleTabFacebookFriends);
					} else {
						tabHost.addTab(tabHost.newTabSpec("following_facebook").setIndicator(tabFacebook),
								FollowingConnectToFacebookFragment.class, followingBundle);
					}
					break;
				case 3:
					// Praying-for tabs mirror the home section, with adapter types 6 to 9 in place
					// of 1 to 4 and the same split of over-scroll values.
					Bundle bundleTabPrayingForAll = new Bundle(prayingForBundle);
					bundleTabPrayingForAll.putInt("params_adapter_type", 6);
					bundleTabPrayingForAll.putInt("params_max_over_scroll_top_height", R.dimen.list_item_preferred_height);
					bundleTabPrayingForAll.putInt("params_max_over_scroll_bottom_height", R.dimen.list_item_preferred_height);
					bundleTabPrayingForAll.putInt("params_over_scroll_top_drawable_id", R.drawable.pull_to_refresh_top);
					bundleTabPrayingForAll.putInt("params_over_scroll_bottom_drawable_id", R.drawable.pull_to_refresh_bottom);

					Bundle bundleTabPrayingForFollowing = new Bundle(prayingForBundle);
					bundleTabPrayingForFollowing.putInt("params_adapter_type", 7);
					bundleTabPrayingForFollowing.putInt("params_max_over_scroll_top_height", R.dimen.list_item_preferred_height);
					bundleTabPrayingForFollowing.putInt("params_max_over_scroll_bottom_height", R.dimen.list_item_preferred_height);
					bundleTabPrayingForFollowing.putInt("params_over_scroll_top_drawable_id", R.drawable.pull_to_refresh_top);
					bundleTabPrayingForFollowing.putInt("params_over_scroll_bottom_drawable_id", R.drawable.pull_to_refresh_bottom);

					Bundle bundleTabPrayingForNearby = new Bundle(prayingForBundle);
					bundleTabPrayingForNearby.putInt("params_adapter_type", 8);

					Bundle bundleTabPrayingForCategories = new Bundle(prayingForBundle);
					bundleTabPrayingForCategories.putInt("params_adapter_type", 9);

					BFTab tabPrayingForAll = new BFTab(getActivity(), "all", params);
					BFTab tabPrayingForFollowing = new BFTab(getActivity(), "following", params);
					BFTab tabPrayingForNearby = new BFTab(getActivity(), "nearby", params);
					BFTab tabPrayingForCategories = new BFTab(getActivity(), "categories", params);

					tabHost.addTab(tabHost.newTabSpec("praying_for_all").setIndicator(tabPrayingForAll), SwipeListViewFragment.class,
							bundleTabPrayingForAll);
					tabHost.addTab(tabHost.newTabSpec("praying_for_following").setIndicator(tabPrayingForFollowing), SwipeListViewFragment.class,
							bundleTabPrayingForFollowing);
					tabHost.addTab(tabHost.newTabSpec("praying_for_nearby").setIndicator(tabPrayingForNearby), MapListViewFragment.class,
							bundleTabPrayingForNearby);
					tabHost.addTab(tabHost.newTabSpec("praying_for_categories").setIndicator(tabPrayingForCategories), ListViewFragment.class,
							bundleTabPrayingForCategories);
					break;
				case 4:
					// My-requests tabs are all plain lists carrying only an adapter type, 11, 12
					// or 13, with no over-scroll keys.
					Bundle bundleTabMyRequestsAll = new Bundle(myRequestsBundle);
					bundleTabMyRequestsAll.putInt("params_adapter_type", 11);

					Bundle bundleTabMyRequestsAnswered = new Bundle(myRequestsBundle);
					bundleTabMyRequestsAnswered.putInt("params_adapter_type", 12);

					Bundle bundleTabMyRequestsCategories = new Bundle(myRequestsBundle);
					bundleTabMyRequestsCategories.putInt("params_adapter_type", 13);

					BFTab tabMyRequestsAll = new BFTab(getActivity(), "all", params);
					BFTab tabMyRequestsAnswered = new BFTab(getActivity(), "answered", params);
					BFTab tabMyRequestsCategories = new BFTab(getActivity(), "categories", params);

					tabHost.addTab(tabHost.newTabSpec("my_requests_all").setIndicator(tabMyRequestsAll), ListViewFragment.class,
							bundleTabMyRequestsAll);
					tabHost.addTab(tabHost.newTabSpec("my_requests_answered").setIndicator(tabMyRequestsAnswered), ListViewFragment.class,
							bundleTabMyRequestsAnswered);
					tabHost.addTab(tabHost.newTabSpec("my_requests_categories").setIndicator(tabMyRequestsCategories), ListViewFragment.class,
							bundleTabMyRequestsCategories);
					break;
				// The three settings tabs share one bundle whose action button is 0, so
				// getActionButton falls back to this fragment's own value for them, while getTitle
				// reports settings.
				case 5:
					BFTab tabSettingsProfile = new BFTab(getActivity(), "profile", params);
					BFTab tabSettingsNotifications = new BFTab(getActivity(), "notifications", params);
					BFTab tabSettingsAbout = new BFTab(getActivity(), "about", params);

					tabHost.addTab(tabHost.newTabSpec("settings_profile").setIndicator(tabSettingsProfile), SettingsProfileFragment.class,
							settingsBundle);
					tabHost.addTab(tabHost.newTabSpec("settings_notifications").setIndicator(tabSettingsNotifications),
							SettingsNotificationsFragment.class, settingsBundle);
					tabHost.addTab(tabHost.newTabSpec("settings_about").setIndicator(tabSettingsAbout), SettingsAboutFragment.class, settingsBundle);
					break;
				default:
					break;
				}
			}

		} else
			return null;

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Prefers the selected child's params_title. For example, on a praying-for tab it returns
	 * praying for. It returns the title from newInstance when no tab ID is recorded or the child's
	 * arguments have no title.
	 */
	@Override
	public String getTitle() {
		if (!currentTabID.equalsIgnoreCase("")) {
			BaseFragment currentFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(currentTabID);

			if (currentFragment.getArguments() != null && currentFragment.getArguments().getString("params_title") != null) {
				return currentFragment.getArguments().getString("params_title");
			}
		}

		return title;
	}

	/**
	 * A child value is used only when it is positive. A following tab returns 3, while a settings
	 * tab, with 0, or a child without the key, for which getInt gives 0, falls back to this
	 * fragment's actionButton.
	 */
	@Override
	public int getActionButton() {
		if (!currentTabID.equalsIgnoreCase("")) {
			BaseFragment currentFragment = (BaseFragment) getChildFragmentManager().findFragmentByTag(currentTabID);

			if (currentFragment.getArguments() != null && currentFragment.getArguments().getInt("params_action_button") > 0) {
				return currentFragment.getArguments().getInt("params_action_button");
			}
		}
		return actionButton;
	}

	public int getTabsValue() {
		return tabsValue;
	}

	/**
	 * Returns null when no tab ID is recorded; otherwise it returns the child fragment carrying
	 * that tag, or null if the manager holds none.
	 */
	public BaseFragment getCurrentFragment() {
		return !currentTabID.equalsIgnoreCase("") ? (BaseFragment) getChildFragmentManager().findFragmentByTag(currentTabID) : null;
	}

	/**
	 * Acts only in the following section on the facebook tab, and only while that tab still holds
	 * the connect fragment and a current user with an open Facebook session now exists. The swap
	 * is posted to a Handler on the calling thread's looper, so it runs after this call returns.
	 */
	@Override
	public void refreshUI() {
		if (tabsValue == 2 && currentTabID.equalsIgnoreCase("following_facebook")) {
			Fragment currentFragment = getChildFragmentManager().findFragmentByTag(currentTabID);

			if (currentFragment instanceof FollowingConnectToFacebookFragment && AppState.getInstance(null).getCurrentUser() != null
					&& FacebookManager.isSessionOpened()) {
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Clears the container's views before the replace transaction puts the
						// list fragment into it.
						layoutTabContent.removeAllViews();
						// Built with the same values the facebook tab gets in onCreateView when
						// already connected: adapter type 18, the following loading and empty
						// texts, title following, action button 3 and the top over-scroll
						// resources.
						ListViewFragment fragment = ListViewFragment.newInstance(18,
								"Collecting followers...", "No followers found", "following", 3,
								R.dimen.list_item_preferred_height, -1, R.drawable.pull_to_refresh_top, -1);

						FragmentTransaction t = getChildFragmentManager().beginTransaction();
						// Tagged as the tab, so later lookups find the list, not the connect fragment
						t.replace(R.id.layoutTabContent, fragment, currentTabID);
						// With the back stack entry, popping it brings back the connect fragment.
						t.addToBackStack(null);
						t.commit();
					}
				});
			}
		}
	}
}
