package com.dorrerex.prayer.twitter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorrerex.prayer.util.PackageDetector;

/**
 * Builds the intent that opens a tweet page with the message filled in.
 */
public class TwitterUtils {

	private static final String TWITTER_PACKAGE = "com.twitter.android";

	/**
	 * The Twitter app's tweet page when the app is installed, otherwise the web tweet page with the
	 * URL-encoded message. Never null.
	 */
	public static Intent getTwitterIntent(Context context, String message) {
		if (PackageDetector.isPackageInstalled(context, TWITTER_PACKAGE)) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.setPackage(TWITTER_PACKAGE);
			intent.putExtra(Intent.EXTRA_TEXT, message);
			return intent;
		}
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(message)));
	}
}
