/*
 * Collects an email address and password and sends them to the login web call. If the parsed reply
 * carries entity data, it builds an authenticated session and stores it in the app-wide state. The
 * first time, it also sets a push alias and tags, then clears cached user lists and finishes with
 * RESULT_OK. Cancel finishes with RESULT_CANCELED. Every failure path shows a message dialog and
 * sets no result, so the screen stays open for another try. The view references are looked up once
 * in onCreate and read later by the click handlers.
 */
package com.dorrerex.prayer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrerex.prayer.helpers.MessageHelper;
import com.dorrerex.prayer.model.AppState;
import com.dorrerex.prayer.model.AuthenticatedSession;
import com.dorrerex.prayer.model.User;
import com.dorrerex.prayer.net.RESTRequester;
import com.dorrerex.prayer.net.RESTResult;
import com.dorrerex.prayer.net.WebServiceAPI;
import com.urbanairship.push.PushManager;

import java.util.HashSet;
import java.util.Set;

public class LogInActivity extends BaseActivity {

    /**
     * These view references are filled in onCreate and read by the click handlers, so they stay
     * null until setContentView and the lookups below have run.
     */
    private ImageButton imgBtnCancel;
    private ImageButton imgBtnLogIn;
    private EditText txtEmailAddress;
    private EditText txtPassword;

    //
    //=======================================================================================
    //region Lifecycle
    //=======================================================================================
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before findViewById, or every lookup below returns null.
        setContentView(R.layout.activity_log_in);

        //find the control references we need
        imgBtnCancel = (ImageButton) findViewById(R.id.imgBtnCancel);
        imgBtnLogIn = (ImageButton) findViewById(R.id.imgBtnLogIn);
        txtEmailAddress = (EditText) findViewById(R.id.txtEmailAddress);
        txtPassword = (EditText) findViewById(R.id.txtPassword);

        //clear the typeface set on the password field
        txtPassword.setTypeface(null);

        //wire up event handlers
        imgBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard using the window token of the view that currently has
                // focus, before the screen is closed.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(LogInActivity.this.getCurrentFocus().getWindowToken(), 0);

                // RESULT_CANCELED tells the calling screen that no session was created.
                LogInActivity.this.setResult(RESULT_CANCELED);
                LogInActivity.this.finish();
            }
        });

        imgBtnLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast is shown before validation, so it appears even when a field is empty
                // and no request is sent.
                Toast.makeText(LogInActivity.this, "Logging in...", Toast.LENGTH_SHORT).show();

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(LogInActivity.this.getCurrentFocus().getWindowToken(), 0);

                // The user name is not trimmed, so a field holding only spaces passes the empty
                // check and is sent as typed.
                String userName = txtEmailAddress.getText().toString();
                // The password is final because the completion callback captures it later and
                // stores this click-time value on the user, not whatever the field holds when the
                // reply arrives.
                final String password = txtPassword.getText().toString();

                // Only emptiness is checked here. For example, "a" and "b" pass and go to the
                // server, which decides whether they are valid.
                if(userName.length() == 0 || password.length() == 0) {
                    MessageHelper.showNeutralMessage(LogInActivity.this,
                            "Invalid Credentials",
                            "You must enter a valid user name and email address to log in.");

                } else {
                    //call the web API to log in to the user account
                    WebServiceAPI.login(userName, password, new RESTRequester.RESTRequestCompletionListener() {
                        @Override
                        public void onRequestCompleted(RESTResult result) {
                            // A successful request can still return a body without entity data, so
                            // the parsed object is checked again below.
                            if(result.isSuccessful() == true) {
                                // The raw response text is mapped onto the Gson mirror class,
                                // which is then converted into the app's session model.
                                Gson gson = new GsonBuilder().create();
                                AuthenticatedSession.AuthenticatedSessionGsonObject session =
                                        gson.fromJson(result.getSuccessData().getResponseData(), AuthenticatedSession.AuthenticatedSessionGsonObject.class);
                                // Entity data selects the success path. Otherwise the entity's
                                // error_messages, if any, are used to build the message shown.
                                if (session.hasEntityData()) {
                                    //set the password back on the session object after it is parsed from json
                                    AuthenticatedSession authenticatedSession = AuthenticatedSession.newAuthenticatedSessionFromGSON(LogInActivity.this, session);
                                    authenticatedSession.getUser().setPassword(password);

                                    //set the session in the app state so it is used by the rest of the app
                                    AppState.getInstance(null).setSession(authenticatedSession);

                                    //register for push notifications if they haven't done so yet
                                    String myAlias = PushManager.shared().getAlias();
                                    // Push registration runs only when no alias exists yet (null
                                    // or empty). Once an alias is set, later logins keep the
                                    // existing alias and tags.
                                    if (myAlias == null || myAlias.length() <= 0) {
                                        // The alias is the letter U followed by the user ID, so
                                        // user ID 42 gives "U42".
                                        String alias = "U" + authenticatedSession.getUser().getUserID();
                                        PushManager.shared().setAlias(alias);

                                        //add standard push notification tags
                                        Set<String> tagList = new HashSet<>();
                                        tagList.add("General");
                                        tagList.add("Prayer Requests");
                                        tagList.add("Encouragements");
                                        tagList.add("Answered Prayers");

                                        // All four tag names are handed over together as one set.
                                        PushManager.shared().setTags(tagList);
                                    }

                                    //since we just logged in a user, clear the list of prayers so to prevent
                                    //the data for another user or no user from being displayed by accident
                                    User.clearUserLists();

                                    //close this activity to navigate back where we came
                                    setResult(Activity.RESULT_OK);
                                    // setResult is called before finish so the caller receives
                                    // RESULT_OK.
                                    LogInActivity.this.finish();
                                } else if(session.getError(session.entity != null ? session.entity.error_messages : null) != null) {
                                    // getError is called twice with the same null-guarded
                                    // argument: once to test for text and once to append that text
                                    // to the generic message.
                                    MessageHelper.showNeutralMessage(LogInActivity.this, "We're Sorry", "Sorry, we were unable to log in to your account.  Please try again.  If the problem persists, contact customer support. " + session.getError(session.entity != null ? session.entity.error_messages : null));
                                } else {
                                    // Reached when the reply has neither entity data nor error
                                    // text, so only the generic message can be shown.
                                    MessageHelper.showNeutralMessage(LogInActivity.this, "We're Sorry", "Sorry, we were unable to log in to your account.  Please try again.  If the problem persists, contact customer support.");
                                }
                            } else {
                                // The request itself did not succeed, so no server detail is added
                                // to the generic message.
                                MessageHelper.showNeutralMessage(LogInActivity.this, "We're Sorry", "Sorry, we were unable to log in to your account.  Please try again.  If the problem persists, contact customer support.");
                            }
                        }
                    });

                }
            }
        });
    }

    //endregion

}
