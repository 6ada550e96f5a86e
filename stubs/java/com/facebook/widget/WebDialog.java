// Stand-in for the Facebook SDK 3.x WebDialog, which no registry serves. No web page is shown:
// show() completes the dialog later on the main thread as if the user had sent it. A feed dialog
// posts its parameters to the feed of Request; a requests dialog answers with its "to" friend.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Session;

public class WebDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class BuilderBase<CONCRETE extends BuilderBase<?>> {
		private final Session session;
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		BuilderBase(Session session, String action, Bundle parameters) {
			this.session = session;
			this.action = action;
			this.parameters = parameters;
		}

		@SuppressWarnings("unchecked")
		public CONCRETE setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return (CONCRETE) this;
		}

		public WebDialog build() {
			return new WebDialog(this);
		}
	}

	public static class FeedDialogBuilder extends BuilderBase<FeedDialogBuilder> {
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(session, "feed", parameters);
		}
	}

	public static class RequestsDialogBuilder extends BuilderBase<RequestsDialogBuilder> {
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(session, "apprequests", parameters);
		}
	}

	private final BuilderBase<?> builder;

	private WebDialog(BuilderBase<?> builder) {
		this.builder = builder;
	}

	public void show() {
		new Handler(Looper.getMainLooper()).post(() -> {
			Bundle values = new Bundle();
			FacebookException error = null;
			if (builder.session == null || !builder.session.isOpened()) {
				error = new FacebookException("Session is not open");
				values = null;
			} else if (builder.action.equals("feed")) {
				Request.getFeed().add(new Bundle(builder.parameters));
				values.putString("post_id", Request.getFeed().size() + "");
			} else {
				values.putString("request", System.currentTimeMillis() + "");
				values.putString("to[0]", builder.parameters.getString("to"));
			}
			if (builder.listener != null) {
				builder.listener.onComplete(values, error);
			}
		});
	}
}
