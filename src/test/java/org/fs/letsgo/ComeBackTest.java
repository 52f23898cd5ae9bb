package org.fs.letsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;

/** J2: a stored session signs in again by itself, also after the process restarts. */
public class ComeBackTest extends JobTestBase {

	@Test
	public void aStoredSessionSignsInAgainAfterARestart() throws Exception {
		signIn("1001").finish();
		String storedToken = LetsGoApplication.getToken();
		String userId = LetsGoApplication.getCurrentUser().getId();

		restartProcess();
		assertEquals(storedToken, LetsGoApplication.getToken());
		assertEquals(userId, LetsGoApplication.getCurrentUser().getId());

		Activity start = launch();
		assertEquals(View.GONE, start.findViewById(R.id.loginView).getVisibility());
		Activity main = next(start);
		assertTrue(main instanceof MainActivity);
		// A new sign-in (t2) gave a new session, and it picks the same user on the server.
		assertNotEquals(storedToken, LetsGoApplication.getToken());
		JSONObject me = call(LetsGoApplication.getToken(), new JSONObject().put("t", 14).put("dvt", 2));
		assertEquals(userId, me.getJSONObject("data").getString("Id"));
	}

	/**
	 * What a new process starts from: the statics of the app and of the Facebook stand-in are gone,
	 * the stored preferences stay, and the application is created again.
	 */
	private void restartProcess() {
		LetsGoApplication.setToken(null);
		LetsGoApplication.setUser(null);
		LetsGoApplication.KEY_APIS = null;
		LetsGoApplication.setCategories(null);
		// Another application context makes the Facebook stand-in drop the session it holds in memory.
		FacebookSdk.sdkInitialize(new ContextWrapper(context) {
			@Override
			public Context getApplicationContext() {
				return this;
			}
		});
		((LetsGoApplication) context).onCreate();
	}

	@Test
	public void aStoredSessionWithTheFacebookSessionGoneShowsTheLoginView() {
		signIn("1001").finish();
		LoginManager.getInstance().logOut();
		Activity start = launch();
		assertEquals(View.VISIBLE, start.findViewById(R.id.loginView).getVisibility());
	}
}
