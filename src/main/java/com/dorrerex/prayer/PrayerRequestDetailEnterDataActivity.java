/*
 * One screen serves four text-entry modes, chosen by the "params_data_entry_type" extra: Facebook
 * sharing, Twitter sharing, adding an encouragement, and marking a prayer request answered.
 * onCreate reads the serialized prayer request and the mode, then sets the hint, the length limit
 * and which buttons are shown before attaching handlers. If either extra is missing, no handlers
 * are attached. The OK button sends encouragement or answered-prayer text through the web API and
 * finishes with RESULT_OK when the parsed reply has entity data. The share button posts through
 * the Facebook manager, logging in first if needed, or launches a Twitter intent whose return
 * closes the screen in onActivityResult.
 */
package com.dorrerex.prayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrerex.prayer.facebook.FacebookManager;
import com.dorrerex.prayer.helpers.GeneralHelper;
import com.dorrerex.prayer.helpers.MessageHelper;
import com.dorrerex.prayer.model.Encouragement;
import com.dorrerex.prayer.model.PrayerRequest;
import com.dorrerex.prayer.net.RESTRequester;
import com.dorrerex.prayer.net.RESTResult;
import com.dorrerex.prayer.net.WebServiceAPI;
import com.dorrerex.prayer.twitter.TwitterUtils;

import java.util.BitSet;

public class PrayerRequestDetailEnterDataActivity extends BaseActivity {

	private ImageButton imgBtnCancel;
	private ImageButton imgBtnOK;
	private ImageButton imgBtnShare;
	private TextView lblHeader;
	private TextView lblCharacterCount;
	private EditText txtEntry;
	/**
	 * Every mode test calls equals on the string literal, so neither this empty default nor a null
	 * from the extras can throw; they simply match no mode.
	 */
	private String dataEntryType = "";
	/**
	 * Obtained in onCreate and used by both the share handler and sharePrayerRequest.
	 */
	private FacebookManager facebookManager;
    /**
     * onActivityResult matches this request code to recognise the return from the Twitter intent.
     */
    private static final int TWITTER_SEND_ACTIVITY_REQUEST = 1;
	/**
	 * Read from the extras and then used by both web submissions and by the Facebook post fields.
	 */
	private PrayerRequest prayerRequest;


