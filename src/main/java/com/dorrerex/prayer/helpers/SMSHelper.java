/*
 * Opens an SMS app with the given text prefilled and uses a fade transition. On KitKat and newer
 * it builds either a plain-text share or an smsto intent, and pins it to the default SMS package
 * when one is reported. Older devices get a generic view intent carrying body and address extras,
 * so the system picks the app.
 */
package com.dorrerex.prayer.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

public class SMSHelper
{
    public SMSHelper() {

    }

    /**
     * phoneNumber must not be null; an empty string on KitKat and newer produces a share with no
     * recipient.
     */
    public static void sendSMSIntent(final Activity activity, final String smsText, String phoneNumber) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // getting the default sms app
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(activity);

            Intent sendIntent;
            if( phoneNumber.equalsIgnoreCase("") ) {
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, smsText);
            } else {
                // Encoding keeps characters such as spaces and '+' intact inside the smsto URI.
                sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phoneNumber)));
                sendIntent.putExtra("sms_body", smsText);
            }

            // Only when a default app is returned explicitly assign it to the intent
            if (defaultSmsPackageName != null) {
                // Setting the package sends the intent to that app directly instead of letting the
                // system offer a choice.
                sendIntent.setPackage(defaultSmsPackageName);
            }
            activity.startActivity(sendIntent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        // For Older devices, default to list to select sms app
        else {
            // Legacy MIME type, with the recipient passed as the "address" extra.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setType("vnd.android-dir/mms-sms");

            sendIntent.putExtra("sms_body", smsText);
            sendIntent.putExtra("address", phoneNumber);

            activity.startActivity(sendIntent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
