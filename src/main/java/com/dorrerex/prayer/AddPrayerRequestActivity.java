/*
 * Collects a new prayer request's title, description, categories, privacy, sharing channels and
 * location, posts it to the web service, and on success opens the confirmation screen and launches
 * the chosen sharing flows. Each detail row opens a picker screen under its own request code.
 * onActivityResult copies that screen's answer into the fields the submit handler reads, so picks
 * must be made before tapping add. The submit handler checks name, description, categories and
 * privacy in that order and shows a message for the first one missing. After a successful post it
 * starts sharing from prayerRequestShell and finishes with RESULT_OK.
 */
package com.dorrerex.prayer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrerex.prayer.helpers.MessageHelper;
import com.dorrerex.prayer.helpers.SMSHelper;
import com.dorrerex.prayer.model.AppState;
import com.dorrerex.prayer.model.Category;
import com.dorrerex.prayer.model.PrayerRequest;
import com.dorrerex.prayer.net.RESTRequester;
import com.dorrerex.prayer.net.RESTResult;
import com.dorrerex.prayer.net.WebServiceAPI;
import com.dorrerex.prayer.ui.LayoutAddRequestDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;

public class AddPrayerRequestActivity extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult. onActivityResult has cases only for the
     * first four, so results coming back under the share codes reach no case and change nothing.
     */
    public static final int ACTIVITY_REQUEST_CATEGORIES     = 1;
    public static final int ACTIVITY_REQUEST_PRIVACY        = 2;
    public static final int ACTIVITY_REQUEST_SHARING        = 3;
    public static final int ACTIVITY_REQUEST_LOCATION       = 4;
    public static final int ACTIVITY_REQUEST_SHARE_EMAIL    = 5;
    public static final int ACTIVITY_REQUEST_SHARE_SMS      = 6;
    public static final int ACTIVITY_REQUEST_SHARE_FACEBOOK = 7;
    public static final int ACTIVITY_REQUEST_SHARE_TWITTER  = 8;

    /**
     * Extra key under which the request shell is handed to the Twitter and Facebook entry screen.
     */
    private static final String PARAMS_PRAYER_REQUEST = "params_prayer_request";

    /**
     * Bit positions in sharingStatus, one per channel. These are separate from the request codes
     * and need not match them.
     */
    private static final int SHARING_STATUS_EMAIL    = 0;
    private static final int SHARING_STATUS_SMS      = 1;
    private static final int SHARING_STATUS_FACEBOOK = 2;
    private static final int SHARING_STATUS_TWITTER  = 3;

    /**
     * These stay null until a location is picked, and are passed as they are to
     * postNewPrayerRequest, so a request posted without a location sends nulls.
     */
    private Float locationLongitude = null;
    private Float locationLatitude = null;
    private Integer locationZipCode = null;

    /**
     * Option keys returned by the sharing picker, such as "sharing_sms". It starts empty, so
     * sharing does nothing if the picker is never opened. It can become null if a picker result
     * lacks the array, which managePrayerRequestSharing checks for.
     */
    private String[] sharingOptions = new String[] {};
    /**
     * Records which channels have been launched, so each starts at most once per instance even if
     * a key repeats in sharingOptions.
     */
    private BitSet sharingStatus = new BitSet();

    /**
     * Replaced as a whole by the list the category picker returns, and must be non-empty to
     * submit.
     */
    private ArrayList<Integer> categoryIds = new ArrayList<>();

    /**
     * 0 means no privacy chosen yet, which blocks submission. Only a privacy picker result changes
     * it.
     */
    private int privacyId = 0;

    /**
     * Built on a submit that passes validation and read by managePrayerRequestSharing for the
     * sender's names. It stays null until then.
     */
    private PrayerRequest prayerRequestShell = null;

    private EditText txtRequestName;
    private EditText txtDescription;
    private ImageButton imgBtnCancel;

    private LayoutAddRequestDetail lardCategories;
    private LayoutAddRequestDetail lardPrivacy;
    private LayoutAddRequestDetail lardSharing;
    private LayoutAddRequestDetail lardLocation;
    private ImageButton imgBtnAddRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_prayer_request);

        imgBtnCancel               = (ImageButton)            findViewById(R.id.imgBtnCancel);
        imgBtnAddRequest           = (ImageButton)            findViewById(R.id.imgBtnAddRequest);
        txtRequestName             = (EditText)               findViewById(R.id.txtRequestName);
        txtDescription             = (EditText)               findViewById(R.id.txtDescription);
        lardCategories             = (LayoutAddRequestDetail) findViewById(R.id.lardCategories);
        lardPrivacy                = (LayoutAddRequestDetail) findViewById(R.id.lardPrivacy);
        lardSharing                = (LayoutAddRequestDetail) findViewById(R.id.lardSharing);
        lardLocation               = (LayoutAddRequestDetail) findViewById(R.id.lardLocation);


        imgBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imgBtnAddRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String requestName = txtRequestName.getText().toString();
                String description = txtDescription.getText().toString();
                // equalsIgnoreCase against an empty string is only an emptiness test, so text made
                // only of spaces passes.
                if (requestName.equalsIgnoreCase("")) {
                    MessageHelper.showNeutralMessage(AddPrayerRequestActivity.this, "We're Sorry", "You must enter a name for this prayer request");
                }
                else if (description.equalsIgnoreCase("")) {
                    MessageHelper.showNeutralMessage(AddPrayerRequestActivity.this, "We're Sorry", "You must enter a description for this prayer request");
                }
                else if (categoryIds.size() == 0) {
                    MessageHelper.showNeutralMessage(AddPrayerRequestActivity.this, "We're Sorry", "You must select at least one category for this prayer request");
                }
                else if (privacyId == 0) {
                    MessageHelper.showNeutralMessage(AddPrayerRequestActivity.this, "We're Sorry", "You must select a privacy setting for this prayer request");
                }
                else {
                    // The shell is filled before the post is sent, so it stays set even if the
                    // post fails.
                    prayerRequestShell = new PrayerRequest();
                    prayerRequestShell.setTitle(requestName);
                    prayerRequestShell.setBody(description);

                    AppState appState = AppState.getInstance(AddPrayerRequestActivity.this);
                    // The names come from the current session in AppState. They are not part of
                    // the post and only feed the sharing texts.
                    prayerRequestShell.setUserFirstName(appState.getSession().getUser().getFirstName());
                    prayerRequestShell.setUserLastName(appState.getSession().getUser().getLastName());

                    //Disable button so no repeat requests are initiated
                    imgBtnAddRequest.setEnabled(false);

                    // The dialog reference is made final so the completion listener can dismiss
                    // it.
                    final ProgressDialog dialog = MessageHelper.showProgressDialog(AddPrayerRequestActivity.this, "Creating Prayer Request...");

                    // Location values go out as they are, null when never picked. The category
                    // list is copied into an Integer array for the call.
                    WebServiceAPI.postNewPrayerRequest(requestName, description, privacyId, locationLongitude, locationLatitude, locationZipCode, categoryIds.toArray(new Integer[]{}), new RESTRequester.RESTRequestCompletionListener() {
                        @Override
                        public void onRequestCompleted(RESTResult result) {
                            // Dismissing and re-enabling come first in the listener, so after a
                            // failure of either kind the user can tap add again.
                            dialog.dismiss();

                            //Re-enable button
                            imgBtnAddRequest.setEnabled(true);

                            if (result.isSuccessful()) {
                                Gson gson = new GsonBuilder().create();
                                // hasEntityData on the parsed reply picks between the confirmation
                                // path and the error path.
                                PrayerRequest.PrayerRequestGsonQuery3 gsonObject = gson.fromJson(result.getSuccessData().getResponseData(), PrayerRequest.PrayerRequestGsonQuery3.class);

                                if (gsonObject.hasEntityData()) {
                                    //Proceed to the confirmation screen
                                    Intent intent = new Intent(AddPrayerRequestActivity.this, AddPrayerRequestConfirmationActivity.class);
                                    // Turns the ids into strings by formatting and splitting. [3,
                                    // 7] prints as "[3, 7]"; splitting on brackets gives "" and
                                    // "3, 7"; index 1 is "3, 7"; splitting on ", " gives {"3",
                                    // "7"}. Validation above guarantees at least one id, so index
                                    // 1 exists.
                                    intent.putExtra("params_category_ids", Arrays.toString(categoryIds.toArray(new Integer[]{})).split("[\\[\\]]")[1].split(", "));

                                    AddPrayerRequestActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    AddPrayerRequestActivity.this.startActivity(intent);

                                    //Check if user wants to share this request
                                    managePrayerRequestSharing();

                                    // Sharing screens are started before this activity finishes,
                                    // so they open on top of the confirmation screen while this
                                    // one closes. RESULT_OK tells the caller a request was
                                    // created.
                                    AddPrayerRequestActivity.this.setResult(Activity.RESULT_OK);
                                    AddPrayerRequestActivity.this.finish();
                                    AddPrayerRequestActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                }
                                else {
                                    // A message appears only when getError yields one; otherwise
                                    // nothing is shown and the button is simply enabled again.
                                    if (gsonObject.getError(gsonObject.entity != null ? gsonObject.entity.error_messages : null) != null) {
                                        MessageHelper.showNeutralMessage(AddPrayerRequestActivity.this, "We're Sorry", "There was an error adding the prayer request: " + gsonObject.getError(gsonObject.entity != null ? gsonObject.entity.error_messages : null));
                                    }
                                }
                            } else {
                                // Transport or server failure: the result itself is passed along
                                // with the prefix text.
                                MessageHelper.showNeutralMessage(AddPrayerRequestActivity.this, "We're Sorry", "There was an error adding the prayer request: ", result);
                            }
                        }
                    });
                }
            }
        });

        lardCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indeterminate dialog shown while the titles load. The picker opens only after
                // they arrive and parse with entity data.
                final ProgressDialog dialog = ProgressDialog.show(AddPrayerRequestActivity.this, "", "Collecting categories...", true);
                WebServiceAPI.getCategoryTitles(new RESTRequester.RESTRequestCompletionListener() {
                    @Override
                    public void onRequestCompleted(RESTResult result) {
                        dialog.dismiss();
                        if (result.isSuccessful()) {
                            Gson gson = new GsonBuilder().create();
                            Category.CategoryGsonQuery gsonObject = gson.fromJson(result.getSuccessData().getResponseData(), Category.CategoryGsonQuery.class);

                            if (gsonObject.hasEntityData()) {
                                Intent intent = new Intent(AddPrayerRequestActivity.this, AddPrayerRequestDynamicActivity.class);
                                // The parsed category list travels in the intent together with the
                                // current selection.
                                intent.putExtra("params_gson_object", gsonObject);
                                intent.putExtra("params_adapter_type", "adapter_type_categories");
                                intent.putExtra("params_header_text", "Select up to 2 categories");
                                intent.putExtra("activity_result_categories_ids",categoryIds);

                                startActivityForResult(intent, ACTIVITY_REQUEST_CATEGORIES);
                                AddPrayerRequestActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                            else {
                                if (gsonObject.getError(gsonObject.entity != null ? gsonObject.entity.error_messages : null) != null) {
                                    MessageHelper.showNeutralMessage(AddPrayerRequestActivity.this, "We're Sorry", "There was an error getting the category list: " + gsonObject.getError(gsonObject.entity != null ? gsonObject.entity.error_messages : null));
                                }
                            }
                        } else {
                            MessageHelper.showNeutralMessage(AddPrayerRequestActivity.this, "We're Sorry", "There was an error getting the category list: ", result);
                        }
                    }
                });
            }
        });

        lardPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddPrayerRequestActivity.this, AddPrayerRequestPrivacyActivity.class);
                // Passes the current privacyId, which is 0 when nothing has been chosen yet.
                intent.putExtra("activity_result_privacy_id",privacyId);
                startActivityForResult(intent, ACTIVITY_REQUEST_PRIVACY);
                AddPrayerRequestActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        lardSharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddPrayerRequestActivity.this, AddPrayerRequestSharingActivity.class);
                // Passes the current option keys, empty until the picker has returned once.
                intent.putExtra("activity_result_sharing_options",sharingOptions);
                startActivityForResult(intent, ACTIVITY_REQUEST_SHARING);
                AddPrayerRequestActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        lardLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location picker gets no current values, unlike the other pickers.
                Intent intent = new Intent(AddPrayerRequestActivity.this, AddPrayerRequestLocationActivity.class);
                startActivityForResult(intent, ACTIVITY_REQUEST_LOCATION);
                AddPrayerRequestActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden before finishing so it does not linger over the previous
        // screen. With no view holding focus there is no window token, and nothing to hide.
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }

        // RESULT_CANCELED tells the caller nothing was created. The cancel button takes this same
        // path.
        setResult(Activity.RESULT_CANCELED);
        finish();

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // registerReceivers from BaseActivity runs on every result, before the request code is
        // examined.
        registerReceivers();

        Bundle extras = null;

        // data is null when a picker finishes without an intent. extras then stays null and every
        // case below is skipped.
        if (data != null) {
            extras = data.getExtras();
        }

        switch (requestCode) {
            case ACTIVITY_REQUEST_CATEGORIES:
                // Each case updates both the row's visible text and the backing field, and only on
                // RESULT_OK, so a cancelled picker keeps the earlier choice.
                if (resultCode == Activity.RESULT_OK && extras != null) {
                    lardCategories.setDescription(extras.getString("activity_result_categories_human_readable"));
                    categoryIds = extras.getIntegerArrayList("activity_result_categories_ids");
                }
                break;
            case ACTIVITY_REQUEST_PRIVACY:
                if (resultCode == Activity.RESULT_OK && extras != null) {
                    lardPrivacy.setDescription(extras.getString("activity_result_privacy_human_readable"));
                    privacyId = extras.getInt("activity_result_privacy_id");
                }
                break;
            case ACTIVITY_REQUEST_SHARING:
                if (resultCode == Activity.RESULT_OK && extras != null) {
                    lardSharing.setDescription(extras.getString("activity_result_sharing_human_readable"));
                    sharingOptions = extras.getStringArray("activity_result_sharing_options");
                }
                break;
            case ACTIVITY_REQUEST_LOCATION:
                if (resultCode == Activity.RESULT_OK && extras != null) {
                    lardLocation.setDescription(extras.getString("activity_result_location_human_readable"));
                    // Bundle getters return 0 for a missing key, so a result lacking coordinates
                    // or zip code stores 0 rather than null.
                    locationLongitude = extras.getFloat("activity_result_location_longitude");
                    locationLatitude = extras.getFloat("activity_result_location_latitude");
                    locationZipCode = extras.getInt("activity_result_location_zip_code");
                }
                break;
        }
    }

    /**
     * Walks the option keys in order and launches one flow for each recognised key not yet marked
     * in sharingStatus. SMS goes through SMSHelper, email through an ACTION_SEND intent, and
     * Twitter and Facebook through the data-entry screen. Unrecognised keys are passed over. The
     * null check guards both a missing picker array and a call before any submit.
     */
    private void managePrayerRequestSharing() {
        if (sharingOptions != null && prayerRequestShell != null) {
            for (int i = 0; i < sharingOptions.length; i++) {
                if (sharingOptions[i].equalsIgnoreCase("sharing_sms") && !sharingStatus.get(SHARING_STATUS_SMS)) {
                    // The SMS text uses the full name from the shell.
                    String smsText = "Please keep " + prayerRequestShell.getUserFullName() + " in your prayers.";
                    SMSHelper.sendSMSIntent(AddPrayerRequestActivity.this, smsText, "");

                    // Each bit is set right after its launch, so a later call does not launch that
                    // channel again.
                    sharingStatus.set(SHARING_STATUS_SMS);
                }
                else if (sharingOptions[i].equalsIgnoreCase("sharing_email") && !sharingStatus.get(SHARING_STATUS_EMAIL)) {
                    // Plain send intent typed text/html. The subject uses only the first name and
                    // the body the full name.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/html");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Pray for " + prayerRequestShell.getUserFirstName());
                    intent.putExtra(Intent.EXTRA_TEXT, "Please keep " + prayerRequestShell.getUserFullName() + " in your prayers.");
                    startActivityForResult(intent, ACTIVITY_REQUEST_SHARE_EMAIL);
                    AddPrayerRequestActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                    sharingStatus.set(SHARING_STATUS_EMAIL);
                }
                else if (sharingOptions[i].equalsIgnoreCase("sharing_twitter") && !sharingStatus.get(SHARING_STATUS_TWITTER)) {
                    Intent intent = new Intent(AddPrayerRequestActivity.this, PrayerRequestDetailEnterDataActivity.class);
                    // Twitter and Facebook use the same entry screen, told apart only by
                    // params_data_entry_type, and both receive the shell under
                    // PARAMS_PRAYER_REQUEST.
                    intent.putExtra("params_data_entry_type", "data_entry_type_twitter");
                    intent.putExtra(PARAMS_PRAYER_REQUEST, prayerRequestShell);
                    startActivityForResult(intent, ACTIVITY_REQUEST_SHARE_TWITTER);
                    AddPrayerRequestActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                    sharingStatus.set(SHARING_STATUS_TWITTER);
                }
                else if (sharingOptions[i].equalsIgnoreCase("sharing_facebook") && !sharingStatus.get(SHARING_STATUS_FACEBOOK)) {
                    Intent intent = new Intent(AddPrayerRequestActivity.this, PrayerRequestDetailEnterDataActivity.class);
                    intent.putExtra("params_data_entry_type", "data_entry_type_facebook");
                    intent.putExtra(PARAMS_PRAYER_REQUEST, prayerRequestShell);
                    startActivityForResult(intent, ACTIVITY_REQUEST_SHARE_FACEBOOK);
                    AddPrayerRequestActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                    sharingStatus.set(SHARING_STATUS_FACEBOOK);
                }
            }
        }
    }
}
