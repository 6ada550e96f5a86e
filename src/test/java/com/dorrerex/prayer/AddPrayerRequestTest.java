/*
 * Tests the add-request form as opened from a signed-in Home: openFormFromHome signs in and
 * presses Home's add button before each test. The helpers open a picker activity and click its
 * rows, and ok hands the picker's result back to the form. ShadowAddressBook replaces Geocoder so
 * every lookup answers from one static list, and setFix places a GPS fix through Robolectric's
 * LocationManager. Tests check dialog messages, the form's row descriptions, started intents and,
 * through TestSupport.call, what the web service stored.
 */
package com.dorrerex.prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorrerex.prayer.constants.Enums;
import com.dorrerex.prayer.ui.LayoutAddRequestDetail;
import com.dorrerex.prayer.ui.ListItemAddRequestDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Adding a prayer request from Home's add button, its four pickers, the post, the
 * confirmation and the sharing that follows, against the web-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddPrayerRequestTest.ShadowAddressBook.class)
public class AddPrayerRequestTest {
	/**
	 * Both are set fresh in openFormFromHome; add is the form each helper reads and clicks.
	 */
	private HomeActivity home;
	private AddPrayerRequestActivity add;

	/**
	 * Android's Geocoder answering every instance from one list. Robolectric's ShadowGeocoder
	 * keeps its answer per instance (the screen makes a new Geocoder per tap) and leaves the
	 * forward lookup of SDK 35 to the missing platform service.
	 */
	@Implements(Geocoder.class)
	public static class ShadowAddressBook {
		/**
		 * Static, so every Geocoder gets the same answer; an empty list is a lookup that finds
		 * nothing.
		 */
		static List<Address> addresses = new ArrayList<>();
		/**
		 * The last name looked up, which the location test compares with the typed fields.
		 */
		static String query;

		@Implementation
		protected void getFromLocation(double latitude, double longitude, int max, Geocoder.GeocodeListener listener) {
			// Calls the listener before returning, with the whole list whatever the coordinates or
			// max, so the screen gets its answer without a wait.
			listener.onGeocode(addresses);
		}

		@Implementation
		protected void getFromLocationName(String name, int max, double a, double b, double c, double d, Geocoder.GeocodeListener listener) {
			query = name;
			listener.onGeocode(addresses);
		}
	}

	@Before
	public void openFormFromHome() throws Exception {
		// The list is static, so addresses added by one test would otherwise answer another test's
		// lookups.
		ShadowAddressBook.addresses.clear();
		TestSupport.signIn("Ann", "Adder", "ann.adder@example.com", "secret");
		home = SignedIn.startHome().get();
		home.findViewById(R.id.imgBtnAddRequest).performClick();
		add = SignedIn.opened(home, AddPrayerRequestActivity.class);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		TestSupport.waitFor(() -> true);
	}

	/**
	 * Reads the newest alert dialog, even one left from an earlier step; that is why the location
	 * test resets ShadowAlertDialog before expecting the same message again.
	 */
	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String row(int id) {
		return ((LayoutAddRequestDetail) add.findViewById(id)).getDescription();
	}

	private static ListItemAddRequestDetail item(ViewGroup list, int index) {
		// Skips the ListView's header views: with one header, index 0 is child 1; the privacy rows
		// sit in a plain layout with no header.
		int header = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		return (ListItemAddRequestDetail) list.getChildAt(header + index);
	}

	/** Opens the category picker, ticks the given rows and returns the picker (not yet closed). */
	private Activity categories(int... rows) throws Exception {
		click(add, R.id.lardCategories);
		Activity picker = SignedIn.opened(add, AddPrayerRequestDynamicActivity.class);
		for (int r : rows) {
			// Clicking a row toggles its tick, as a tap would.
			item((ListView) picker.findViewById(R.id.lvAddPrayerRequestDynamic), r).performClick();
		}
		return picker;
	}

	private Activity privacy(int... rows) throws Exception {
		click(add, R.id.lardPrivacy);
		Activity picker = SignedIn.opened(add, AddPrayerRequestPrivacyActivity.class);
		for (int r : rows) {
			item((ViewGroup) picker.findViewById(R.id.layoutAddPrayerRequestPrivacyWidgets), r).performClick();
		}
		return picker;
	}

	private void ok(Activity picker) {
		click(picker, R.id.imgBtnOK);
		// returnResult delivers the picker's result to the form, as the system would after the
		// picker finishes.
		SignedIn.returnResult(add, picker);
	}

