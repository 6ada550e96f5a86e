package com.dorrerex.prayer.facebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * This class interacts with Facebook SDK APIs.
 * 
 * The following are the methods that are available:
 * 
 * Authorization & Access Token 
 * 		getActiveSession
 * 		isSessionOpened
 * 
 * Authentication: 
 * 		login
 * 		logout
 * 
 * User Information: 
 * 		getUserProfile
 * 		getFriends
 * 
 * Inviting: 
 * 		inviteFriendViaWallPost: Opens the Facebook feed web dialog to invite a friend via wall post. 
 * 		inviteFriendViaAppRequest: Opens the Facebook requests web dialog to invite a friend. 
 * 
 * Sharing: 
 * 		shareViaPostFeedDialog: Invokes Facebook web dialog for sharing via wall post.
 * 		shareViaPostFeed: Posts directly to the user's feed through the Graph API. 
 * 
 * Like and Comment Functionalities:
 * 		likeUrl
 * 		commentOnUrl
 * 
 */
public class FacebookManager {
	/**
	 * Listens to "on complete" listener from Facebook request API call.
	 */
	public interface FacebookRequestListener {
		/**
		 * Some methods call this after the request has been handed to the SDK and before its
		 * result arrives. The dialogs, shareViaPostFeed and login never call it.
		 */
		public void onWaiting();

		/**
		 * exception is null when the call fails before any request is made, as when no session is
		 * open.
		 */
		public void onFail(String message, Exception exception);
	}

	/**
	 * Listens to "on successful completion" listener from Facebook request API call.
	 */
	public interface FacebookRequestCompletionListener extends FacebookRequestListener {
		public void onSuccess();
	}

	/**
	 * Listens to user profile request.
	 */
	public interface FacebookUserProfileRequestListener extends FacebookRequestListener {
		public void onSuccess(GraphUser user);
	}

	/**
	 * Listens to the call back from Facebook for API call to get the list of friends of the logged in user.
	 */
	public interface FacebookFriendsRequestListener extends FacebookRequestListener {
		public void onSuccess(List<GraphUser> friends);
	}

	
	/**
	 * Listens to user invitation to a Facebook friend.
	 */
	public interface FacebookFriendInviteListener extends FacebookRequestListener {
		public void onSuccess(List<String> invitedFriendIds);
	}

	/**
	 * Listens to authentication flow.
	 */
	public interface FacebookLoginListener extends FacebookRequestListener {
		public void onLogin();
	}

	/**
	 * Listens to what to do on logout.
	 */
	public interface FacebookLogoutListener extends FacebookRequestListener {
		public void onLogout();
	}

	public interface FacebookReopenSessionListener {
		public void onSuccess();

		public void onNotAcceptingPermissions();
	}

	/**
	 * Constants for building the bundle. This is used by Facebook web dialogs and API calls.
	 */
	public static final String FACEBOOK_BUNDLE_FRIEND_ID_KEY = "to";

	/**
	 * These values are also the parameter names sent to the feed dialog and to the "me/feed" Graph
	 * call, so changing one changes what is sent.
	 */
	public static final String FACEBOOK_BUNDLE_PICTURE_KEY = "picture";
	public static final String FACEBOOK_BUNDLE_NAME_KEY = "name";
	public static final String FACEBOOK_BUNDLE_CAPTION_KEY = "caption";
	public static final String FACEBOOK_BUNDLE_DESCRIPTION_KEY = "description";
	public static final String FACEBOOK_BUNDLE_MESSAGE_KEY = "message";
	public static final String FACEBOOK_BUNDLE_LINK_KEY = "link";

