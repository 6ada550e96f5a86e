package com.dorrerex.prayer.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Switch;

import com.facebook.model.GraphUser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dorrerex.prayer.R;
import com.dorrerex.prayer.SplashActivity;
import com.dorrerex.prayer.facebook.FacebookManager;
import com.dorrerex.prayer.facebook.FacebookUser;
import com.dorrerex.prayer.helpers.MessageHelper;
import com.dorrerex.prayer.model.AppState;
import com.dorrerex.prayer.model.AuthenticatedSession;
import com.dorrerex.prayer.model.User;
import com.dorrerex.prayer.net.RESTRequester;
import com.dorrerex.prayer.net.RESTResult;
import com.dorrerex.prayer.net.WebServiceAPI;

public class SettingsProfileFragment extends BaseFragment {
	private static final long serialVersionUID = -5781675236494426371L;
	
	private EditText txtFirstName;
	private EditText txtLastName;
	private EditText txtEmailAddress;
	private EditText txtPassword;
	private EditText txtNewPassword;
	private EditText txtConfirmNewPassword;
	private Switch swFacebookConnect;
	private CheckBox chkFacebookConnect;
	private ImageButton imgBtnSaveChanges;
	private ImageButton imgBtnLogOut;
	private FacebookManager facebookManager;
	
	private ScrollView layoutSettingsProfileMain;

	public static SettingsProfileFragment newInstance(String title, int actionButton) {
		SettingsProfileFragment f = new SettingsProfileFragment();

		Bundle args = new Bundle();
	    args.putString("params_title", title);
	    args.putInt("params_action_button", actionButton);
	    f.setArguments(args);

	    return f;
	}

	/**
	 * Empty constructor - use newInstance instead
	 */
	@Deprecated
	public SettingsProfileFragment() {  
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		layoutSettingsProfileMain = (ScrollView)inflater.inflate(R.layout.fragment_settings_profile, container, false);
		facebookManager = FacebookManager.getInstance(getActivity().getBaseContext());

		// Find and capture form objects
		txtFirstName = (EditText)layoutSettingsProfileMain.findViewById(R.id.txtFirstName);
		txtLastName = (EditText)layoutSettingsProfileMain.findViewById(R.id.txtLastName);
		txtEmailAddress = (EditText)layoutSettingsProfileMain.findViewById(R.id.txtEmailAddress);
		txtPassword = (EditText)layoutSettingsProfileMain.findViewById(R.id.txtPassword);
		txtNewPassword = (EditText)layoutSettingsProfileMain.findViewById(R.id.txtNewPassword);
		txtConfirmNewPassword = (EditText)layoutSettingsProfileMain.findViewById(R.id.txtConfirmNewPassword);
		
		imgBtnSaveChanges = (ImageButton)layoutSettingsProfileMain.findViewById(R.id.imgBtnSaveChanges);
		imgBtnLogOut = (ImageButton)layoutSettingsProfileMain.findViewById(R.id.imgBtnLogOut);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			swFacebookConnect = (Switch)layoutSettingsProfileMain.findViewById(R.id.swFacebookConnect);
		} else {
			chkFacebookConnect = (CheckBox)layoutSettingsProfileMain.findViewById(R.id.chkFacebookConnect);
		}
		
		// Use the default typeface for the password text fields
		txtPassword.setTypeface(Typeface.DEFAULT);
		txtNewPassword.setTypeface(Typeface.DEFAULT);
		txtConfirmNewPassword.setTypeface(Typeface.DEFAULT);
		
		// Set up event listeners
		imgBtnSaveChanges.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppState appState = AppState.getInstance(getActivity());
				final User currentUser = appState.getCurrentUser();
				
