package com.dorrerex.prayer.net;

import com.dorrerex.prayer.TestSupport;
import com.dorrerex.prayer.model.AuthenticatedSession;
import com.dorrerex.prayer.model.User;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebServiceAPITest
{
	private final RESTResult[] result = new RESTResult[1];

	private String await()
	{
		TestSupport.waitFor(() -> result[0] != null);
		assertTrue(result[0].isSuccessful());
		String body = result[0].getSuccessData().getResponseData();
		result[0] = null;
		return body;
	}

	@Test
	public void registerThenLogInAndAWrongPasswordIsRefusedWithTheServerMessage()
	{
		TestSupport.startServer();
		String email = "ann." + UUID.randomUUID() + "@example.org";
		Gson gson = new Gson();

		WebServiceAPI.register("Ann", "Lee", email, "secret1", true, r -> result[0] = r);
		User.UserGsonQuery registered = gson.fromJson(await(), User.UserGsonQuery.class);
		assertTrue(registered.hasEntityData());

		WebServiceAPI.login(email, "secret1", r -> result[0] = r);
		AuthenticatedSession.AuthenticatedSessionGsonObject login = gson.fromJson(await(), AuthenticatedSession.AuthenticatedSessionGsonObject.class);
		assertTrue(login.hasEntityData());
		AuthenticatedSession session = AuthenticatedSession.newAuthenticatedSessionFromGSON(RuntimeEnvironment.getApplication(), login);
		assertEquals(registered.entity.user_id, session.getUser().getUserID());
		assertEquals("Ann", session.getUser().getFirstName());
		assertTrue(session.getUser().isReceivingEmailUpdates());
		assertNotNull(session.getAuthKey());

		WebServiceAPI.login(email, "wrong", r -> result[0] = r);
		AuthenticatedSession.AuthenticatedSessionGsonObject refused = gson.fromJson(await(), AuthenticatedSession.AuthenticatedSessionGsonObject.class);
		assertFalse(refused.hasEntityData());
		// The text LogInActivity appends to its "We're Sorry" message
		assertEquals("It appears the following error(s) occurred:\n\nThe email address or password is incorrect.\n",
				refused.getError(refused.entity.error_messages));
	}
}
