// Stand-in for the Facebook SDK 3.x Request, which no registry serves. Requests are answered from
// the local identity of Session: GET "me" and "me/friends", and a POST to "me/feed", which is kept
// in memory; any other path, or a session that is not open, gets an error response.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private static final List<Bundle> feed = new ArrayList<Bundle>();

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, response -> {
			if (callback != null) {
				callback.onCompleted((GraphUser) response.result, response);
			}
		});
	}

	@SuppressWarnings("unchecked")
	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, HttpMethod.GET, response -> {
			if (callback != null) {
				callback.onCompleted((List<GraphUser>) response.result, response);
			}
		});
	}

	public static RequestAsyncTask executeBatchAsync(Request... requests) {
		return new RequestAsyncTask(requests).execute();
	}

	/** Stand-in only: the parameters of every post made to "me/feed" in this process, oldest first. */
	public static List<Bundle> getFeed() {
		return feed;
	}

	public Bundle getParameters() {
		return parameters;
	}

	void complete() {
		Response response;
		try {
			response = new Response(answer(), null);
		} catch (Exception e) {
			response = new Response(null, new FacebookRequestError(e.getMessage()));
		}
		if (callback != null) {
			callback.onCompleted(response);
		}
	}

	/**
	 * No HTTP call is made, unlike the SDK, which sends each request to the Graph API; the
	 * open-session check and every answer happen in this process.
	 */
	private Object answer() throws JSONException {
		if (session == null || !session.isOpened()) {
			throw new FacebookException("Session is not open");
		}
		JSONObject me = Session.identity();
		if (httpMethod == HttpMethod.GET && graphPath.equals("me")) {
			return user(me);
		}
		if (httpMethod == HttpMethod.GET && graphPath.equals("me/friends")) {
			JSONArray friends = me.getJSONArray("friends");
			List<GraphUser> users = new ArrayList<GraphUser>();
			for (int i = 0; i < friends.length(); i++) {
				users.add(user(friends.getJSONObject(i)));
			}
			return users;
		}
		if (httpMethod == HttpMethod.POST && graphPath.equals("me/feed")) {
			// The Graph API answers a feed post with the new post's id; here only a copy of the
			// parameters is kept and the result is null.
			feed.add(new Bundle(parameters));
			return null;
		}
		throw new FacebookException("Unsupported request: " + httpMethod + " " + graphPath);
	}

	private GraphUser user(JSONObject source) throws JSONException {
		final JSONObject user = new JSONObject();
		for (Iterator<String> keys = source.keys(); keys.hasNext();) {
			String key = keys.next();
			if (!key.equals("friends") && !key.equals("access_token")) {
				user.put(key, source.get(key));
			}
		}
		return new GraphUser() {
			public String getId() {
				return user.optString("id", null);
			}

			public String getFirstName() {
				return user.optString("first_name", null);
			}

			public String getLastName() {
				return user.optString("last_name", null);
			}

			public Object getProperty(String propertyName) {
				return user.opt(propertyName);
			}
		};
	}
}
