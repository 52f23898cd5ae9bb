/* Stand-in for the Facebook SDK's AccessToken (sign-in service): the signed-in account's token
 * ("fb:" + account id) and its granted permissions. The current token is kept in a static and in
 * the preferences file "com.facebook.AccessTokenManager" of the context given to
 * FacebookSdk.sdkInitialize, so a stored session survives a process restart. */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

	private static final String PREFS_NAME = "com.facebook.AccessTokenManager";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_PERMISSIONS = "permissions";

	private static AccessToken currentAccessToken;
	private static boolean loaded;

	private final String token;
	private final String userId;
	private final Set<String> permissions;

	public AccessToken(String token, String userId, Collection<String> permissions) {
		this.token = token;
		this.userId = userId;
		this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	/** Stand-in tokens do not expire. */
	public boolean isExpired() {
		return false;
	}

	/** Loaded lazily from the preferences once FacebookSdk.sdkInitialize has given a context. */
	public static synchronized AccessToken getCurrentAccessToken() {
		if (!loaded) {
			Context context = FacebookSdk.getApplicationContext();
			if (context != null) {
				loaded = true;
				SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				String storedToken = prefs.getString(KEY_TOKEN, null);
				if (storedToken != null) {
					currentAccessToken = new AccessToken(storedToken, prefs.getString(KEY_USER_ID, null),
							prefs.getStringSet(KEY_PERMISSIONS, Collections.<String>emptySet()));
				}
			}
		}
		return currentAccessToken;
	}

	/** Stores the token (null clears it) and tells every live AccessTokenTracker. */
	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessToken oldAccessToken;
		synchronized (AccessToken.class) {
			oldAccessToken = getCurrentAccessToken();
			currentAccessToken = accessToken;
			Context context = FacebookSdk.getApplicationContext();
			if (context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
				if (accessToken == null) {
					editor.clear();
				} else {
					editor.putString(KEY_TOKEN, accessToken.token)
							.putString(KEY_USER_ID, accessToken.userId)
							.putStringSet(KEY_PERMISSIONS, new HashSet<String>(accessToken.permissions));
				}
				editor.commit();
			}
		}
		AccessTokenTracker.notifyTrackers(oldAccessToken, accessToken);
	}

	static synchronized void reset() {
		currentAccessToken = null;
		loaded = false;
	}
}