	/** Fills the form with Health and Family, public, and posts it; returns the title. */
	private String post() throws Exception {
		String title = "Request " + UUID.randomUUID();
		type(add, R.id.txtRequestName, title);
		type(add, R.id.txtDescription, "Please pray for my family.");
		// Rows 0 and 1 are Health and Family, as categoryPickerReturnsChosenTitles shows.
		ok(categories(0, 1));
		ok(privacy(0));
		click(add, R.id.imgBtnAddRequest);
		// The wait ends when the form is finishing, after which its result and started activities
		// can be read.
		TestSupport.waitFor(() -> add.isFinishing());
		return title;
	}

	private static boolean shows(View view, String text) {
		// Depth-first search of the view tree for a TextView whose whole text equals the string; a
		// partial match does not count.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void completeFormPostsRequestThatHomeLists() throws Exception {
		String title = post();
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		SignedIn.returnResult(home, add);
		// Home has to show the new title somewhere in its window after the result comes back; this
		// is polled rather than read at once.
		TestSupport.waitFor(() -> shows(home.getWindow().getDecorView(), title));
	}

	@Test
	public void formRejectsMissingFieldsInCodeOrder() throws Exception {
		// Each press adds one field and expects the next refusal, fixing the order of checks:
		// name, description, category, then privacy.
		click(add, R.id.imgBtnAddRequest);
		assertEquals("You must enter a name for this prayer request", message());
		type(add, R.id.txtRequestName, "Exams");
		click(add, R.id.imgBtnAddRequest);
		assertEquals("You must enter a description for this prayer request", message());
		type(add, R.id.txtDescription, "Finals next week.");
		click(add, R.id.imgBtnAddRequest);
		assertEquals("You must select at least one category for this prayer request", message());
		ok(categories(2));
		click(add, R.id.imgBtnAddRequest);
		assertEquals("You must select a privacy setting for this prayer request", message());
		assertFalse(add.isFinishing());
		// Cancel with no field focused leaves without posting
		click(add, R.id.imgBtnCancel);
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
	}

	@Test
	public void categoryPickerReturnsChosenTitles() throws Exception {
		Activity picker = categories(0, 1);
		// Child 0 of the list is the header row, whose first child holds the limit text.
		assertEquals("Select up to 2 categories", ((TextView) ((ViewGroup) ((ListView) picker.findViewById(R.id.lvAddPrayerRequestDynamic)).getChildAt(0)).getChildAt(0)).getText().toString());
		ok(picker);
		// Chosen titles are joined with a comma and a space, in row order.
		assertEquals("Health, Family", row(R.id.lardCategories));
		// Reopened, the picker starts from the same two ticks
		Activity again = categories();
		ListView list = (ListView) again.findViewById(R.id.lvAddPrayerRequestDynamic);
		assertTrue(item(list, 0).isChecked() && item(list, 1).isChecked() && !item(list, 2).isChecked());
	}

	@Test
	public void categoryPickerNeedsOneAndAllowsTwo() throws Exception {
		Activity picker = categories();
		click(picker, R.id.imgBtnOK);
		assertEquals("You must select at least one category to proceed.", message());
		assertFalse(picker.isFinishing());
		ListView list = (ListView) picker.findViewById(R.id.lvAddPrayerRequestDynamic);
		item(list, 0).performClick();
		// Rows 0 and 2 are ticked; a third tick on row 3 brings up the limit message and leaves
		// row 3 unticked.
		item(list, 2).performClick();
		item(list, 3).performClick();
		assertEquals("Please select no more than 2 categories", message());
		assertFalse(item(list, 3).isChecked());
		// Unticking one makes room again
		item(list, 0).performClick();
		item(list, 3).performClick();
		assertTrue(item(list, 3).isChecked());
		ok(picker);
		// Rows 2 and 3 end up ticked, and they are Finances and Work.
		assertEquals("Finances, Work", row(R.id.lardCategories));
	}

	@Test
	public void privacyPickerReturnsTitle() throws Exception {
		Activity picker = privacy(1);
		ViewGroup rows = (ViewGroup) picker.findViewById(R.id.layoutAddPrayerRequestPrivacyWidgets);
		// One row per Enums.Privacy value, in enum order, so row 1 shows the description and,
		// after OK, the title of values()[1].
		assertEquals(Enums.Privacy.values().length, rows.getChildCount());
		assertEquals(Enums.Privacy.values()[1].getDescription(), item(rows, 1).getDescription());
		ok(picker);
		assertEquals(Enums.Privacy.values()[1].getTitle(), row(R.id.lardPrivacy));
		// Reopened, the picker ticks the chosen setting
		assertTrue(item((ViewGroup) privacy().findViewById(R.id.layoutAddPrayerRequestPrivacyWidgets), 1).isChecked());
	}

