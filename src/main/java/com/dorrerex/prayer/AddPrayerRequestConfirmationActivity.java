/*
 * Shows follow-up content after a prayer request is created. It reads the category id strings
 * passed in, asks the web service for resource details for them, and fills the screen when the
 * reply arrives. The reply's bible verse goes into a scrollable label, and each article becomes a
 * tappable row that opens its URL. Closing, by button or back, returns RESULT_OK.
 */
package com.dorrerex.prayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrerex.prayer.helpers.MessageHelper;
import com.dorrerex.prayer.model.Resource;
import com.dorrerex.prayer.net.RESTRequester;
import com.dorrerex.prayer.net.RESTResult;
import com.dorrerex.prayer.net.WebServiceAPI;
import com.dorrerex.prayer.ui.ListItemResourceConfirmation;

public class AddPrayerRequestConfirmationActivity extends BaseActivity {
    private ImageButton imgBtnClose;
    private TextView lblAddRequestConfirmationScripture;
    private TextView lblAddRequestConfirmationResources;
    private LinearLayout layoutAddRequestConfirmationResourcesWidgets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_prayer_request_confirmation);

        imgBtnClose                               = (ImageButton) findViewById(R.id.imgBtnClose);
        lblAddRequestConfirmationScripture        = (TextView) findViewById(R.id.lblAddRequestConfirmationScripture);
        lblAddRequestConfirmationResources        = (TextView) findViewById(R.id.lblAddRequestConfirmationResources);
        layoutAddRequestConfirmationResourcesWidgets = (LinearLayout) findViewById(R.id.layoutAddRequestConfirmationResourcesWidgets);

        imgBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Lets the verse label scroll within its bounds when the text is longer than the view.
        lblAddRequestConfirmationScripture.setMovementMethod(new ScrollingMovementMethod());

        Bundle b = getIntent().getExtras();
        // Without extras no request is made, and the screen shows only its layout.
        if (b != null) {
            // The ids arrive as strings, built by the add screen from its chosen category ids.
            String[] categoryIDs = b.getStringArray("params_category_ids");

            // The 3 goes to the service unchanged. There is no progress dialog here, so the screen
            // stays usable while the fetch runs.
            WebServiceAPI.getCategoryResourcesDetail(categoryIDs, 3, new RESTRequester.RESTRequestCompletionListener() {
                @Override
                public void onRequestCompleted(RESTResult result) {
                    if (result.isSuccessful()) {
                        Gson gson = new GsonBuilder()
                                .create();

                        final Resource.ResourceGsonQuery gsonResourceDetails = gson.fromJson(result.getSuccessData().getResponseData(), Resource.ResourceGsonQuery.class);

                        if (gsonResourceDetails.hasEntityData()) {
                            lblAddRequestConfirmationScripture.setText(gsonResourceDetails.entity.bible_verse);

                            // Rows are appended in the order the articles arrive. Each listener
                            // captures its own final resource, so a tap opens that row's URL.
                            for (final Resource resource : gsonResourceDetails.entity.articles) {
                                ListItemResourceConfirmation listItemResource = new ListItemResourceConfirmation(AddPrayerRequestConfirmationActivity.this);
                                listItemResource.setTitle(resource.getTitle());
                                listItemResource.setDescription(resource.getAbstractMini());

                                listItemResource.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // ACTION_VIEW with the article's URL hands it to whatever
                                        // app handles such links, usually a browser.
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(resource.getURL()));
                                        AddPrayerRequestConfirmationActivity.this.startActivity(browserIntent);
                                    }
                                });

                                layoutAddRequestConfirmationResourcesWidgets.addView(listItemResource);
                            }
                        }
                        else {
                            // A message appears only when getError yields one; otherwise the
                            // screen stays empty.
                            if (gsonResourceDetails.getError(gsonResourceDetails.entity != null ? gsonResourceDetails.entity.error_messages : null) != null) {
                                MessageHelper.showNeutralMessage(AddPrayerRequestConfirmationActivity.this, "We're Sorry", "There was an error getting the requested resource: " + gsonResourceDetails.getError(gsonResourceDetails.entity != null ? gsonResourceDetails.entity.error_messages : null));
                            }
                        }
                    } else {
                        MessageHelper.showNeutralMessage(AddPrayerRequestConfirmationActivity.this, "We're Sorry", "There was an error getting the requested resource: ", result);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is returned whether or not the resources loaded.
        setResult(Activity.RESULT_OK);
        finish();

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
