package com.dorrerex.prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorrerex.prayer.net.RESTResult;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.UUID;

/**
 * Helpers of the job tests: accounts seeded over plain HTTP, the app started from
 * Splash into Home, Home's drawer and the screen on top of its fragment holder.
 */
public class SignedIn
{
	public static String mail(String name)
	{
		return name + "." + UUID.randomUUID() + "@example.org";
	}

	/** Registers an account (password "secret1") and logs it in; returns {user id, auth key}. */
	public static String[] account(String first, String last, String email)
	{
		TestSupport.call("POST", "users", null, "{\"first_name\":\"" + first + "\",\"last_name\":\"" + last + "\",\"email\":\"" + email + "\",\"password\":\"secret1\"}");
		JsonObject entity = JsonParser.parseString(TestSupport.call("POST", "login", null, "{\"email\":\"" + email + "\",\"password\":\"secret1\"}"))
				.getAsJsonObject().getAsJsonObject("entity");
		return new String[] {entity.getAsJsonObject("user").get("user_id").getAsString(), entity.get("authkey").getAsString()};
	}

	public static void follow(String[] who, String[] whom)
	{
		TestSupport.call("POST", "users/" + who[0] + "/following", who[1], "{\"user_id\":\"" + whom[0] + "\"}");
	}

	/** Posts a public request as the key's user, at the place when given, and returns its id. */
	public static int post(String authKey, String title, int category, Double latitude, Double longitude)
	{
		String at = latitude == null ? "" : ",\"latitude\":" + latitude + ",\"longitude\":" + longitude;
		return JsonParser.parseString(TestSupport.call("POST", "prayer-requests", authKey, "{\"title\":\"" + title
				+ "\",\"body\":\"Please pray\",\"privacy_type\":1,\"categories\":[" + category + "]" + at + "}"))
				.getAsJsonObject().getAsJsonObject("entity").get("prayer_request_id").getAsInt();
	}

	/**
	 * Starts the app from its launcher activity, which goes to Home with the saved session; Home
	 * covers the splash, as on a device. Returns Home's controller.
	 */
	public static ActivityController<HomeActivity> startHome()
	{
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Intent home = shadowOf(splash.get()).getNextStartedActivity();
		splash.pause().stop();
		return Robolectric.buildActivity(HomeActivity.class, home).setup();
	}

	/** Builds the activity that from started last, as the system would, after checking its class. */
	public static <T extends Activity> T opened(Activity from, Class<T> type)
	{
		TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T next = Robolectric.buildActivity(type, intent).setup().get();
		TestSupport.waitFor(() -> true);
		return next;
	}

	/** Hands a finished child's result back to the activity that started it. */
	public static void returnResult(Activity caller, Activity child)
	{
		assertTrue(child.isFinishing());
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Taps a row of the drawer's list. */
	public static void drawer(HomeActivity home, int position)
	{
		ListView rows = (ListView) home.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		rows.performItemClick(null, position, position);
		TestSupport.waitFor(() -> true);
	}

	/** The view of the fragment on top of Home's stack. */
	public static View top(HomeActivity home)
	{
		ViewGroup holder = (ViewGroup) home.findViewById(R.id.layoutFragmentHolder);
		return holder.getChildAt(holder.getChildCount() - 1);
	}

	/** The list of the screen on top, once it has an adapter with at least min rows. */
	public static ListView list(final HomeActivity home, final int min)
	{
		final ListView[] list = new ListView[1];
		TestSupport.waitFor(() -> (list[0] = (ListView) top(home).findViewById(R.id.lvFragmentListView)) != null
				&& list[0].getAdapter() != null && list[0].getAdapter().getCount() >= min);
		return list[0];
	}

	public static boolean shows(HomeActivity home, int id)
	{
		return home.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The showing alert whose title or message holds the text, or null. */
	public static AlertDialog dialog(String text)
	{
		for (Dialog d : ShadowDialog.getShownDialogs())
		{
			if (d instanceof AlertDialog && d.isShowing()
					&& (shadowOf((AlertDialog) d).getTitle() + "\n" + shadowOf((AlertDialog) d).getMessage()).contains(text))
				return (AlertDialog) d;
		}
		return null;
	}

	/** A successful reply carrying the body, as a screen's request would hand it on. */
	public static RESTResult reply(String body)
	{
		RESTResult reply = new RESTResult("", "");
		reply.setSuccessful(true);
		reply.setSuccessData(new RESTResult.RESTSuccess());
		reply.getSuccessData().setResponseData(body);
		return reply;
	}

	/** How many events of this name and action the Flurry stand-in has logged. */
	public static int flurryEvents(String name, String action)
	{
		int count = 0;
		for (Map.Entry<String, Map<String, String>> e : FlurryAgent.getLoggedEvents())
		{
			if (name.equals(e.getKey()) && action.equals(e.getValue().get("com.dorrerex.prayer.ANALYTICS_ACTION_KEY")))
				count++;
		}
		return count;
	}

	/** Opens a session of the Facebook stand-in, or closes any left from another test. */
	public static void facebook(boolean open)
	{
		Session session = open ? new Session.Builder(RuntimeEnvironment.getApplication()).build() : null;
		Session.setActiveSession(session);
		if (open)
			session.openForRead(null);
	}
}
