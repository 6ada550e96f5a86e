/*
 * Builds the URLs and JSON bodies for the prayer service's REST endpoints and passes each request
 * to RESTRequester, returning the RESTRequestTask it gives back. Each endpoint address except the
 * Facebook comments one is a format template prefixed with a base URL that is read once from the
 * "prayer.api.url" system property. A method fills its template with String.format. For POST and
 * PUT it also serializes a model object with toJSONString. It then calls restGET, restPOST,
 * restPUT or restDELETE. The class holds only static final constants, so calls share no mutable
 * state, and each caller's completion listener is handed through unchanged.
 */
package com.dorrerex.prayer.net;

import com.dorrerex.prayer.model.Encouragement;
import com.dorrerex.prayer.model.FacebookLogin;
import com.dorrerex.prayer.model.Login;
import com.dorrerex.prayer.model.Prayer;
import com.dorrerex.prayer.model.PrayerRequest;
import com.dorrerex.prayer.model.Register_New;
import com.dorrerex.prayer.model.User;
import com.dorrerex.prayer.model.UserProfile;
import com.dorrerex.prayer.net.RESTRequester.RESTRequestCompletionListener;
import com.dorrerex.prayer.net.RESTRequester.RESTRequestTask;

import static com.dorrerex.prayer.net.RESTRequester.restDELETE;
import static com.dorrerex.prayer.net.RESTRequester.restGET;
import static com.dorrerex.prayer.net.RESTRequester.restPOST;
import static com.dorrerex.prayer.net.RESTRequester.restPUT;

public class WebServiceAPI {

    private static final String API_AUTH_KEY = "YOUR_API_AUTH_KEY";
    /**
     * Read once when the class initializes, so setting the property afterwards does not change any
     * URL. The trailing slash matters because every template appends its path directly: "login"
     * becomes ".../app/login".
     */
    private static final String API_URL = System.getProperty("prayer.api.url", "https://api.service.example/app/");

    /**
     * Templates with a literal page=1 fetch only the first page of 50 items. Those with page=%d
     * take the page number from the caller.
     */
    private static final String URL_GET_CATEGORY_TITLES = API_URL + "categories?page=1&count=50";
    private static final String URL_GET_ENCOURAGEMENTS_BY_PRAYER_REQUEST_ID = API_URL + "prayer-requests/%s/encouragements?page=1&count=50";
    /**
     * The %s is placed directly after the count with no separator, so whatever fills it must bring
     * its own leading "&", as getCategoryResourcesDetail does.
     */
    private static final String URL_GET_CATEGORY_RESOURCES_DETAIL = API_URL + "resources?count=%d%s";
    /**
     * Arguments must come in the order user id, then page. An argument that is not an integer type
     * for %d makes String.format throw IllegalFormatConversionException.
     */
    private static final String URL_GET_PRAYER_REQUESTS_ALL = API_URL + "users/%s/all-prayer-requests?page=%d&count=50";
    private static final String URL_GET_PRAYER_REQUESTS_FOLLOWING = API_URL + "users/%s/following/prayer-requests";
    private static final String URL_GET_PRAYER_REQUESTS_MY_REQUESTS_ANSWERED = API_URL + "users/%s/answered-prayer-requests?page=%d&count=50";
    private static final String URL_GET_PRAYER_REQUESTS_CATEGORIES = API_URL + "categories/%d/prayer-requests?page=1&count=50";
    private static final String URL_GET_PRAYER_REQUEST_BY_ID = API_URL + "prayer-requests/%d";
    private static final String URL_GET_PRAYER_REQUESTS_BY_USER_ID = API_URL + "users/%s/prayer-requests?page=%d&count=50";
    private static final String URL_GET_MESSAGES = API_URL + "users/%s/notifications?page=1&count=50";
    private static final String URL_GET_MESSAGES_NEW_COUNT = API_URL + "users/%s/notifications/new";
    private static final String URL_GET_MESSAGE_BY_ID = API_URL + "users/%s/notifications/%d";
    private static final String URL_GET_PRAYER_REQUESTS_BY_PIN_ID = API_URL + "maps/prayer-requests/%s?page=%d&count=50";
    private static final String URL_GET_PRAYER_REQUESTS_PRAYING_FOR_ALL = API_URL + "users/%s/prayers?page=%d&count=50";
    private static final String URL_GET_PRAYER_REQUESTS_PRAYING_FOR_FOLLOWING = API_URL + "";
    private static final String URL_GET_PRAYER_REQUESTS_PRAYING_FOR_CATEGORIES = API_URL + "";
    /**
     * The friends list pages by 30, unlike the 50 used by the other paged templates.
     */
    private static final String URL_GET_USERS_FRIENDS = API_URL + "users/%s/friends?page=%d&count=30";
    private static final String URL_GET_USERS_FOLLOWING_ALL = API_URL + "users/%s/following";
    private static final String URL_GET_USERS_FOLLOWERS_ALL = API_URL + "users/%s/followers";
    /**
     * The placeholders run min longitude, max longitude, min latitude, max latitude. This is not
     * the order the calling method's parameters use, so callers must pass arguments in this order.
     */
    private static final String URL_GET_PRAYER_REQUEST_CLUSTER_BY_RECT = API_URL + "maps/prayer-requests?minLongitude=%f&maxLongitude=%f&minLatitude=%f&maxLatitude=%f";
    /**
     * The leading %s takes the prayer request id; the four bounds then follow the same order as
     * the request-cluster template.
     */
    private static final String URL_GET_PRAYER_CLUSTER_BY_RECT = API_URL + "maps/prayers/%s?minLongitude=%f&maxLongitude=%f&minLatitude=%f&maxLatitude=%f";
    /**
     * This address does not start from API_URL and ends at "ids=", so a value would be appended to
     * it rather than formatted in.
     */
    private static final String URL_GET_FACEBOOK_COMMENTS = "https://graph.facebook.com/comments/?ids=";

