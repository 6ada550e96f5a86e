package com.dorrerex.prayer.thirdparty.swipelistview;

/**
 * Callbacks of SwipeListView, all empty: override the ones needed.
 */
public class BaseSwipeListViewListener {

	/**
	 * A row was tapped.
	 */
	public void onClickFrontView(int position) {
	}

	/**
	 * A row was swiped left past the choice distance: selected tells the row's new choice state.
	 */
	public void onChoiceChanged(int position, boolean selected) {
	}
}
