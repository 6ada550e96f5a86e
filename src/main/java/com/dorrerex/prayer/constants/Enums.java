package com.dorrerex.prayer.constants;

/**
 * Enumerations shared across the app. The privacy and notification type ids are the numbers the
 * web service sends and expects (privacy_type, notification_type_id).
 */
public class Enums {

	/**
	 * A set of tabs shown by a view pager. The constant names are the tab labels, and the
	 * declaration order is the page order.
	 */
	public interface BaseViewPagerEnum {
		/**
		 * Whether tapping the checked tab unchecks it.
		 */
		public boolean getAllowUnCheck();
	}

	public enum HomeTabs implements BaseViewPagerEnum {
		all, following, nearby, categories;

		public boolean getAllowUnCheck() {
			return false;
		}
	}

	public enum PrayingForTabs implements BaseViewPagerEnum {
		all, following, nearby, categories;

		public boolean getAllowUnCheck() {
			return false;
		}
	}

	public enum MyRequestsTabs implements BaseViewPagerEnum {
		all, answered, categories;

		public boolean getAllowUnCheck() {
			return false;
		}
	}

	public enum FollowingTabs implements BaseViewPagerEnum {
		all, contacts, facebook;

		public boolean getAllowUnCheck() {
			return false;
		}
	}

	public enum SettingsTabs implements BaseViewPagerEnum {
		profile, notifications, about;

		public boolean getAllowUnCheck() {
			return false;
		}
	}

	/**
	 * Who may see a prayer request and its author. The ids are the server's privacy_type; 0 is
	 * kept for "none chosen".
	 */
	public enum Privacy {
		privacyPublic(1, "Public", "Everyone can see this request and who posted it."),
		privacyAnonymous(2, "Anonymous", "Everyone can see this request, but not who posted it.");

		private final int privacyID;
		private final String title;
		private final String description;

		Privacy(int privacyID, String title, String description) {
			this.privacyID = privacyID;
			this.title = title;
			this.description = description;
		}

		public int getPrivacyID() {
			return privacyID;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}
	}

	/**
	 * The server's notification_type_id values. Unknown stands for any id not listed here.
	 */
	public enum NotificationTypes {
		Encouragement(1), Prayer(2), Answered(3), PrayerRequest(4), GroupInviteRequest(5),
		GroupInviteResponse(6), FriendInviteRequest(7), FriendInviteResponse(8), Following(9),
		System(10), Administration(11), Unknown(-1);

		private final int value;

		NotificationTypes(int value) {
			this.value = value;
		}

		/**
		 * Never null: an id that matches no type gives Unknown.
		 */
		public static NotificationTypes getEnumByValue(int value) {
			for (NotificationTypes type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return Unknown;
		}
	}

	public enum HttpStatusCode {
		OK(200, "OK"),
		BAD_REQUEST(400, "Bad Request"),
		UNAUTHORIZED(401, "Unauthorized"),
		FORBIDDEN(403, "Forbidden"),
		NOT_FOUND(404, "Not Found"),
		INTERNAL_SERVER_ERROR(500, "Internal Server Error"),
		SERVICE_UNAVAILABLE(503, "Service Unavailable");

		private final int code;
		private final String desc;

		HttpStatusCode(int code, String desc) {
			this.code = code;
			this.desc = desc;
		}

		public int getCode() {
			return code;
		}

		/**
		 * The status text for a code, or "" when the code is not listed.
		 */
		public static String getDesc(int code) {
			for (HttpStatusCode status : values()) {
				if (status.code == code) {
					return status.desc;
				}
			}
			return "";
		}
	}
}
