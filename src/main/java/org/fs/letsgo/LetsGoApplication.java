package org.fs.letsgo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import java.util.List;

import org.fs.android.push.PushManager;
import org.fs.android.push.backbone.BaseNotificationFactory;
import org.fs.android.push.listeners.LetsgoNotificationHandler;
import org.fs.letsgo.core.BaseApplication;
import org.fs.letsgo.core.DefaultNotificationFactory;
import org.fs.letsgo.model.Category;
import org.fs.letsgo.model.Token;
import org.fs.letsgo.model.User;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application state shared through statics: the session token and user, the synced categories and
 * API hosts, the last location and which page is in the foreground. The token and user are restored
 * in onCreate from the preferences StartUpActivity writes, so they survive a process restart.
 */
public class LetsGoApplication extends BaseApplication {

	/**
	 * Used until the app sync has set KEY_APIS: the sign-in host.
	 */
	private static final String DEFAULT_BASE_URL = "https://api.app.example/api/";

	/**
	 * The GCM project number push registration uses. None is named anywhere in the code, so this
	 * is a placeholder.
	 */
	private static final String SENDER_ID = "000000000000";

	/**
	 * System property that points every backend and geocoder call at another server, e.g.
	 * "http://127.0.0.1:8765".
	 */
	private static final String KEY_SERVER_PROPERTY = "letsgo.server";

	/**
	 * Keys of the package-named preferences file that StartUpActivity writes: the Token and User
	 * JSON.
	 */
	private static final String PREFS_KEY_TOKEN = "token";
	private static final String PREFS_KEY_USER = "user";

	/**
	 * API base URLs from the app sync; the first non-empty one is the base URL.
	 */
	public static List<String> KEY_APIS = null;

	public static Location location = null;

	private static String token = null;
	private static User user = null;
	private static List<Category> categories = null;
	private static boolean inForegroundMode = false;
	private static String foregroundPage = "";

	@Override
	public void onCreate() {
		super.onCreate();

		restoreSession();

		PushManager.onApplicationCreate(this, getPackageName(), SENDER_ID);
		PushManager.sharedInstance().setPushHandler(new NotificationHandler(getApplicationContext()));
	}

	/**
	 * Reads the stored token and user; a missing or unreadable value leaves that one null.
	 */
	private void restoreSession() {
		SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		token = null;
		user = null;
		try {
			String tokenJson = preferences.getString(PREFS_KEY_TOKEN, null);
			if (tokenJson != null) {
				Token storedToken = Token.fromJsonObject(new JSONObject(tokenJson));
				token = storedToken.getToken();
			}
			String userJson = preferences.getString(PREFS_KEY_USER, null);
			if (userJson != null) {
				user = User.fromJsonObject(new JSONObject(userJson));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first non-empty entry of KEY_APIS, or the built-in default before the sync; either goes
	 * through serverUrl.
	 */
	public static String GET_BASE_URL() {
		String baseUrl = DEFAULT_BASE_URL;
		if (KEY_APIS != null) {
			for (String api : KEY_APIS) {
				if (api != null && api.length() > 0) {
					baseUrl = api;
					break;
				}
			}
		}
		return serverUrl(baseUrl);
	}

	/**
	 * With the system property letsgo.server set, returns givenUrl with its scheme://host:port
	 * replaced by the property's value, keeping path and query
	 * ("http://a.example/api/?x=1" becomes "http://127.0.0.1:8765/api/?x=1"). Otherwise returns
	 * givenUrl unchanged.
	 */
	public static String serverUrl(String givenUrl) {
		String server = System.getProperty(KEY_SERVER_PROPERTY);
		if (server == null || server.length() == 0 || givenUrl == null) {
			return givenUrl;
		}
		int schemeEnd = givenUrl.indexOf("://");
		if (schemeEnd < 0) {
			return givenUrl;
		}
		int pathStart = schemeEnd + 3;
		while (pathStart < givenUrl.length() && "/?#".indexOf(givenUrl.charAt(pathStart)) < 0) {
			pathStart++;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + givenUrl.substring(pathStart);
	}

	public static String getToken() {
		return token;
	}

	public static void setToken(String token) {
		LetsGoApplication.token = token;
	}

	/**
	 * Not named getUser because a static getUser() cannot hide Context.getUser().
	 */
	public static User getCurrentUser() {
		return user;
	}

	public static void setUser(User user) {
		LetsGoApplication.user = user;
	}

	public static List<Category> getCategories() {
		return categories;
	}

	public static void setCategories(List<Category> categories) {
		LetsGoApplication.categories = categories;
	}

	public static boolean isInForegroundMode() {
		return inForegroundMode;
	}

	public static void setInForegroundMode(boolean inForegroundMode) {
		LetsGoApplication.inForegroundMode = inForegroundMode;
	}

	/**
	 * "" when no page has named itself.
	 */
	public static String getForegroundPage() {
		return foregroundPage;
	}

	public static void setForegroundPage(String foregroundPage) {
		LetsGoApplication.foregroundPage = foregroundPage;
	}

	/**
	 * Posts every push through DefaultNotificationFactory.
	 */
	private static class NotificationHandler implements LetsgoNotificationHandler {

		private final Context context;
		private final BaseNotificationFactory factory = new DefaultNotificationFactory();

		NotificationHandler(Context context) {
			this.context = context;
		}

		@Override
		public boolean shouldNotifyForGoogleCloudMessageBundle(Bundle payload) {
			return true;
		}

		@Override
		public BaseNotificationFactory getNotificationFactory() {
			return factory;
		}

		/**
		 * Builds the notification for the payload; the activity may be null.
		 */
		@Override
		public boolean handleMessage(Activity activity, Bundle payload) {
			factory.generateNotificationForGoogleCloudMessage(activity != null ? activity : context, payload);
			return true;
		}
	}
}
