/*
 * Collects name, email and password fields, checks them and asks the web service to register a new
 * account, with this activity as the listener for the reply. A tap on Sign Up reads the fields,
 * runs the checks in a fixed order and either shows the first failure or broadcasts an analytics
 * "submit" event and calls WebServiceAPI.register. The reply arrives in onRequestCompleted. There
 * the response is parsed with Gson, a "created" or "failed" analytics event is broadcast, and a
 * dialog is shown. The activity returns RESULT_OK only after the user confirms the success dialog,
 * and RESULT_CANCELED when Cancel is tapped.
 */
package com.dorrerex.prayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrerex.prayer.helpers.MessageHelper;
import com.dorrerex.prayer.model.User;
import com.dorrerex.prayer.net.RESTRequester;
import com.dorrerex.prayer.net.RESTResult;
import com.dorrerex.prayer.net.WebServiceAPI;

//------------------------------------------------------------
/**
 * Collects first name, last name, email address and password, validates them
 * and registers a new account.
 *
 */
public class SignUpActivity extends BaseActivity implements RESTRequester.RESTRequestCompletionListener {
	
	private ImageButton imgBtnCancel;
	private ImageButton imgBtnSignUp;
	private EditText txtFirstName;
	private EditText txtLastName;
	private EditText txtEmailAddress;
	private EditText txtPassword;
	private EditText txtConfirmPassword;
	private Switch swEmailUpdates;
	private Switch swFacebookConnect;
	private CheckBox chkEmailUpdates;
	private CheckBox chkFacebookConnect;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        
        // Connect UI controls
        imgBtnCancel = (ImageButton) findViewById(R.id.imgBtnCancel);
        imgBtnSignUp = (ImageButton) findViewById(R.id.imgBtnSignUp);
        txtFirstName = (EditText) findViewById(R.id.txtFirstName);
        txtLastName = (EditText) findViewById(R.id.txtLastName);
        txtEmailAddress = (EditText) findViewById(R.id.txtEmailAddress);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);
        
        // Reset the font on the password fields
        txtPassword.setTypeface(null);
        txtConfirmPassword.setTypeface(null);
        
        // Configure Cancel
        imgBtnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Pop down any open SW KBs
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				// Cancel sends no data back, so the caller only sees RESULT_CANCELED.
				SignUpActivity.this.setResult(RESULT_CANCELED);
				SignUpActivity.this.finish();
			}
        });
        
        // Configure Sign Up
        imgBtnSignUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Pop down any open SW KBs
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				
				String firstName = txtFirstName.getText().toString();
				String lastName = txtLastName.getText().toString();
				String emailAddress = txtEmailAddress.getText().toString();
				String password = txtPassword.getText().toString();				
				String confirmPassword = txtConfirmPassword.getText().toString();				
				boolean emailUpdates;
				// Devices on API 14 and up read the Switch controls, while older ones read the
				// CheckBox controls. Only the email-updates state is kept and passed on to
				// register.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					swEmailUpdates = (Switch) findViewById(R.id.swEmailUpdates);
					swFacebookConnect = (Switch) findViewById(R.id.swFacebookConnect);
					emailUpdates = swEmailUpdates.isChecked();
					swFacebookConnect.isChecked();				
				} else {
					chkEmailUpdates = (CheckBox) findViewById(R.id.chkEmailUpdates);
					chkFacebookConnect = (CheckBox) findViewById(R.id.chkFacebookConnect);
					emailUpdates = chkEmailUpdates.isChecked();
					chkFacebookConnect.isChecked();					
				}
				
				// Verify the input
				boolean error = false;
				String errorTitle = "";
				String errorMessage = "";
				
				// The checks run as one else-if chain, so only the first failure is reported. A
				// blank last name together with a malformed email shows "Incomplete Data Entry"
				// and never reaches the email check.
				if ((firstName.length() == 0) || (lastName.length() == 0) || (emailAddress.length() == 0) || (password.length() == 0) || (confirmPassword.length() == 0)) {
					error = true;
					errorTitle = "Incomplete Data Entry";
					errorMessage = "You must enter values for all fields to create an account. Please try again.";
				} else if (!emailAddress.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.+[a-zA-Z]+")) {
					error = true;
					errorTitle = "Invalid Email";
					errorMessage = "You must enter a valid email address to create an account. Please try again.";
				} else if (password.length() < 5) {
					error = true;
					errorTitle = "Invalid Password";
					errorMessage = "You must enter a password at least five characters long. Please try again.";
				} else if (!password.equals(confirmPassword)) {
					error = true;
					errorTitle = "Passwords Do Not Match";
					errorMessage = "The passwords you have entered do not match. Please try again.";
				}
				
				if (error) {
					MessageHelper.showNeutralMessage(SignUpActivity.this, errorTitle, errorMessage);
				} else {
					Toast.makeText(SignUpActivity.this, "Creating account...", Toast.LENGTH_SHORT).show();
						// Analytics
						Intent intent = new Intent();
						// The analytics broadcast carries an event, an action, an empty label and
						// a value of 1. The same four extras appear with "created" and "failed" in
						// onRequestCompleted.
						intent.setAction("com.dorrerex.prayer.ANALYTICS_MESSAGE");
						intent.putExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY", "account creation");
						intent.putExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY", "submit");
						intent.putExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY", "");
						intent.putExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY", 1);
						getBaseContext().sendBroadcast(intent);
						
						// The call returns at once. The outcome comes back through
						// onRequestCompleted because this activity is passed as the completion
						// listener.
						WebServiceAPI.register(firstName, lastName, emailAddress, password, emailUpdates, SignUpActivity.this);
				}
			}
		});
    }
    
	@Override
	public void onRequestCompleted(RESTResult result) {
		if (result.isSuccessful()) {
			// Verify the data
			Gson gson = new GsonBuilder().create();
			// The response body is parsed into a UserGsonQuery, and whether it has entity data
			// decides between success and a server-side rejection.
			User.UserGsonQuery gsonQuery = gson.fromJson(result.getSuccessData().getResponseData(), User.UserGsonQuery.class);
			if (gsonQuery.hasEntityData()) {
				// Account created
				Intent intent = new Intent();
				intent.setAction("com.dorrerex.prayer.ANALYTICS_MESSAGE");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY", "account creation");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY", "created");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY", "");
				intent.putExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY", 1);
				getBaseContext().sendBroadcast(intent);
				
				// finish and RESULT_OK happen only in the dialog's OK handler, so the activity
				// stays open until the user dismisses the message. The returned intent carries no
				// extras.
				MessageHelper.showNeutralMessage(SignUpActivity.this, "Account Created", "Your new Prayer account has been created. Please log in into your new account.", "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			} else {
				// Error messages from the entity are passed only when an entity exists, otherwise
				// null. When getError yields null, no dialog is shown and the form simply stays
				// open.
				if (gsonQuery.getError(gsonQuery.entity != null ? gsonQuery.entity.error_messages : null) != null) {			
					MessageHelper.showNeutralMessage(SignUpActivity.this, "We're Sorry", gsonQuery.getError(gsonQuery.entity != null ? gsonQuery.entity.error_messages : null));
				}
			}
		} else {
			// Failed account creation
			Intent intent = new Intent();
			intent.setAction("com.dorrerex.prayer.ANALYTICS_MESSAGE");
			intent.putExtra("com.dorrerex.prayer.ANALYTICS_EVENT_KEY", "account creation");
			intent.putExtra("com.dorrerex.prayer.ANALYTICS_ACTION_KEY", "failed");
			intent.putExtra("com.dorrerex.prayer.ANALYTICS_LABEL_KEY", "");
			intent.putExtra("com.dorrerex.prayer.ANALYTICS_VALUE_KEY", 1);
			getBaseContext().sendBroadcast(intent);
						
			// A transport or HTTP failure is shown using the RESTResult itself, after the "failed"
			// analytics event has already been broadcast.
			MessageHelper.showNeutralMessage(SignUpActivity.this, "Account Creation Failed", result);
		}	
	}
}
