package com.dorrerex.prayer.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dorrerex.prayer.TestSupport;
import com.dorrerex.prayer.model.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The error paths every request screen rests on: a failed response whose body is no JSON error,
 * and a successful status whose body breaks off.
 */
@RunWith(RobolectricTestRunner.class)
public class RESTResultTest {

	@Test
	public void errorBodyThatIsNotJsonLeavesMessageForStatusText() {
		// An HTML error page must not become the shown message; MessageHelper then uses the status text.
		assertNull(RESTResult.RESTError.newRESTErrorFromJSON("<html><body>Bad Gateway</body></html>").getMessage());
		assertNull(RESTResult.RESTError.newRESTErrorFromJSON(null).getMessage());
	}

	@Test
	public void bodyThatBreaksOffFailsTheRequest() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket client = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
					while (!request.readLine().isEmpty()) {
					}
					// A 200 whose announced chunk never ends: the connection drops mid-body
					client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n40\r\n{\"result\":0,".getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					// the request's own failure is what the test reads
				}
			}).start();
			AppState.getInstance(RuntimeEnvironment.getApplication());
			RESTResult[] result = new RESTResult[1];
			RESTRequester.restGET("http://127.0.0.1:" + server.getLocalPort() + "/users", r -> result[0] = r);
			TestSupport.waitFor(() -> result[0] != null);
			assertFalse(result[0].isSuccessful());
		}
	}
}
