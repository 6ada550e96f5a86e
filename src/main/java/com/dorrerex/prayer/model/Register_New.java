package com.dorrerex.prayer.model;

import com.google.gson.Gson;

/**
 * Register for abstract new account structure
 * @category Model
 */
public class Register_New {
	/**
	 * Keys come from the field names: first_name, last_name, email, password and
	 * receive_email_updates, the same flag name the user objects come back with.
	 */
	private String first_name;
	private String last_name;
	private String email;
	private String password;
	private boolean receive_email_updates;
	
	public Register_New(String firstName, String lastName, String email, String password, boolean isReceivingEmailUpdates) {
		this.first_name = firstName;
		this.last_name = lastName;
		this.email = email;
		this.password = password;
		this.receive_email_updates = isReceivingEmailUpdates;
	}
	
	public String toJSONString() {
		Gson gson = new Gson();
		return gson.toJson(this, this.getClass());
	}
}
