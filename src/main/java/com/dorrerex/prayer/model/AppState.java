package com.dorrerex.prayer.model;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dorrerex.prayer.PrayerApplication;
import com.dorrerex.prayer.facebook.FacebookManager;
import com.dorrerex.prayer.facebook.FacebookUser;
import com.dorrerex.prayer.helpers.SettingsHelper;

/**
 * App State abstract structure which information 
 * about current application state
 * @category Model
 */
public class AppState {
	/**
	 * Shared by all instances; every constructor call replaces it, so it holds the context passed
	 * most recently.
	 */
	private static Context context = null;
	private static AppState instance;
	
	private FacebookUser facebookUser;
	private AuthenticatedSession session;
	
	public static final String LOGIN_SESSION_USER_ID_KEY = "LOGIN_SESSION_USER_ID_KEY";
	public static final String LOGIN_SESSION_PASSWORD_KEY = "LOGIN_SESSION_PASSWORD_KEY";
	public static final String LOGIN_SESSION_FIRST_NAME_KEY = "LOGIN_SESSION_FIRST_NAME_KEY";
	public static final String LOGIN_SESSION_LAST_NAME_KEY = "LOGIN_SESSION_LAST_NAME_KEY";
	public static final String LOGIN_SESSION_EMAIL_KEY = "LOGIN_SESSION_EMAIL_KEY";
	public static final String LOGIN_SESSION_REGISTER_DATE_KEY = "LOGIN_SESSION_REGISTER_DATE_KEY";
	public static final String LOGIN_SESSION_AUTH_TOKEN_KEY = "LOGIN_SESSION_AUTH_TOKEN_KEY";
	public static final String LOGIN_SESSION_FACEBOOK_ID_KEY = "LOGIN_SESSION_FACEBOOK_ID_KEY";
	public static final String LOGIN_SESSION_IS_LOGGED_IN_WITH_FACEBOOK_KEY = "LOGIN_SESSION_IS_LOGGED_IN_WITH_FACEBOOK_KEY"; 
	
	/**
	 * Get the current application instance
	 * @param pContext Applications context
	 * @return AppState
	 */
	public static AppState getInstance(Context pContext) {
		// Caching Instance
		if (instance == null) instance = new AppState(pContext);
		
		// Return value
		return instance;
	}
	
	/**
	 * Public, so calling it directly replaces the shared context and reloads the cache, but
	 * getInstance keeps returning the first instance it built.
	 */
	public AppState(Context pContext) {
		context = pContext;
		// Runs in the constructor, so a cached login is already restored when getInstance first
		// returns.
		this.loadCachedSessionObject();
	}
	
	/**
	 * Returns the Session Object for the current
	 * application session
	 * @return AuthenticatedSession
	 */
	public AuthenticatedSession getSession() {
		return session;
	}
	
	/**
	 * Set the Session Object for the current
	 * application session and caches it
	 * @param session AuthenticatedSession
	 */
	public void setSession(AuthenticatedSession session) {
		this.session = session;
		this.cacheSessionObject();
	}
	
	/**
	 * Returns the Facebook User Object for 
	 * current login session
	 * @return FacebookUser
	 */
	public FacebookUser getFacebookUser() {
		return facebookUser;
	}
	
	/**
	 * Set the Facebook User Object for the current
	 * application login session
	 * @param facebookUser FacebookUser
	 */
	public void setFacebookUser(FacebookUser facebookUser) {
		this.facebookUser = facebookUser;
	}
	
