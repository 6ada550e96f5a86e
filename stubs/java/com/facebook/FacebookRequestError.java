// Stand-in for the Facebook SDK 3.x FacebookRequestError, which no registry serves.
package com.facebook;

public final class FacebookRequestError {
	private final FacebookException exception;

	FacebookRequestError(String message) {
		exception = new FacebookException(message);
	}

	public FacebookException getException() {
		return exception;
	}
}
