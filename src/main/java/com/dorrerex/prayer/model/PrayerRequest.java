/*
 * Models one prayer request as it is read from and posted to the web service, with Gson filling
 * its snake_case fields directly and getters turning raw values into display text. Derived values
 * (full name, category list, age of last update, the "who is praying" sentence) are rebuilt from
 * the stored fields on each call. The prayer sentence and the current-user check also read the
 * session user held by AppState. The static postPrayForPrayerRequest sends a prayer, parses the
 * reply into the single-request wrapper, and shows a follow prompt or an error before passing the
 * raw result to the caller's listener. Nested classes give the reply shapes for list, paged,
 * cluster and single-request queries, plus the payload for creating a request.
 */
package com.dorrerex.prayer.model;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrerex.prayer.constants.Enums;
import com.dorrerex.prayer.helpers.MessageHelper;
import com.dorrerex.prayer.net.BaseGsonQuery;
import com.dorrerex.prayer.net.RESTRequester;
import com.dorrerex.prayer.net.RESTResult;
import com.dorrerex.prayer.net.WebServiceAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class PrayerRequest implements Serializable, Cloneable {
    private static final long serialVersionUID = -3819920395146610604L;
    /**
     * Filled from the JSON reply when the server reports errors; postPrayForPrayerRequest reads it
     * through the entity of a single-request query.
     */
    public String[] error_messages;

    // Variables
    private int prayer_request_id;
    private String title;
    private String body;
    private boolean answered;
    private int pray_count;
    private int encouragement_count;
    /**
     * Compared with the id of Enums.Privacy.privacyAnonymous when deciding whether to offer a
     * follow prompt after praying.
     */
    private int privacy_type;
    private String user_id;
    private String user_first_name;
    private String user_last_name;
    private String answered_body;
    private Category[] categories;

    /**
     * Raw timestamp in the "/Date(millis)" form that getLastUpdatedCalendar cuts apart.
     */
    private String last_updated;

    /**
     * Each entry's user_id and first_name feed getPrayerNames and actionTakenByUserId.
     */
    private Prayer[] prayers;
    private String prayerNames;

    /**
     * Common Constructor
     */
    public PrayerRequest() {
    }

    /**
     * Default Constructor
     *
     * @param prayerRequestID
     * @param title
     * @param body
     * @param answered
     * @param prayCount
     * @param encouragementCount
     * @param privacyType
     * @param userID
     * @param firstName
     * @param lastName
     * @param answeredBody
     * @param categories
     * @param lastUpdated
     * @param prayers
     * @param prayerNames
     */
    public PrayerRequest(int prayerRequestID, String title, String body, boolean answered, int prayCount, int encouragementCount, int privacyType, String userID, String firstName, String lastName, String answeredBody, Category[] categories, String lastUpdated, Prayer[] prayers, String prayerNames) {
        // Arrays are stored by reference, so later changes to the passed categories or prayers
        // arrays show through this object.
        this.prayer_request_id = prayerRequestID;
        this.title = title;
        this.body = body;
        this.answered = answered;
        this.pray_count = prayCount;
        this.encouragement_count = encouragementCount;
        this.privacy_type = privacyType;
        this.user_id = userID;
        this.user_first_name = firstName;
        this.user_last_name = lastName;
        this.answered_body = answeredBody;
        this.categories = categories;

        this.last_updated = lastUpdated;

        this.prayers = prayers;
        this.prayerNames = prayerNames;
    }

    /**
     * GETTER/SETTER
     *
     * @return prayerRequestID
     */
    public int getPrayerRequstId() {
        return this.prayer_request_id;
    }

    public void setPrayerRequestId(int prayerRequestId) {
        this.prayer_request_id = prayerRequestId;
    }

    /**
     * GETTER/SETTER
     *
     * @return title
     */
    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * GETTER/SETTER
     *
     * @return body
     */
    public String getBody() {
        return this.body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * GETTER/SETTER
     *
     * @return answered
     */
    public boolean isAnswered() {
        return this.answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    /**
     * GETTER/SETTER
     *
     * @return prayCount
     */
    public int getPrayCount() {
        return this.pray_count;
    }

    public void setPrayCount(int prayCount) {
        this.pray_count = prayCount;
    }

    /**
     * GETTER/SETTER
     *
     * @return encouragementCount
     */
    public int getEncouragementCount() {
        return this.encouragement_count;
    }

    public void setEncouragementCount(int encouragementCount) {
        this.encouragement_count = encouragementCount;
    }

    /**
     * GETTER/SETTER
     *
     * @return privacyType
     */
    public int getPrivacyType() {
        return this.privacy_type;
    }

    public void setPrivacyType(int privacyType) {
        this.privacy_type = privacyType;
    }

    /**
     * GETTER/SETTER
     *
     * @return userId
     */
    public String getUserId() {
        return this.user_id;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }

    /**
     * GETTER/SETTER
     *
     * @return first name
     */
    public String getUserFirstName() {
        return this.user_first_name;
    }

    public void setUserFirstName(String userFirstName) {
        this.user_first_name = userFirstName;
    }

    /**
     * GETTER/SETTER
     *
     * @return last name
     */
    public String getUserLastName() {
        return this.user_last_name;
    }

    public void setUserLastName(String userLastName) {this.user_last_name = userLastName;}

    /**
     * Joins the two parts with one space; a null part comes out as the text "null" through string
     * concatenation.
     */
    public String getUserFullName() {
        return this.user_first_name + ' ' + this.user_last_name;
    }

    /**
     * GETTER/SETTER
     *
     * @return answeredBody
     */
    public String getAnsweredBody() {
        return this.answered_body;
    }

    public void setAnsweredBody(String answeredBody) {
        this.answered_body = answeredBody;
    }

    /**
     * GETTER/SETTER
     *
     * @return categories
     */
    public Category[] getCategories() {
        return this.categories;
    }

    /**
     * Get category ids
     *
     * @return Integer[]
     */
    public Integer[] getCategoryIds() {
        // Ids come out in the same order as the categories array, so categories with ids 4 and 9
        // give {4, 9}.
        ArrayList<Integer> listCategoryIds = new ArrayList<Integer>();
        for (Category category : this.categories) {
            listCategoryIds.add(category.getCategoryId());
        }
        return listCategoryIds.toArray(new Integer[listCategoryIds.size()]);
    }

    /**
     * Returns "No Category" for a null or empty array. Otherwise each title gets ", " appended and
     * the last two characters are cut, so titles "Health" and "Family" give "Health, Family".
     */
    public String getCategoriesHumanReadable() {
        String ret = "No Category";
        if (categories != null && categories.length != 0) {
            StringBuilder builder = new StringBuilder();
            for (Category category : this.categories) {
                builder.append(category.getTitle()).append(", ");
            }
            if (builder.length() > 2) {
                builder.setLength(builder.length() - 2);
            }

            ret = builder.toString();
        }

        return ret;
    }

    public void setCategories(Category[] categories) {
        this.categories = categories;
    }

    public String getLastUpdated() {
        return this.last_updated;
    }

    /**
     * Parses a "/Date(millis)" timestamp into a Calendar, or null when it is empty.
     */
    public Calendar getLastUpdatedCalendar() {
        Calendar cal = null;
        if (last_updated != null && !last_updated.equalsIgnoreCase("")) {
            String prefixer = "/Date(";
            // Takes the digits between the six-character "/Date(" prefix and the first ')', so
            // "/Date(1000)" becomes 1000 ms after the epoch. A string not in this form makes
            // substring or Long.valueOf throw.
            Long unixTime = Long.valueOf(last_updated.substring(prefixer.length(), last_updated.indexOf(')')));
            if (unixTime != null) {
                cal = Calendar.getInstance();
                cal.setTimeInMillis(unixTime);
            }
        }
        return cal;
    }

    /**
     * Age of the last update as a short label such as "3d" or "Just Now".
     */
    public String getLastUpdatedFormatted() {
        String retVal;
        Calendar cal = getLastUpdatedCalendar();
        if (cal == null) {
            retVal = "";
        } else {
            Calendar refCal = Calendar.getInstance();
            // Elapsed time from the update to now. A timestamp in the future gives a negative
            // value, so every unit below is zero or less and the label falls through to "Just
            // Now".
            long millis = (refCal.getTimeInMillis() - cal.getTimeInMillis());
            // Each unit is whole-number division of the one before, with a month counted as four
            // weeks. So 28 days already reads "1m", 50 hours gives days = 2 and the label "2d",
            // and under an hour gives "Just Now".
            long hours = millis / (1000 * 60 * 60);
            long days = hours / 24;
            long weeks = days / 7;
            long months = weeks / 4;
            if (months > 0) {
                retVal = String.format("%dm", months);
            } else if (weeks > 0) {
                retVal = String.format("%dw", weeks);
            } else if (days > 0) {
                retVal = String.format("%dd", days);
            } else if (hours > 0) {
                retVal = String.format("%dh", hours);
            } else {
                retVal = "Just Now";
            }
        }
        return retVal;
    }

    public void setLastUpdated(String last_updated) {
        this.last_updated = last_updated;
    }

    /**
     * GETTER/SETTER
     *
     * @return prayers
     */
    public Prayer[] getPrayers() {
        return this.prayers;
    }

    public void setPrayers(Prayer[] prayers) {
        this.prayers = prayers;
    }

    /**
     * Builds a sentence naming who is praying, with the current user shown as "You".
     *
     * @return prayer names sentence
     */
    public String getPrayerNames() {

        if (prayers.length != 0) {
            String retVal;

            boolean actionTaken = false;
            // Works on a copy so that moving the current user leaves this.prayers untouched.
            ArrayList<Prayer> listPrayers = new ArrayList<Prayer>(Arrays.asList(this.prayers));
            // Needs AppState to hold a session with a logged-in user, since the id is read through
            // this chain with no null checks.
            String currentUserId = AppState.getInstance(null).getSession().getUser().getUserID();
            Prayer yourPrayer = null;
            // Walks backward so that removing an element does not shift the indices still to be
            // visited.
            for (int i = listPrayers.size() - 1; i >= 0; i--) {
                // user_id is compared through String.valueOf, so a numeric or string id both
                // match. Every matching entry is removed; one goes back to the front, where "You" names it.
                if (currentUserId.equals(String.valueOf(listPrayers.get(i).user_id))) {
                    actionTaken = true;
                    yourPrayer = listPrayers.remove(i);
                }
            }
            if (actionTaken) {
                // Puts the current user first, so each format below can put "You" in place of the
                // first name.
                listPrayers.add(0, yourPrayer);
            }

            // The verb is used only in the one-entry case, giving "You are praying" or "<first
            // name> is praying".
            String verb = "is";
            if (actionTaken) {
                verb = "are";
            }

            if (actionTaken && listPrayers.isEmpty()) {
                retVal = "You are praying";
            } else if (listPrayers.size() == 1) {
                retVal = String.format("%s %s praying", ((actionTaken) ? "You" : listPrayers.get(0).first_name), verb);
            } else if (listPrayers.size() == 2) {
                retVal = String.format("%s and %s are praying", (actionTaken) ? "You" : listPrayers.get(0).first_name, listPrayers.get(1).first_name);
            } else if (listPrayers.size() == 3) {
                retVal = String.format("%s, %s, and %s are praying", (actionTaken) ? "You" : listPrayers.get(0).first_name, listPrayers.get(1).first_name, listPrayers.get(2).first_name);
            } else {
                // Worked case: prayers [A, B, C, D, E] with C as the current user become [C, A, B,
                // D, E]. Size 5 then gives "You, A, B, and 2 others are praying", using A's and
                // B's first names.
                retVal = String.format("%s, %s, %s, and %d others are praying", (actionTaken) ? "You" : listPrayers.get(0).first_name, listPrayers.get(1).first_name, listPrayers.get(2).first_name, listPrayers.size() - 3);
            }

            return retVal;
        } else {
            return "Be the first to pray!";
        }

    }

    /**
     * Uses the same session lookup as getPrayerNames, so it has the same need for a logged-in
     * user.
     */
    public boolean actionTakenByCurrentUser() {
        String currentUserId = AppState.getInstance(null).getSession().getUser().getUserID();

        return actionTakenByUserId(currentUserId);
    }

    /**
     * Linear scan that stops at the first prayer whose user_id, turned into text, equals userId.
     * userId must not be null, since equals is called on it.
     */
    public boolean actionTakenByUserId(String userId) {
        boolean actionTaken = false;

        ArrayList<Prayer> listPrayers = new ArrayList<Prayer>(Arrays.asList(this.prayers));
        for (int i = 0; i < listPrayers.size(); i++) {
            if (userId.equals(String.valueOf(listPrayers.get(i).user_id))) {
                actionTaken = true;
                break;
            }
        }

        return actionTaken;
    }

    public int getPrayerEncouragementCount() {
        return this.pray_count;
    }

    /**
     * Shows a progress dialog, then posts the prayer with lon passed before lat. The reply is
     * handled on the listener below.
     */
    public static void postPrayForPrayerRequest(final Context con, final PrayerRequest prayerRequest, Double lon, Double lat, final RESTRequester.RESTRequestCompletionListener completionListener) {
        final ProgressDialog prog = MessageHelper.showProgressDialog(con, "Sending Prayer...");
        WebServiceAPI.postPrayForPrayerRequest(prayerRequest.getPrayerRequstId(), lon, lat, new RESTRequester.RESTRequestCompletionListener() {
            @Override
            public void onRequestCompleted(RESTResult result) {
                // The dialog is dismissed before any message is shown, so the prompt or error is
                // not covered by it.
                prog.dismiss();

                if (result.isSuccessful()) {
                    Gson gson = new GsonBuilder().create();
                    // The reply body is read as a single-request wrapper; hasEntityData needs both
                    // a non-null entity and a zero result code.
                    PrayerRequestGsonQuery3 postPrayer = gson.fromJson(result.getSuccessData().getResponseData(), PrayerRequestGsonQuery3.class);
                    if (postPrayer.hasEntityData()) {
                        // The follow prompt for the request's author is shown only when the
                        // request is not anonymous, so an anonymous author's id and name are not
                        // passed to it.
                        if (prayerRequest.getPrivacyType() != Enums.Privacy.privacyAnonymous.getPrivacyID()) {
                            MessageHelper.showFollowMessage(con, prayerRequest.getUserId(), prayerRequest.getUserFullName());
                        }
                    } else {
                        // A message appears only when the server sent an entity whose error list
                        // yields text through getError; otherwise this branch shows nothing.
                        if (postPrayer.entity != null && postPrayer.getError(postPrayer.entity.error_messages) != null) {
                            MessageHelper.showNeutralMessage(con, "We're Sorry", postPrayer.getError(postPrayer.entity.error_messages));
                        }
                    }
                } else {
                    // An unsuccessful result is handed whole to the message helper to word.
                    MessageHelper.showNeutralMessage(con, "Prayer Failed", result);
                }

                // The caller's listener runs last, after the dialog is gone and any message is
                // shown. It gets the raw result whatever the outcome, and a null listener is
                // allowed.
                if (completionListener != null) {
                    completionListener.onRequestCompleted(result);
                }
            }
        });
    }

    /**
     * Shallow copy: the new object shares the categories and prayers arrays with this one, so
     * editing an element through either is seen by both.
     */
    @Override
    public PrayerRequest clone() {
        return new PrayerRequest(prayer_request_id, title, body, answered, pray_count, encouragement_count, privacy_type, user_id, user_first_name, user_last_name, answered_body, categories, last_updated, prayers, prayerNames);
    }

    /**
     * GSON QUERY Fetch prayers
     */

    public class PrayerRequestGsonQuery extends BaseGsonQuery {
        /**
         * Gson fills these public fields by name. This wrapper expects the key prayerRequests in
         * camel case, unlike the prayer_requests key of the second query.
         */
        public PrayerRequestEntity entity;

        public class PrayerRequestEntity {
            public int count;
            public PrayerRequest[] prayerRequests;
            public String[] error_messages;
        }

        public boolean hasEntityData() {
            // True only when the list is non-empty and getResult() returns 0, so an empty but
            // successful reply counts as no data.
            return entity != null && entity.prayerRequests != null && entity.prayerRequests.length > 0 && getResult() == 0;
        }
    }

    /**
     * GSON QUERY Fetch prayers V2
     */

    public class PrayerRequestGsonQuery2 extends BaseGsonQuery {
        public PrayerRequestEntity entity;

        public class PrayerRequestEntity {
            public int count;
            public PrayerRequest[] prayer_requests;
            public String[] error_messages;
        }

        public boolean hasEntityData() {
            return entity != null && entity.prayer_requests != null && entity.prayer_requests.length > 0 && getResult() == 0;
        }

        public int getMaxPageIndex() {
            if (entity != null && entity.prayer_requests != null) {

                // Page count from the total at 50 items per page: a count of 120 gives ceil(2.4) =
                // 3 and a count of 0 gives 0. It also returns 0 when the entity or its list is
                // missing.
                int pageSize = 50;

                return (int) Math.ceil(entity.count / (double) pageSize);
            }

            return 0;
        }

    }


    /**
     * GSON QUERY Fetch prayer request clusters
     */

    public class PrayerRequestClusterGsonQuery extends BaseGsonQuery {
        public PrayerRequestClusterEntity entity;

        public class PrayerRequestClusterEntity {
            /**
             * Each pin carries its coordinates and count as strings, as they come in the JSON.
             */
            public PrayerRequestPin[] prayer_request_clusters;
            public String[] error_messages;

        }

        public class PrayerRequestPin {
            public String pin_id;
            public String latitude;
            public String longitude;
            public String count;

            public Marker marker;
        }

        public boolean hasEntityData() {
            return entity != null && entity.prayer_request_clusters != null && entity.prayer_request_clusters.length > 0 && getResult() == 0;
        }
    }


    /**
     * GSON QUERY Single prayer request
     */

    public class PrayerRequestGsonQuery3 extends BaseGsonQuery {
        public PrayerRequest entity;

        public boolean hasEntityData() {
            // Unlike the list queries, no array has to be non-empty; any entity with a zero result
            // counts.
            return entity != null && getResult() == 0;
        }
    }

    /**
     * Category for prayer request
     */

    public static class PrayerRequestCategory {
        /**
         * Pairs one category with the requests listed under it.
         */
        public Category category;
        public ArrayList<PrayerRequest> prayer_requests;
    }

    /**
     * POST DATA FOR NEW PRAYER REQUEST
     */
    public static class POST_PrayerRequest {
        /**
         * Gson writes these fields by name when toJSONString runs, so renaming one changes the
         * posted JSON key.
         */
        String title;
        String body;
        int privacy_type;
        Float longitude;
        Float latitude;
        Integer zip_code;
        Integer[] categories;
        boolean answered;
        String answered_body;

        public POST_PrayerRequest(String title, String body, int privacy_type, Float longitude, Float latitude, Integer zip_code, Integer[] categoryIDs) {
            this.title = title;
            this.body = body;
            this.privacy_type = privacy_type;
            this.longitude = longitude;
            this.latitude = latitude;
            this.zip_code = zip_code;
            this.categories = categoryIDs;
        }

        /**
         * Leaves longitude, latitude and zip_code null, and Gson by default skips nulls, so those
         * keys are left out. The first constructor in turn leaves answered false and answered_body
         * out.
         */
        public POST_PrayerRequest(String title, String body, boolean answered, String answered_body, int privacy_type, Integer[] categoryIDs) {
            this.title = title;
            this.body = body;
            this.answered = answered;
            this.answered_body = answered_body;
            this.privacy_type = privacy_type;
            this.categories = categoryIDs;
        }

        /**
         * Get JSON string
         *
         * @return JSON representation of this request
         */
        public String toJSONString() {
            Gson gson = new Gson();
            // Passing getClass() serializes with the fields of the runtime type.
            return gson.toJson(this, getClass());
        }
    }


}
