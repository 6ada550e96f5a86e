// Stand-in for the Facebook SDK 3.x HttpMethod, which no registry serves.
package com.facebook;

public enum HttpMethod {
	GET, POST
}
