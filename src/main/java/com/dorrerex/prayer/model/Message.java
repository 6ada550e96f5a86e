package com.dorrerex.prayer.model;

import com.dorrerex.prayer.net.BaseGsonQuery;

/**
 * Abstract object structure for a received message.
 * This also holds a GSON object query structure
 * for a single message as well as a Message list GSON object
 * query structure.
 * 
 * @category Model
 */
public class Message {
	/**
	 * Field names must match the server's JSON keys, because Gson fills them by name.
	 */
	private int notification_id;
	private int notification_object_id;
	private int notification_type_id;
	private int notification_object_interaction;
	private String body;
	private boolean is_new;
	private String date_notified;
	
	/* Set by the server */
	public String[] error_messages;

	public int getNotificationId() {
		return notification_id;
	}

	public void setNotificationId(int notification_id) {
		this.notification_id = notification_id;
	}

	public int getNotificationObjectId() {
		return notification_object_id;
	}

	public void setNotificationObjectId(int notification_object_id) {
		this.notification_object_id = notification_object_id;
	}

	public int getNotificationTypeId() {
		return notification_type_id;
	}

	public void setNotificationTypeId(int notification_type_id) {
		this.notification_type_id = notification_type_id;
	}

	public int getNotificationObjectInteraction() {
		return notification_object_interaction;
	}

	public void setNotificationObjectInteraction(int notification_object_interaction) {
		this.notification_object_interaction = notification_object_interaction;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * Returns the is_new field; the doubled "Is" comes from that field name.
	 */
	public boolean isIsNew() {
		return is_new;
	}

	public void setIsNew(boolean is_new) {
		this.is_new = is_new;
	}

	public String getDateNotified() {
		return date_notified;
	}

	public void setDateNotified(String date_notified) {
		this.date_notified = date_notified;
	}
	
	/**
	 * GSON list of messages
	 */
	public class MessagesGsonQuery extends BaseGsonQuery {

		public class MessageEntity {
			public Message[] notifications; /* Array */
			public int count;
			public String[] error_messages; /* Array */

		}
		public MessageEntity entity;

		@Override
		public boolean hasEntityData() {
			// An empty notifications array counts as no data, even with a result of 0.
			return (entity != null && entity.notifications != null && entity.notifications.length > 0 && getResult() == 0);
		}
	}

	/**
	 * GSON query object for a single message
	 */
 	public class MessageGsonQuery extends BaseGsonQuery {

		public Message entity;

		@Override
		public boolean hasEntityData() {
			// Only the entity and a result of 0 are checked; the message fields may still be
			// defaults.
			return (entity != null && getResult() == 0);
		}
	}
	
}
