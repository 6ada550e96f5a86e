package com.dorrerex.prayer.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dorrerex.prayer.net.BaseGsonQuery;

/**
 * Authenticated session object abstract structure
 * @category Model
 */
public class AuthenticatedSession {
	private User user;
	private String authKey;
	

	/**
	 * Gson shape of the login response. It only counts as data when entity and user are present
	 * and the result is 0.
	 */
	public class AuthenticatedSessionGsonObject extends BaseGsonQuery {
		public class Entity {
			private static final String KEY_USER = "user";
			private static final String KEY_AUTH_KEY = "authKey";
			
			public User.UserGsonObject user;
			/**
			 * Gson matches by field name, so the JSON keys must be exactly user, authkey and
			 * error_messages.
			 */
			public String authkey;
			public String[] error_messages;
		}
		
		public Entity entity;
		
		@Override
		public boolean hasEntityData() {
			return ( entity != null && entity.user != null && getResult() == 0 );
		}
	}
	
	/**
	 * Generates a new session object from a JSON string
	 * @param con
	 * @param JSON
	 * @return AuthenticatedSession
	 */
	public static AuthenticatedSession newAuthenticatedSessionFromJSON(Context con,String JSON) {
		// Never returns null. Malformed or empty JSON yields a session whose user and auth key are
		// null.
		AuthenticatedSession session = null;
		try {
			Gson gson = new GsonBuilder().create();
			AuthenticatedSessionGsonObject gsonObject = gson.fromJson(JSON, AuthenticatedSessionGsonObject.class);
			session = newAuthenticatedSessionFromGSON(con,gsonObject);
		} catch (JsonSyntaxException e) {
			// Session could not be created
			session = new AuthenticatedSession();
		}
		return session;
	}
	
	/**
	 * Generates a new session object from a GSON style object
	 * @param con
	 * @param gsonObject AuthenticatedSessionGsonObject
	 * @return AuthenticatedSession
	 */
	public static AuthenticatedSession newAuthenticatedSessionFromGSON(Context con,AuthenticatedSessionGsonObject gsonObject) {
		// Return value
		AuthenticatedSession session = new AuthenticatedSession();
		
		// When the check fails, an empty session is returned, so callers must test getUser() and
		// getAuthKey().
		if (gsonObject != null && gsonObject.hasEntityData()) {
			try {
				User user = new User();
				user.setUserID(gsonObject.entity.user.user_id);
				user.setEmail(gsonObject.entity.user.email);
				user.setFirstName(gsonObject.entity.user.first_name);
				user.setLastName(gsonObject.entity.user.last_name);
				user.setFacebookID(gsonObject.entity.user.facebook_id);
				// These two values are not among the keys AppState caches, so they are lost when
				// the session is reloaded from storage.
				user.setReceivingEmailUpdates(gsonObject.entity.user.receive_email_updates);
				user.setLastUpdated(gsonObject.entity.user.last_updated);
				
				session.setUser(user);
				session.setAuthKey(gsonObject.entity.authkey);
				
				// Runs on every successful parse, using the ID just copied into the user.
				User.setupFollowers(con, user.getUserID(),null);
				
			} catch (JsonSyntaxException e) {
				// Session could not be created
			}
		}
		return session;
	}
	
	/**
	 * Returns the current User Object for
	 * current session
	 * @return User
	 */
	public User getUser() {
		return user;
	}
	
	/**
	 * Sets the User Object for the session
	 * @param user
	 */
	public void setUser(User user) {
		this.user = user;
	}
	
	public String getAuthKey() {
		return authKey;
	}
	
	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}
}