				if (currentUser != null) {
					final String userID = currentUser.getUserID();
					final String firstName = txtFirstName.getText().toString().trim();
					final String lastName = txtLastName.getText().toString().trim();
					final String emailAddress = txtEmailAddress.getText().toString().trim();
					final String password = txtPassword.getText().toString().trim();
					final String newPassword = txtNewPassword.getText().toString().trim();
					final String confirmNewPassword = txtConfirmNewPassword.getText().toString().trim();
					final String facebookID = currentUser.getFacebookID();
					
					// local vars
					boolean isConnectWithFacebookChecked;
					
					// Validate the form
					if (!newPassword.equals("") && !confirmNewPassword.equals("") && password.equals("")) {
						MessageHelper.showNeutralMessage(getActivity(), "Invalid Password", "You must enter a valid password to modify your password. Please try again.");
					} else if (!password.equals(currentUser.getPassword())) {
						MessageHelper.showNeutralMessage(getActivity(), "Invalid Password", "You must enter a valid password to modify your account. Please try again.");
					} else if ((!password.equals("")) && ((newPassword.length() < 5 && newPassword.length() > 0) || (confirmNewPassword.length() < 5 && confirmNewPassword.length() > 0))) {
						MessageHelper.showNeutralMessage(getActivity(), "Invalid Password", "You must enter a password at least five characters long. Please try again.");
					} else if ((!password.equals("")) && (!newPassword.equals(confirmNewPassword))) {
						MessageHelper.showNeutralMessage(getActivity(), "Passwords Do Not Match", "The passwords you have entered do not match. Please try again.");
					} else {
						// Password, new password, and confirm passwords are valid!
						// Grant that our changedPassword field is filled out with a password to save...
						// the newPassword field is what we're after
						String changedPassword;
						if (!newPassword.equals("") && newPassword.equals(confirmNewPassword) && !newPassword.equals(password)) {
							changedPassword = newPassword;
						} else if (password.equalsIgnoreCase("") && currentUser != null) {
							// The user didn't input a new password or current password
							changedPassword = currentUser.getPassword();
						} else {
							changedPassword = password;
						}
						
						// Check to see if the user wants to connect with facebook and if the user has connected with facebook already...
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							isConnectWithFacebookChecked = swFacebookConnect.isChecked();
						} else {
							isConnectWithFacebookChecked = chkFacebookConnect.isChecked();
						}
						
						if (isConnectWithFacebookChecked && facebookID.equalsIgnoreCase("0")) {
							// The user wants to connect to facebook and hasn't done so...
							final String finalChangedPassword = changedPassword;
							facebookManager.login(new FacebookManager.FacebookLoginListener() {
								@Override
								public void onLogin() {
									if (FacebookManager.isSessionOpened()) {
										// Get user profile
										facebookManager.getUserProfile(new FacebookManager.FacebookUserProfileRequestListener() {
											@Override
											public void onWaiting() {
												
											}
											
											@Override
											public void onSuccess(GraphUser userProfile) {
												// Store the user profile and the status
												AppState appState = AppState.getInstance(null);
												FacebookUser facebookUser = new FacebookUser(userProfile);
												appState.setFacebookUser(facebookUser);
												
												String myFacebookID = userProfile.getId();
												
												saveUserProfileData(userID, firstName, lastName, emailAddress, password, finalChangedPassword, myFacebookID);
											}
	
											@Override
											public void onFail(String cause, Exception e) {
												MessageHelper.showNeutralMessage(SettingsProfileFragment.this.getActivity(), "Facebook Login Failed", "Unable to log into Facebook, error: " + cause);
											}
										});
									}
								}
								
								@Override
								public void onWaiting() {
									
								}
								
								@Override
								public void onFail(String cause, Exception e) {
									// Alert to the error
									MessageHelper.showNeutralMessage(SettingsProfileFragment.this.getActivity(), "Facebook Login Failed", "Unable to log into Facebook, error: " + cause);
								}
							});
						} else if (!isConnectWithFacebookChecked && !facebookID.equalsIgnoreCase("0")) {
							// The user doesn't want to connect to facebook but has connected...
							final String myFacebookID = "0";
							
							saveUserProfileData(userID, firstName, lastName, emailAddress, password, changedPassword, myFacebookID);
						} else {
							// The user wants their existing status...
							final String myFacebookID = facebookID;
							
							saveUserProfileData(userID, firstName, lastName, emailAddress, password, changedPassword, myFacebookID);
						}
					}
				}
			}
		});
		
		imgBtnLogOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppState appState = AppState.getInstance(getActivity());
				appState.logout();
				
				// Go back to the splash activity
				Intent intent = new Intent(getActivity(), SplashActivity.class);
				getActivity().startActivity(intent);
				getActivity().finish();
				getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		return layoutSettingsProfileMain;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Update the view
		refreshUI();
	}
	
	/**
	 * Refresh the UI elements based on the state of the data model.
	 */
	@Override
	public void refreshUI() {
		// Update the UI based on what we have in our data model.
		updateProfileSettingsUI();
	}
	
	private void updateProfileSettingsUI() {
		// Display the details we have for the user...
		AppState appState = AppState.getInstance(getActivity());
		User currentUser = appState.getCurrentUser();
		
		txtFirstName.setText(currentUser.getFirstName());
		txtLastName.setText(currentUser.getLastName());
		txtEmailAddress.setText(currentUser.getEmail());
		
		// Check to see if the user has already connected with their facebook account
		boolean isConnectedWithFacebook;
		if (!currentUser.getFacebookID().equalsIgnoreCase("0")) {
			isConnectedWithFacebook = true;
		} else {
			isConnectedWithFacebook = false;
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			swFacebookConnect.setChecked(isConnectedWithFacebook);
		} else {
			chkFacebookConnect.setChecked(isConnectedWithFacebook);
		}
		
		// If the user logged in with facebook disable changing the following fields:
		// password, new password, confirm new password
		boolean isLoggedInWithFacebook = currentUser.isLoggedInWithFacebook();
		txtPassword.setEnabled(!isLoggedInWithFacebook);
		txtNewPassword.setEnabled(!isLoggedInWithFacebook);
		txtConfirmNewPassword.setEnabled(!isLoggedInWithFacebook);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			swFacebookConnect.setEnabled(!isLoggedInWithFacebook);
		} else {
			chkFacebookConnect.setEnabled(!isLoggedInWithFacebook);
		}
	}
	
	private void saveUserProfileData(final String userID,
			final String firstName,
			final String lastName,
			final String emailAddress,
			final String password,
			final String changedPassword,
			final String facebookID) {
		WebServiceAPI.saveUserProfile(userID, firstName, lastName, emailAddress, password, changedPassword, false, facebookID, new RESTRequester.RESTRequestCompletionListener() {
			@Override
			public void onRequestCompleted(RESTResult result) {
				// Null once the user has left the screen: the user model is still updated, but
				// nothing is shown.
				Activity activity = getActivity();
				if (result.isSuccessful()) {
					if (activity != null) MessageHelper.showNeutralMessage(activity, "Account Modification Successful", "Your account information has been modified successfully.");
					
					// Update our user model
					try {
						Gson gson = new GsonBuilder().create();
						User.UserGsonQuery gsonObject = gson.fromJson(result.getSuccessData().getResponseData(), User.UserGsonQuery.class);
						
						if (gsonObject.hasEntityData()) {
							// Create our new user based on response
							User user = new User();
							
							user.setUserID(gsonObject.entity.user_id);
							user.setEmail(gsonObject.entity.email);
							user.setFirstName(gsonObject.entity.first_name);
							user.setLastName(gsonObject.entity.last_name);
							user.setFacebookID(gsonObject.entity.facebook_id);
							user.setReceivingEmailUpdates(gsonObject.entity.receive_email_updates);
							// The password the server now holds: the new one after a change
							user.setPassword(changedPassword);
							user.setLastUpdated(gsonObject.entity.last_updated);
							
							// Update our session
							AuthenticatedSession currentSession = AppState.getInstance(SettingsProfileFragment.this.getActivity()).getSession();
							if (currentSession != null) {
								currentSession.setUser(user);
							}
							
							// Cache the new session object
							AppState.getInstance(SettingsProfileFragment.this.getActivity()).cacheSessionObject();
							
							// Clear the password fields
							txtPassword.setText(null);
							txtNewPassword.setText(null);
							txtConfirmNewPassword.setText(null);
							
							// Send a broadcast that will force the UI to refresh itself
							Intent intent = new Intent();
							intent.setAction("com.dorrerex.prayer.REFRESH_UI");
							if (activity != null) activity.sendBroadcast(intent);
						} else if (gsonObject.getError(gsonObject.entity != null ? gsonObject.entity.error_messages : null) != null) {
							if (activity != null) MessageHelper.showNeutralMessage(activity, "Account Modification Failed", gsonObject.getError(gsonObject.entity != null ? gsonObject.entity.error_messages : null));
						}
					} catch (JsonSyntaxException e) {
						
					}
				} else if (activity != null) {
					MessageHelper.showNeutralMessage(activity, "Account Modification Failed", result);
				}
			}
		});
	}
}
