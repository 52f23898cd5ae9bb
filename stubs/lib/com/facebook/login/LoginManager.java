/* Stand-in for the Facebook SDK's LoginManager (sign-in service): signs in the local account
 * named by the system property facebook.account, granting the asked permissions, without any
 * login screen. Unset or empty, the login is cancelled. Like a real login, the result comes later:
 * it is posted on the main looper and goes to the callback registered last. */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

	private static LoginManager instance;

	private FacebookCallback<LoginResult> callback;

	LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(permissions);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	/** The token keeps the permissions of earlier logins of the same account. */
	private void logIn(final Collection<String> permissions) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				FacebookCallback<LoginResult> callback = LoginManager.this.callback;
				String accountId = System.getProperty("facebook.account");
				if (accountId == null || accountId.isEmpty()) {
					if (callback != null) {
						callback.onCancel();
					}
					return;
				}
				Set<String> granted = new HashSet<String>(permissions);
				Set<String> allPermissions = new HashSet<String>(granted);
				AccessToken oldToken = AccessToken.getCurrentAccessToken();
				if (oldToken != null && accountId.equals(oldToken.getUserId())) {
					allPermissions.addAll(oldToken.getPermissions());
				}
				AccessToken token = new AccessToken("fb:" + accountId, accountId, allPermissions);
				AccessToken.setCurrentAccessToken(token);
				if (callback != null) {
					callback.onSuccess(new LoginResult(token, granted));
				}
			}
		});
	}
}