	/**
	 * Bit indexes for the BitSet given to buildFacebookBundle. For each field, the DEFAULT bit
	 * wins over the INPUT bit when both are set, and a field with neither bit is left out. For
	 * example, bits 4 and 9 send the default link plus the caller's message. The friend id has
	 * only an INPUT bit.
	 */
	public static final int FACEBOOK_USE_DEFAULT_PICTURE = 0;
	public static final int FACEBOOK_USE_INPUT_PICTURE = 1;
	public static final int FACEBOOK_USE_DEFAULT_NAME = 2;
	public static final int FACEBOOK_USE_INPUT_NAME = 3;
	public static final int FACEBOOK_USE_DEFAULT_LINK = 4;
	public static final int FACEBOOK_USE_INPUT_LINK = 5;
	public static final int FACEBOOK_USE_DEFAULT_CAPTION = 6;
	public static final int FACEBOOK_USE_INPUT_CAPTION = 7;
	public static final int FACEBOOK_USE_DEFAULT_MESSAGE = 8;
	public static final int FACEBOOK_USE_INPUT_MESSAGE = 9;
	public static final int FACEBOOK_USE_DEFAULT_DESCRIPTION = 10;
	public static final int FACEBOOK_USE_INPUT_DESCRIPTION = 11;
	public static final int FACEBOOK_USE_INPUT_FRIEND_ID = 12;
	
	/**
	 * FacebookSessionRequestActivity broadcasts this once the session opens.
	 * receivedBroadcastLogin is what passes it on to the pending login listener.
	 */
	public static final String ACTION_SESSION_OPENED = "com.dorrerex.prayer.SESSION_OPENED";

	
	/**
	 * Default values used for invitations and shares.
	 */
	private static final String FACEBOOK_APP_IMAGE = "http://media.devotion.example/app/facebook/facebook-shared-link-156x156.png";
	private static final String FACEBOOK_INVITATION_NAME = "The Devotion.example Prayer App";
	private static final String FACEBOOK_INVITATION_LINK = "http://devotion.example";
	private static final String FACEBOOK_INVITATION_CAPTION = "Come check out the Devotion.example Prayer App!";
	private static final String FACEBOOK_INVITATION_DESCRIPTION = "Join me in prayer. Download the Devotion.example Prayer App.";
	private static final String FACEBOOK_INVITATION_MESSAGE = "Join me in prayer. Download the Devotion.example Prayer App.";
	
	/**
	 * Singleton 
	 */
	private static FacebookManager mInstance = null;

	/**
	 * Static, so setFacebookConfiguration affects every caller. It must run before login for its
	 * values to reach the session activity.
	 */
	private static FacebookConfiguration mConfiguration = new FacebookConfiguration();
	/**
	 * Static, and replaced by any non-null context given to getInstance. The last one given starts
	 * the session activity and builds every WebDialog, so it should be able to host a dialog.
	 */
	private static Context mContext = null;
	/**
	 * Only the most recent dialog is held; each invite or share replaces it.
	 */
	private WebDialog mDialog = null;
	/**
	 * login stores this only when a new session has to be opened. A later login overwrites it.
	 */
	private FacebookLoginListener mLoginListener = null;

	private FacebookManager() {
		
	}

