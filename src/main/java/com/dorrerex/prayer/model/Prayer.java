package com.dorrerex.prayer.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Prayer class for one person praying for a prayer request. It travels inside PrayerRequest
 * extras, so it is Serializable.
 * @category Model
 */
public class Prayer implements Serializable {
	private static final long serialVersionUID = 4719355023466839171L;
	
	/**
	 * Fields use the JSON key names so Gson can fill them directly. latitude and longitude are
	 * null when the prayer was sent without a location.
	 */
	public int prayer_request_id;
	public String user_id;
	public String first_name;
	private String last_name;
	private Double latitude;
	private Double longitude;
	
	/**
	 * Client only: the number of this prayer's pin on the map. transient keeps it out of JSON.
	 */
	private transient int markerIndex;
	
	public String getUserId() {
		return user_id;
	}
	
	public String getFirstName() {
		return first_name;
	}
	
	public String getLastName() {
		return last_name;
	}
	
	public Double getLatitude() {
		return latitude;
	}
	
	public Double getLongitude() {
		return longitude;
	}
	
	public int getMarkerIndex() {
		return markerIndex;
	}
	
	public void setMarkerIndex(int markerIndex) {
		this.markerIndex = markerIndex;
	}
	
	/**
	 * POST object for JSON communication
	 * abstract object structure for Prayer
	 */
	public static class POST_Prayer {
		/**
		 * Serialized by field name; a null location is left out, giving {}.
		 */
		Double longitude;
		Double latitude;
		
		public POST_Prayer(Double longitude, Double latitude) {
			this.longitude = longitude;
			this.latitude = latitude;
		}
		
		public String toJSONString() {
			Gson gson = new Gson();
			return gson.toJson(this, this.getClass());
		}
	}
}
