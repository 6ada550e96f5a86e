package com.dorrerex.prayer;

import static com.dorrerex.prayer.SignedIn.dialog;
import static com.dorrerex.prayer.SignedIn.list;
import static com.dorrerex.prayer.SignedIn.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dorrerex.prayer.adapters.MessageListAdapter;
import com.dorrerex.prayer.facebook.FacebookSessionRequestActivity;
import com.dorrerex.prayer.model.AppState;
import com.dorrerex.prayer.model.Category;
import com.dorrerex.prayer.model.Message;
import com.dorrerex.prayer.model.Resource;
import com.dorrerex.prayer.model.User;
import com.dorrerex.prayer.ui.ListItemResourceDetail;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.urbanairship.push.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Settings (profile, notifications, about), the message center and the resources,
 * reached from Splash with a signed-in user through Home's drawer, against the web-service
 * stand-in; then the profile validation branches and the message colour rules.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsMessagesResourcesTest
{
	/**
	 * Pat's {user id, auth key} from SignedIn.account: pat[0] picks out the profile update URL
	 * below, and pat[1] is not used as an auth key in this class.
	 */
	private String[] pat;
	/**
	 * A new address per test, since mail adds a random UUID, so accounts left by earlier tests in
	 * the same JVM never clash with this one.
	 */
	private String email;
	/**
	 * Set only by open; every helper that looks up a view reads it.
	 */
	private HomeActivity home;

	/**
	 * Clears any session the Facebook switch test opened.
	 */
	@After
	public void closeFacebook()
	{
		SignedIn.facebook(false);
	}

	/**
	 * Pat is registered here with password secret1, so when open signs in with the same address
	 * and password, the login succeeds against this existing account.
	 */
	@Before
	public void setUp()
	{
		SignedIn.facebook(false);
		email = SignedIn.mail("pat");
		pat = SignedIn.account("Pat", "Quinn", email);
	}

	/**
	 * The tests use row 0 for the profile and settings tabs, 2 for the message center and 6 for
	 * the resources.
	 */
	private void open(int drawerPosition)
	{
		TestSupport.signIn("Pat", "Quinn", email, "secret1");
		home = SignedIn.startHome().get();
		SignedIn.drawer(home, drawerPosition);
	}

	private void tab(int index)
	{
		((TabWidget) home.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
		// A condition that is already true makes waitFor idle the looper just once, so the new
		// tab's views exist before the caller looks them up.
		TestSupport.waitFor(() -> true);
	}

	/**
	 * Only the three password fields are set; any first-name edit the caller made before is saved
	 * with them, and the result shows up later as an alert or as a change in AppState.
	 */
	private void save(String password, String newPassword, String confirm)
	{
		((EditText) home.findViewById(R.id.txtPassword)).setText(password);
		((EditText) home.findViewById(R.id.txtNewPassword)).setText(newPassword);
		((EditText) home.findViewById(R.id.txtConfirmNewPassword)).setText(confirm);
		home.findViewById(R.id.imgBtnSaveChanges).performClick();
	}

	private String text(int id)
	{
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/**
	 * The shared in-memory user, which a successful profile save updates.
	 */
	private static User current()
	{
		return AppState.getInstance(null).getCurrentUser();
	}

	/**
	 * Each call removes the intent it returns, so successive calls yield the started activities in
	 * the order they were started.
	 */
	private Intent nextStarted()
	{
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void profileShowsTheUserAndSavesChanges()
	{
		open(0);
		// The form opens filled from the signed-in user.
		assertEquals("Pat Quinn " + email, text(R.id.txtFirstName) + " " + text(R.id.txtLastName) + " " + text(R.id.txtEmailAddress));
		((EditText) home.findViewById(R.id.txtFirstName)).setText("Patricia");
		// secret1 matches setUp's password, and the new password is eight characters and
		// confirmed, so every check passes and the save is sent.
		save("secret1", "secret22", "secret22");
		// The save completes asynchronously, so the looper is idled until AppState shows the new
		// name.
		TestSupport.waitFor(() -> "Patricia".equals(current().getFirstName()));
		assertNotNull(dialog("Account Modification Successful"));
		// The name is also checked on a newly constructed AppState, not only on the shared
		// instance that current() reads.
		assertEquals("Patricia", new AppState(null).getCurrentUser().getFirstName());
		assertEquals("", text(R.id.txtPassword));
		// Logging in directly with the new password returns the new name, so both changes reached
		// the server.
		assertTrue(TestSupport.call("POST", "login", null, "{\"email\":\"" + email + "\",\"password\":\"secret22\"}").contains("Patricia"));
		// The next saves ask for the new password, and one without a new password keeps it
		for (int i = 0; i < 2; i++)
		{
			// The earlier success alert is dismissed first; dialog() matches any showing alert
			// with that text, so the wait below would otherwise succeed at once.
			dialog("Account Modification Successful").dismiss();
			// secret22 is now the password and the empty new fields keep it, which the second pass
			// proves by passing with secret22 again.
			save("secret22", "", "");
			TestSupport.waitFor(() -> dialog("Account Modification Successful") != null);
		}
		// A save that ends after the screen is left shows nothing but still updates the user: the
		// proxy selector, which every connection asks first, holds the save until then
		CountDownLatch left = new CountDownLatch(1);
		ProxySelector system = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				try {
					// Only the update of Pat's own user (a path ending in /users/ plus the id) is
					// held; every other request goes straight through.
					if (uri.getPath().endsWith("/users/" + pat[0])) left.await();
				} catch (InterruptedException e) {
					// Restores the interrupt flag instead of swallowing it.
					Thread.currentThread().interrupt();
				}
				// Sends the connection direct, with no proxy.
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try
		{
			((EditText) home.findViewById(R.id.txtFirstName)).setText("Trish");
			// This save's request now blocks in the selector.
			save("secret22", "", "");
			// Leaves the profile screen by opening drawer row 1 while the save is still held.
			SignedIn.drawer(home, 1);
			// Lets the screen change finish on the looper while the request is still blocked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// Releases the held request, so the save finishes after the profile screen is gone.
			left.countDown();
			TestSupport.waitFor(() -> "Trish".equals(current().getFirstName()));
		}
		finally
		{
			// The default selector is JVM-wide, so it is restored even when an assertion fails;
			// otherwise later connections would still pass through it.
			ProxySelector.setDefault(system);
		}
	}

	@Test
	public void profileValidationMessages()
	{
		open(0);
		// Each row is {password, new password, confirm, text expected in the alert}: an empty
		// password with a new one, a wrong password, a three-character new password, and a confirm
		// that differs.
		String[][] cases = {{"", "secret22", "secret22", "valid password to modify your password"},
				{"wrong1", "", "", "valid password to modify your account"},
				{"secret1", "abc", "abc", "at least five characters long"},
				{"secret1", "secret22", "secret33", "Passwords Do Not Match"}};
		for (String[] c : cases)
		{
			save(c[0], c[1], c[2]);
			// The expected text doubles as the failure message.
			assertNotNull(c[3], dialog(c[3]));
			// Dismissed so the next case cannot match this alert.
			dialog(c[3]).dismiss();
		}
		// No success alert is showing, so none of the four inputs got through to a save.
		assertNull(dialog("Account Modification"));
	}

	@Test
	public void profileFacebookSwitchConnectsAndDisconnects()
	{
		open(0);
		Switch facebook = (Switch) home.findViewById(R.id.swFacebookConnect);
		assertFalse(facebook.isChecked());
		// Turning the switch on and saving with the right password starts the Facebook login
		// activity.
		facebook.setChecked(true);
		save("secret1", "", "");
		Intent login = nextStarted();
		assertEquals(FacebookSessionRequestActivity.class.getName(), login.getComponent().getClassName());
		// Runs the started activity from its intent, as the system would, so its outcome comes
		// back to the user.
		org.robolectric.Robolectric.buildActivity(FacebookSessionRequestActivity.class, login).setup();
		// The Facebook id and the switch both change asynchronously, so each is polled.
		TestSupport.waitFor(() -> "100000000000001".equals(current().getFacebookID()));
		TestSupport.waitFor(facebook::isChecked);
		facebook.setChecked(false);
		save("secret1", "", "");
		// Turning the switch off and saving leaves the id as "0".
		TestSupport.waitFor(() -> "0".equals(current().getFacebookID()));
	}

	@Test
	public void logOutClearsTheSessionAndReturnsToTheTour()
	{
		open(0);
		home.findViewById(R.id.imgBtnLogOut).performClick();
		// The session is gone from the shared AppState and from a newly constructed one as well.
		assertNull(AppState.getInstance(null).getSession());
		assertNull(new AppState(null).getSession());
		assertTrue(home.isFinishing());
		// Runs Splash from the intent Home started; with no session it starts Tour for a result
		// instead of Home.
		SplashActivity splash = org.robolectric.Robolectric.buildActivity(SplashActivity.class, nextStarted()).setup().get();
		assertEquals(TourActivity.class.getName(), shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void notificationSwitchesShowAndSetThePushTags()
	{
		open(0);
		// The tags are set before tab 1 opens, so its switches read them when they are created.
		PushManager.shared().setTags(new HashSet<String>(Arrays.asList("General", "Encouragements", "Other")));
		tab(1);
		boolean[] shown = new boolean[4];
		int[] ids = {R.id.swGeneral, R.id.swPrayerRequests, R.id.swEncouragements, R.id.swAnsweredPrayers};
		for (int i = 0; i < 4; i++)
			shown[i] = ((Switch) home.findViewById(ids[i])).isChecked();
		// General and Encouragements are on; Other matches none of the four switches.
		assertEquals("[true, false, true, false]", Arrays.toString(shown));
		home.findViewById(R.id.swPrayerRequests).performClick();
		// Turning Prayer Requests on rewrites the tags from the switches, giving {General, Prayer
		// Requests, Encouragements}, so Other is dropped.
		assertEquals(new HashSet<String>(Arrays.asList("General", "Prayer Requests", "Encouragements")), PushManager.shared().getTags());
		home.findViewById(R.id.swGeneral).performClick();
		// Turning General off leaves only the two switches still on.
		assertEquals(new HashSet<String>(Arrays.asList("Prayer Requests", "Encouragements")), PushManager.shared().getTags());
	}

	@Test
	public void aboutCellsOpenThePrivacyPolicyAndTerms()
	{
		open(0);
		tab(2);
		home.findViewById(R.id.lbcPrivacyPolicy).performClick();
		// Taken before the second click, since nextStarted consumes intents in start order.
		Intent privacy = nextStarted();
		home.findViewById(R.id.lbcTermsAndConditions).performClick();
		Intent terms = nextStarted();
		// Only the privacy intent's action is checked; both URLs are compared in one string, so a
		// mismatch shows both.
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("http://www.publisher.example/our-brands/privacy-policy/ http://www.publisher.example/our-brands/terms-of-use/",
				privacy.getDataString() + " " + terms.getDataString());
	}

	@Test
	public void messageCenterListsNotificationsAndOpensThem()
	{
		// Bob follows Pat and then prays for Pat's request, which gives Pat a message naming Bob.
		String[] bob = SignedIn.account("Bob", "Stone", SignedIn.mail("bob"));
		SignedIn.follow(bob, pat);
		String request = TestSupport.call("POST", "prayer-requests", pat[1], "{\"title\":\"Exam\",\"body\":\"Finals week\",\"privacy_type\":1,\"categories\":[1]}");
		// The new request's id is read from entity.prayer_request_id in the reply.
		int id = JsonParser.parseString(request).getAsJsonObject().getAsJsonObject("entity").get("prayer_request_id").getAsInt();
		TestSupport.call("POST", "prayer-requests/" + id + "/prayers", bob[1], "{}");
		open(2);
		// Waits for at least two rows, since row 1 is tapped below.
		ListView list = list(home, 2);
		assertEquals("message center", text(R.id.lblHeader));
		assertEquals("Bob Stone prayed for \"Exam\".", ((Message) list.getAdapter().getItem(0)).getBody());
		// The colour is read as the drawable resource the row's side image was created from.
		assertEquals(R.drawable.green, sideColor(list, 0));
		// Row 1 opens a screen that shows the follow button.
		list.performItemClick(null, 1, 1);
		TestSupport.waitFor(() -> shows(home, R.id.imgBtnFollow));
		// Back returns to the message list so that row 0 can be tapped.
		home.onBackPressed();
		list.performItemClick(null, 0, 0);
		// The prayer message opens a screen recognised by its prayer-map cell.
		TestSupport.waitFor(() -> home.findViewById(R.id.lbcPrayerMap) != null);
	}

	private static int sideColor(ListView list, int row)
	{
		// Builds the row's view afresh, with no view to reuse, and reads which drawable resource
		// the side image came from through its Robolectric shadow.
		ImageView side = (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.imgSideColor);
		return shadowOf(side.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void messageColoursFollowTypeAndInteraction()
	{
		// {notification type, interaction, side colour}
		int[][] cases = {{1, 3, R.drawable.blue}, {2, 2, R.drawable.orange}, {3, 1, R.drawable.green}, {4, 3, R.drawable.blue},
				{5, 3, R.drawable.purple}, {6, 1, R.drawable.purple}, {7, 3, R.drawable.green}, {8, 2, R.drawable.green},
				{9, 3, R.drawable.green}, {10, 3, R.drawable.red}, {11, 1, R.drawable.red}, {99, 3, R.drawable.green}};
		// Each message is parsed from JSON that holds only these two fields, so nothing else can
		// affect its colour.
		Message[] messages = new Message[cases.length];
		for (int i = 0; i < cases.length; i++)
			messages[i] = new Gson().fromJson("{\"notification_type_id\":" + cases[i][0] + ",\"notification_object_interaction\":" + cases[i][1] + "}", Message.class);
		// The list and its adapter run on the application context; no activity is needed.
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		list.setAdapter(new MessageListAdapter(RuntimeEnvironment.getApplication(), messages));
		// Row i must match case i; for example type 99, which is not among the others, expects
		// green.
		for (int i = 0; i < cases.length; i++)
			assertEquals("type " + cases[i][0] + " interaction " + cases[i][1], cases[i][2], sideColor(list, i));
	}

	@Test
	public void resourcesListCategoriesThenArticlesWithTheirImages()
	{
		// Row 6 opens the resources, which first list categories.
		open(6);
		ListView categories = list(home, 1);
		assertEquals("Health", ((Category) categories.getAdapter().getItem(0)).getTitle());
		categories.performItemClick(null, 0, 0);
		// Tapping the first category opens its articles, and the test waits for at least two of
		// them.
		ListView articles = list(home, 2);
		Resource first = (Resource) articles.getAdapter().getItem(0);
		// getView builds a row directly, so its title, description and image can be read.
		final ListItemResourceDetail row = (ListItemResourceDetail) articles.getAdapter().getView(0, null, articles);
		assertEquals("Praying Through Illness: Finding peace while you or someone you love is sick.", row.getTitle() + ": " + row.getDescription());
		// The image arrives later, so the row's ImageView is polled until it holds a drawable.
		TestSupport.waitFor(() -> ((ImageView) row.findViewById(R.id.imgResource)).getDrawable() != null);
		articles.performItemClick(null, 0, 0);
		Intent article = nextStarted();
		// Tapping an article starts a VIEW intent for that article's URL.
		assertEquals(Intent.ACTION_VIEW + " " + first.getURL(), article.getAction() + " " + article.getDataString());
	}
}
