package com.dorrerex.prayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.Session;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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

	/** Starts the app from its launcher activity, which goes to Home with the saved session. */
	public static HomeActivity startHome()
	{
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		return Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivityForResult().intent).setup().get();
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

	/** Opens a session of the Facebook stand-in, or closes any left from another test. */
	public static void facebook(boolean open)
	{
		Session session = open ? new Session.Builder(RuntimeEnvironment.getApplication()).build() : null;
		Session.setActiveSession(session);
		if (open)
			session.openForRead(null);
	}
}