	/**
	 * Loads the current authenticated session through
	 * a cached session object
	 * @return boolean Success of loading the session
	 */
	private boolean loadCachedSessionObject() {
		boolean success = false;
		User myUser = new User();
		myUser.setUserID(SettingsHelper.getString(context, LOGIN_SESSION_USER_ID_KEY, null));
		myUser.setPassword(SettingsHelper.getString(context, LOGIN_SESSION_PASSWORD_KEY, null));
		myUser.setFirstName(SettingsHelper.getString(context, LOGIN_SESSION_FIRST_NAME_KEY, null));
		myUser.setLastName(SettingsHelper.getString(context, LOGIN_SESSION_LAST_NAME_KEY, null));
		myUser.setEmail(SettingsHelper.getString(context, LOGIN_SESSION_EMAIL_KEY, null));
		myUser.setRegisterDate(SettingsHelper.getString(context, LOGIN_SESSION_REGISTER_DATE_KEY, null));
		// A missing Facebook ID becomes "0" rather than null, and setSession below writes that "0"
		// back to storage.
		myUser.setFacebookID(SettingsHelper.getString(context, LOGIN_SESSION_FACEBOOK_ID_KEY, "0"));
		myUser.setLoggedInWithFacebook(SettingsHelper.getBoolean(context, LOGIN_SESSION_IS_LOGGED_IN_WITH_FACEBOOK_KEY, false));
		
		AuthenticatedSession mySession = new AuthenticatedSession();
		mySession.setAuthKey(SettingsHelper.getString(context, LOGIN_SESSION_AUTH_TOKEN_KEY, null));
		mySession.setUser(myUser);
		
		// Check required fields to be set - User, authKey
		if (myUser.getEmail() != null && mySession.getAuthKey() != null) {
			// setSession also calls cacheSessionObject, which writes back the values that were
			// just read.
			setSession(mySession);
			success = true;
		}
		
		return success;
	}
	
	/**
	 * Caches the current Session object
	 */
	public void cacheSessionObject() {
		// A null session leaves storage untouched, so old values are kept. A non-null session must
		// carry a user; getUser() is dereferenced without a check.
		if (session != null) {
			SettingsHelper.setString(context,LOGIN_SESSION_USER_ID_KEY, session.getUser().getUserID());
			SettingsHelper.setString(context,LOGIN_SESSION_PASSWORD_KEY, session.getUser().getPassword()); 
			SettingsHelper.setString(context,LOGIN_SESSION_FIRST_NAME_KEY, session.getUser().getFirstName());
			SettingsHelper.setString(context,LOGIN_SESSION_LAST_NAME_KEY, session.getUser().getLastName());
			SettingsHelper.setString(context,LOGIN_SESSION_EMAIL_KEY, session.getUser().getEmail());
			SettingsHelper.setString(context,LOGIN_SESSION_REGISTER_DATE_KEY, session.getUser().getRegisterDate());
			SettingsHelper.setString(context,LOGIN_SESSION_AUTH_TOKEN_KEY, session.getAuthKey());
			SettingsHelper.setString(context,LOGIN_SESSION_FACEBOOK_ID_KEY, session.getUser().getFacebookID());
			SettingsHelper.setBoolean(context,LOGIN_SESSION_IS_LOGGED_IN_WITH_FACEBOOK_KEY, session.getUser().isLoggedInWithFacebook());
		}
	}
	
	/**
	 * Returns the current User Object for the
	 * current logged in session
	 * @return User
	 */
	public User getCurrentUser() {
		// Null when there is no session.
		User currentUser = null;
		if (getSession() != null) {
			currentUser = getSession().getUser();
		}
		return currentUser;
	}
	
	/**
	 * Returns the current User ID for the
	 * current logged in session
	 * @return String
	 */
	public String getCurrentUserId() {
		// An empty string when there is no session or user, but still null if the user's ID is
		// null.
		String currentUserId = "";
		if (getSession() != null && getSession().getUser() != null) {
			currentUserId = getSession().getUser().getUserID();
		}
		return currentUserId;
	}
	
	/**
	 * Logout of the app in which it destroys the
	 * current Session for the logged in user
	 */
	public void logout() {
		// Memory is cleared before storage. If clearAll did not drop the cached keys, the next
		// AppState would restore this session.
		session = null;
		facebookUser = null;
		SettingsHelper.clearAll(context);
		
		// Facebook logout if session is opened
		FacebookManager facebookManager = FacebookManager.getInstance(context);
		if (FacebookManager.isSessionOpened()) {
			// The callbacks are empty, so nothing waits on the Facebook logout. The "User-Logout"
			// local broadcast is sent whether it succeeds or fails.
			facebookManager.logout(new FacebookManager.FacebookLogoutListener() {
				
				@Override
				public void onWaiting() {
				}
				
				@Override
				public void onLogout() {
				}
				
				@Override
				public void onFail(String cause, Exception ex) {
				}
			});
		}
		
		// Fire user logout
		Intent intent = new Intent("User-Logout");

		// Broadcasts the Intent to receivers in this app.
		LocalBroadcastManager.getInstance(PrayerApplication.getAppContext()).sendBroadcast(intent);
		
	}
}
