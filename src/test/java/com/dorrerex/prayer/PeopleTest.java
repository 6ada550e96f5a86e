/*
 * Tests the following section, following and unfollowing from the header, and people search, from
 * the signed-in user Pat's view. signInPat seeds three accounts and their follows, signs Pat in,
 * waits for the friend list, then clears the cached lists. setUp installs two phone contacts
 * through FakeContacts and resets the Facebook setting, which closeFacebook resets again after
 * each test. rows renders each adapter row and reduces it to a comma-separated string of bracketed
 * headers and names, with " >" for an arrow, asserting that only non-header rows are enabled. One
 * string compare then checks sections, order and clickability, and shown and search feed that
 * format from the top fragment and from SearchActivity.
 */
package com.dorrerex.prayer;

import static com.dorrerex.prayer.SignedIn.account;
import static com.dorrerex.prayer.SignedIn.dialog;
import static com.dorrerex.prayer.SignedIn.drawer;
import static com.dorrerex.prayer.SignedIn.list;
import static com.dorrerex.prayer.SignedIn.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dorrerex.prayer.facebook.FacebookSessionRequestActivity;
import com.dorrerex.prayer.fragments.ListViewFragment;
import com.dorrerex.prayer.fragments.SwipeListViewFragment;
import com.dorrerex.prayer.fragments.TabHostFragment;
import com.dorrerex.prayer.model.AppState;
import com.dorrerex.prayer.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The following tab set, follow / unfollow from the header and people search, reached
 * from Splash with a signed-in user as Home joins them, against the web-service stand-in; then the
 * rules they rest on. Pat follows Ann and is followed by Bob; the phone holds two contacts and the
 * Facebook stand-in three friends.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest
{
	/**
	 * Arrays returned by account; element 0 is used as the user id in request paths and fragment
	 * arguments.
	 */
	private String[] ann, bob, pat;
	private HomeActivity home;

	@After
	public void closeFacebook()
	{
		SignedIn.facebook(false);
	}

	@Before
	public void setUp()
	{
		SignedIn.facebook(false);
		// Contact 7 has a mobile number and contact 8 has none; both are listed, but only 7 can
		// answer the phone query.
		FakeContacts.install(new String[] {"7", "zoe Adams", "555-0101"}, new String[] {"8", "Carl Lee", null});
	}

	/** Seeds the accounts and signs Pat in; the people lists are then unloaded, as after a restart. */
	private void signInPat()
	{
		ann = account("Ann", "Lee", SignedIn.mail("ann"));
		bob = account("Bob", "Stone", SignedIn.mail("bob"));
		String email = SignedIn.mail("pat");
		pat = account("Pat", "Quinn", email);
		SignedIn.follow(pat, ann);
		SignedIn.follow(bob, pat);
		TestSupport.signIn("Pat", "Quinn", email, "secret1");
		// Waiting for the load to finish before clearing keeps a late reply from filling the lists
		// again.
		TestSupport.waitFor(() -> User.friendUsers != null);
		User.clearUserLists();
	}

	/** Each row as shown: "[HEADER]", or the name with " >" when it carries the arrow. */
	private static String rows(ListAdapter adapter, ViewGroup parent)
	{
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			View row = adapter.getView(i, null, parent);
			// A row counts as a header when its header layout is visible, and it must be disabled
			// exactly then.
			boolean header = row.findViewById(R.id.layoutListItemFriendTableHeaderMain).getVisibility() == View.VISIBLE;
			assertEquals(!header, adapter.isEnabled(i));
			s.append(i > 0 ? ", " : "").append(header ? "[" + ((TextView) row.findViewById(R.id.lblTableHeader)).getText() + "]"
					: ((TextView) row.findViewById(R.id.lblName)).getText() + (row.findViewById(R.id.imgArrow).getVisibility() == View.VISIBLE ? " >" : ""));
		}
		return s.toString();
	}

	private String shown()
	{
		ListView list = (ListView) SignedIn.top(home).findViewById(R.id.lvFragmentListView);
		// Gives an empty string until a list with an adapter exists, so waits on shown() keep
		// polling instead of failing.
		return list == null || list.getAdapter() == null ? "" : rows(list.getAdapter(), list);
	}

	private static String search(SearchActivity screen, String entry)
	{
		final ListView results = (ListView) screen.findViewById(R.id.lvSearchResults);
		// Clearing the adapter first makes the wait below see this search's results and not the
		// previous ones.
		results.setAdapter(null);
		((EditText) screen.findViewById(R.id.txtEntry)).setText(entry);
		((EditText) screen.findViewById(R.id.txtEntry)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitFor(() -> results.getAdapter() != null);
		assertEquals(View.VISIBLE, results.getVisibility());
		return rows(results.getAdapter(), results);
	}

	@Test
	public void followingAllShowsThreeSectionsAndOpensAFriendsRequests()
	{
		// Facebook is turned on before sign-in so the following list gets its Facebook section.
		SignedIn.facebook(true);
		signInPat();
		home = SignedIn.startHome().get();
		// Home loads the following list of a saved session
		TestSupport.waitFor(() -> User.followingUsers != null && User.followingUsers.length == 1);
		drawer(home, 3);
		ListView list = list(home, 1);
		// Bob appears under following alongside Ann because he follows Pat; only those two get
		// arrows, and the contact without a number is still listed.
		assertEquals("[FOLLOWING], Ann Lee >, Bob Stone >, [FACEBOOK], Alex Rivera, Casey Morgan, Jordan Lee, [CONTACTS], Carl Lee, zoe Adams",
				rows(list.getAdapter(), list));
		// Position 9 is zoe Adams, whose number comes from the phone query in FakeContacts.
		assertEquals("555-0101", ((User.UserGsonObject) list.getAdapter().getItem(9)).getPhoneNumber());
		// Position 1 is Ann, whom Pat follows, so her requests open with Unfollow offered.
		list.performItemClick(null, 1, 1);
		TestSupport.waitFor(() -> shows(home, R.id.imgBtnUnFollow));
		assertFalse(shows(home, R.id.imgBtnFollow));
		assertEquals("following", ((TextView) home.findViewById(R.id.lblHeader)).getText().toString());
		assertTrue(SignedIn.top(home).findViewById(R.id.slvFragmentListView) != null);
	}

	@Test
	public void contactsTabAndFacebookTabAfterConnecting()
	{
		// A contact without a display name is listed, with no name
		FakeContacts.install(new String[] {"7", "zoe Adams", "555-0101"}, new String[] {"8", "Carl Lee", null}, new String[] {"9", null, null});
		signInPat();
		home = SignedIn.startHome().get();
		drawer(home, 3);
		list(home, 1);
		TabWidget tabs = (TabWidget) home.findViewById(android.R.id.tabs);
		tabs.getChildTabViewAt(1).performClick();
		// The contacts tab has no header rows; the nameless contact shows as a blank name and
		// sorts first.
		TestSupport.waitFor(() -> shown().equals(" , Carl Lee, zoe Adams"));
		tabs.getChildTabViewAt(2).performClick();
		TestSupport.waitFor(() -> home.findViewById(R.id.imgBtnFacebookConnect) != null);
		home.findViewById(R.id.imgBtnFacebookConnect).performClick();
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(FacebookSessionRequestActivity.class.getName(), login.getComponent().getClassName());
		// Running the login activity to completion connects Facebook, after which the tab lists
		// the friends.
		Robolectric.buildActivity(FacebookSessionRequestActivity.class, login).setup();
		TestSupport.waitFor(() -> shown().contains("Rivera"));
		assertEquals("Alex Rivera, Casey Morgan, Jordan Lee", shown());
		// A later refresh finds the friends list as the tab's own and stacks no other
		home.sendBroadcast(new Intent("com.dorrerex.prayer.REFRESH_UI"));
		// A wait that passes on its first poll, used only to let queued work run.
		TestSupport.waitFor(() -> true);
		assertTrue(((TabHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.layoutFragmentHolder)).getCurrentFragment() instanceof ListViewFragment);
	}

	@Test
	public void connectingToFacebookFromAScreenLeftBeforeTheLogInEnds()
	{
		signInPat();
		home = SignedIn.startHome().get();
		drawer(home, 3);
		list(home, 1);
		((TabWidget) home.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
		TestSupport.waitFor(() -> home.findViewById(R.id.imgBtnFacebookConnect) != null);
		home.findViewById(R.id.imgBtnFacebookConnect).performClick();
		// Leaving for another section before the login activity runs means the tab is rebuilt
		// later with the session already open.
		drawer(home, 1);
		Robolectric.buildActivity(FacebookSessionRequestActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		TestSupport.waitFor(() -> true);
		// Back in the following section, the tab built with the session open lists the friends
		drawer(home, 3);
		((TabWidget) home.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
		TestSupport.waitFor(() -> shown().equals("Alex Rivera, Casey Morgan, Jordan Lee"));
	}

	@Test
	public void followAndUnfollowFromTheHeader()
	{
		signInPat();
		home = SignedIn.startHome().get();
		drawer(home, 3);
		// Row 2 is Bob, whom Pat does not follow, so Follow is offered.
		list(home, 3).performItemClick(null, 2, 2);
		TestSupport.waitFor(() -> shows(home, R.id.imgBtnFollow));
		home.findViewById(R.id.imgBtnFollow).performClick();
		TestSupport.waitFor(() -> dialog("add Bob Stone to your following list") != null);
		dialog("add Bob Stone to your following list").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> shows(home, R.id.imgBtnUnFollow) && !shows(home, R.id.imgBtnFollow));
		// The service's following list confirms the change, not only the header.
		assertTrue(TestSupport.call("GET", "users/" + pat[0] + "/following", null, null).contains("\"Stone\""));
		home.findViewById(R.id.imgBtnUnFollow).performClick();
		dialog("from your following list").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> shows(home, R.id.imgBtnFollow) && !shows(home, R.id.imgBtnUnFollow));
		assertFalse(TestSupport.call("GET", "users/" + pat[0] + "/following", null, null).contains("\"Stone\""));
	}

	@Test
	public void searchMatchesEachWordAcrossFriendsContactsAndFacebookFriends()
	{
		SignedIn.facebook(true);
		signInPat();
		home = SignedIn.startHome().get();
		drawer(home, 3);
		TestSupport.waitFor(() -> shows(home, R.id.imgBtnSearch));
		home.findViewById(R.id.imgBtnSearch).performClick();
		// Search is started for a result; its recorded intent is used to build the activity.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
		// Any case; sorted by name
		assertEquals("Alex Rivera, Ann Lee >, Carl Lee, Jordan Lee", search(search, "lee ALEX"));
		// Each word adds its own matches, and a name that matches both words is listed once
		assertEquals("Ann Lee >, Carl Lee, Jordan Lee", search(search, "ann lee"));
		assertEquals("", search(search, "nobody"));
	}

	@Test
	public void searchLoadsItsListsOnceAndFailedLoadsDoNotLoop()
	{
		signInPat();
		// SearchActivity is built on its own, without Home having loaded any lists.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals("Ann Lee >", search(search, "ann"));
		assertEquals("zoe Adams", search(search, "zoe"));
		// Two searches read the contacts list only once.
		assertEquals(1, FakeContacts.listQueries);

		// A failed load leaves an empty following list, so Home's header offers Follow instead of loading again
		home = SignedIn.startHome().get();
		TestSupport.waitFor(() -> User.followingUsers != null);
		// With this id and the lists cleared, the following load must fail.
		AppState.getInstance(null).getCurrentUser().setUserID("0/0");
		User.clearUserLists();
		final int[] calls = {0};
		User.setupFollowers(home, "0/0", r -> calls[0]++);
		// The callback runs twice, once for each list loaded, even when the loads fail.
		TestSupport.waitFor(() -> calls[0] == 2);
		// A failed load leaves an empty array rather than null.
		assertEquals(0, User.followingUsers.length);
		User.clearUserLists();
		Bundle args = new Bundle();
		args.putString("params_user_id", ann[0]);
		home.pushFragment(SwipeListViewFragment.newInstance(args, 19, "", "", "following", 2, -1, -1, -1, -1), false);
		TestSupport.waitFor(() -> shows(home, R.id.imgBtnFollow));
		assertEquals(0, User.followingUsers.length);
		((EditText) search.findViewById(R.id.txtEntry)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitFor(() -> dialog("There was an error getting your friend list: ") != null);
	}
}
