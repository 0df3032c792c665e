// Stand-in for the Facebook SDK 3.x (not served by any registry): a Graph API request, fetched over HTTP from the address the address setting gives graph.facebook.com; callbacks run on the UI thread.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bralerex.http.Url;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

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

	private final Session session;
	private final String graphPath;
	private Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted((GraphUser) response.getGraphObject(), response);
			}
		}).executeAsync();
	}

	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				List<GraphUser> users = null;
				if (response.getGraphObject() != null) {
					users = new ArrayList<GraphUser>();
					JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
					for (int i = 0; data != null && i < data.length(); i++) {
						users.add(new JsonGraphObject(data.optJSONObject(i)));
					}
				}
				callback.onCompleted(users, response);
			}
		});
	}

	public void executeAsync() {
		executeBatchAsync(this);
	}

	// The requests go one after another on a worker thread; each callback is posted to the UI
	// thread as its reply arrives.
	public static void executeBatchAsync(final Request... requests) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (final Request request : requests) {
					final Response response = request.executeAndWait();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (request.callback != null) {
								request.callback.onCompleted(response);
							}
						}
					});
				}
			}
		}).start();
	}

	private Response executeAndWait() {
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		Uri.Builder address = Uri.parse(Url.server("https://graph.facebook.com/" + path)).buildUpon();
		for (String key : parameters.keySet()) {
			address.appendQueryParameter(key, String.valueOf(parameters.get(key)));
		}
		// The token comes from the session with no null check, unlike the SDK, which adds it only
		// when the request has a session.
		address.appendQueryParameter("access_token", session.getAccessToken());
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(address.build().toString()).openConnection();
			connection.setRequestMethod(httpMethod.name());
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new Response(new JsonGraphObject(new JSONObject(body.toString("UTF-8"))));
		} catch (Exception e) {
			e.printStackTrace();
			return new Response(null);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static class JsonGraphObject implements GraphObject, GraphUser {

		private final JSONObject json;

		JsonGraphObject(JSONObject json) {
			this.json = json;
		}

		@Override
		public JSONObject getInnerJSONObject() {
			return json;
		}

		@Override
		public String getId() {
			return json.optString("id", null);
		}

		@Override
		public String getName() {
			return json.optString("name", null);
		}
	}
}
