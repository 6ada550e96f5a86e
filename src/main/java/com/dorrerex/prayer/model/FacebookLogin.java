/*
 * Holds a Facebook id, access token, email, first name and last name, set through plain setters,
 * and serializes them together to JSON.
 */
package com.dorrerex.prayer.model;

import com.google.gson.Gson;

/**
 * Facebook Login for abstract facebook login structure
 * @category Model
 */
public class FacebookLogin {
	/**
	 * Gson skips static fields, so these key constants never appear in the JSON output; only the
	 * instance fields below do.
	 */
	private static final String KEY_FACEBOOK_ID = "facebook_id";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_FIRSTNAME = "first_name";
	private static final String KEY_LASTNAME = "last_name";
	
	private String facebook_id;
	private String access_token;
	private String email;
	private String first_name;
	private String last_name;
	

	
	/**
	 * Each instance field is written under its own snake_case name, and Gson by default leaves out
	 * any field that is still null, so an unset email yields no email key.
	 */
	public String toJSONString() {
		Gson gson = new Gson();
		return gson.toJson(this, this.getClass());
	}
	
	public String getFacebookId() {
		return facebook_id;
	}
	
	public void setFacebookId(String facebookId) {
		this.facebook_id = facebookId;
	}
	
	public String getAccessToken() {
		return access_token;
	}
	
	public void setAccessToken(String accessToken) {
		this.access_token = accessToken;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getFirstName() {
		return first_name;
	}
	
	public void setFirstName(String firstName) {
		this.first_name = firstName;
	}
	
	public String getLastName() {
		return last_name;
	}
	
	public void setLastName(String lastName) {
		this.last_name = lastName;
	}
	
}