	@Test
	public void privacyPickerNeedsOneAndKeepsOne() throws Exception {
		Activity picker = privacy();
		click(picker, R.id.imgBtnOK);
		assertEquals("Please select a privacy setting for this prayer request.", message());
		ViewGroup rows = (ViewGroup) picker.findViewById(R.id.layoutAddPrayerRequestPrivacyWidgets);
		item(rows, 0).performClick();
		// Ticking row 1 unticks row 0: at most one setting is ticked at a time.
		item(rows, 1).performClick();
		assertFalse(item(rows, 0).isChecked());
		assertTrue(item(rows, 1).isChecked());
		// Unticking the only tick leaves none
		item(rows, 1).performClick();
		click(picker, R.id.imgBtnOK);
		assertFalse(picker.isFinishing());
	}

	@Test
	public void sharingChoicesShowAndStartAfterPost() throws Exception {
		click(add, R.id.lardSharing);
		Activity picker = SignedIn.opened(add, AddPrayerRequestSharingActivity.class);
		ok(picker);
		// OK with nothing chosen shows None on the form's row.
		assertEquals("None", row(R.id.lardSharing));
		click(add, R.id.lardSharing);
		picker = SignedIn.opened(add, AddPrayerRequestSharingActivity.class);
		for (int id : new int[] {R.id.larsFacebook, R.id.larsTwitter, R.id.larsEmail, R.id.larsSMS}) {
			click(picker, id);
		}
		ok(picker);
		// The four ways are listed in the picker's order, joined with a comma and a space.
		assertEquals("Facebook, Twitter, Email, SMS", row(R.id.lardSharing));

		post();
		// Robolectric gives the newest start first: the confirmation, then each way in the
		// picker's order
		Intent sms = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sms.getAction());
		// The SMS text uses the full name given at sign-in, while the email subject uses the first
		// name only.
		assertEquals("Please keep Ann Adder in your prayers.", sms.getStringExtra(Intent.EXTRA_TEXT));
		Intent email = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("Pray for Ann", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// The Twitter and Facebook starts carry a params_data_entry_type extra instead of a send
		// action.
		assertEquals("data_entry_type_twitter", shadowOf(add).getNextStartedActivity().getStringExtra("params_data_entry_type"));
		assertEquals("data_entry_type_facebook", shadowOf(add).getNextStartedActivity().getStringExtra("params_data_entry_type"));
		assertEquals(AddPrayerRequestConfirmationActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
	}

	private static Address address() {
		// Same coordinates as setFix, so the fix and the address agree.
		Address a = new Address(Locale.US);
		a.setAddressLine(0, "1 Chapel Lane");
		a.setAddressLine(1, "Springfield, IL 62701");
		a.setLocality("Springfield");
		a.setAdminArea("IL");
		a.setPostalCode("62701");
		a.setCountryName("United States");
		a.setLatitude(39.7817);
		a.setLongitude(-89.6501);
		return a;
	}

	private static void setFix() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.7817);
		fix.setLongitude(-89.6501);
		// Time-stamped now and stored as the GPS provider's last known location for the picker to
		// find.
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@Test
	public void locationFromLastFixOrTypedIsPosted() throws Exception {
		setFix();
		ShadowAddressBook.addresses.add(address());
		click(add, R.id.lardLocation);
		Activity picker = SignedIn.opened(add, AddPrayerRequestLocationActivity.class);
		View locating = picker.findViewById(R.id.pbLocatingGPS);
		// The progress bar hides when locating is over; the current-location button is pressed
		// only after that.
		TestSupport.waitFor(() -> locating.getVisibility() == View.GONE);
		click(picker, R.id.imgBtnUseCurrentLocation);
		assertEquals("1 Chapel Lane", ((EditText) picker.findViewById(R.id.txtStreet)).getText().toString());
		assertEquals("62701", ((EditText) picker.findViewById(R.id.txtZip)).getText().toString());
		ok(picker);
		assertEquals("1 Chapel Lane, Springfield, IL 62701", row(R.id.lardLocation));
		// The zip code comes back as a number: assertEquals boxes 62701 to an Integer, so a String
		// "62701" extra would fail.
		assertEquals(62701, shadowOf(picker).getResultIntent().getSerializableExtra("activity_result_location_zip_code"));

		// A typed address is looked up by name
		click(add, R.id.lardLocation);
		picker = SignedIn.opened(add, AddPrayerRequestLocationActivity.class);
		type(picker, R.id.txtStreet, "1 Chapel Lane");
		type(picker, R.id.txtCity, "Springfield");
		type(picker, R.id.txtState, "IL");
		type(picker, R.id.txtZip, "62701");
		type(picker, R.id.txtCountry, "USA");
		ok(picker);
		// The lookup text is street, city, state, zip and country joined by single spaces.
		assertEquals("1 Chapel Lane Springfield IL 62701 USA", ShadowAddressBook.query);

		String title = post();
		// A box of about 0.01 degrees around the fix: -89.6501 lies between -89.66 and -89.64, and
		// 39.7817 between 39.77 and 39.79.
		String pins = TestSupport.call("GET", "maps/prayer-requests?minLongitude=-89.66&maxLongitude=-89.64&minLatitude=39.77&maxLatitude=39.79", null, null);
		// The leading .* is greedy, so the last pin_id in the answer is taken; with no pin_id the
		// answer is left unchanged.
		String pin = pins.replaceAll(".*\"pin_id\":\"(\\d+)\".*", "$1");
		// The pin's first page, asked for 50 at a time, must include the new title.
		assertTrue(TestSupport.call("GET", "maps/prayer-requests/" + pin + "?page=1&count=50", null, null).contains(title));
	}