    private static final String URL_POST_NEW_PRAYER_REQUEST = API_URL + "prayer-requests";
    private static final String URL_POST_PRAY_FOR_PRAYER_REQUEST = API_URL + "prayer-requests/%d/prayers";
    private static final String URL_POST_LOGIN = API_URL + "login";
    private static final String URL_POST_REGISTER = API_URL + "users";
    /**
     * Following and unfollowing address the same collection. Following POSTs to it, while
     * unfollowing DELETEs a member path one level below it.
     */
    private static final String URL_POST_FOLLOW_USER = API_URL + "users/%s/following";
    private static final String URL_POST_NEW_ENCOURAGEMENT = API_URL + "prayer-requests/%d/encouragements";

    private static final String URL_DELETE_UNFOLLOW_USER = API_URL + "users/%s/following/%s";

    /**
     * Same path as URL_GET_PRAYER_REQUEST_BY_ID; only the HTTP method differs.
     */
    private static final String URL_PUT_PRAYER_REQUEST = API_URL + "prayer-requests/%d";
    private static final String URL_PUT_USER_PROFILE = API_URL + "users/%s";

    /**
     * Holds 25 names, with "Success" at index 0. The array is public and is not looked up anywhere
     * in this class.
     */
    public static final String[] REST_ERRORS = {"Success", "AuthFailure", "InvalidUserId", "FriendAlreadyFriend", "PrayerRequestNotFound",
            "PrayerRequestCantPraySelf", "PrayerRequestCantCreate", "EncouragementNotFound", "EncouragementCantCreate", "GroupNotFound",
            "GroupCantCreate", "GroupNotAdministrator", "GroupUserAlreadyMember", "GroupCantPromoteHigherThanSelf",
            "CategoryNotFound", "UserCantCreateMissingFields", "UserCantCreateUserExists", "UnableToUpdatePassword",
            "UnknownError", "MissingData", "CategoryNoResources", "InvalidOperation", "InvalidConfirmationCode",
            "ReminderNotFound", "NotificationNotFound"};

