package com.dorrerex.prayer;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec shadows fake the tabs and the tab widget (getTabWidget
 * looks in the activity, before a fragment's view is there), so FragmentTabHost cannot run on them.
 * These replace them and implement nothing, so the real code runs. Named in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
