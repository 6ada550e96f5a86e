package com.dorrerex.prayer.model;

import com.google.gson.Gson;

/**
 * User Profile for abstract profile update structure
 * @category Model
 */
public class UserProfile {
	/**
	 * Keys come from the field names. password is the current one and new_password the one to
	 * set; fields left null are omitted.
	 */
	private String first_name;
	private String last_name;
	private String email;
	private String password;
	private String new_password;
	private boolean receive_email_updates;
	private String facebook_id;
	
	public String toJSONString() {
		Gson gson = new Gson();
		return gson.toJson(this, this.getClass());
	}
	
	public void setFirstName(String firstName) {
		this.first_name = firstName;
	}
	
	public void setLastName(String lastName) {
		this.last_name = lastName;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setNewPassword(String newPassword) {
		this.new_password = newPassword;
	}
	
	public void setReceivingEmailUpdates(boolean isReceivingEmailUpdates) {
		this.receive_email_updates = isReceivingEmailUpdates;
	}
	
	public void setFacebookID(String facebookID) {
		this.facebook_id = facebookID;
	}
}
