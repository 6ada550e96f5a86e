// Stand-in for the Facebook SDK 3.x WebDialog, which no registry serves. A plain stand-in that lets
// FacebookManager's invite and feed dialogs compile: nothing in the app opens them, and show() does nothing.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class BuilderBase<CONCRETE extends BuilderBase<?>> {
		@SuppressWarnings("unchecked")
		public CONCRETE setOnCompleteListener(OnCompleteListener listener) {
			return (CONCRETE) this;
		}

		public WebDialog build() {
			return new WebDialog();
		}
	}

	public static class FeedDialogBuilder extends BuilderBase<FeedDialogBuilder> {
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
		}
	}

	public static class RequestsDialogBuilder extends BuilderBase<RequestsDialogBuilder> {
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
		}
	}

	public void show() {
	}
}
