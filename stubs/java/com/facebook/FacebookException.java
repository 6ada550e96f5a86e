// Stand-in for the Facebook SDK 3.x FacebookException, which no registry serves.
package com.facebook;

public class FacebookException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
