/*
 * Drives HomeActivity the way the app reaches it, under Robolectric, and checks what the user
 * would see. Each job test calls signInAndStartHome, which replaces the controller and home fields
 * with a freshly started activity, so helpers such as top, currentTab and assertHeader always read
 * the latest Home. The tests then click drawer rows and tabs, pull and swipe lists, and assert on
 * the header, rows, dialogs and analytics counters. Lists are awaited with loaded, which polls
 * through TestSupport.waitFor and then lays the list out so row views exist for touch events. The
 * rule tests parse JSON with Gson straight into model classes to check page counts and the praying
 * sentence without a screen.
 */
package com.dorrerex.prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrerex.prayer.fragments.BaseFragment;
import com.dorrerex.prayer.fragments.ListViewFragment;
import com.dorrerex.prayer.fragments.PrayerRequestDetailFragment;
import com.dorrerex.prayer.fragments.SwipeListViewFragment;
import com.dorrerex.prayer.fragments.TabHostFragment;
import com.dorrerex.prayer.model.AppState;
import com.dorrerex.prayer.model.PrayerRequest;
import com.dorrerex.prayer.net.RESTRequester;
import com.dorrerex.prayer.net.WebServiceAPI;
import com.dorrerex.prayer.ui.ListItemPrayerRequest;
import com.dorrerex.prayer.ui.ListItemTableHeader;
import com.dorrerex.prayer.ui.OverScrollListView;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * Home as the app reaches it: Splash with a signed-in session starts HomeActivity, which
 * talks to the web-service stand-in. Every test signs in as a new user; requests are told apart by
 * a tag in their titles, since the stand-in's data lives as long as the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * The first eight characters of a random UUID, put in front of every title this instance
	 * posts, so find matches only this test's requests among those left by earlier tests.
	 */
	private final String tag = UUID.randomUUID().toString().substring(0, 8);
	/**
	 * Kept so a test can drive the lifecycle itself (pause, stop, destroy) after Home has started.
	 */
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;

	// Jobs

	@Test
	public void drawerRowsLeadToTheirSectionsAndBackReturnsHome() {
		signInAndStartHome();
		assertHeader("home", R.id.imgBtnAddRequest);
		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.layoutDrawer);
		View panel = home.findViewById(R.id.navigation_drawer);
		// Opening the drawer starts a slide that Robolectric never animates, so settle must run
		// before isDrawerOpen is checked.
		home.findViewById(R.id.imgBtnToggleDrawer).performClick();
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(panel));

		// Drawer positions as used in these tests: 5 is my requests, 4 praying for, 3 following, 1
		// and 0 other sections, 7 the tour; choosing a row also closes the drawer, which only
		// shows after settling.
		drawerRow(5);
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(panel));
		assertHeader("my requests", R.id.imgBtnAddRequest);
		drawerRow(3);
		assertHeader("following", R.id.imgBtnSearch);
		drawerRow(0);
		// Settings shows none of the four header buttons, hence 0.
		assertHeader("settings", 0);
		drawerRow(7);
		// The tour is a separate activity; getNextStartedActivity takes the recorded intent, and
		// the extra marks it as asked for rather than shown at first run.
		Intent tour = shadowOf(home).getNextStartedActivity();
		assertEquals(TourActivity.class.getName(), tour.getComponent().getClassName());
		assertTrue(tour.getBooleanExtra("params_on_demand_tour", false));

		// Back from another section goes home; back from home leaves
		home.onBackPressed();
		idle();
		assertHeader("home", R.id.imgBtnAddRequest);
		// Back lands on the tab host again, with a tabs value of 1.
		assertEquals(1, ((TabHostFragment) top()).getTabsValue());
		home.onBackPressed();
		// A second back, now from Home itself, finishes the activity.
		assertTrue(home.isFinishing());
	}

	@Test
	public void allTabListsRequestsPagesThemAndOpensDetail() {
		String[] ann = SignedIn.account("Ann", "Other", SignedIn.mail("ann"));
		// i runs from 0 to 50 inclusive, so 51 requests are posted, one more than fits in a page
		// of 50.
		for (int i = 0; i <= 50; i++) {
			SignedIn.post(ann[1], tag + " page " + i, 1, null, null);
		}
		signInAndStartHome();
		ListView list = loaded(currentTab().getView(), R.id.slvFragmentListView);
		ListItemPrayerRequest row = row(list, 0);
		assertEquals("Ann Other", row.getTitle());
		// The newest request comes first, so page 50 heads the list and page 0 is pushed onto the
		// second page.
		assertEquals(tag + " page 50", row.getDescription());
		assertEquals("Be the first to pray!", row.getExtra());
		assertEquals("Just Now", row.getTime());
		assertEquals(-1, find(list, tag + " page 0"));

		// 51 requests make two pages: past the bottom shows the second, past the top the first again
		pull(list, true);
		// The list is looked up again after each pull instead of reusing the old reference, and
		// waited for until it has reloaded.
		list = loaded(currentTab().getView(), R.id.slvFragmentListView);
		assertEquals(0, find(list, tag + " page 0"));
		pull(list, false);
		list = loaded(currentTab().getView(), R.id.slvFragmentListView);
		assertEquals(0, find(list, tag + " page 50"));

		// A null view is enough here: the click handler opens the detail fragment for position 0
		// on top of the holder.
		list.performItemClick(null, 0, 0);
		idle();
		assertTrue(top() instanceof PrayerRequestDetailFragment);
	}

	@Test
	public void swipingLeftPraysThenOffersToFollowAndReloads() {
		String[] bea = SignedIn.account("Bea", "Other", SignedIn.mail("bea"));
		SignedIn.post(bea[1], tag + " hers", 2, null, null);
		signInAndStartHome();
		ListView list = loaded(currentTab().getView(), R.id.slvFragmentListView);
		// The event tally is read before the swipe and compared as a difference, since it is not
		// reset between tests.
		int prayed = SignedIn.flurryEvents("prayer request item", "swipe to pray");
		swipeLeft(list, find(list, tag + " hers"));
		// Bea is not followed, so a successful prayer ends with a dialog offering to follow her;
		// waiting for it means the prayer call has answered.
		TestSupport.waitFor(() -> SignedIn.dialog("Follow Bea Other") != null);

		list = loaded(currentTab().getView(), R.id.slvFragmentListView);
		ListItemPrayerRequest row = row(list, find(list, tag + " hers"));
		assertEquals("You are praying", row.getExtra());
		assertEquals("1", row.getPrayerCount());
		// After praying, the row's underlay changes to the pray-again text.
		assertEquals(home.getString(R.string.underlay_pray_again), ((TextView) row.findViewById(R.id.lblListItemPrayerRequestUnderlay)).getText().toString());
		assertEquals(prayed + 1, SignedIn.flurryEvents("prayer request item", "swipe to pray"));

		// "praying for" lists only the requests the user acted on
		drawerRow(4);
		list = loaded(currentTab().getView(), R.id.slvFragmentListView);
		assertTrue(find(list, tag + " hers") >= 0);
		// Every row in praying for must be one the current user acted on, not just the one posted
		// here.
		for (int i = 0; i < list.getCount(); i++) {
			assertTrue(((PrayerRequest) list.getAdapter().getItem(i)).actionTakenByCurrentUser());
		}
	}

	@Test
	public void categoryTabsDrillIntoACategoryAndHeaderGoesBack() {
		String[] cal = SignedIn.account("Cal", "Other", SignedIn.mail("cal"));
		SignedIn.post(cal[1], tag + " grief", 5, null, null);
		signInAndStartHome();
		// This request is posted after Home has loaded, with the user's own key and 6 as its third
		// argument, while Cal's uses 5; the Grief list must hold Cal's and not this one.
		SignedIn.post(AppState.getInstance(null).getSession().getAuthKey(), tag + " mine", 6, null, null);
		((android.widget.TabWidget) currentTabHost().getView().findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
		idle();
		ListView categories = loaded(currentTab().getView(), R.id.lvFragmentListView);
		// grief stays -1 if no row is titled Grief, and the click below would then go to an
		// invalid position.
		int grief = -1;
		for (int i = 0; i < categories.getCount(); i++) {
			if ("Grief".equals(((ListItemTableHeader) categories.getAdapter().getView(i, null, categories)).getTitle())) grief = i;
		}
		categories.performItemClick(null, grief, 0);
		idle();
		// Drilling in adds a fragment to the current tab's child fragment manager, not to the
		// activity's.
		Fragment drilled = currentTab().getChildFragmentManager().findFragmentById(R.id.layoutFragmentListViewMain);
		ListItemTableHeader header = (ListItemTableHeader) drilled.getView().findViewById(R.id.lithCategoryTitle);
		assertEquals("Grief", header.getTitle());
		ListView list = loaded(drilled.getView(), R.id.slvFragmentListView);
		assertTrue(find(list, tag + " grief") >= 0);
		assertEquals(-1, find(list, tag + " mine"));
		// Clicking the category header pops the drilled list, leaving the child back stack empty.
		header.performClick();
		idle();
		assertEquals(0, currentTab().getChildFragmentManager().getBackStackEntryCount());

		// "my requests" lists only the user's own, with their categories
		drawerRow(5);
		ListView mine = loaded(currentTab().getView(), R.id.lvFragmentListView);
		// The user is new to this test, so my requests holds exactly the one request posted above.
		assertEquals(1, mine.getCount());
		assertEquals(0, find(mine, tag + " mine"));
	}

	@Test
	public void upgradeAlertShowsWhenItLoadsAndNothingOtherwise() throws Exception {
		signInAndStartHome();
		// The alert is fetched from the URL in the prayer.upgrade.url system property and arrives
		// asynchronously, so it is polled for.
		TestSupport.waitFor(() -> SignedIn.dialog("Update Available") != null);
		AlertDialog alert = SignedIn.dialog("Update Available");
		assertEquals("Upgrade", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Cancel", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("A new version"));

		String url = System.getProperty("prayer.upgrade.url");
		// Pointing the property at a missing file must give no alert; the finally block restores
		// it so later tests still fetch the real one.
		System.setProperty("prayer.upgrade.url", url.replace("upgrade-alert", "missing"));
		try {
			// Clears the dialogs recorded so far, so the lookup below cannot find the first run's
			// alert.
			ShadowDialog.reset();
			signInAndStartHome();
			// Waits for the home tab's first load before checking that no alert came.
			settled();
			assertEquals(null, SignedIn.dialog("Update Available"));
		} finally {
			System.setProperty("prayer.upgrade.url", url);
		}

		// An alert that arrives after Home is gone shows nothing
		CountDownLatch leave = new CountDownLatch(1);
		// Port 0 lets the system pick a free port; each request blocks on the latch, so the reply
		// can be held back until Home is gone.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", exchange -> {
			try {
				leave.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] body = "{\"title\":\"Update Available\",\"message\":\"A new version\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		slow.start();
		System.setProperty("prayer.upgrade.url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/upgrade-alert.json");
		try {
			ShadowDialog.reset();
			signInAndStartHome();
			// Home is destroyed before the latch is released, so the alert reply arrives only
			// afterwards.
			controller.pause().stop().destroy();
			leave.countDown();
			int[] ticks = {0};
			// Counting through an array lets the lambda change it; the wait passes on its 26th
			// poll, giving the late reply time to be handled.
			TestSupport.waitFor(() -> ++ticks[0] > 25);
			assertEquals(null, SignedIn.dialog("Update Available"));
		} finally {
			System.setProperty("prayer.upgrade.url", url);
			// A delay of 0 stops the server at once.
			slow.stop(0);
		}
	}

	@Test
	public void analyticsEventsAndSessionsReachTheStandIns() {
		// Baselines, because these counters keep their values across tests.
		int flurrySessions = FlurryAgent.getOpenSessionCount();
		int trackedActivities = EasyTracker.getInstance(null).getStartedActivityCount();
		int viewed = SignedIn.flurryEvents("home screen", "view all");
		signInAndStartHome();
		settled();
		assertEquals(flurrySessions + 1, FlurryAgent.getOpenSessionCount());
		assertEquals(trackedActivities + 1, EasyTracker.getInstance(null).getStartedActivityCount());
		assertEquals(viewed + 1, SignedIn.flurryEvents("home screen", "view all"));
		boolean sent = false;
		for (Map<String, String> hit : EasyTracker.getInstance(null).getSentHits()) {
			// &ec and &ea are the event category and event action fields of a Google Analytics
			// hit.
			sent |= "home screen".equals(hit.get("&ec")) && "view all".equals(hit.get("&ea"));
		}
		assertTrue(sent);

		// Pausing and stopping Home closes the Flurry session and the tracked activity, so both
		// counts drop back to their baselines.
		controller.pause().stop();
		assertEquals(flurrySessions, FlurryAgent.getOpenSessionCount());
		assertEquals(trackedActivities, EasyTracker.getInstance(null).getStartedActivityCount());
	}

	// Rules the jobs rest on

	@Test
	public void listsShowTheServiceErrorOfAReplyWithoutEntity() {
		signInAndStartHome();
		settled();
		for (int type : new int[] {1, 4, 5, 6, 9, 10, 11, 14, 20, 21, 22, 23}) {
			// Types 1, 5, 6 and 10 are built as swipe lists, and the other types as plain lists.
			BaseFragment list = type == 1 || type == 5 || type == 6 || type == 10
					? SwipeListViewFragment.newInstance(type, "", "none", "t", 0) : ListViewFragment.newInstance(type, "", "none", "t", 0);
			home.pushFragment(list, false);
			idle();
			// Resetting after the push and before the reply means any error dialog found must come
			// from this reply.
			ShadowDialog.reset();
			((RESTRequester.RESTRequestCompletionListener) list).onRequestCompleted(SignedIn.reply("{\"result\":3}"));
			assertEquals("type " + type, View.VISIBLE, list.getView().findViewById(R.id.lblswFragmentListView).getVisibility());
			assertNotNull("type " + type, SignedIn.dialog(WebServiceAPI.REST_ERRORS[3]));
		}
	}

	@Test
	public void lastPartialPageIsCounted() {
		// With 50 requests to a page, the count is divided by 50 and rounded up: 0 gives 0, 50
		// gives 1 and 51 gives 2.
		assertEquals(0, pages(0));
		assertEquals(1, pages(1));
		assertEquals(1, pages(50));
		assertEquals(2, pages(51));
	}

	@Test
	public void whoIsPrayingSentenceNamesYouFirst() {
		// The signed-in user's id is what getPrayerNames turns into "You".
		String me = TestSupport.signIn("Dee", "Tester", "dee" + tag + "@home.test", "secret1").getUser().getUserID();
		assertEquals("Be the first to pray!", praying());
		assertEquals("Bob is praying", praying("Bob"));
		assertEquals("You are praying", praying(me));
		assertEquals("You and Bob are praying", praying("Bob", me));
		// Repeated ids of the current user collapse into a single "You".
		assertEquals("You are praying", praying(me, me));
		assertEquals("You and Tobias are praying", praying("Tobias", me, me));
		assertEquals("You, Bob, and Cy are praying", praying("Bob", me, "Cy"));
		// At most three people are named; the rest are counted, so Ed becomes "1 others".
		assertEquals("Bob, Cy, Di, and 1 others are praying", praying("Bob", "Cy", "Di", "Ed"));
		// "You" fills one of the three named places, leaving Bob and Cy named and Di and Ed
		// counted.
		assertEquals("You, Bob, Cy, and 2 others are praying", praying("Bob", "Cy", me, "Di", "Ed"));
	}

	@Test
	public void ownRequestsAreRefusedWithoutPosting() {
		signInAndStartHome();
		String key = AppState.getInstance(null).getSession().getAuthKey();
		SignedIn.post(key, tag + " open", 1, null, null);
		int answered = SignedIn.post(key, tag + " answered", 1, null, null);
		// Marking the second request answered, with an answered body, turns the swipe into praise
		// rather than prayer.
		TestSupport.call("PUT", "prayer-requests/" + answered, key,
				"{\"title\":\"" + tag + " answered\",\"body\":\"Please pray\",\"privacy_type\":1,\"answered\":true,\"answered_body\":\"Thanks\"}");
		// Reloads the tab so the answered state is shown before swiping.
		currentTab().refreshUI();
		ListView list = loaded(currentTab().getView(), R.id.slvFragmentListView);
		int prayed = SignedIn.flurryEvents("prayer request item", "swipe to pray");
		swipeLeft(list, find(list, tag + " open"));
		assertNotNull(SignedIn.dialog("We're Sorry\nYou cannot pray for your own prayer request."));
		swipeLeft(list, find(list, tag + " answered"));
		assertNotNull(SignedIn.dialog("We're Sorry\nYou cannot praise your own prayer request."));
		// A refused swipe must log no swipe event and leave the row's text unchanged.
		assertEquals(prayed, SignedIn.flurryEvents("prayer request item", "swipe to pray"));
		assertEquals("Be the first to pray!", row(list, find(list, tag + " open")).getExtra());
	}

	@Test
	public void headerButtonsFollowTheScreenOnTop() {
		String[] eve = SignedIn.account("Eve", "Other", SignedIn.mail("eve"));
		signInAndStartHome();
		showUser(eve[0]);
		// The follow button depends on the loaded user, so it is waited for.
		TestSupport.waitFor(() -> shown(R.id.imgBtnFollow));
		assertHeader("following", R.id.imgBtnFollow);

		String me = AppState.getInstance(null).getCurrentUserId();
		SignedIn.follow(new String[] { me, AppState.getInstance(null).getSession().getAuthKey() }, eve);
		// Clearing the cached lists makes the next screen load following again and see the new
		// follow.
		com.dorrerex.prayer.model.User.clearUserLists();
		showUser(eve[0]);
		TestSupport.waitFor(() -> shown(R.id.imgBtnUnFollow));
		assertHeader("following", R.id.imgBtnUnFollow);

		// Your own requests give no follow button
		showUser(me);
		// The user's own list gets none of the header buttons.
		assertHeader("following", 0);
	}

	// Helpers

	/** Signs a new user in and starts the app from Splash into Home. */
	private void signInAndStartHome() {
		// A random address makes each call sign in a brand-new user.
		TestSupport.signIn("Me", "Tester", "me" + UUID.randomUUID() + "@home.test", "secret1");
		controller = SignedIn.startHome();
		home = controller.get();
		idle();
	}

	private static void idle() {
		// Runs every task posted to the main looper, so clicks and fragment transactions take
		// effect before the next assertion.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private Fragment top() {
		return home.getSupportFragmentManager().findFragmentById(R.id.layoutFragmentHolder);
	}

	private TabHostFragment currentTabHost() {
		return (TabHostFragment) top();
	}

	private BaseFragment currentTab() {
		return currentTabHost().getCurrentFragment();
	}

	/** Robolectric draws no frames: one scroll step after the slide's time stands in for them. */
	private static void settle(DrawerLayout drawer) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		drawer.computeScroll();
		idle();
	}

	private void drawerRow(int position) {
		ListView rows = (ListView) home.findViewById(R.id.navigation_drawer);
		// Both the position and the id passed to the click handler are the row's position.
		rows.performItemClick(null, position, position);
		idle();
	}

	private boolean shown(int id) {
		return home.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The header's title, and which one of its four buttons shows (0 for none). */
	private void assertHeader(String title, int button) {
		assertEquals(title, ((TextView) home.findViewById(R.id.lblHeader)).getText().toString());
		// Exactly the named button may be visible and all others hidden, so 0 means none shows.
		for (int id : new int[] { R.id.imgBtnAddRequest, R.id.imgBtnSearch, R.id.imgBtnFollow, R.id.imgBtnUnFollow }) {
			assertEquals(id == button, shown(id));
		}
	}

	/** Opens a user's requests the way a following row does (list type 19, button 2). */
	private void showUser(String userId) {
		android.os.Bundle args = new android.os.Bundle();
		args.putString("params_user_id", userId);
		home.pushFragment(SwipeListViewFragment.newInstance(args, 19, "", "", "following", 2, -1, -1, -1, -1), false);
		idle();
	}

	/** Waits until the home tab's first load has answered, with or without data. */
	private void settled() {
		// The progress bar is hidden once the load has answered, whatever the result.
		TestSupport.waitFor(() -> currentTab().getView().findViewById(R.id.pbFragmentListView).getVisibility() == View.GONE);
		idle();
	}

	/** Waits until the list in the view has loaded and been laid out. */
	private static ListView loaded(View parent, int id) {
		ListView list = (ListView) parent.findViewById(id);
		TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		// The size is fixed at 320 by 480 so the first rows get child views, which swipeLeft and
		// getChildAt need.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 480);
		return list;
	}

	private static int find(ListView list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			// Returns the first matching position, or -1 when no row has that title.
			if (title.equals(((PrayerRequest) list.getAdapter().getItem(i)).getTitle())) return i;
		}
		return -1;
	}

	private static ListItemPrayerRequest row(ListView list, int position) {
		// Builds a new row view from the adapter instead of reading the child on screen, so it
		// works for rows off screen too.
		return (ListItemPrayerRequest) list.getAdapter().getView(position, null, list);
	}

	/** Lets go of the list after pulling it past an end by the given offset. */
	private static void pull(ListView list, boolean bottom) {
		OverScrollListView overScroll = (OverScrollListView) list;
		// Scrolls past the bottom or top by exactly the list's over-scroll height, then an
		// ACTION_UP lets the list act on the pull.
		list.scrollTo(0, bottom ? overScroll.overScrollBottomHeight : -overScroll.overScrollTopHeight);
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** Slides the row at the position left by more than its underlay and lets go. */
	private static void swipeLeft(ListView list, int position) {
		// Child views are indexed from the first visible row, so the row must be on screen and
		// laid out.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Down at x 300, moves to 280, 240 and so on down to 0, then up at 0: a 300-pixel slide
		// left.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, y, 0));
		for (int x = 280; x >= 0; x -= 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, y, 0));
		idle();
	}

	private static int pages(int count) {
		// Only the count matters here; the list of requests is left empty.
		return new Gson().fromJson("{\"result\":0,\"entity\":{\"count\":" + count + ",\"prayer_requests\":[]}}",
				PrayerRequest.PrayerRequestGsonQuery2.class).getMaxPageIndex();
	}

	/** The sentence for a request prayed for by these users (a name stands for its own id). */
	private static String praying(String... ids) {
		StringBuilder prayers = new StringBuilder();
		for (String id : ids) {
			// Each id is used both as user_id and as first_name, and objects are joined with
			// commas into a JSON array.
			prayers.append(prayers.length() == 0 ? "" : ",").append("{\"user_id\":\"").append(id).append("\",\"first_name\":\"").append(id).append("\"}");
		}
		return new Gson().fromJson("{\"prayers\":[" + prayers + "]}", PrayerRequest.class).getPrayerNames();
	}
}
