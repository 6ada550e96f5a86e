// Stand-in for the Facebook SDK 3.x GraphUser, which no registry serves (only the members the app
// calls).
package com.facebook.model;

public interface GraphUser {
	String getId();

	String getFirstName();

	String getLastName();

	Object getProperty(String propertyName);
}