	@Test
	public void locationNeedsEveryFieldAFixAndAKnownAddress() throws Exception {
		click(add, R.id.lardLocation);
		Activity picker = SignedIn.opened(add, AddPrayerRequestLocationActivity.class);
		// With no fix the button asks to enable GPS, and the dialog's positive button starts the
		// location settings.
		click(picker, R.id.imgBtnUseCurrentLocation);
		assertEquals("GPS is not enabled.  Would you like to enable it now?", message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> true);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(picker).getNextStartedActivity().getAction());
		// Back from the settings, the button waits until the client has connected again
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(picker);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(picker);
		assertFalse(picker.findViewById(R.id.imgBtnUseCurrentLocation).isEnabled());
		TestSupport.waitFor(() -> picker.findViewById(R.id.imgBtnUseCurrentLocation).isEnabled());

		setFix();
		click(picker, R.id.imgBtnUseCurrentLocation);
		// A fix with an empty address list yields no address, so a toast reports it.
		assertEquals("Could not validate your current location.  Please try again", ShadowToast.getTextOfLatestToast());

		type(picker, R.id.txtStreet, "1 Chapel Lane");
		type(picker, R.id.txtCity, "Springfield");
		type(picker, R.id.txtState, "IL");
		type(picker, R.id.txtZip, "62701");
		click(picker, R.id.imgBtnOK);
		// Without a country the form is refused; with country Atlantis and no address found it is
		// refused the same way.
		assertEquals("Please select an address to proceed", message());
		type(picker, R.id.txtCountry, "Atlantis");
		// Cleared so the next message is read from a dialog this click shows, not the previous
		// one.
		ShadowAlertDialog.reset();
		click(picker, R.id.imgBtnOK);
		assertEquals("Please select an address to proceed", message());
		assertFalse(picker.isFinishing());
	}

	@Test
	public void confirmationShowsVerseAndArticlesThatOpen() throws Exception {
		post();
		Activity confirmation = SignedIn.opened(add, AddPrayerRequestConfirmationActivity.class);
		ViewGroup articles = (ViewGroup) confirmation.findViewById(R.id.layoutAddRequestConfirmationResourcesWidgets);
		TestSupport.waitFor(() -> articles.getChildCount() > 0);
		assertTrue(((TextView) confirmation.findViewById(R.id.lblAddRequestConfirmationScripture)).getText().toString().endsWith("(3 John 1:2)"));
		// Exactly three articles load, and the verse ends with its reference in brackets.
		assertEquals(3, articles.getChildCount());
		articles.getChildAt(0).performClick();
		Intent open = shadowOf(confirmation).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// Tapping the first article opens its address with ACTION_VIEW.
		assertEquals(Uri.parse("https://resources.example/articles/praying-through-illness"), open.getData());
	}
}