	/**
	 * A null context keeps the previously stored one, so callers without a context still get the
	 * earlier context.
	 */
	public static FacebookManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new FacebookManager();
		}
		if (context != null) {
			mContext = context;
		}

		return mInstance;
	}

	public static void setFacebookConfiguration(FacebookConfiguration configuration) {
		mConfiguration = configuration;
	}

	/**
	 * Forwards the activity result to the active session.
	 * 
	 * @param activity The activity that requests the session
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return The result of the active session, or false if there is no active session.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// false means there is no active session, or the session did not handle this result.
		boolean result = false;

		if (Session.getActiveSession() != null) {
			result = Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
		}

		return result;
	}

	/**
	 * Returns null when there is no active session.
	 */
	public String getAccessToken() {
		String token = null;

		Session session = getActiveSession();
		if (session != null) {
			token = session.getAccessToken();
		}

		return token;
	}

	public static Session getActiveSession() {
		return Session.getActiveSession();
	}

	/**
	 * A missing session counts as not opened.
	 */
	public static boolean isSessionOpened() {
		boolean opened = false;

		Session session = Session.getActiveSession();

		if (session != null) {
			opened = session.isOpened();
		}

		return opened;
	}

	/**
	 * inputParams is read only for INPUT bits, so it may be null when only DEFAULT bits are set.
	 * The friend id is copied under "to" only when bit 12 is set.
	 */
	private Bundle buildFacebookBundle(Bundle inputParams, BitSet inputFlags) {
		Bundle params = new Bundle();

		if (inputFlags.get(FACEBOOK_USE_INPUT_FRIEND_ID)) {
			params.putString(FACEBOOK_BUNDLE_FRIEND_ID_KEY, inputParams.getString(FACEBOOK_BUNDLE_FRIEND_ID_KEY));
		}
		
		if (inputFlags.get(FACEBOOK_USE_DEFAULT_PICTURE)) {
			params.putString(FACEBOOK_BUNDLE_PICTURE_KEY, FACEBOOK_APP_IMAGE);
		} else if (inputFlags.get(FACEBOOK_USE_INPUT_PICTURE)) {
			params.putString(FACEBOOK_BUNDLE_PICTURE_KEY, inputParams.getString(FACEBOOK_BUNDLE_PICTURE_KEY));
		}

		if (inputFlags.get(FACEBOOK_USE_DEFAULT_LINK)) {
			params.putString(FACEBOOK_BUNDLE_LINK_KEY, FACEBOOK_INVITATION_LINK);
		} else if (inputFlags.get(FACEBOOK_USE_INPUT_LINK)) {
			params.putString(FACEBOOK_BUNDLE_LINK_KEY, inputParams.getString(FACEBOOK_BUNDLE_LINK_KEY));
		}

		if (inputFlags.get(FACEBOOK_USE_DEFAULT_NAME)) {
			params.putString(FACEBOOK_BUNDLE_NAME_KEY, FACEBOOK_INVITATION_NAME);
		} else if (inputFlags.get(FACEBOOK_USE_INPUT_NAME)) {
			params.putString(FACEBOOK_BUNDLE_NAME_KEY, inputParams.getString(FACEBOOK_BUNDLE_NAME_KEY));
		}

		if (inputFlags.get(FACEBOOK_USE_DEFAULT_CAPTION)) {
			params.putString(FACEBOOK_BUNDLE_CAPTION_KEY, FACEBOOK_INVITATION_CAPTION);
		} else if (inputFlags.get(FACEBOOK_USE_INPUT_CAPTION)) {
			params.putString(FACEBOOK_BUNDLE_CAPTION_KEY, inputParams.getString(FACEBOOK_BUNDLE_CAPTION_KEY));
		}

		if (inputFlags.get(FACEBOOK_USE_DEFAULT_DESCRIPTION)) {
			params.putString(FACEBOOK_BUNDLE_DESCRIPTION_KEY, FACEBOOK_INVITATION_DESCRIPTION);
		} else if (inputFlags.get(FACEBOOK_USE_INPUT_DESCRIPTION)) {
			params.putString(FACEBOOK_BUNDLE_DESCRIPTION_KEY, inputParams.getString(FACEBOOK_BUNDLE_DESCRIPTION_KEY));
		}

		if (inputFlags.get(FACEBOOK_USE_DEFAULT_MESSAGE)) {
			params.putString(FACEBOOK_BUNDLE_MESSAGE_KEY, FACEBOOK_INVITATION_MESSAGE);
		} else if (inputFlags.get(FACEBOOK_USE_INPUT_MESSAGE)) {
			params.putString(FACEBOOK_BUNDLE_MESSAGE_KEY, inputParams.getString(FACEBOOK_BUNDLE_MESSAGE_KEY));
		}

		return params; 
	}
	
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity. The configuration
	 * travels as a serializable extra and is cast back on the other side, so FacebookConfiguration
	 * must stay Serializable. isRead picks read or publish permissions for the open.
	 */
	private void openNewSessionRequest(boolean isRead) {
		Intent intent = new Intent(mContext, FacebookSessionRequestActivity.class);
		intent.putExtra(FacebookSessionRequestActivity.EXTRA_FB_CONFIGURATION, mConfiguration);
		intent.putExtra(FacebookSessionRequestActivity.EXTRA_IS_READ_FLAG, isRead);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * With a session already open, onLogin runs at once. Otherwise it runs only after the session
	 * activity broadcasts and receivedBroadcastLogin is called. onWaiting and onFail are never
	 * called from here.
	 */
	public void login(FacebookLoginListener loginFlow) {
		if (isSessionOpened()) {
			if (loginFlow != null) {
				loginFlow.onLogin();
			}
		} else {
			mLoginListener = loginFlow;
			// The session activity's broadcast reaches receivedBroadcastLogin through this receiver.
			mContext.getApplicationContext().registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					context.unregisterReceiver(this);
					receivedBroadcastLogin();
				}
			}, new IntentFilter(ACTION_SESSION_OPENED));
			openNewSessionRequest(true);
		}
	}

	/**
	 * The listener is kept after the call, so each later broadcast invokes it again until login
	 * replaces it.
	 */
	public void receivedBroadcastLogin() {
		if (mLoginListener != null) {
			mLoginListener.onLogin();
		}
	}

	/**
	 * Clears the saved token information.
	 * @param logoutListener
	 */
	public void logout(FacebookLogoutListener logoutListener) {
		// With no session, or one already closed, nothing happens and the listener is not called.
		// Clearing the token means the next login has to go through the session activity.
		Session session = getActiveSession();

		if (session != null && !session.isClosed()) {
			session.closeAndClearTokenInformation();
			if (logoutListener != null) {
				logoutListener.onLogout();
			}
		}
	}

	/**
	 * Gets the user's profile information from Facebook 
	 * @param userProfileRequestListener
	 */
	public void getUserProfile(final FacebookUserProfileRequestListener userProfileRequestListener) {
		if (isSessionOpened()) {
			Session session = getActiveSession();

			// On error, the SDK exception is passed on with a fixed message. Otherwise the
			// GraphUser from the response is passed on.
			Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					FacebookRequestError error = response.getError();
					if (userProfileRequestListener == null) {
						return;
					}
					if (error != null) {
						userProfileRequestListener.onFail("Failed to retrieve user profile", error.getException());
					} else {
						userProfileRequestListener.onSuccess(user);
					}
				}
			});

			Request.executeBatchAsync(request);
			if (userProfileRequestListener != null) {
				userProfileRequestListener.onWaiting();
			}
		} else {
			if (userProfileRequestListener != null) {
				userProfileRequestListener.onFail("You are not logged in to Facebook", null);
			}
		}
	}

	/**
	 * Gets the list of friends of the logged in user, with their id, first name and last name. 
	 * 
	 * @param friendsRequestListener
	 */
	public void getFriends(final FacebookFriendsRequestListener friendsRequestListener) {
		if (isSessionOpened()) {
			Session session = getActiveSession();
			Request request = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
				@Override
				public void onCompleted(List<GraphUser> friends, Response response) {
					FacebookRequestError error = response.getError();
					if (friendsRequestListener == null) {
						return;
					}
					if (error != null) {
						friendsRequestListener.onFail("Failed to retrieve friends", error.getException());
					} else {
						friendsRequestListener.onSuccess(friends);
					}
				}
			});

			// This edits the request's own parameter bundle, so it must happen before execution.
			// Friends come back with only id, first_name and last_name filled.
			Bundle parameters = request.getParameters();
			parameters.putString("fields", "id,first_name,last_name");
			
			Request.executeBatchAsync(request);

			if (friendsRequestListener != null) {
				friendsRequestListener.onWaiting();
			}
		} else {
			if (friendsRequestListener != null) {
				friendsRequestListener.onFail("You are not logged in to Facebook", null);
			}
		}
	}

	/**
	 * Invites a friend through the Facebook requests web dialog (app request). On completion, the ids of the 
	 * invited friends are collected from the "to[n]" entries of the result bundle.
	 * 
	 * @param facebookId
	 * @param friendInviteListener
	 */
	public void inviteFriendViaAppRequest(String facebookId, final FacebookFriendInviteListener friendInviteListener) {
		if (isSessionOpened()) {
			Bundle params = new Bundle();
			// The literal "to" is the same key as FACEBOOK_BUNDLE_FRIEND_ID_KEY.
			params.putString("to", facebookId);
			// The message is always the fixed invitation text, whatever the caller wants.
			params.putString(FACEBOOK_BUNDLE_MESSAGE_KEY, FACEBOOK_INVITATION_MESSAGE);
						
			mDialog = (new WebDialog.RequestsDialogBuilder(mContext, getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
				@Override
				public void onComplete(Bundle values, FacebookException error) {
					if (error != null) {
						if (friendInviteListener != null) {
							friendInviteListener.onFail("Failed to invite friend", error);
						}
					} else {
						// A result with no error and null values calls neither onSuccess nor
						// onFail.
						if (values != null) {
							List<String> invitedFriends = new ArrayList<String>();
							for (int i = 0; i < values.size() - 1; i++) {
								// Invited ids come back under indexed keys "to[0]", "to[1]" and so
								// on. Indexes with no entry are skipped.
								String key = String.format("to[%d]", i);
								String userId = values.getString(key);
								if (userId != null) {
									invitedFriends.add(userId);
								}
							}
							if (friendInviteListener != null) {
								friendInviteListener.onSuccess(invitedFriends);
							}
						}
					}
				}
			}).build();
			mDialog.show();
		} else {
			if (friendInviteListener != null) {
				friendInviteListener.onFail("You are not logged in to Facebook", null);
			}
		}
	}

	/**
	 * Invites a friend through the Facebook feed web dialog, posting the default invitation to the friend's wall.
	 * 
	 * @param facebookId
	 * @param requestCompletionListener
	 */
	public void inviteFriendViaWallPost(String facebookId, FacebookRequestCompletionListener requestCompletionListener) {
		if (isSessionOpened()) {
			// Picture, name, link, caption and description are always the defaults. No message is
			// sent.
			Bundle params = new Bundle();
			params.putString(FACEBOOK_BUNDLE_FRIEND_ID_KEY, facebookId);
			params.putString(FACEBOOK_BUNDLE_PICTURE_KEY, FACEBOOK_APP_IMAGE);
			params.putString(FACEBOOK_BUNDLE_NAME_KEY, FACEBOOK_INVITATION_NAME);
			params.putString(FACEBOOK_BUNDLE_LINK_KEY, FACEBOOK_INVITATION_LINK);
			params.putString(FACEBOOK_BUNDLE_CAPTION_KEY, FACEBOOK_INVITATION_CAPTION);
			params.putString(FACEBOOK_BUNDLE_DESCRIPTION_KEY, FACEBOOK_INVITATION_DESCRIPTION);
			mDialog = (new WebDialog.FeedDialogBuilder(mContext, Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
				@Override
				public void onComplete(Bundle values, FacebookException error) {
					if (requestCompletionListener == null) {
						return;
					}
					if (error != null) {
						requestCompletionListener.onFail("Failed to post friend invitation to Facebook", error);
					} else {
						requestCompletionListener.onSuccess();
					}
				}
			}).build();
			mDialog.show();
		} else {
			if (requestCompletionListener != null) {
				requestCompletionListener.onFail("You are not logged in to Facebook", null);
			}
		}
	}

	/**
	 * 
	 * Shares using Facebook web dialog.
	 * 
	 * @param inputParams
	 * @param inputFlags
	 * @param requestCompletionListener
	 */
	public void shareViaPostFeedDialog(Bundle inputParams, BitSet inputFlags, final FacebookRequestCompletionListener requestCompletionListener) {
		if (isSessionOpened()) {
			// Flag rules are those of buildFacebookBundle. onWaiting is not called for dialogs.
			Bundle params = buildFacebookBundle(inputParams, inputFlags);
			mDialog = (new WebDialog.FeedDialogBuilder(mContext, Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
				@Override
				public void onComplete(Bundle values, FacebookException error) {
					if (requestCompletionListener == null) {
						return;
					}
					if (error != null) {
						requestCompletionListener.onFail("Failed to share on Facebook", error);
					} else {
						requestCompletionListener.onSuccess();
					}
				}
			}).build();
			mDialog.show();
		} else {
			if (requestCompletionListener != null) {
				requestCompletionListener.onFail("You are not logged in to Facebook", null);
			}
		}
	}
	
	
	
	/**
	 * Posts directly to the user's feed ("me/feed") through the Graph API, without showing a dialog.
	 * 
	 * @param inputParams
	 * @param inputFlags
	 * @param requestCompletionListener
	 */
	public void shareViaPostFeed(final Bundle inputParams, BitSet inputFlags, final FacebookRequestCompletionListener requestCompletionListener) {
		
		if (isSessionOpened()) {
			// The same flag rules as the dialog apply, but the post goes straight to the Graph
			// API. The session needs a permission that allows posting, or the error arrives
			// through onFail. onWaiting is not called here.
			Bundle params = buildFacebookBundle(inputParams, inputFlags);
			
			Request.Callback callback = new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					FacebookRequestError error = response.getError();
					if (requestCompletionListener == null) {
						return;
					}
					if (error != null) {
						requestCompletionListener.onFail("Failed to post to Facebook New Feed.", error.getException());
					} else {
						requestCompletionListener.onSuccess();
					}
				}
			};
			// "me" resolves to the user of the active session.
			Request request = new Request(getActiveSession(), "me/feed", params, HttpMethod.POST, callback);
			
			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		} else {
			if (requestCompletionListener != null) {
				requestCompletionListener.onFail("You are not logged in to Facebook", null);
			}
		}

	}


	/**
	 * Like functionality for the Prayer App
	 * @param url This is a URL item that users can like.
	 * @param requestCompletionListener
	 */
	public void likeUrl(String url, final FacebookRequestCompletionListener requestCompletionListener) {
		if (isSessionOpened()) {
			Session session = getActiveSession();
			Request.Callback callback = new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					FacebookRequestError error = response.getError();
					if (requestCompletionListener == null) {
						return;
					}
					if (error != null) {
						requestCompletionListener.onFail("Failed to like item on Facebook", error.getException());
					} else {
						requestCompletionListener.onSuccess();
					}
				}
			};

			// url is used as a Graph object path. For example, "12345" becomes a POST to
			// "12345/likes" with no body.
			String likeUrl = url + "/likes";
			Request request = new Request(session, likeUrl, null, HttpMethod.POST, callback);

			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
			
			if (requestCompletionListener != null) {
				requestCompletionListener.onWaiting();
			}
		} else {
			if (requestCompletionListener != null) {
				requestCompletionListener.onFail("You are not logged in to Facebook", null);
			}
		}
	}

	/**
	 * Comments on a Facebook item.
	 * @param url The URL for the Facebook item. 
	 * @param message The Message that the user wants to reply. 
	 * @param requestCompletionListener
	 */
	public void commentOnUrl(String url, String message, final FacebookRequestCompletionListener requestCompletionListener) {
		if (isSessionOpened()) {
			Bundle postParams = new Bundle();
			postParams.putString("message", message);
			
			Request.Callback callback = new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					FacebookRequestError error = response.getError();
					if (requestCompletionListener == null) {
						return;
					}
					if (error != null) {
						requestCompletionListener.onFail("Failed to comment on Facebook item", error.getException());
					} else {
						requestCompletionListener.onSuccess();
					}
				}
			};

			
			// For example, "12345" becomes a POST to "12345/comments" carrying the message. The
			// "message" key matches FACEBOOK_BUNDLE_MESSAGE_KEY.
			String commentUrl = url + "/comments";
			Request request = new Request(getActiveSession(), commentUrl, postParams, HttpMethod.POST, callback);

			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
			
			if (requestCompletionListener != null) {
				requestCompletionListener.onWaiting();
			}
		} else {
			if (requestCompletionListener != null) {
				requestCompletionListener.onFail("You are not logged in to Facebook", null);
			}
		}

	}
}
