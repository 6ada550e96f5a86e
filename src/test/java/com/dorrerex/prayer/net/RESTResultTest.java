package com.dorrerex.prayer.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrerex.prayer.constants.Enums;

import org.junit.Test;

/**
 * Error paths every request screen rests on: what a failed response turns into, and the
 * notification type a message list switches on.
 */
public class RESTResultTest {

	@Test
	public void errorBodyThatIsNotJsonLeavesMessageForStatusText() {
		// An HTML error page must not become the shown message; MessageHelper then uses the status text.
		assertNull(RESTResult.RESTError.newRESTErrorFromJSON("<html><body>Bad Gateway</body></html>").getMessage());
		assertNull(RESTResult.RESTError.newRESTErrorFromJSON(null).getMessage());
		assertEquals("Not Found", Enums.HttpStatusCode.getDesc(404));
		assertEquals("", Enums.HttpStatusCode.getDesc(599));
	}

	@Test
	public void errorBodyWithServerMessagesCarriesThem() {
		String message = RESTResult.RESTError.newRESTErrorFromJSON(
				"{\"result\":1,\"entity\":{\"error_messages\":[\"Wrong password\"]}}").getMessage();
		assertTrue(message, message.contains("Wrong password"));
	}

	@Test
	public void unknownNotificationTypeFallsBackInsteadOfNull() {
		assertEquals(Enums.NotificationTypes.Unknown, Enums.NotificationTypes.getEnumByValue(999));
		assertEquals(Enums.NotificationTypes.Following, Enums.NotificationTypes.getEnumByValue(9));
	}
}
