package com.dorrerex.prayer.model;

import com.google.gson.Gson;

/**
 * Login for abstract email login structure
 * @category Model
 */
public class Login {
	/**
	 * Keys come from the field names: {"email":"...","password":"..."}.
	 */
	private String email;
	private String password;
	
	public String toJSONString() {
		Gson gson = new Gson();
		return gson.toJson(this, this.getClass());
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
}
