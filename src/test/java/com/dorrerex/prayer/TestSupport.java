package com.dorrerex.prayer;

import android.os.Looper;

import com.dorrerex.prayer.model.AppState;
import com.dorrerex.prayer.model.AuthenticatedSession;
import com.dorrerex.prayer.model.User;
import com.dorrerex.prayer.net.RESTResult;
import com.dorrerex.prayer.net.WebServiceAPI;
import com.google.gson.Gson;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Shared test helper: starts the web-service stand-in (stubs/java/server) once per JVM, waits for
 * background requests while idling the main looper, seeds data over plain HTTP and signs in the
 * way LogInActivity does.
 */
public class TestSupport
{
	/**
	 * Starts the stand-in on a free port unless this JVM already has one, and points both URL
	 * settings at it. Call it before WebServiceAPI is loaded. Returns the API base URL.
	 */
	public static synchronized String startServer()
	{
		// The properties are JVM-wide, so a server started from another sandbox is reused
		if (System.getProperty("prayer.api.url") == null)
		{
			try
			{
				String base = server.PrayerServer.start(0);
				System.setProperty("prayer.upgrade.url", base + "alerts/upgrade-alert.json");
				System.setProperty("prayer.api.url", base + "app/");
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
		}
		return System.getProperty("prayer.api.url");
	}

	/**
	 * Runs the main looper with its clock kept in step with the sleeps until the condition holds;
	 * fails after about 15 s.
	 */
	public static void waitFor(Callable<Boolean> condition)
	{
		// Counted in sleeps: System.nanoTime() in the sandbox is Robolectric's paused clock
		for (int i = 0; i < 750; i++)
		{
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try
			{
				if (condition.call())
				{
					return;
				}
				Thread.sleep(20);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
		Assert.fail("Condition not met within 15 s");
	}

	/**
	 * A raw call to the stand-in, e.g. call("POST", "users", null, "{...}"), to seed data as
	 * another user. path is relative to the API base URL; returns the response body.
	 */
	public static String call(String method, String path, String authKey, String jsonBody)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(startServer() + path).openConnection();
			connection.setRequestMethod(method);
			if (authKey != null)
			{
				connection.setRequestProperty("authKey", authKey);
			}
			if (jsonBody != null)
			{
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				connection.getOutputStream().write(jsonBody.getBytes(StandardCharsets.UTF_8));
			}
			InputStream in = connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream();
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Registers the account if it is new, logs in through WebServiceAPI and puts the session into
	 * AppState as LogInActivity does, so SplashActivity goes straight to Home.
	 */
	public static AuthenticatedSession signIn(String first, String last, String email, String password)
	{
		startServer();
		final RESTResult[] result = new RESTResult[1];
		// An account that already exists answers UserCantCreateUserExists; the login decides
		WebServiceAPI.register(first, last, email, password, false, r -> result[0] = r);
		waitFor(() -> result[0] != null);
		result[0] = null;
		WebServiceAPI.login(email, password, r -> result[0] = r);
		waitFor(() -> result[0] != null);
		Assert.assertTrue("login failed", result[0].isSuccessful());
		AuthenticatedSession.AuthenticatedSessionGsonObject gsonObject = new Gson().fromJson(
				result[0].getSuccessData().getResponseData(), AuthenticatedSession.AuthenticatedSessionGsonObject.class);
		Assert.assertTrue("login refused: " + result[0].getSuccessData().getResponseData(), gsonObject.hasEntityData());
		AuthenticatedSession session = AuthenticatedSession.newAuthenticatedSessionFromGSON(RuntimeEnvironment.getApplication(), gsonObject);
		session.getUser().setPassword(password);
		AppState.getInstance(null).setSession(session);
		User.clearUserLists();
		return session;
	}
}