    //
    //=======================================================================================
    //region Lifecycle
    //=======================================================================================
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayer_request_detail_enter_data);
	
        //get references to various views and sub-views
        facebookManager = FacebookManager.getInstance(getBaseContext());

        imgBtnCancel = (ImageButton) findViewById(R.id.imgBtnCancel);
        imgBtnOK = (ImageButton) findViewById(R.id.imgBtnOK);
        imgBtnShare = (ImageButton) findViewById(R.id.imgBtnShare);
        lblHeader = (TextView) findViewById(R.id.lblHeader);
        lblCharacterCount = (TextView) findViewById(R.id.lblCharacterCount);
        txtEntry = (EditText) findViewById(R.id.txtEntry);

        //read the parameters that were included with the intent
        Bundle b = getIntent().getExtras();

        // Without extras, the layout shows but no click or text listeners are attached. Only the
        // back key, through onBackPressed, closes the screen.
        if(b != null) {
            prayerRequest = (PrayerRequest) b.getSerializable("params_prayer_request");
            dataEntryType = b.getString("params_data_entry_type");

			if (prayerRequest != null && dataEntryType != null) {
				//configure the elements on the page based off the input parameters for this activity
				if ("data_entry_type_facebook".equals(dataEntryType) == true) {
					txtEntry.setHint("Enter your message");

					InputFilter[] FilterArray = new InputFilter[1];
					// LengthFilter blocks typing or pasting past 140 characters.
					FilterArray[0] = new InputFilter.LengthFilter(140);
					txtEntry.setFilters(FilterArray);

					lblHeader.setText("facebook");
					lblHeader.setVisibility(View.VISIBLE);
					// The Facebook mode shows the share button but not the character count. The
					// Twitter mode below shows both.
					imgBtnShare.setVisibility(View.VISIBLE);
				} else if ("data_entry_type_twitter".equals(dataEntryType) == true) {
					txtEntry.setHint("Enter your message");

					InputFilter[] FilterArray = new InputFilter[1];
					FilterArray[0] = new InputFilter.LengthFilter(140);
					txtEntry.setFilters(FilterArray);

					lblHeader.setText("twitter");
					lblHeader.setVisibility(View.VISIBLE);
					// The text watcher below updates the count label in every mode, but only this
					// mode makes it visible here.
					lblCharacterCount.setVisibility(View.VISIBLE);
					imgBtnShare.setVisibility(View.VISIBLE);
				} else if ("data_entry_type_encouragement".equals(dataEntryType) == true) {
					txtEntry.setHint("Type your encouragement");

					InputFilter[] FilterArray = new InputFilter[1];
					// The encouragement and answered-prayer modes allow up to 256 characters.
					FilterArray[0] = new InputFilter.LengthFilter(256);
					txtEntry.setFilters(FilterArray);

					// The OK button is shown only in these two modes, each with its own image. The
					// share modes use imgBtnShare instead.
					imgBtnOK.setVisibility(View.VISIBLE);
					imgBtnOK.setImageResource(R.drawable.detail_addencouragebutton);
				} else if ("data_entry_type_answered_prayer".equals(dataEntryType) == true) {
					txtEntry.setHint("Describe the outcome of your answered prayer");

					InputFilter[] FilterArray = new InputFilter[1];
					FilterArray[0] = new InputFilter.LengthFilter(256);
					txtEntry.setFilters(FilterArray);

					imgBtnOK.setVisibility(View.VISIBLE);
					imgBtnOK.setImageResource(R.drawable.detail_okbutton);
				}

				//wire up event handlers
				imgBtnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						GeneralHelper.collapseKeyboard(v);
						// Cancel goes through onBackPressed, so it gets the same RESULT_CANCELED
						// and fade transition as the back key.
						PrayerRequestDetailEnterDataActivity.this.onBackPressed();
					}
				});

				imgBtnOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						GeneralHelper.collapseKeyboard(v);

						final Context context = PrayerRequestDetailEnterDataActivity.this;
						// The trimmed text is used for the empty check. For example, "   " becomes
						// "" and is rejected.
						final String entry = txtEntry.getText().toString().trim();

						if ("data_entry_type_answered_prayer".equals(dataEntryType) == true) {
							//answered prayer
							if (entry.equalsIgnoreCase("")) {
								MessageHelper.showNeutralMessage(context, "We're Sorry", "Please enter a description of the outcome of your prayer to proceed");
							} else {
								// The progress dialog is dismissed first in the completion
								// callback, whatever the outcome.
								final ProgressDialog dialog = MessageHelper.showProgressDialog(context, "Submitting Answer...");

								// Resends the request's current title, body, privacy type and
								// category IDs with the answered flag set to true. The answer text
								// passed is the untrimmed field text, not the trimmed entry.
								WebServiceAPI.putPrayerRequest(
										prayerRequest.getPrayerRequstId(),
										prayerRequest.getTitle(),
										prayerRequest.getBody(),
										true,
										txtEntry.getText().toString(),
										prayerRequest.getPrivacyType(),
										prayerRequest.getCategoryIds(),
										new RESTRequester.RESTRequestCompletionListener() {
											@Override
											public void onRequestCompleted(RESTResult result) {
												dialog.dismiss();

												if (result.isSuccessful() == true) {
													Gson gson = new GsonBuilder().create();
													PrayerRequest.PrayerRequestGsonQuery3 prayer = gson.fromJson(result.getSuccessData().getResponseData(), PrayerRequest.PrayerRequestGsonQuery3.class);
													// With no entity data and no error text, nothing is
													// shown and the screen stays open.
													if (prayer.hasEntityData() == true) {
														//new answered prayer is saved so we can now close this activity
														PrayerRequestDetailEnterDataActivity.this.setResult(Activity.RESULT_OK);
														PrayerRequestDetailEnterDataActivity.this.finish();
														overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
													} else if (prayer.getError(prayer.entity != null ? prayer.entity.error_messages : null) != null) {
														MessageHelper.showNeutralMessage(context, "We're Sorry", prayer.getError(prayer.entity != null ? prayer.entity.error_messages : null));
													}
												} else {
													// This overload takes the whole RESTResult instead
													// of a message string.
													MessageHelper.showNeutralMessage(context, "We're Sorry", result);
												}
											}
										});
							}
						} else if ("data_entry_type_encouragement".equals(dataEntryType) == true) {
							//encouragement
							if (entry.equalsIgnoreCase("")) {
								MessageHelper.showNeutralMessage(context, "We're Sorry", "You must enter an encouragement to proceed");
							} else {
								final ProgressDialog dialog = MessageHelper.showProgressDialog(context, "Sending Encouragement...");

								// Unlike the answered-prayer call, the encouragement sends the
								// trimmed entry.
								WebServiceAPI.postNewEncouragement(
										prayerRequest.getPrayerRequstId(),
										entry,
										prayerRequest.getPrivacyType(),
										new RESTRequester.RESTRequestCompletionListener() {
											@Override
											public void onRequestCompleted(RESTResult result) {
												dialog.dismiss();

												if (result.isSuccessful() == true) {
													Gson gson = new GsonBuilder().create();
													Encouragement.EncouragementGsonQuery2 encouragement = gson.fromJson(result.getSuccessData().getResponseData(), Encouragement.EncouragementGsonQuery2.class);
													// Same decision order as the answered-prayer reply:
													// entity data closes the screen, error text is
													// shown, and otherwise nothing happens.
													if (encouragement.hasEntityData() == true) {
														//new encouragement is saved so we can now close this activity
														PrayerRequestDetailEnterDataActivity.this.setResult(Activity.RESULT_OK);
														PrayerRequestDetailEnterDataActivity.this.finish();
														overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
													} else if (encouragement.getError(encouragement.entity != null ? encouragement.entity.error_messages : null) != null) {
														MessageHelper.showNeutralMessage(context, "We're Sorry", encouragement.getError(encouragement.entity != null ? encouragement.entity.error_messages : null));
													}
												} else {
													MessageHelper.showNeutralMessage(context, "We're Sorry", result);
												}
											}
										});
							}
						}
					}
				});

				imgBtnShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						//dismiss the keyboard
						GeneralHelper.collapseKeyboard(v);

						final Context context = PrayerRequestDetailEnterDataActivity.this;
						final String entry = txtEntry.getText().toString().trim();

						if ("data_entry_type_facebook".equals(dataEntryType) == true) {
							if (entry.equalsIgnoreCase("")) {
								// The Facebook path applies the same empty-entry rule as the OK
								// button, using the trimmed text.
								MessageHelper.showNeutralMessage(context, "We're Sorry", "Please enter a description of the outcome of your prayer to proceed");
							} else {
								final ProgressDialog dialog = MessageHelper.showProgressDialog(context, "Submitting Answer...");

								// An open session shares at once. Otherwise a login runs first,
								// and sharing happens only if the session is open when onLogin
								// fires.
								if (FacebookManager.isSessionOpened()) {
									//post the prayer request to facebook
									sharePrayerRequest(entry);
								} else {
									facebookManager.login(new FacebookManager.FacebookLoginListener() {
										@Override
										public void onLogin() {
											// The session is checked again because onLogin alone
											// does not prove a session is open.
											if (FacebookManager.isSessionOpened()) {
												//post the prayer request to facebook
												sharePrayerRequest(entry);
											}
										}

										// A pending or failed login does nothing further here, so
										// the screen stays as it is.
										@Override
										public void onWaiting() {
										}

										@Override
										public void onFail(String cause, Exception e) {
										}
									});
								}
							}
						} else if ("data_entry_type_twitter".equals(dataEntryType) == true) {
							//this helper method configures an intent that will open the twitter app to the tweet page
							Intent intent = TwitterUtils.getTwitterIntent(getBaseContext(), entry);
							// The Twitter path has no empty-entry check, so the trimmed text, even
							// "", goes to the intent.
							startActivityForResult(intent, TWITTER_SEND_ACTIVITY_REQUEST);
						}
					}
				});

				txtEntry.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					public void afterTextChanged(Editable s) {
						// Shows the current length, so typing "hello" displays 5. In Twitter mode
						// the 140-character filter caps it.
						lblCharacterCount.setText(String.valueOf(s.length()));
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		registerReceivers();

		// Only the Twitter request code is handled. resultCode is not checked, so the screen
		// closes with RESULT_OK whatever the Twitter app returns.
		switch (requestCode) {
			case TWITTER_SEND_ACTIVITY_REQUEST: {
                //the twitter app returned so pass the data back up and close this form
                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            }
		}
	}

	@Override
	public void onBackPressed() {
		//pass result back up the call back chain indicating a cancellation was issued by the user
		setResult(Activity.RESULT_CANCELED);

		//close this form
		PrayerRequestDetailEnterDataActivity.this.finish();
		// The fade animation is set right after finish so it applies to this screen's closing
		// transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

    //endregion


	//
    //=======================================================================================
    //region Helpers
    //=======================================================================================
    //

	private void sharePrayerRequest(final String message) {
		// Load the parameters for the dialog
		final Bundle inputBundle = new Bundle();
		// The user's typed text becomes the post caption, while the prayer request's title and
		// body become its name and description.
		inputBundle.putString("caption", message);
		inputBundle.putString("name", prayerRequest.getTitle());
		inputBundle.putString("description", prayerRequest.getBody());

		// Each set bit is a FacebookManager flag telling the share call which inputs from the
		// bundle to use and where to use defaults.
		final BitSet inputFlags = new BitSet();
		inputFlags.set(FacebookManager.FACEBOOK_USE_DEFAULT_LINK);
		inputFlags.set(FacebookManager.FACEBOOK_USE_DEFAULT_PICTURE);
		inputFlags.set(FacebookManager.FACEBOOK_USE_INPUT_NAME);
		inputFlags.set(FacebookManager.FACEBOOK_USE_INPUT_DESCRIPTION);
		inputFlags.set(FacebookManager.FACEBOOK_USE_INPUT_CAPTION);

		// Send the request to the facebook manager
		facebookManager.shareViaPostFeed(inputBundle, inputFlags, new FacebookManager.FacebookRequestCompletionListener() {
			@Override
			public void onSuccess() {
				//the prayer request was posted so show a confirmation message
				Toast.makeText(PrayerRequestDetailEnterDataActivity.this, "Prayer request shared!", Toast.LENGTH_SHORT).show();

				//the postings were successful so we can now close this activity to get back to where we began
				setResult(Activity.RESULT_OK);
				// Reached only from onSuccess, after the toast has been shown.
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}

			@Override
			public void onWaiting() {
			}

			@Override
			public void onFail(String cause, Exception e) {
				// The alert is built on this activity, which finishes right after showing it.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PrayerRequestDetailEnterDataActivity.this);

				// set title
				alertDialogBuilder.setTitle("Prayer Request Sharing Failed");
				String message = "Unable to share the prayer request on Facebook.";
				if (e != null) {
					// The exception's localized text is appended only when an exception is
					// supplied. The cause string is not shown.
					message += " Error: " + e.getLocalizedMessage();
				}
				// set dialog message
				alertDialogBuilder
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							// The OK button only cancels the dialog. Closing the screen is handled
							// separately below.
							public void onClick(DialogInterface dialog, int id) {
								// if this button is clicked, close the dialog
								dialog.cancel();
							}
						});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();


				//close this activity to get back to where we began
				PrayerRequestDetailEnterDataActivity.this.setResult(Activity.RESULT_OK);
				// A failed share also reports RESULT_OK, so the caller sees the same result code
				// as after a successful post.
				PrayerRequestDetailEnterDataActivity.this.finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}

	//endregion
}
