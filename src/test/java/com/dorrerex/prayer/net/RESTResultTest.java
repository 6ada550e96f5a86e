package com.dorrerex.prayer.net;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The error path every request screen rests on: a failed response whose body is no JSON error.
 */
public class RESTResultTest {

	@Test
	public void errorBodyThatIsNotJsonLeavesMessageForStatusText() {
		// An HTML error page must not become the shown message; MessageHelper then uses the status text.
		assertNull(RESTResult.RESTError.newRESTErrorFromJSON("<html><body>Bad Gateway</body></html>").getMessage());
		assertNull(RESTResult.RESTError.newRESTErrorFromJSON(null).getMessage());
	}
}
