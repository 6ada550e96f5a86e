/*
 * Models one encouragement attached to a prayer request, with snake_case fields that Gson fills
 * directly from server JSON. Two nested query types wrap server replies: one for a list with a
 * count, and one for a single encouragement. POST_Encouragement carries only the body and privacy
 * type a client sends, and turns itself into JSON.
 */
package com.dorrerex.prayer.model;

import com.google.gson.Gson;
import com.dorrerex.prayer.net.BaseGsonQuery;

import java.io.Serializable;

/**
 * Encouragement class for abstract encouragement object
 * structure
 * @category Model
 */
public class Encouragement implements Serializable {
	private static final long serialVersionUID = -8387900658006169334L;
	
	/**
	 * These field names match the JSON keys, since Gson maps by field name here.
	 */
	private int encouragement_id;
	private int prayer_request_id;
	private String body;
	private int privacy_type;
	private String user_id;
	private String user_first_name;
	private String user_last_name;
	
	public String[] error_messages; /* Array */

	public int getEncouragementId() {
		return encouragement_id;
	}
	
	public void setEncouragementId(int encouragement_id) {
		this.encouragement_id = encouragement_id;
	}
	
	public int getPrayerRequestId() {
		return prayer_request_id;
	}
	
	public void setPrayerRequestId(int prayer_request_id) {
		this.prayer_request_id = prayer_request_id;
	}
	
	public String getBody() {
		return body;
	}
	
	public void setBody(String body) {
		this.body = body;
	}
	
	public int getPrivacyType() {
		return privacy_type;
	}
	
	public void setPrivacyType(int privacy_type) {
		this.privacy_type = privacy_type;
	}
	
	public String getUserId() {
		return user_id;
	}
	
	public void setUserId(String user_id) {
		this.user_id = user_id;
	}
	
	public String getUserFirstName() {
		return user_first_name;
	}
	
	public void setUserFirstName(String user_first_name) {
		this.user_first_name = user_first_name;
	}
	
	public String getUserLastName() {
		return user_last_name;
	}
	
	public void setUserLastName(String user_last_name) {
		this.user_last_name = user_last_name;
	}
	
	/**
	 * This is plain concatenation, so a null part prints as "null": first name "Ann" with no last
	 * name gives "Ann null".
	 */
	public String getUserFullName() {
		return user_first_name+" "+user_last_name;
	}
	
	/**
	 * Encouragement for listing GSON abstract object
	 * structure
	 */
	public class EncouragementGsonQuery extends BaseGsonQuery {
		public class EncouragementEntity {
			public Encouragement[] encouragements; /* Array */
			public int count;
			public String[] error_messages; /* Array */
			
		}
		
		public EncouragementEntity entity;
		
		@Override
		public boolean hasEntityData() {
			// An empty encouragements array is treated the same as a missing one, so a zero-length
			// list reports no data.
			return (entity != null && entity.encouragements != null && entity.encouragements.length > 0 && getResult() == 0);
		}
	}
	
	/**
	 * Encouragement for a single object of a 
	 * GSON abstract object structure
	 */
	public class EncouragementGsonQuery2 extends BaseGsonQuery {
		public Encouragement entity;
		@Override
		public boolean hasEntityData() {
			// Unlike the list query, only the entity and the result code are checked.
			return (entity != null && getResult() == 0);
		}
	}
	
	/**
	 * POST object for JSON communication
	 * abstract object structure for Encouragement 
	 *
	 */
	public static class POST_Encouragement {
		String body;
		int privacy_type;
		
		public POST_Encouragement(String body, int privacy_type) {
			this.body = body;
			this.privacy_type = privacy_type;
		}
		
		public String toJSONString() {
			Gson gson = new Gson();
			// Gson writes both fields under their own names, so "Hi" and 1 give
			// {"body":"Hi","privacy_type":1}. A null body is left out.
			return gson.toJson(this, this.getClass());
		}
	}
}