    /*** POST **/
    public static RESTRequestTask login(String username, String password, RESTRequestCompletionListener completionListener) {

        // Create JSON with username and password
        Login login = new Login();
        // The username argument is sent as the email field. The request body is the Login object's
        // JSON.
        login.setEmail(username);
        login.setPassword(password);
        String bodyString = login.toJSONString();
        return RESTRequester.restPOST(URL_POST_LOGIN, bodyString, completionListener);
    }

    /**
     * Posts to the same login endpoint as login; only the JSON body differs, carrying Facebook
     * account details and an access token instead of a password.
     */
    public static RESTRequestTask facebookLogin(String firstName, String lastName, String email, String facebookID, String accessToken, RESTRequestCompletionListener completionListener) {

        // Create JSON with the Facebook account details
        FacebookLogin login = new FacebookLogin();
        login.setFirstName(firstName);
        login.setLastName(lastName);
        login.setEmail(email);
        login.setFacebookId(facebookID);
        login.setAccessToken(accessToken);
        String bodyString = login.toJSONString();
        return RESTRequester.restPOST(URL_POST_LOGIN, bodyString, completionListener);
    }

    public static RESTRequestTask register(String firstName, String lastName, String email, String password, boolean isReceivingEmailUpdates, RESTRequestCompletionListener completionListener) {
        // Unlike the other models, Register_New takes all its fields through the constructor.
        Register_New register = new Register_New(firstName, lastName, email, password, isReceivingEmailUpdates);
        String bodyString = register.toJSONString();
        return RESTRequester.restPOST(URL_POST_REGISTER, bodyString, completionListener);
    }

    /**
     * Sent as a PUT to users/{userId}. The body carries both the current password and the new
     * password.
     */
    public static RESTRequestTask saveUserProfile(String userId, String firstName, String lastName, String email, String password, String newPassword, boolean isReceivingEmailUpdates, String facebookId, RESTRequestCompletionListener completionListener) {
        UserProfile userProfile = new UserProfile();
        userProfile.setFirstName(firstName);
        userProfile.setLastName(lastName);
        userProfile.setEmail(email);
        userProfile.setPassword(password);
        userProfile.setNewPassword(newPassword);
        userProfile.setReceivingEmailUpdates(false);//TODO: receiving_email_updates
        userProfile.setFacebookID(facebookId);
        String bodyString = userProfile.toJSONString();
        return RESTRequester.restPUT(String.format(URL_PUT_USER_PROFILE, userId), bodyString, completionListener);
    }

    /*** GET **/
    public static RESTRequestTask getCategoryTitles(RESTRequestCompletionListener completionListener) {
        return restGET(URL_GET_CATEGORY_TITLES, completionListener);
    }

    public static RESTRequestTask getEncouragementsByPrayerRequestId(int prayerRequestId, RESTRequestCompletionListener completionListener) {
        // The id is turned into a string to fill %s. For example, 42 gives
        // "prayer-requests/42/encouragements?page=1&count=50".
        String url = String.format(URL_GET_ENCOURAGEMENTS_BY_PRAYER_REQUEST_ID, String.valueOf(prayerRequestId));
        return restGET(url, completionListener);
    }

    /**
     * Each category id becomes its own "&categories=" pair. For example, {"3","7"} with a limit of
     * 5 gives "resources?count=5&categories=3&categories=7". An empty array gives just
     * "resources?count=5", and a null array throws NullPointerException in the loop.
     */
    public static RESTRequestTask getCategoryResourcesDetail(String[] categoryIds, int resourceLimit, RESTRequestCompletionListener completionListener) {
        StringBuilder categoryIdBuilder = new StringBuilder();
        for (String categoryId : categoryIds) {
            categoryIdBuilder.append("&categories=").append(categoryId);
        }
        String url = String.format(URL_GET_CATEGORY_RESOURCES_DETAIL, resourceLimit, categoryIdBuilder.toString());
        return restGET(url, completionListener);
    }

    // All
    public static RESTRequestTask getPrayerRequests_All(String userId, int page, RESTRequestCompletionListener completionListener) {
        // For example, userId "abc" and page 2 give
        // "users/abc/all-prayer-requests?page=2&count=50".
        String url = String.format(URL_GET_PRAYER_REQUESTS_ALL, userId, page);
        return restGET(url, completionListener);
    }

