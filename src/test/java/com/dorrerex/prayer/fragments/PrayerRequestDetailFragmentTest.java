/*
 * Drives the prayer request detail screen end to end: each test first calls openDetail, which
 * signs Ann in, posts a request by her or by Bob, starts Home and taps that request's row, leaving
 * home, detail and requestId set. Buttons that start another screen go through open, which stores
 * the start intent in started and builds that activity separately. The test then hands the
 * screen's result back to home with receiveResult and waits for the detail to refresh. Reminder
 * checks drive the date and time dialogs through pick, and compare the calendar intent's extras
 * with times built by millis in the default time zone.
 */
package com.dorrerex.prayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorrerex.prayer.HomeActivity;
import com.dorrerex.prayer.PrayerRequestDetailEnterDataActivity;
import com.dorrerex.prayer.PrayerRequestDetailReminderActivity;
import com.dorrerex.prayer.R;
import com.dorrerex.prayer.SignedIn;
import com.dorrerex.prayer.TestSupport;
import com.dorrerex.prayer.facebook.FacebookSessionRequestActivity;
import com.dorrerex.prayer.model.PrayerRequest;
import com.dorrerex.prayer.ui.ListItemLongBlueCell;
import com.dorrerex.prayer.ui.ListItemReminder;
import com.facebook.Request;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The prayer request detail as Home pushes it (Splash, signed in, a tap on the request's
 * row in Home's list), against the web-service stand-in, and the rules its jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PrayerRequestDetailFragmentTest {
	/**
	 * Home activity from openDetail; started screens and returned results are read and fed through
	 * its shadow.
	 */
	private HomeActivity home;
	private View detail;
	private int requestId;
	/**
	 * Set by open; its intent is handed back to receiveResult so the result matches the request
	 * the detail made.
	 */
	private ShadowActivity.IntentForResult started;
	/**
	 * Controller of the last screen built by open, kept so the reminder test can pause that screen
	 * before its result is delivered.
	 */
	private ActivityController<? extends Activity> screen;
	/**
	 * A random title per test instance, so the row search in openDetail matches only the request
	 * posted here.
	 */
	private final String title = "Job " + UUID.randomUUID();

	/**
	 * Runs before every test, so the Facebook share starts without an open session and goes
	 * through the log-in screen.
	 */
	@Before
	public void closeFacebook() {
		SignedIn.facebook(false);
	}

	/**
	 * Returns null when the body has no "entity" member, and throws when the body is not a JSON
	 * object.
	 */
	private static JsonObject entity(String body) {
		return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("entity");
	}

	/** Signs Ann in, posts a request (hers or Bob's), starts the app and taps the request's row. */
	private void openDetail(boolean mine) {
		String email = SignedIn.mail("ann");
		// Only element 1 of the returned array is used, as the author for post; mine chooses Ann's
		// own account and address, otherwise Bob's.
		String author = SignedIn.account(mine ? "Ann" : "Bob", "Other", mine ? email : SignedIn.mail("bob"))[1];
		// Ann is always the one signed in, so mine alone decides whether she owns the request.
		TestSupport.signIn("Ann", "Other", email, "secret1");
		requestId = SignedIn.post(author, title, 1, null, null);
		home = SignedIn.startHome().get();
		final ListView list = (ListView) home.findViewById(R.id.slvFragmentListView);
		// A one-element array, because the lambda cannot assign a local; -1 means the row has not
		// been found yet.
		final int[] row = {-1};
		// Polls until the list has an adapter holding the posted title; the loop keeps the last
		// matching position.
		TestSupport.waitFor(() -> {
			// The adapter is checked on every pass because the list may still be loading when
			// polling starts.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (title.equals(((PrayerRequest) list.getAdapter().getItem(i)).getTitle())) row[0] = i;
			}
			return row[0] >= 0;
		});
		// Only the position matters here; the row view is passed as null and the id as 0.
		list.performItemClick(null, row[0], 0);
		// The prayer-map cell exists only once the detail is showing, so the detail is read only
		// after it appears.
		TestSupport.waitFor(() -> home.findViewById(R.id.lbcPrayerMap) != null);
		detail = SignedIn.top(home);
	}

	/**
	 * Unchecked cast: T comes from the caller's target type, so a wrong id or type fails with
	 * ClassCastException at the caller.
	 */
	private <T extends View> T view(int id) {
		return (T) detail.findViewById(id);
	}

	/**
	 * Joins the content descriptions of the visible buttons in this array's order, each followed
	 * by ';', e.g. "Pray;Encourage;Remind;Share;". GONE and INVISIBLE buttons are both skipped.
	 */
	private String visibleButtons() {
		StringBuilder s = new StringBuilder();
		for (int id : new int[] {R.id.imgBtnMarkAsAnswered, R.id.imgBtnPray, R.id.imgBtnEncourage, R.id.imgBtnRemind, R.id.imgBtnShare}) {
			if (view(id).getVisibility() == View.VISIBLE) s.append(view(id).getContentDescription()).append(';');
		}
		return s.toString();
	}

	/**
	 * Gives the drawable resource the side image was created from, to compare with
	 * R.drawable.green, orange or blue.
	 */
	private int sideColor() {
		return shadowOf(((ImageView) view(R.id.imgSideColor)).getDrawable()).getCreatedFromResId();
	}

	/** Taps a detail button, or nothing when 0, and opens the screen the detail last started for a result. */
	private <T extends Activity> T open(int buttonId, Class<T> type) {
		// 0 is for screens that an earlier action, such as a share menu item, has already started.
		if (buttonId != 0) view(buttonId).performClick();
		// Takes the oldest queued start-for-result from home's shadow; if nothing was started,
		// started.intent below throws a NullPointerException.
		started = shadowOf(home).getNextStartedActivityForResult();
		// The screen is built from the same intent, so it reads the extras the detail put there;
		// setup runs it up to resumed.
		ActivityController<T> opened = Robolectric.buildActivity(type, started.intent).setup();
		screen = opened;
		return opened.get();
	}

	private static void type(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.txtEntry)).setText(text);
	}

	/**
	 * Passes only when the screen finishes with RESULT_OK; a cancelled or unset result fails the
	 * assertion.
	 */
	private static void waitForOk(final Activity screen) {
		TestSupport.waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	/**
	 * Selecting by item id with flags 0 runs the same handler a tap on that menu entry would.
	 */
	private void share(int itemId) {
		view(R.id.imgBtnShare).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		popup.getMenu().performIdentifierAction(itemId, 0);
	}

	@Test
	public void detailShowsTheRequestWithAnotherUsersButtons() {
		openDetail(false);
		assertEquals("Bob Other - " + title, ((TextView) view(R.id.lblTitle)).getText().toString());
		assertEquals("Please pray", ((TextView) view(R.id.lblDescription)).getText().toString());
		// The request was posted moments before, so its age shows as "Just Now".
		assertEquals("Just Now", ((TextView) view(R.id.lblTime)).getText().toString());
		assertEquals("Health", ((TextView) view(R.id.lblTitleMainCategory)).getText().toString());
		assertEquals("Health", ((TextView) view(R.id.lblCategories)).getText().toString());
		assertEquals("0", ((ListItemLongBlueCell) view(R.id.lbcPrayerMap)).getPrayersCount());
		assertEquals("0", ((ListItemLongBlueCell) view(R.id.lbcEncouragements)).getEncouragementsCount());
		// Green before this user has prayed; later checks expect orange after praying and blue
		// once answered.
		assertEquals(R.drawable.green, sideColor());
		// Bob owns the request, so Ann sees no Mark as answered button.
		assertEquals("Pray;Encourage;Remind;Share;", visibleButtons());
		assertEquals(View.GONE, view(R.id.layoutPrayerRequestDetailAnsweredTexts).getVisibility());
	}

	@Test
	public void prayPostsWithTheLocationPromptsToFollowAndRefreshes() {
		Context app = RuntimeEnvironment.getApplication();
		// Without the fine-location permission the simulated fix below could not be read.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.5);
		here.setLongitude(-0.125);
		here.setTime(System.currentTimeMillis());
		// Makes this location the provider's latest fix.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		openDetail(false);

		view(R.id.imgBtnPray).performClick();
		// Praying for another user's request leads to a prompt to follow its author.
		TestSupport.waitFor(() -> SignedIn.dialog("Follow Bob Other") != null);
		TestSupport.waitFor(() -> "1".equals(((ListItemLongBlueCell) view(R.id.lbcPrayerMap)).getPrayersCount()));
		assertEquals(R.drawable.orange, sideColor());
		// Reads the request back from the service and takes its first prayer, which must carry the
		// simulated coordinates to within 1e-9.
		JsonObject prayer = entity(TestSupport.call("GET", "prayer-requests/" + requestId, null, null)).getAsJsonArray("prayers").get(0).getAsJsonObject();
		assertEquals(51.5, prayer.get("latitude").getAsDouble(), 1e-9);
		assertEquals(-0.125, prayer.get("longitude").getAsDouble(), 1e-9);
	}

	@Test
	public void ownerMarksTheRequestAnsweredAfterTheEmptyTextCheck() {
		openDetail(true);
		// The owner gets Mark as answered in place of Pray and Encourage.
		assertEquals("Mark as answered;Remind;Share;", visibleButtons());
		PrayerRequestDetailEnterDataActivity answer = open(R.id.imgBtnMarkAsAnswered, PrayerRequestDetailEnterDataActivity.class);

		// Two spaces count as no text: the first OK only raises the dialog and does not finish the
		// screen.
		type(answer, "  ");
		answer.findViewById(R.id.imgBtnOK).performClick();
		assertNotNull(SignedIn.dialog("Please enter a description of the outcome of your prayer to proceed"));
		type(answer, "Home and well");
		answer.findViewById(R.id.imgBtnOK).performClick();
		waitForOk(answer);

		// The entry screen was built apart from home, so its result is not delivered on its own;
		// RESULT_OK is handed back with the original intent.
		shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> view(R.id.layoutPrayerRequestDetailAnsweredTexts).getVisibility() == View.VISIBLE);
		assertEquals("Home and well", ((TextView) view(R.id.lblAnsweredBody)).getText().toString());
		// Once a request is answered, Remind is hidden along with Pray.
		assertEquals("Encourage;Share;", visibleButtons());
		assertEquals(R.drawable.blue, sideColor());
	}

	@Test
	public void encourageAfterTheEmptyTextCheckThenTheEncouragementsListShowsIt() {
		openDetail(false);
		// With no encouragements yet, the cell shows a dialog instead of a list.
		view(R.id.lbcEncouragements).performClick();
		assertNotNull(SignedIn.dialog("No Encouragements"));
		PrayerRequestDetailEnterDataActivity encourage = open(R.id.imgBtnEncourage, PrayerRequestDetailEnterDataActivity.class);

		encourage.findViewById(R.id.imgBtnOK).performClick();
		assertNotNull(SignedIn.dialog("You must enter an encouragement to proceed"));
		// The surrounding spaces are expected to be trimmed, as the row text checked below shows.
		type(encourage, " You are in our prayers ");
		encourage.findViewById(R.id.imgBtnOK).performClick();
		waitForOk(encourage);

		shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> "1".equals(((ListItemLongBlueCell) view(R.id.lbcEncouragements)).getEncouragementsCount()));
		view(R.id.lbcEncouragements).performClick();
		final ListView[] list = new ListView[1];
		// The list is assigned inside the lambda so it can be used after the wait; the wait needs
		// exactly one row.
		TestSupport.waitFor(() -> (list[0] = (ListView) home.findViewById(R.id.lvFragmentListView)) != null
				&& list[0].getAdapter() != null && list[0].getAdapter().getCount() == 1);
		// The row view is built straight from the adapter, which needs no layout pass.
		View row = list[0].getAdapter().getView(0, null, list[0]);
		// The encouragement carries Ann's name, as she is the one signed in.
		assertEquals("Ann Other", ((TextView) row.findViewById(R.id.lblTitle)).getText().toString());
		assertEquals("You are in our prayers", ((TextView) row.findViewById(R.id.lblDescription)).getText().toString());
	}

	@Test
	public void shareByEmailSmsTwitterAndFacebook() {
		openDetail(false);
		share(R.id.sharing_email);
		Intent email = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("text/html", email.getType());
		// The subject uses the author's first name only; the body uses the full name.
		assertEquals("Pray for Bob", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Please keep Bob Other in your prayers.", email.getStringExtra(Intent.EXTRA_TEXT));

		share(R.id.sharing_sms);
		// The SMS text joins the full name, the description and a sign-off, one per line.
		assertEquals("Pray for Bob Other.\nPlease pray\nSent Via sharing-app.example Prayer App",
				shadowOf(home).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		share(R.id.sharing_twitter);
		// Choosing Twitter already started the entry screen for a result, so open is given 0 and
		// only builds it.
		PrayerRequestDetailEnterDataActivity tweet = open(0, PrayerRequestDetailEnterDataActivity.class);
		TextView count = (TextView) tweet.findViewById(R.id.lblCharacterCount);
		assertEquals(View.VISIBLE, count.getVisibility());
		type(tweet, "Pray with me & Bob");
		// "Pray with me & Bob" is 18 characters, and the counter shows exactly that length.
		assertEquals("18", count.getText().toString());
		tweet.findViewById(R.id.imgBtnShare).performClick();
		ShadowActivity.IntentForResult web = shadowOf(tweet).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, web.intent.getAction());
		// Spaces become %20 and '&' becomes %26, so the ampersand does not split the query.
		assertEquals("https://twitter.com/intent/tweet?text=Pray%20with%20me%20%26%20Bob", web.intent.getDataString());
		// A cancelled browser still ends the tweet screen with RESULT_OK.
		shadowOf(tweet).receiveResult(web.intent, Activity.RESULT_CANCELED, null);
		waitForOk(tweet);
		// With the Twitter app installed, its own tweet page opens instead
		PackageInfo twitter = new PackageInfo();
		twitter.packageName = "com.twitter.android";
		// Registering the package is what lets the app find it installed.
		shadowOf(home.getPackageManager()).installPackage(twitter);
		share(R.id.sharing_twitter);
		tweet = open(0, PrayerRequestDetailEnterDataActivity.class);
		type(tweet, "Pray with me");
		tweet.findViewById(R.id.imgBtnShare).performClick();
		Intent app = shadowOf(tweet).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SEND, app.getAction());
		assertEquals("com.twitter.android", app.getPackage());
		assertEquals("Pray with me", app.getStringExtra(Intent.EXTRA_TEXT));

		share(R.id.sharing_facebook);
		PrayerRequestDetailEnterDataActivity post = open(0, PrayerRequestDetailEnterDataActivity.class);
		post.findViewById(R.id.imgBtnShare).performClick();
		// An empty Facebook post raises the same message as an empty answer.
		assertNotNull(SignedIn.dialog("Please enter a description of the outcome of your prayer to proceed"));
		type(post, "Pray with us");
		post.findViewById(R.id.imgBtnShare).performClick();
		// Without an open session the log-in screen opens first; its broadcast lets the share go on.
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(FacebookSessionRequestActivity.class.getName(), login.getComponent().getClassName());
		// Running the log-in screen through setup is what sends the broadcast the post screen
		// waits for.
		Robolectric.buildActivity(FacebookSessionRequestActivity.class, login).setup();
		waitForOk(post);
		// The feed list is kept oldest first, so its last entry is this post.
		Bundle feed = Request.getFeed().get(Request.getFeed().size() - 1);
		assertEquals("Pray with us", feed.getString("caption"));
		assertEquals(title, feed.getString("name"));
		assertEquals("Please pray", feed.getString("description"));
	}

	/** Picks a date, then a time, through the reminder's two dialogs. */
	private static void pick(View row, int year, int month, int day, int hour, int minute) {
		// The row's click opens the date dialog; month is zero-based, as in Calendar.
		row.performClick();
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) shadowOf(date).getView()).updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the date confirmation open the time dialog before it is
		// fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
		((TimePicker) shadowOf(time).getView()).setCurrentHour(hour);
		((TimePicker) shadowOf(time).getView()).setCurrentMinute(minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * clear() zeroes seconds and milliseconds, so the result matches whole-minute picks, in the
	 * default time zone.
	 */
	private static long millis(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, minute);
		return c.getTimeInMillis();
	}

	private static String label(PrayerRequestDetailReminderActivity remind, int id) {
		return ((ListItemReminder) remind.findViewById(id)).getDescription();
	}

	@Test
	public void remindHandsTheCalendarAnEventWithTheRepeatRule() {
		openDetail(false);
		PrayerRequestDetailReminderActivity remind = open(R.id.imgBtnRemind, PrayerRequestDetailReminderActivity.class);
		// Without a start time, OK only raises the dialog.
		remind.findViewById(R.id.imgBtnOK).performClick();
		assertNotNull(SignedIn.dialog("You must select a time for the event to start."));

		// Choosing a frequency shows the repeat-until row.
		remind.findViewById(R.id.btnRepeatDaily).performClick();
		assertEquals(View.VISIBLE, remind.findViewById(R.id.lirEndRepeat).getVisibility());
		pick(remind.findViewById(R.id.lirStart), 2030, Calendar.MARCH, 14, 9, 30);
		assertEquals("Thursday, Mar 14 at 9:30AM", label(remind, R.id.lirStart));
		// The end defaults to one hour after the start: 9:30AM gives 10:30AM.
		assertEquals("Thursday, Mar 14 at 10:30AM", label(remind, R.id.lirEnd));
		// Repeat-until defaults to five days after the start date, at the end time: Mar 14 gives
		// Mar 19 at 10:30AM.
		assertEquals("Tuesday, Mar 19 at 10:30AM", label(remind, R.id.lirEndRepeat));
		// Another frequency drops the repeat-until, so sending counts it from the start.
		remind.findViewById(R.id.btnRepeatWeekly).performClick();
		assertEquals("Please select", label(remind, R.id.lirEndRepeat));

		// Count before sending, so the last wait expects exactly one more event.
		int reminded = SignedIn.flurryEvents("prayer detail screen", "remind");
		remind.findViewById(R.id.imgBtnOK).performClick();
		Intent event = shadowOf(remind).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("vnd.android.cursor.item/event", event.getType());
		assertEquals("Pray for Bob Other: " + title, event.getStringExtra("title"));
		assertEquals("Don't forget to pray for Bob Other: Please pray", event.getStringExtra("description"));
		// Begin is the picked start; end is the derived 10:30, one hour later.
		assertEquals(millis(2030, Calendar.MARCH, 14, 9, 30), event.getLongExtra("beginTime", 0));
		assertEquals(millis(2030, Calendar.MARCH, 14, 10, 30), event.getLongExtra("endTime", 0));
		// UNTIL is written in UTC basic form, e.g. 20300324T093000Z when local time is UTC.
		SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// With no repeat-until picked, weekly runs until ten days after the start: Mar 14 9:30
		// gives Mar 24 9:30.
		assertEquals("FREQ=WEEKLY;UNTIL=" + utc.format(millis(2030, Calendar.MARCH, 24, 9, 30)), event.getStringExtra("rrule"));
		// Sending both starts the calendar editor and finishes the reminder screen.
		assertTrue(remind.isFinishing());
		// Closing, the reminder pauses; its result reaches the detail, which logs one "remind" event
		screen.pause();
		// The reminder's own result code is passed on, not a fixed RESULT_OK.
		shadowOf(home).receiveResult(started.intent, shadowOf(remind).getResultCode(), null);
		TestSupport.waitFor(() -> SignedIn.flurryEvents("prayer detail screen", "remind") == reminded + 1);
	}

	@Test
	public void reminderRepeatsNeverUnlessAFrequencyIsOnAndEndFollowsStartOrItsOwnPick() {
		openDetail(false);
		PrayerRequestDetailReminderActivity remind = open(R.id.imgBtnRemind, PrayerRequestDetailReminderActivity.class);
		// Never starts checked, with no repeat-until row; a frequency and then Never again hide it.
		assertTrue(((Checkable) remind.findViewById(R.id.btnRepeatNever)).isChecked());
		assertEquals(View.GONE, remind.findViewById(R.id.lirEndRepeat).getVisibility());
		remind.findViewById(R.id.btnRepeatMonthly).performClick();
		assertFalse(((Checkable) remind.findViewById(R.id.btnRepeatNever)).isChecked());
		remind.findViewById(R.id.btnRepeatNever).performClick();
		assertFalse(((Checkable) remind.findViewById(R.id.btnRepeatMonthly)).isChecked());
		assertEquals(View.GONE, remind.findViewById(R.id.lirEndRepeat).getVisibility());

		// A start at 23:15 on Jan 31 puts the default end at 00:15 on Feb 1, across the month
		// boundary.
		pick(remind.findViewById(R.id.lirStart), 2030, Calendar.JANUARY, 31, 23, 15);
		assertEquals("Friday, Feb 01 at 12:15AM", label(remind, R.id.lirEnd));
		// Picking the end directly replaces the one-hour default.
		pick(remind.findViewById(R.id.lirEnd), 2030, Calendar.FEBRUARY, 2, 8, 0);
		remind.findViewById(R.id.imgBtnOK).performClick();
		Intent event = shadowOf(remind).getNextStartedActivity();
		assertEquals(millis(2030, Calendar.FEBRUARY, 2, 8, 0), event.getLongExtra("endTime", 0));
		// With Never checked, the calendar intent has no rrule extra.
		assertNull(event.getStringExtra("rrule"));
	}
}
