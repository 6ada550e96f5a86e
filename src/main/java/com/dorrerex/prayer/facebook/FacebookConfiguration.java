package com.dorrerex.prayer.facebook;

import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings for opening a Facebook session. It travels to FacebookSessionRequestActivity as an
 * Intent extra, so every field is Serializable.
 */
public class FacebookConfiguration implements Serializable {
	private static final long serialVersionUID = 6032154851302573418L;

	/**
	 * null lets the session read the app id from the manifest meta-data
	 * com.facebook.sdk.ApplicationId.
	 */
	private String appId = null;
	/**
	 * email is read at Facebook log-in and user_friends lists the friends to follow.
	 */
	private ArrayList<String> readPermissions = new ArrayList<String>(Arrays.asList("email", "user_friends"));
	/**
	 * publish_actions lets shareViaPostFeed post to the user's feed.
	 */
	private ArrayList<String> publishPermissions = new ArrayList<String>(Arrays.asList("publish_actions"));
	private SessionDefaultAudience defaultAudience = SessionDefaultAudience.FRIENDS;
	private SessionLoginBehavior loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;

	public String getAppId() {
		return appId;
	}

	public List<String> getReadPermissions() {
		return readPermissions;
	}

	public List<String> getPublishPermissions() {
		return publishPermissions;
	}

	public boolean hasPublishPermissions() {
		return !publishPermissions.isEmpty();
	}

	public SessionDefaultAudience getDefaultAudience() {
		return defaultAudience;
	}

	public SessionLoginBehavior getLoginBehavior() {
		return loginBehavior;
	}
}