    // Following
    public static RESTRequestTask getPrayerRequests_Following(String userId, RESTRequestCompletionListener completionListener) {
        // This endpoint takes no page or count, so the request carries only the user id.
        String url = String.format(URL_GET_PRAYER_REQUESTS_FOLLOWING, userId);
        return restGET(url, completionListener);
    }

    // My Requests (Answered)
    public static RESTRequestTask getPrayerRequests_MyRequests_Answered(String userId, int page, RESTRequestCompletionListener completionListener) {
        String url = String.format(URL_GET_PRAYER_REQUESTS_MY_REQUESTS_ANSWERED, userId, page);
        return restGET(url, completionListener);
    }

    // Categories
    public static RESTRequestTask getPrayerRequests_Categories(final int categoryId, RESTRequestCompletionListener completionListener) {
        // The category id fills a %d, so only the first 50 requests of a category are asked for.
        String url = String.format(URL_GET_PRAYER_REQUESTS_CATEGORIES, categoryId);
        return restGET(url, completionListener);
    }

    public static RESTRequestTask getPrayerRequestById(final int prayerRequestId, RESTRequestCompletionListener completionListener) {
        String url = String.format(URL_GET_PRAYER_REQUEST_BY_ID, prayerRequestId);
        return restGET(url, completionListener);
    }

    public static RESTRequestTask getPrayerRequestsByUserId(String userId, int page, RESTRequestCompletionListener completionListener) {
        String url = String.format(URL_GET_PRAYER_REQUESTS_BY_USER_ID, userId, page);
        return restGET(url, completionListener);
    }

    public static RESTRequestTask getMessages(String userId, RESTRequestCompletionListener completionListener) {
        String url = String.format(URL_GET_MESSAGES, userId);
        return restGET(url, completionListener);
    }

    public static RESTRequestTask getMessagesNewCount(String userId, RESTRequestCompletionListener completionListener) {
        String url = String.format(URL_GET_MESSAGES_NEW_COUNT, userId);
        return restGET(url, completionListener);
    }

    /**
     * For example, user "abc" and notification 9 give "users/abc/notifications/9".
     */
    public static RESTRequestTask getMessage(String userId, int notificationId, RESTRequestCompletionListener completionListener) {
        String url = String.format(URL_GET_MESSAGE_BY_ID, userId, notificationId);
        return restGET(url, completionListener);
    }

    // People I'm Following
    public static RESTRequestTask getUsers_Following_All(String userId, RESTRequestCompletionListener completionListener) {
        String url = String.format(URL_GET_USERS_FOLLOWING_ALL, userId);
        return restGET(url, completionListener);
    }

    /**
     * Like the following list, followers are requested without paging parameters.
     */
    public static RESTRequestTask getUsers_Followers_All(String userId, RESTRequestCompletionListener completionListener) {
        String url = String.format(URL_GET_USERS_FOLLOWERS_ALL, userId);
        return restGET(url, completionListener);
    }

    // Connect Friends
    public static RESTRequestTask getUsers_Friends_All(String userId, int page, RESTRequestCompletionListener completionListener) {
        // The friends endpoint is paged in 30s.
        String url = String.format(URL_GET_USERS_FRIENDS, userId, page);
        return restGET(url, completionListener);
    }

    public static RESTRequestTask getPrayerRequestClusterByRect(double minLong, double minLat, double maxLong, double maxLat, RESTRequestCompletionListener completionListener) {
        // The parameters are reordered to fit the template. For example, minLong -10, minLat 5,
        // maxLong 10, maxLat 15 yield
        // minLongitude=-10.000000&maxLongitude=10.000000&minLatitude=5.000000&maxLatitude=15.000000.
        // %f prints six decimals, and the separator follows the default locale.
        String url = String.format(URL_GET_PRAYER_REQUEST_CLUSTER_BY_RECT, minLong, maxLong, minLat, maxLat);
        return restGET(url, completionListener);
    }

