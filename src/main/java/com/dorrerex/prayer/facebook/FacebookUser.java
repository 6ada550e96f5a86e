/*
 * Wraps a Facebook SDK GraphUser with app-side state: two caller-set flags and a cached profile
 * Bitmap, none of which this class fills in itself. The picture URL is derived from the wrapped
 * user's id, so replacing the user through setGraphUser changes it.
 */
package com.dorrerex.prayer.facebook;

import android.graphics.Bitmap;

import com.facebook.model.GraphUser;

public class FacebookUser {
	private static final String URL_PICTURE_FORMAT = "http://graph.facebook.com/%s/picture";
	
	private GraphUser graphUser;
	private boolean isFBGodVineAppUser;
	private boolean isInvitedToFBGodVineApp;
	private Bitmap loadedProfileImage;
	
	public FacebookUser(GraphUser graphUser) {
		this.graphUser = graphUser;
	}
	
	public GraphUser getGraphUser() {
		return graphUser;
	}
	
	public void setGraphUser(GraphUser graphUser) {
		this.graphUser = graphUser;
	}
	
	public boolean isFBGodVineAppUser() {
		return isFBGodVineAppUser;
	}
	
	public void setFBGodVineAppUser(boolean isFBGodVineAppUser) {
		this.isFBGodVineAppUser = isFBGodVineAppUser;
	}
	
	public boolean isInvitedToFBGodVineApp() {
		return isInvitedToFBGodVineApp;
	}
	
	public void setInvitedToFBGodVineApp(boolean isInvitedToFBGodVineApp) {
		this.isInvitedToFBGodVineApp = isInvitedToFBGodVineApp;
	}
	
	public Bitmap getLoadedProfileImage() {
		return loadedProfileImage;
	}
	
	public void setLoadedProfileImage(Bitmap loadedProfileImage) {
		this.loadedProfileImage = loadedProfileImage;
	}
	
	/**
	 * Calls getId on the wrapped user, so a null user from the constructor or setter throws here.
	 */
	public String getProfileImageURL() {
		return String.format(URL_PICTURE_FORMAT, graphUser.getId());
	}
}
