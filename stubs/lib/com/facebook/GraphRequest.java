/* Stand-in for the Facebook SDK's GraphRequest (sign-in service): a plain HTTP GET of
 * <System property facebook.graph>/<path>?access_token=<token> on a background thread; the reply
 * is delivered on the main looper. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Callback callback;

	private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	/**
	 * This stub has no setParameters, so only the path and the token reach the server.
	 */
	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
		return new GraphRequest(accessToken, graphPath, callback);
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "me", new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				if (callback != null) {
					callback.onCompleted(response.getJSONObject(), response);
				}
			}
		});
	}

	/**
	 * Returns nothing, unlike the Facebook SDK, whose executeAsync returns a
	 * GraphRequestAsyncTask.
	 */
	public void executeAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final GraphResponse response = execute();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onCompleted(response);
						}
					}
				});
			}
		}, "GraphRequest").start();
	}

	/** An HTTP status other than 200, a body with an "error" key or a failed call gives an error. */
	private GraphResponse execute() {
		try {
			String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
			// The host comes from the facebook.graph property instead of Facebook's Graph API
			// host, and no API version is added to the path.
			String url = System.getProperty("facebook.graph") + "/" + path;
			if (accessToken != null) {
				url += "?access_token=" + accessToken.getToken();
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				int status = connection.getResponseCode();
				InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				if (in != null) {
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) != -1) {
						body.write(buffer, 0, n);
					}
					in.close();
				}
				String text = body.toString("UTF-8");
				if (status != HttpURLConnection.HTTP_OK) {
					return new GraphResponse(null, new FacebookRequestError(status, text));
				}
				JSONObject json = new JSONObject(text);
				if (json.has("error")) {
					return new GraphResponse(null, new FacebookRequestError(status, json.opt("error").toString()));
				}
				return new GraphResponse(json, null);
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return new GraphResponse(null, new FacebookRequestError(-1, String.valueOf(e)));
		}
	}
}
