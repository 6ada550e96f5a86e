/*
 * Each test seeds requests or prayers as other users over HTTP, sets the device's last known
 * location or leaves it unset, then signs in a fresh user and starts Home. It then opens a tab or
 * a request's detail and checks the map's camera and markers, and the lists and screens that taps
 * on them open. top and currentTab find the fragment in Home's holder and its current tab, nearby
 * waits for a laid-out map, and wait idles the looper on each poll so that posted map work runs.
 * Each title carries a random tag, so a test finds only its own requests.
 */
package com.dorrerex.prayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;

import com.dorrerex.prayer.HomeActivity;
import com.dorrerex.prayer.R;
import com.dorrerex.prayer.SignedIn;
import com.dorrerex.prayer.TestSupport;
import com.dorrerex.prayer.model.PrayerRequest;
import com.dorrerex.prayer.net.WebServiceAPI;
import com.dorrerex.prayer.ui.ListItemPrayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The nearby map (home and praying-for tabs) and a request's prayer map (the detail's
 * "prayer map" cell), reached from Splash with a signed-in session, against the web-service
 * stand-in, with the device's location set on Android's location service. Each test uses its own
 * spot on the globe, since the stand-in's requests last as long as the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class MapListViewFragmentTest {
	/**
	 * An eight-character prefix on each seeded title, so lookups by title and the sorted titles
	 * match only this test's requests.
	 */
	private final String tag = UUID.randomUUID().toString().substring(0, 8);
	/**
	 * Kept so the praying-for test can pause and resume Home.
	 */
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;

	@Test
	public void homeNearbyCentresOnTheFixPinsTheClustersAndAPinsWindowListsItsRequests() {
		// Only Ann's auth key is needed to post.
		String ann = SignedIn.account("Ann", "Other", SignedIn.mail("ann"))[1];
		// Two requests share one point and a third lies apart, all near the fix set below.
		SignedIn.post(ann, tag + " a", 1, 64.3, -21.5);
		SignedIn.post(ann, tag + " b", 1, 64.3, -21.5);
		SignedIn.post(ann, tag + " c", 1, 63.9, -22.4);
		// Set before Home starts, so the map centres on it when it first loads.
		fix(LocationManager.GPS_PROVIDER, 64.1, -21.9);
		signInAndStartHome();
		// Opens Home's tab at index 2 and waits until its map is set up and laid out.
		GoogleMap map = nearby(2);
		assertCentre(map, 64.1, -21.9);
		assertEquals(8, map.getCameraPosition().zoom, 0);
		// The two requests at one point make one pin and the third makes another, so there are two
		// markers.
		wait(() -> map.getMarkers().size() == 2);
		// A pin's title counts its requests, in the singular for one.
		Marker two = titled(map, "2 Prayer Requests");
		assertNotNull(titled(map, "1 Prayer Request"));

		// A tap on the pin centres it and opens its window, just above the pin's icon; a tap there lists it
		tap(map, two.getPosition(), 4);
		// The first tap, 4 px above the foot, hits the pin's icon and centres the map on it.
		assertCentre(map, two.getPosition().latitude, two.getPosition().longitude);
		// pinHeight() + 8 px above the foot is past the icon, where the pin's window opens;
		// tapping there pushes a list screen.
		tap(map, two.getPosition(), pinHeight() + 8);
		SwipeListViewFragment pin = (SwipeListViewFragment) top();
		assertEquals(15, pin.getArguments().getInt("params_adapter_type"));
		ListView list = (ListView) pin.getView().findViewById(R.id.slvFragmentListView);
		wait(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < 2; i++) titles.add(((PrayerRequest) list.getAdapter().getItem(i)).getTitle());
		// Sorted, so the check does not depend on the order in which the list returns the two
		// requests.
		Collections.sort(titles);
		assertEquals("[" + tag + " a, " + tag + " b]", titles.toString());
	}

	@Test
	public void prayingForNearbyWithoutAFixOffersLocationSettingsAndCentresOnTheFixFoundThere() {
		// No fix is set, so the map has no location to centre on.
		signInAndStartHome();
		((ListView) home.findViewById(R.id.navigation_drawer)).performItemClick(null, 4, 4);
		// The drawer's row 4, tapped just above, opens the praying-for section, whose map is also
		// at tab 2.
		GoogleMap map = nearby(2);
		assertEquals(8, currentTab().getArguments().getInt("params_adapter_type"));
		View gps = top().getView().findViewById(R.id.imgBtnEnableGPS);
		// With no fix, the enable-location button appears.
		wait(() -> gps.getVisibility() == View.VISIBLE);
		gps.performClick();
		// The button opens the system location settings, and one location listener is registered.
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(home).getNextStartedActivity().getAction());
		assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners().size());

		// The app leaves the screen, which stops the updates; in the settings the user turns
		// location on; back in the app the fix centres the map
		controller.pause();
		// Pausing Home removes that listener.
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
		// Enabling the network provider and simulating its fix while paused plays the part of the
		// user turning location on in settings.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locationManager()).simulateLocation(location(LocationManager.NETWORK_PROVIDER, -33.9, 18.4));
		// After resume the fix reaches the screen, which hides the button and centres on it.
		controller.resume();
		wait(() -> gps.getVisibility() == View.GONE);
		assertCentre(map, -33.9, 18.4);

		// A reply without entity clears the pins and shows the service's error
		((MapListViewFragment) currentTab()).onRequestCompleted(SignedIn.reply("{\"result\":3}"));
		assertEquals(0, map.getMarkers().size());
		// The alert shows the service error string at the reply's result code, 3.
		assertNotNull(SignedIn.dialog(WebServiceAPI.REST_ERRORS[3]));
	}

	@Test
	public void theQueryCarriesTheVisibleRectangleSouthWestFirstAndEachLiftSendsItAgain() {
		// Synchronized because the selector is called on whatever thread opens the connection,
		// while the test reads the list.
		List<URI> sent = Collections.synchronizedList(new ArrayList<URI>());
		ProxySelector system = ProxySelector.getDefault();
		// Every HTTP connection asks the proxy selector first: it sees the URL the app sends
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only map queries are recorded, not sign-in or other calls.
				if (uri.getPath().endsWith("maps/prayer-requests")) sent.add(uri);
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			fix(LocationManager.GPS_PROVIDER, 48.2, 16.4);
			signInAndStartHome();
			GoogleMap map = nearby(2);
			// Waits for the first map query to go out.
			wait(() -> !sent.isEmpty());
			assertCentre(map, 48.2, 16.4);
			// The first query already covers the whole map, with no list half taking its height
			assertTrue(matches(sent.get(0), map));

			// A drag moves the map; the lift asks for the rectangle now shown
			int before = sent.size();
			// The touches go to the layer that wraps the map, which sees the drag and its lift.
			View wrapper = top().getView().findViewById(R.id.layoutFragmentMapListViewMapTouch);
			// Down, two moves and up at the last point make a drag of 100 px right and 60 px down.
			touch(wrapper, MotionEvent.ACTION_DOWN, 100, 100);
			touch(wrapper, MotionEvent.ACTION_MOVE, 150, 130);
			touch(wrapper, MotionEvent.ACTION_MOVE, 200, 160);
			touch(wrapper, MotionEvent.ACTION_UP, 200, 160);
			wait(() -> sent.size() > before);
			assertTrue(matches(sent.get(sent.size() - 1), map));
			// Dragging to the right pans the camera west of 16.4, so the drag really moved the
			// map.
			assertTrue(map.getCameraPosition().target.longitude < 16.4);
		} finally {
			ProxySelector.setDefault(system);
		}
	}

	@Test
	public void prayerMapNumbersLocatedPrayersZoomsToOneAndOpensAnotherPrayersRequests() {
		String ann = SignedIn.account("Ann", "Other", SignedIn.mail("ann"))[1];
		// Ann posts the requests, Bea prays with a place, and Cal prays without one and posts a
		// request of his own.
		String[] bea = SignedIn.account("Bea", "Other", SignedIn.mail("bea")), cal = SignedIn.account("Cal", "Other", SignedIn.mail("cal"));
		// Null coordinates post these requests with no place.
		int prayed = SignedIn.post(ann, tag + " prayed", 1, null, null);
		SignedIn.post(ann, tag + " unprayed", 1, null, null);
		SignedIn.post(cal[1], tag + " cal's", 1, null, null);
		// Only Bea's prayer carries a place, so the prayer map gets one marker and Cal's row gets
		// none.
		TestSupport.call("POST", "prayer-requests/" + prayed + "/prayers", bea[1], "{\"latitude\":10.5,\"longitude\":20.5}");
		TestSupport.call("POST", "prayer-requests/" + prayed + "/prayers", cal[1], "{}");
		signInAndStartHome();

		// The unprayed request has no prayers, so its prayer-map cell shows an alert instead of a
		// map.
		detail(tag + " unprayed").findViewById(R.id.lbcPrayerMap).performClick();
		assertNotNull(SignedIn.dialog("No Prayers"));
		// Back closes the detail and returns to the home list for the next lookup.
		home.onBackPressed();
		idle();

		detail(tag + " prayed").findViewById(R.id.lbcPrayerMap).performClick();
		idle();
		assertEquals(24, top().getArguments().getInt("params_adapter_type"));
		// The map comes from the screen now on top.
		GoogleMap map = ((MapView) top().getView().findViewById(R.id.mapView)).getMap();
		ListView list = (ListView) top().getView().findViewById(R.id.lvFragmentMapListView);
		// Waits for both the prayers list and Bea's marker.
		wait(() -> list.getAdapter() != null && map.getMarkers().size() == 1);
		assertEquals(10.5, map.getMarkers().get(0).getPosition().latitude, 0);
		assertEquals(20.5, map.getMarkers().get(0).getPosition().longitude, 0);
		ListItemPrayer beas = (ListItemPrayer) list.getAdapter().getView(0, null, list);
		ListItemPrayer cals = (ListItemPrayer) list.getAdapter().getView(1, null, list);
		assertEquals("Bea Other", beas.getName());
		// A prayer with a place is numbered, here 1, to match its marker; Cal's row has no place
		// and shows an arrow instead of a number.
		assertEquals("1", beas.getMarkerIndex());
		assertEquals(View.VISIBLE, beas.findViewById(R.id.lblMarkerIndex).getVisibility());
		assertEquals(View.GONE, beas.findViewById(R.id.imgArrow).getVisibility());
		assertEquals(View.GONE, cals.findViewById(R.id.lblMarkerIndex).getVisibility());
		assertEquals(View.VISIBLE, cals.findViewById(R.id.imgArrow).getVisibility());

		// Tapping the number centres the map on that prayer's place.
		beas.findViewById(R.id.lblMarkerIndex).performClick();
		assertCentre(map, 10.5, 20.5);
		// Tapping Cal's row opens the requests of the user in params_user_id, here Cal.
		list.performItemClick(cals, 1, 0);
		idle();
		assertEquals(cal[0], top().getArguments().getString("params_user_id"));
		ListView requests = (ListView) top().getView().findViewById(R.id.slvFragmentListView);
		wait(() -> requests.getAdapter() != null && requests.getAdapter().getCount() == 1);
		assertEquals(tag + " cal's", ((PrayerRequest) requests.getAdapter().getItem(0)).getTitle());
	}

	// Helpers

	private void signInAndStartHome() {
		// A new address each time, so signIn registers a fresh user.
		TestSupport.signIn("Me", "Tester", "me" + UUID.randomUUID() + "@maps.test", "secret1");
		controller = SignedIn.startHome();
		home = controller.get();
		idle();
	}

	/**
	 * The fragment now in Home's holder, found by the holder's id.
	 */
	private Fragment top() {
		return home.getSupportFragmentManager().findFragmentById(R.id.layoutFragmentHolder);
	}

	private BaseFragment currentTab() {
		// Casts, so it is only valid while a tab host is on top.
		return ((TabHostFragment) top()).getCurrentFragment();
	}

	/** Opens the current section's tab at the index and returns its map once the map is set up. */
	private GoogleMap nearby(int index) {
		// Idles before the click so the tab widget exists, and after it so the tab's fragment is
		// attached.
		idle();
		((TabWidget) top().getView().findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
		idle();
		MapView mapView = (MapView) currentTab().getView().findViewById(R.id.mapView);
		// getMap stays null until the map is set up, and a width of 0 means it is not laid out;
		// projection, camera and visible-region checks need both.
		wait(() -> mapView.getMap() != null && mapView.getWidth() > 0);
		idle();
		return mapView.getMap();
	}

	/** Taps dy pixels above the marker's foot. */
	private void tap(GoogleMap map, LatLng at, int dy) {
		// Converts the marker's position to pixels in the map's view; subtracting dy moves the tap
		// up the screen.
		Point p = map.getProjection().toScreenLocation(at);
		View wrapper = top().getView().findViewById(R.id.layoutFragmentMapListViewMapTouch);
		touch(wrapper, MotionEvent.ACTION_DOWN, p.x, p.y - dy);
		touch(wrapper, MotionEvent.ACTION_UP, p.x, p.y - dy);
		idle();
	}

	private static void touch(View view, int action, float x, float y) {
		// Timestamps come from SystemClock, which follows the looper's clock under Robolectric.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** True when the URL's rectangle is the map's visible one, minimums first. */
	private static boolean matches(URI uri, GoogleMap map) {
		Map<String, Double> q = new HashMap<>();
		for (String pair : uri.getRawQuery().split("&")) {
			// Each key=value pair is parsed as a double, with a comma turned into a point in case
			// the app formats numbers with a comma decimal separator.
			q.put(pair.split("=")[0], Double.valueOf(pair.split("=")[1].replace(',', '.')));
		}
		LatLngBounds b = map.getProjection().getVisibleRegion().latLngBounds;
		// Each of the four values must be within 1e-5 degrees of the visible region: the minimums
		// of its south-west corner and the maximums of its north-east one.
		return Math.abs(q.get("minLongitude") - b.southwest.longitude) < 1e-5 && Math.abs(q.get("minLatitude") - b.southwest.latitude) < 1e-5
				&& Math.abs(q.get("maxLongitude") - b.northeast.longitude) < 1e-5 && Math.abs(q.get("maxLatitude") - b.northeast.latitude) < 1e-5;
	}

	private static void assertCentre(GoogleMap map, double latitude, double longitude) {
		// A 1e-6 degree tolerance absorbs rounding from camera moves.
		assertEquals(latitude, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(longitude, map.getCameraPosition().target.longitude, 1e-6);
	}

	private static Marker titled(GoogleMap map, String title) {
		// The first marker with exactly that title, or null.
		for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) return m;
		return null;
	}

	private static int pinHeight() {
		// The pin bitmap's height in pixels as decoded from resources; tap uses it to aim above
		// the icon.
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.map_redpin).getHeight();
	}

	/** Opens the detail of the home list's request with this title. */
	private View detail(String title) {
		ListView list = (ListView) home.findViewById(R.id.slvFragmentListView);
		int[] row = {-1};
		wait(() -> {
			// Each poll rescans the adapter and keeps the last row whose title matches, until one
			// is found.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (title.equals(((PrayerRequest) list.getAdapter().getItem(i)).getTitle())) row[0] = i;
			}
			return row[0] >= 0;
		});
		list.performItemClick(null, row[0], 0);
		idle();
		// After the click and idle, the detail screen is on top, so its view is returned.
		return top().getView();
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static Location location(String provider, double latitude, double longitude) {
		Location l = new Location(provider);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	private static void fix(String provider, double latitude, double longitude) {
		// Stored as the provider's last known location on the location-service shadow, ready when
		// the screen asks for it.
		shadowOf(locationManager()).setLastKnownLocation(provider, location(provider, latitude, longitude));
	}

	/** Idles the main looper and lets its clock run, so delayed posts (map set-up) happen too. */
	private static void idle() {
		// 100 ms of clock time also runs delayed posts, not only those already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void wait(java.util.concurrent.Callable<Boolean> condition) {
		// Idling inside the condition adds 100 ms of clock time to waitFor's own 20 ms step on
		// each poll.
		TestSupport.waitFor(() -> {
			idle();
			return condition.call();
		});
	}

}