    public static RESTRequestTask getPrayerRequestsByPinId(String pinId, int page, RESTRequestCompletionListener completionListener) {
        // The pin id is inserted as given, with no encoding, and the page fills the %d.
        String url = String.format(URL_GET_PRAYER_REQUESTS_BY_PIN_ID, pinId, page);
        return restGET(url, completionListener);
    }

    public static RESTRequestTask getPrayerClusterByRect(int prayerRequestId, double minLong, double minLat, double maxLong, double maxLat, RESTRequestCompletionListener completionListener) {
        // The prayer request id fills the leading %s, and the bounds are reordered as in
        // getPrayerRequestClusterByRect.
        String url = String.format(URL_GET_PRAYER_CLUSTER_BY_RECT, prayerRequestId, minLong, maxLong, minLat, maxLat);
        return restGET(url, completionListener);
    }

    public static RESTRequestTask postNewPrayerRequest(String title, String body, int privacyType, Float longitude, Float latitude, Integer zip, Integer[] categories, RESTRequestCompletionListener completionListener) {
        // Location, zip and categories are boxed types, so callers may pass null. What the body
        // then contains depends on POST_PrayerRequest.
        PrayerRequest.POST_PrayerRequest prayerRequest = new PrayerRequest.POST_PrayerRequest(title, body, privacyType, longitude, latitude, zip, categories);
        String bodyString = prayerRequest.toJSONString();
        return restPOST(URL_POST_NEW_PRAYER_REQUEST, bodyString, completionListener);
    }

    public static RESTRequestTask postPrayForPrayerRequest(Integer prayerRequestId, Double longitude, Double latitude, RESTRequestCompletionListener completionListener) {
        // The body holds only the coordinates; the prayer request id goes into the URL instead.
        Prayer.POST_Prayer prayer = new Prayer.POST_Prayer(longitude, latitude);
        String bodyString = prayer.toJSONString();
        String postURL = String.format(URL_POST_PRAY_FOR_PRAYER_REQUEST, prayerRequestId);
        return restPOST(postURL, bodyString, completionListener);
    }

    public static RESTRequestTask postFollowUser(String userId, String followUserId, RESTRequestCompletionListener completionListener) {
        // The followed user's id travels in the body, while the follower's id goes into the URL
        // path.
        User.POST_UserFollow userFollow = new User.POST_UserFollow(followUserId);
        String bodyString = userFollow.toJSONString();
        String postURL = String.format(URL_POST_FOLLOW_USER, userId);
        return restPOST(postURL, bodyString, completionListener);

    }

    public static RESTRequestTask postNewEncouragement(int prayerRequestId, String encouragementBody, int privacyType, RESTRequestCompletionListener completionListener) {
        Encouragement.POST_Encouragement encouragement = new Encouragement.POST_Encouragement(encouragementBody, privacyType);
        String bodyString = encouragement.toJSONString();
        String postURL = String.format(URL_POST_NEW_ENCOURAGEMENT, prayerRequestId);
        return restPOST(postURL, bodyString, completionListener);
    }

    /*** DELETE **/
    public static RESTRequestTask deleteUnFollowUser(String userId, String followUserId, RESTRequestCompletionListener completionListener) {
        // Both ids are in the path and no body is sent.
        String deleteURL = String.format(URL_DELETE_UNFOLLOW_USER, userId, followUserId);
        return restDELETE(deleteURL, completionListener);
    }

    /*** PUT **/
    public static RESTRequestTask putPrayerRequest(int prayerRequestId, String title, String body, boolean markedAsAnswered, String thankYouMessage, int privacyType, Integer[] categories, RESTRequestCompletionListener completionListener) {
        // Reuses POST_PrayerRequest through a constructor that takes the answered flag and
        // thank-you message but no location or zip. It is sent with PUT to the request's own path.
        PrayerRequest.POST_PrayerRequest prayerRequest = new PrayerRequest.POST_PrayerRequest(title, body, markedAsAnswered, thankYouMessage, privacyType, categories);
        String bodyString = prayerRequest.toJSONString();
        String putURL = String.format(URL_PUT_PRAYER_REQUEST, prayerRequestId);
        return restPUT(putURL, bodyString, completionListener);
    }
}
