package com.dorrerex.prayer.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Windowless step that opens a new session and makes it the active one. The open request needs an
 * Activity to receive the login result. On login it broadcasts ACTION_SESSION_OPENED and finishes.
 */
public class FacebookSessionRequestActivity extends Activity {
	public static final String EXTRA_FB_CONFIGURATION = "FBConfiguration";
	public static final String EXTRA_IS_READ_FLAG = "IsReadFlag";
	
	FacebookConfiguration mConfiguration;
	boolean mIsRead;
	Session mSession;
	SessionStatusCallback mSessionStatusCallback = null;
	Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		Intent intent = getIntent();
		if (intent != null) {
			mConfiguration = (FacebookConfiguration) intent.getSerializableExtra(EXTRA_FB_CONFIGURATION);
			// A missing flag means false, so the session is opened for publish.
			mIsRead = intent.getBooleanExtra(EXTRA_IS_READ_FLAG, false);
		}
		
		// The new session replaces any active one, so FacebookManager's static session calls see
		// it from here on.
		mSession = new Session.Builder(getApplicationContext()).setApplicationId(mConfiguration.getAppId()).build();
		Session.setActiveSession(mSession);
		mContext = this.getBaseContext();
		
		// Creates a session status callback. 
		mSessionStatusCallback = new SessionStatusCallback();
		
		mSessionStatusCallback.loginListener = new SessionLoginListener() {
			@Override
			public void onSessionWaiting() {
			}

			@Override
			public void onSessionLogin() {
				Intent intent = new Intent();
				intent.setAction(FacebookManager.ACTION_SESSION_OPENED);
				mContext.sendBroadcast(intent);
				finish();
			}
		};
		
		
		mSessionStatusCallback.extendPublishPermissionsListener = new ExtendPublishPermissionsListener() {
			@Override
			public void extendPublishPermissions() {
				// Publish permissions are requested on the session already opened for read. The
				// result comes back through onActivityResult below.
				Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(FacebookSessionRequestActivity.this, mConfiguration.getPublishPermissions());
				mSession.requestNewPublishPermissions(request);
			}
		};
		
		// The callback is registered before the session is opened, so the OPENING and OPENED
		// changes reach it.
		mSession.addCallback(mSessionStatusCallback);
				
		Session.OpenRequest request = new Session.OpenRequest(this);
		if (request != null) {
			request.setDefaultAudience(mConfiguration.getDefaultAudience());
			request.setLoginBehavior(mConfiguration.getLoginBehavior());
						
			if (mIsRead) {
				request.setPermissions(mConfiguration.getReadPermissions());
				
				// The flag must be set before openForRead. Publish permissions are then asked as a
				// second step once the read session opens.
				if (mConfiguration.hasPublishPermissions()) {
					mSessionStatusCallback.askPublishPermissions();
				}
				
				mSession.openForRead(request);
			} else {
				request.setPermissions(mConfiguration.getPublishPermissions());
				mSession.openForPublish(request);
			}
		}		
		
	}
	
	@Override
	protected void onDestroy() {
		// The session stays active after this step closes, so it must not keep calling back here
		mSession.removeCallback(mSessionStatusCallback);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mSession != null) {
			// The result must reach mSession so the SDK can finish the login or permission step.
			mSession.onActivityResult(this, requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public interface SessionLoginListener {
		public void onSessionWaiting();
		
		public void onSessionLogin();
	}
	
	public interface SessionLogoutListener {
		public void onSessionLogout();
	}
	
	public interface ReopenSessionListener {
		public void onSuccess();

		public void onNotAcceptingPermissions();
	}
	
	public interface ExtendPublishPermissionsListener {
		public void extendPublishPermissions();
	}
	
	/**
	 * When publish permissions are asked, the first OPENED only starts the permission request and
	 * sets performOnLogin. The login broadcast waits for the next OPENED or OPENED_TOKEN_UPDATED.
	 * Without that flag, the first OPENED reports login at once.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		private boolean askPublishPermissions = false;
		SessionLoginListener loginListener = null;
		SessionLogoutListener logoutListener = null;
		ReopenSessionListener reopenSessionListener = null;
		ExtendPublishPermissionsListener extendPublishPermissionsListener = null;
		private boolean performOnLogin = false;
		
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			switch (state) {
				case OPENED: {
					/**
					 * If a reopen session listener has been specified, it calls onNotAcceptingPermissions to indicate the app did not receive
					 * new permissions.
					 */
					if (reopenSessionListener != null) {
						reopenSessionListener.onNotAcceptingPermissions();
						reopenSessionListener = null;
					} else if (askPublishPermissions && session.getState().equals(SessionState.OPENED)) {
						// If the user wants publish permissions and is logged in, execute this code. 
						if (performOnLogin) {
							// Make sure to only call their login listener upon the second call back from Facebook. This second call back flow is controlled by means of the 
							// performOnLogin flag.
							performOnLogin = false;
							
							if (loginListener != null) {
								loginListener.onSessionLogin();
							}
						} else {
							// This must be set before the permission request, so the next callback
							// treats it as the second step.
							performOnLogin = true;
							
							if (extendPublishPermissionsListener != null) {
								extendPublishPermissionsListener.extendPublishPermissions();
							}
							
							// This callback flag should only be turned on when a login flow with publish permissions turned on is called.
							askPublishPermissions = false;
						}
					} else {
						if (loginListener != null) {
							loginListener.onSessionLogin();
						}
					}
					
					break;
				}
				
				case OPENING: {
					if (loginListener != null) {
						loginListener.onSessionWaiting();
					}
					
					break;
				}
				
				case OPENED_TOKEN_UPDATED: {
					/**
					 * If a reopen session listener has been specified, it calls onSuccess to indicate the app received new permissions.
					 */
					if (reopenSessionListener != null) {
						reopenSessionListener.onSuccess();
						reopenSessionListener = null;
					} else {
						// A token update outside the publish step is ignored.
						if (performOnLogin) {
							performOnLogin = false;
							
							if (loginListener != null) {
								loginListener.onSessionLogin();
							}
						}
					}
					
					break;
				}
				
				case CLOSED: {
					if (logoutListener != null) {
						logoutListener.onSessionLogout();
					}
					
					break;
				}
				
				case CLOSED_LOGIN_FAILED: {
					// Cancelled or failed: nothing is broadcast, and the windowless step closes
					finish();
					
					break;
				}

				default:
					break;
			}
		}
		
		public void askPublishPermissions() {
			askPublishPermissions = true; 
		}
	}
	

}
