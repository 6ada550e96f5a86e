// Stand-in for the Facebook SDK 3.x Response, which no registry serves. It carries the answer the
// local identity gave (a GraphUser, a list of them, or nothing) or an error.
package com.facebook;

public class Response {
	final Object result;
	private final FacebookRequestError error;

	Response(Object result, FacebookRequestError error) {
		this.result = result;
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
