/*
 * Drives the account screens under Robolectric, starting from SplashActivity or Home, following
 * each started activity with SignedIn.opened and handing each finished one back with
 * SignedIn.returnResult. freshStart runs before every test: it starts the server, drops the
 * AppState singleton, and clears the push alias, push tags and active Facebook session. The
 * helpers build on each other: logIn uses clickTourButton and type, and assertLoggedIn reads the
 * state a finished log-in leaves. Work that completes later is polled with TestSupport.waitFor or
 * advanced with idle.
 */
package com.dorrerex.prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorrerex.prayer.facebook.FacebookSessionRequestActivity;
import com.dorrerex.prayer.fragments.LogInSignUpFragment;
import com.dorrerex.prayer.helpers.SettingsHelper;
import com.dorrerex.prayer.model.AppState;
import com.dorrerex.prayer.model.User;
import com.dorrerex.prayer.util.DisplayUtils;
import com.facebook.Session;
import com.urbanairship.push.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

/**
 * The tour, sign up, log in, Facebook log in and the start with a saved session, each from
 * SplashActivity against the web-service stand-in, plus the checks the log-in and sign-up forms make.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest
{
	/**
	 * The push tags a logged-in user must carry; assertLoggedIn compares the whole set with
	 * equals, so one extra or missing tag fails the check, whatever the order.
	 */
	private static final HashSet<String> TAGS = new HashSet<String>(Arrays.asList("General", "Prayer Requests", "Encouragements", "Answered Prayers"));

	@Before
	public void freshStart() throws Exception
	{
		TestSupport.startServer();
		newProcess();
		// Cleared so the alias and tags checked in assertLoggedIn can only come from the current
		// test's log-in.
		PushManager.shared().setAlias(null);
		PushManager.shared().setTags(new HashSet<String>());
		Session.setActiveSession(null);
	}

	/** AppState is a process singleton: drop it, as a new process would, so it loads from the preferences. */
	private static void newProcess() throws Exception
	{
		Field instance = AppState.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static void idle(long ms)
	{
		// Advances the main looper by ms of simulated time and runs every task due in that span,
		// so pager scrolls and delayed posts finish without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static TourActivity startTour()
	{
		// With no saved session the splash starts the tour; setup() first takes the splash through
		// create, start and resume.
		return SignedIn.opened(Robolectric.buildActivity(SplashActivity.class).setup().get(), TourActivity.class);
	}

	/** Pages to the tour's last page and clicks its button number i (0 Log In, 1 Sign Up, 2 Facebook). */
	private static void clickTourButton(TourActivity tour, int i)
	{
		((ViewPager) tour.findViewById(R.id.tour_view_pager)).setCurrentItem(3);
		// Page index 3 is the last of the four first-start pages; the idle lets the scroll settle
		// so the search below finds that page's fragment.
		idle(1000);
		for (Object f : tour.getSupportFragmentManager().getFragments())
		{
			// Only the LogInSignUpFragment is clicked; i picks its root's child by position, so
			// reordering that layout's children changes which button each index presses.
			if (f instanceof LogInSignUpFragment)
			{
				((ViewGroup) ((LogInSignUpFragment) f).getView()).getChildAt(i).performClick();
			}
		}
	}

	private static void type(Activity activity, int[] ids, String... values)
	{
		// ids and values pair by index and only ids.length values are typed, so the sign-up cases
		// can pass a sixth entry, the expected dialog title, that is never typed.
		for (int i = 0; i < ids.length; i++)
		{
			// focused as a user taps into it (Robolectric keeps the activity's focus itself)
			shadowOf(activity).setCurrentFocus(activity.findViewById(ids[i]));
			((EditText) activity.findViewById(ids[i])).setText(values[i]);
		}
	}

	private static LogInActivity logIn(TourActivity tour, String email, String password)
	{
		clickTourButton(tour, 0);
		LogInActivity logIn = SignedIn.opened(tour, LogInActivity.class);
		type(logIn, new int[] { R.id.txtEmailAddress, R.id.txtPassword }, email, password);
		logIn.findViewById(R.id.imgBtnLogIn).performClick();
		// Every caller expects this toast straight after the click, including the empty-password
		// case, where a refusal dialog follows it.
		assertEquals("Logging in...", ShadowToast.getTextOfLatestToast());
		return logIn;
	}

	private static void assertLoggedIn(Activity from)
	{
		User user = AppState.getInstance(null).getSession().getUser();
		// The alias expected is "U" followed by the user's ID, so a user with ID 42 must have the
		// alias "U42".
		assertEquals("U" + user.getUserID(), PushManager.shared().getAlias());
		assertEquals(TAGS, PushManager.shared().getTags());
		// Checks that Home was started from the given activity; Robolectric removes the intent it
		// returns, so each call sees a different start.
		assertEquals(HomeActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstStartShowsTheTourWhoseDotFollowsThePagesAndBackLeaves()
	{
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TourActivity tour = SignedIn.opened(splash, TourActivity.class);
		ViewPager pager = (ViewPager) tour.findViewById(R.id.tour_view_pager);
		View dot = tour.findViewById(R.id.active_dot);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.GONE, tour.findViewById(R.id.imgTourClose).getVisibility());
		HashSet<Integer> images = new HashSet<Integer>();
		for (int page = 0; page < 4; page++)
		{
			pager.setCurrentItem(page);
			idle(1000);
			// The dot moves 15 units per page through pixelsForCurrentDensity: page 0 expects 0
			// and page 3 expects pixelsForCurrentDensity(tour, 45), within 0.01.
			assertEquals(DisplayUtils.pixelsForCurrentDensity(tour, 15 * page), dot.getTranslationX(), 0.01);
			for (int i = 0; i < pager.getChildCount(); i++)
			{
				if (pager.getChildAt(i) instanceof ImageView)
				{
					// Images are collected by their source resource ID; three IDs over four pages,
					// checked as a set, leave the page order and any repeated or missing image
					// untested.
					images.add(shadowOf(((ImageView) pager.getChildAt(i)).getDrawable()).getCreatedFromResId());
				}
			}
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(R.drawable.tour_prayer_request_add, R.drawable.tour_prayer_request_swipe, R.drawable.tour_prayer_requests_nearby)), images);
		tour.onBackPressed();
		SignedIn.returnResult(splash, tour);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void howItWorksInHomesDrawerOpensTheTourWithThreePagesAndAClose() throws Exception
	{
		TestSupport.signIn("Ann", "Lee", "ann." + UUID.randomUUID() + "@example.org", "secret1");
		HomeActivity home = SignedIn.startHome().get();
		// Position 7 of the navigation drawer's list opens the tour; from Home it has three pages,
		// one fewer than at first start.
		shadowOf((ListView) home.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView()).performItemClick(7);
		TourActivity tour = SignedIn.opened(home, TourActivity.class);
		assertEquals(3, ((ViewPager) tour.findViewById(R.id.tour_view_pager)).getAdapter().getCount());
		tour.findViewById(R.id.imgTourClose).performClick();
		assertEquals(View.GONE, tour.findViewById(R.id.layoutTourMain).getVisibility());
		// Closing hides the main layout at once, but the activity is only finishing after 1.5
		// seconds of simulated time.
		idle(1500);
		assertTrue(tour.isFinishing());
	}

	@Test
	public void signUpCreatesTheAccountThenTheTourOpensLogIn()
	{
		TourActivity tour = startTour();
		clickTourButton(tour, 1);
		SignUpActivity signUp = SignedIn.opened(tour, SignUpActivity.class);
		// A domain with capitals, a subdomain, a hyphen and a digit is a valid address
		String email = "ann." + UUID.randomUUID() + "@Mail.Example-2.org";
		type(signUp, new int[] { R.id.txtFirstName, R.id.txtLastName, R.id.txtEmailAddress, R.id.txtPassword, R.id.txtConfirmPassword },
				"Ann", "Lee", email, "secret1", "secret1");
		signUp.findViewById(R.id.imgBtnSignUp).performClick();
		assertEquals("Creating account...", ShadowToast.getTextOfLatestToast());
		// The dialog is not up right after the click, so the test polls for it by title before
		// pressing its neutral button.
		TestSupport.waitFor(() -> SignedIn.dialog("Account Created") != null);
		AlertDialog created = SignedIn.dialog("Account Created");
		created.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(100);
		// The neutral button sets RESULT_OK on the sign-up screen; handed back, the tour turns it
		// into the toast and the log-in screen below.
		assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
		SignedIn.returnResult(tour, signUp);
		assertEquals("Log into Prayer with your new account!", ShadowToast.getTextOfLatestToast());
		// The log-in screen it opens accepts the new account
		LogInActivity logIn = SignedIn.opened(tour, LogInActivity.class);
		type(logIn, new int[] { R.id.txtEmailAddress, R.id.txtPassword }, email, "secret1");
		logIn.findViewById(R.id.imgBtnLogIn).performClick();
		TestSupport.waitFor(logIn::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(logIn).getResultCode());
	}

	@Test
	public void signUpRefusesAnEmptyFieldABadEmailAShortPasswordAndAMismatch()
	{
		TourActivity tour = startTour();
		clickTourButton(tour, 1);
		SignUpActivity signUp = SignedIn.opened(tour, SignUpActivity.class);
		int[] ids = { R.id.txtFirstName, R.id.txtLastName, R.id.txtEmailAddress, R.id.txtPassword, R.id.txtConfirmPassword };
		// Each row holds the five fields in the order of ids, then the expected dialog title; each
		// row trips one check, e.g. a four-character password is refused where seven characters
		// pass.
		String[][] cases = {
				{ "", "Lee", "ann@example.org", "secret1", "secret1", "Incomplete Data Entry" },
				{ "Ann", "Lee", "ann@example", "secret1", "secret1", "Invalid Email" },
				{ "Ann", "Lee", "ann@example.org", "abcd", "abcd", "Invalid Password" },
				{ "Ann", "Lee", "ann@example.org", "secret1", "secret2", "Passwords Do Not Match" } };
		for (String[] c : cases)
		{
			// Every field is retyped each round, so one case's values never carry into the next.
			type(signUp, ids, c);
			signUp.findViewById(R.id.imgBtnSignUp).performClick();
			assertEquals(c[5], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		}
		assertFalse(signUp.isFinishing());
	}

	@Test
	public void logInStoresTheSessionSetsThePushAliasAndOpensHome()
	{
		String email = SignedIn.mail("ann");
		SignedIn.account("Ann", "Lee", email);
		TourActivity tour = startTour();
		LogInActivity logIn = logIn(tour, email, "secret1");
		TestSupport.waitFor(logIn::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(logIn).getResultCode());
		// Once the log-in screen finishes, the session's user and the email saved under
		// LOGIN_SESSION_EMAIL_KEY both hold the typed address; returning the result then finishes
		// the tour and starts Home.
		assertEquals(email, AppState.getInstance(null).getSession().getUser().getEmail());
		assertEquals(email, SettingsHelper.getString(tour, AppState.LOGIN_SESSION_EMAIL_KEY, null));
		SignedIn.returnResult(tour, logIn);
		assertTrue(tour.isFinishing());
		assertLoggedIn(tour);
	}

	@Test
	public void logInRefusesAnEmptyFieldAndShowsTheServiceErrorForAWrongPassword()
	{
		String email = SignedIn.mail("ann");
		SignedIn.account("Ann", "Lee", email);
		TourActivity tour = startTour();
		// An empty password is refused on the form with an Invalid Credentials dialog; the wrong
		// password below ends in a We're Sorry dialog whose message ends with the service's error
		// text.
		LogInActivity logIn = logIn(tour, email, "");
		assertNotNull(SignedIn.dialog("Invalid Credentials"));
		type(logIn, new int[] { R.id.txtPassword }, "wrong");
		logIn.findViewById(R.id.imgBtnLogIn).performClick();
		TestSupport.waitFor(() -> SignedIn.dialog("We're Sorry") != null);
		assertTrue(shadowOf(SignedIn.dialog("We're Sorry")).getMessage().toString().endsWith("The email address or password is incorrect.\n"));
		assertFalse(logIn.isFinishing());
	}

	@Test
	public void facebookLogInOpensTheSessionLogsInWithTheServiceAndOpensHome()
	{
		TourActivity tour = startTour();
		// Index 2 is the Facebook button; the tour finishes without the test handing back any
		// result.
		clickTourButton(tour, 2);
		SignedIn.opened(tour, FacebookSessionRequestActivity.class);
		TestSupport.waitFor(tour::isFinishing);
		assertTrue(AppState.getInstance(null).getSession().getUser().isLoggedInWithFacebook());
		assertEquals("100000000000001", AppState.getInstance(null).getSession().getUser().getFacebookID());
		assertLoggedIn(tour);
	}

	@Test
	public void laterStartWithASavedSessionOpensHome() throws Exception
	{
		TestSupport.signIn("Ann", "Lee", "ann." + UUID.randomUUID() + "@example.org", "secret1");
		// The account is saved, then AppState is dropped, so the splash must find the session from
		// storage and go straight to Home.
		newProcess();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		assertLoggedIn(splash.get());
		// Recreated by the system, as after a rotation, the splash launches nothing again
		splash.recreate();
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
