/*
 * Hosts the swipeable introduction pages and the sign-in paths that lead out of them. onCreate
 * wires a ViewPager whose page changes update currentTourImageIndex, and animatePaginationDots
 * turns that index into a horizontal offset for the active dot. The on-demand flag from the
 * launching intent decides whether a close button and a three-dot or four-dot strip are shown, and
 * how onBackPressed fades out. Sign-up, e-mail login and Facebook login run as child activities or
 * callbacks. When they succeed they end in launchHomeActivity, which finishes this activity so it
 * is not left beneath home.
 */
package com.dorrerex.prayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.model.GraphUser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrerex.prayer.adapters.TourViewPagerAdapter;
import com.dorrerex.prayer.facebook.FacebookManager;
import com.dorrerex.prayer.facebook.FacebookUser;
import com.dorrerex.prayer.helpers.MessageHelper;
import com.dorrerex.prayer.model.AppState;
import com.dorrerex.prayer.model.AuthenticatedSession;
import com.dorrerex.prayer.net.RESTRequester;
import com.dorrerex.prayer.net.RESTResult;
import com.dorrerex.prayer.net.WebServiceAPI;
import com.dorrerex.prayer.util.DisplayUtils;
import com.urbanairship.push.PushManager;

import java.util.HashSet;
import java.util.Set;

public class TourActivity extends BaseFragmentActivity
{	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; only the
	 * create-account and login codes lead to further steps there.
	 */
	private static final int HOME_ACTIVITY_REQUEST = 1;
	private static final int CREATE_ACCOUNT_ACTIVITY_REQUEST = 2;
	private static final int FACEBOOK_LOGIN_ACTIVITY_REQUEST = 3;
	private static final int LOGIN_ACTIVITY_REQUEST = 4;
		
	private static final String URL_RECOVER_PASSWORD = "http://www.app-site.example/forgotpassword/";
	
	// view pager
	private ViewPager mViewPager;
	private TourViewPagerAdapter mViewPagerAdapter;
	
	private FacebookManager facebookManager;
	private RelativeLayout layoutTourMain;
	private RelativeLayout layoutTourWindow;
	private ImageView activeDotImageView;
	private ImageView imgPaginationDots;
	private ImageButton imgBtnTourClose;
	private View containerView;
	/**
	 * Zero-based page position, written by the page-change listener and read by both X-offset
	 * calculations.
	 */
	private int currentTourImageIndex = 0; // index of current tour image
	@SuppressWarnings("unused")
	private int currentTourImageIndexThreshold = 4; // total number of tour images
	
