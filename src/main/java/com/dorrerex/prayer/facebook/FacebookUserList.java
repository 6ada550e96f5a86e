/*
 * Holds FacebookUser wrappers; the factory builds one from a GraphUser list, wrapping each entry
 * in its original order.
 */
package com.dorrerex.prayer.facebook;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class FacebookUserList {
	private ArrayList<FacebookUser> users;
	
	/**
	 * Sizes the list to the input count; empty input gives an empty list, and null input throws.
	 */
	public static FacebookUserList newFacebookUserList(List<GraphUser> graphUsers) {
		FacebookUserList facebookUserList = new FacebookUserList(graphUsers.size());
		for (GraphUser graphUser : graphUsers) {
			FacebookUser user = new FacebookUser(graphUser);
			facebookUserList.users.add(user);
		}
		return facebookUserList;
	}
	
	public FacebookUserList() {
		users = new ArrayList<FacebookUser>();
	}
	
	public FacebookUserList(int size) {
		users = new ArrayList<FacebookUser>(size);
	}
	
	/**
	 * Returns the backing list itself, so caller changes alter this object.
	 */
	public ArrayList<FacebookUser> getUsers() {
		return users;
	}
	
	public void setUsers(ArrayList<FacebookUser> users) {
		this.users = users;
	}
}