	/**
	 * Read once in onCreate from the params_on_demand_tour extra; stays false when the intent
	 * carries no extras.
	 */
	private boolean isOnDemandTour = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);   
        setContentView(R.layout.activity_tour_new);
        
        // get param to assess if this is an on-demand tour; on-demand tours show an 'x' to close the tour
        if (getIntent().getExtras() != null)
        	isOnDemandTour = getIntent().getExtras().getBoolean("params_on_demand_tour", false);
        
        // facebook manager
        facebookManager = FacebookManager.getInstance(getBaseContext());
        
        layoutTourMain = (RelativeLayout)findViewById(R.id.layoutTourMain);
        layoutTourWindow = (RelativeLayout)findViewById(R.id.layoutTourWindow);
        activeDotImageView = (ImageView)findViewById(R.id.active_dot);
        
        imgPaginationDots = (ImageView)findViewById(R.id.tour_pagination_dots);
        imgBtnTourClose = (ImageButton)findViewById(R.id.imgTourClose);
        
        // set up our view pager
        mViewPagerAdapter = new TourViewPagerAdapter(getSupportFragmentManager(), isOnDemandTour);
        mViewPager = (ViewPager)findViewById(R.id.tour_view_pager);
        mViewPager.setAdapter(mViewPagerAdapter);
        // Each page selection records the new index, moves the dot, and hides the soft keyboard,
        // so a keyboard opened on one page does not stay over the next.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
	    {
	        public void onPageSelected(int position)
	        {
	        	currentTourImageIndex = position;
	            animatePaginationDots();
	            
	            // on swipe of tabs, close the keyboard because we know we're switching tabs
                if (getCurrentFocus() != null)
                {
                	View view = getCurrentFocus();
                	// Only a focused EditText triggers hiding; focus on any other view leaves the
                	// keyboard as it is.
                	if (view instanceof EditText)
                	{
		        		InputMethodManager imm = (InputMethodManager)getSystemService(
		        			      Context.INPUT_METHOD_SERVICE);
		        		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                	}
                }
	        }
	    });
        
        // an on-demand tour shows the close button and three pagination dots, otherwise four dots without close button
        if (isOnDemandTour)
        {
        	imgBtnTourClose.setVisibility(View.VISIBLE);
        	imgPaginationDots.setImageResource(R.drawable.tour_nav_dots_3);
        }
        else
        {
        	imgBtnTourClose.setVisibility(View.GONE);
        	imgPaginationDots.setImageResource(R.drawable.tour_nav_dots_4);
        }
        
        // closes our tour
        imgBtnTourClose.setOnClickListener(new View.OnClickListener() 
        {  
	        @Override
	        public void onClick(View v) 
	        {
	        	// Closing reuses the back-press path, so the close button and the system back key
	        	// fade out the same way.
	        	onBackPressed();
	        }
        }); 
	}
	
	@Override 
	public void onResume()
	{
		super.onResume();
	}
	
	@Override 
	public void onBackPressed()
	{
		// The Handler is created on the UI thread, so its delayed finish() runs there 1500 ms
		// later; the message's what value 0 is never inspected.
		if (isOnDemandTour)
		{
			// remove fragment views and background views from visibility first, they will then fade
			// out when activity finishes (have to finish in order to fade out views)
			layoutTourMain.setVisibility(View.GONE);
			layoutTourWindow.setBackgroundColor(Color.TRANSPARENT);
			imgPaginationDots.setVisibility(View.GONE);
			activeDotImageView.setVisibility(View.GONE);
			
			this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			
			// create our handler
			@SuppressLint("HandlerLeak")
			Handler handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg) 
				{
					super.handleMessage(msg);
					
					finish();
					TourActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			};

			// send message to take place in one and a half seconds
			handler.sendEmptyMessageDelayed(0, 1500);
		}
		else
		{
			// Without the on-demand flag the activity finishes immediately with the same fade and
			// does not call super.onBackPressed().
			this.finish();
			this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}
	
	/**
	 * Reached after a successful login in onActivityResult or after a successful Facebook login;
	 * home is started for a result, but this activity finishes right away and does not stay to
	 * receive it.
	 */
	public void launchHomeActivity()
	{
		Intent intent = new Intent(this, HomeActivity.class);
		this.startActivityForResult(intent, HOME_ACTIVITY_REQUEST);
				
		// FINISH activity after starting home activity, to make it so TourActivity doesn't exist in stack
		TourActivity.this.finish();
		
		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Sign-up runs as a child activity; a RESULT_OK return chains into the login screen in
	 * onActivityResult.
	 */
	public void launchCreateAccountActivity()
	{
		Intent intent = new Intent(this, SignUpActivity.class);
		this.startActivityForResult(intent, CREATE_ACCOUNT_ACTIVITY_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// registerReceivers comes from the base class and runs for every returned result, before
		// the request code is dispatched.
		registerReceivers();
		
		// Chain: sign-up OK opens login, and login OK opens home; any other result code, or a
		// Facebook or home request code, does nothing.
		switch(requestCode) 
	    {
		case CREATE_ACCOUNT_ACTIVITY_REQUEST:
	        if (resultCode == Activity.RESULT_OK) 
	        {
	        	Toast.makeText(this, "Log into Prayer with your new account!", Toast.LENGTH_SHORT).show();
		    	Intent intent = new Intent(TourActivity.this, LogInActivity.class);
		    	startActivityForResult(intent, LOGIN_ACTIVITY_REQUEST);
	        }
	        break;
		case LOGIN_ACTIVITY_REQUEST:
	        if (resultCode == Activity.RESULT_OK) 
	        {
	        	// go to home activity
	        	launchHomeActivity();
	        }
	        break;
        case FACEBOOK_LOGIN_ACTIVITY_REQUEST:
        	break;
	    }
	}
	
	/**
	 * Example: on page 2 the offset is 15 × 2 = 30 before density scaling, and the dot moves to
	 * that X; on page 0 it returns to 0.
	 */
	public void animatePaginationDots()
	{
		// get index into container view to animate to
		float toImageX = calcActiveDotImageViewX();
		// The dot view is looked up again here, replacing the reference kept from onCreate.
		activeDotImageView = (ImageView)findViewById(R.id.active_dot);
		
		// API 11 and later animate translationX; older versions shift the dot by setting its left
		// padding to the same value, with no animation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			if (activeDotImageView.animate() != null && activeDotImageView.animate().translationX(toImageX) != null)
				activeDotImageView.animate().translationX(toImageX).start();
		}
		else
		{
			// if build version SDK is less than 11 (i.e. not high enough to take advantage of ViewPropertyAnimator type), we can manually change the
			// dot pagination padding (that will move it left/right in GUI)
			activeDotImageView.setPadding((int)toImageX, 0, 0, 0);
		}
	}
	
	/**
	 * Moves 300 units left per page, e.g. index 3 gives -900, then scaled by
	 * DisplayUtils.pixelsForCurrentDensity.
	 */
	public float calcContainerViewX()
	{
		float baselineX = (-300) * currentTourImageIndex;
		
		return DisplayUtils.pixelsForCurrentDensity(this, baselineX);
	}
	
	/**
	 * Dot spacing is 15 units per page: index 1 gives 15 and index 3 gives 45, then scaled by the
	 * same density helper.
	 */
	public float calcActiveDotImageViewX()
	{
		float baselineX = 15 * currentTourImageIndex;
		return DisplayUtils.pixelsForCurrentDensity(this, baselineX);
	}
	
	/**
	 * Opens the e-mail login screen; its RESULT_OK is handled in onActivityResult by going home.
	 */
	public void loginButtonPressed(View v)
	{
		Intent intent = new Intent(TourActivity.this, LogInActivity.class);
		startActivityForResult(intent, LOGIN_ACTIVITY_REQUEST);
	}
	
	public void facebookButtonPressed(View v)
	{
		// log into facebook
    	loginToFacebook();
	}
	
	public void clickSkipButton(View v)
	{
	}
	
	public void clickCloseTourButton(View v)
	{
	}

	public void createAccountButtonPressed(View v)
	{
		launchCreateAccountActivity();
	}
	
	/**
	 * Only onLogin continues the flow; the waiting and failure callbacks of the login itself are
	 * empty, so a failed Facebook login shows nothing from here.
	 */
	private void loginToFacebook() 
    {        
		facebookManager.login(new FacebookManager.FacebookLoginListener()
		{
			public void onWaiting() { }

			public void onLogin() 
			{
				loginWithFacebookCredentials();
				
			}

			public void onFail(String cause, Exception ex) { }
		});
    }
	
	/**
	 * Runs after Facebook login. It fetches the profile and stores it in AppState, then sends
	 * name, e-mail, Facebook id and access token to the web service. On a session response it
	 * stores and caches the session before going home.
	 */
	private void loginWithFacebookCredentials() 
	{
		// Inform user	
		Toast.makeText(TourActivity.this, "Logging in...", Toast.LENGTH_SHORT).show();
		
		// Get facebook user profile
		facebookManager.getUserProfile(new FacebookManager.FacebookUserProfileRequestListener() 
			{
				public void onWaiting() { }
				
				public void onSuccess(GraphUser user) 
				{	
					// Save facebook user
					AppState.getInstance(null).setFacebookUser(new FacebookUser(user));						
					
					// Login facebook user with web service
					String facebookToken = facebookManager.getAccessToken();
					// The e-mail comes from a raw profile property cast to String and is passed to
					// the web service as it is.
					String email = (String)user.getProperty("email");
					WebServiceAPI.facebookLogin(user.getFirstName(), user.getLastName(), email, user.getId(), facebookToken, new RESTRequester.RESTRequestCompletionListener() 					
					{
						public void onRequestCompleted(RESTResult result) 
						{
							// A failed request shows the RESTResult through MessageHelper. A
							// successful request without entity data shows only the parsed error,
							// and shows nothing when no error text is found.
							if (result.isSuccessful())
							{
								// parse the response into a session gson object
								Gson gson = new GsonBuilder().create();
								// The response body is parsed twice: here into the Gson object to
								// test for entity data, then again by AuthenticatedSession to
								// build the session.
								AuthenticatedSession.AuthenticatedSessionGsonObject sessionGsonObject = gson.fromJson(result.getSuccessData().getResponseData(), AuthenticatedSession.AuthenticatedSessionGsonObject.class);
																						
								if (sessionGsonObject.hasEntityData())
								{											
									// Create session from loginFacebookUser response
									AuthenticatedSession session = AuthenticatedSession.newAuthenticatedSessionFromJSON(TourActivity.this, result.getSuccessData().getResponseData());
									// The session's user is marked as a Facebook login and given
									// the profile id before the session is stored in AppState and
									// cached.
									session.getUser().setLoggedInWithFacebook(true);
									session.getUser().setFacebookID(user.getId());
									
									AppState.getInstance(null).setSession(session);
									AppState.getInstance(null).cacheSessionObject();
									
									// Set push tags and alias if no alias is set yet
									String myAlias = PushManager.shared().getAlias();
									// Alias and tags are set only when no alias exists, so a
									// device that already has one keeps its earlier alias and
									// tags; e.g. user id 42 gives alias U42.
									if (myAlias == null || myAlias.length() <= 0)
									{
										String alias = "U" + session.getUser().getUserID();
										PushManager.shared().setAlias(alias);
										
										Set<String> tagList = new HashSet<String>();
										tagList.add("General");
										tagList.add("Prayer Requests");
										tagList.add("Encouragements");
										tagList.add("Answered Prayers");
										PushManager.shared().setTags(tagList);
									}
									
									launchHomeActivity();
								}
								
								else
								{
									// show the error reason (since we don't have any session data that will allow us to continue)
									if (sessionGsonObject.getError(sessionGsonObject.entity != null ? sessionGsonObject.entity.error_messages : null) != null)
										MessageHelper.showNeutralMessage(TourActivity.this, "Facebook Login Failed", "Unable to log into Facebook, error: " + sessionGsonObject.getError(sessionGsonObject.entity != null ? sessionGsonObject.entity.error_messages : null));
								}
							}	
							else
								MessageHelper.showNeutralMessage(TourActivity.this, "Facebook Login Failed", "Unable to log into Facebook, error: ", result);
						} 
					});
				}

				@Override
				public void onFail(String cause, Exception ex) 
				{
					// Profile request failures show a non-cancelable dialog whose OK button closes
					// it; the exception's localized message is appended when one is given.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TourActivity.this);
					alertDialogBuilder.setTitle("Facebook Login Failed");
					
					String message = "Unable to log into Facebook";
					if (ex != null)
						message = "Unable to log into Facebook, error: " + ex.getLocalizedMessage();
					
					alertDialogBuilder
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("OK",new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog,int id) 
						{
							dialog.cancel();
						}
					});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show alert
					alertDialog.show();
				}
			});
	}
}
