/*
 * Three Robolectric tests drive the start screen through helpers from JobTestBase. The first
 * expects a fresh launch to open StartUpActivity with the login view showing. The second has
 * account 1002 post first, then signs in as 1001 and expects that post on the feeds screen. The
 * third signs in as account 1009 and expects the app to refuse it and stay on the login view.
 * Steps whose result comes later are checked with waitFor and a description of what is awaited,
 * not asserted at once.
 */
package org.fs.letsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import org.fs.letsgo.fragment.FeedsFragment;
import org.junit.Test;

/** J1 and the start: the login view, signing in with Facebook, and an account the server refuses. */
public class SignInTest extends JobTestBase {

	@Test
	public void freshInstallShowsTheLoginView() {
		Activity start = launch();
		assertTrue(start instanceof StartUpActivity);
		assertEquals(View.VISIBLE, start.findViewById(R.id.loginView).getVisibility());
		assertTrue(texts(start.getWindow().getDecorView()).contains("Login with Facebook"));
	}

	@Test
	public void signInLandsOnNearbyPosts() throws Exception {
		// The post is made before sign-in, 0.01 degrees of latitude (about 1.1 km) from the test
		// position, so the first feed load can already list it.
		postAs(otherDevice("1002"), "Football in the park", LAT + 0.01, LNG);
		MainActivity main = signIn("1001");
		// Checked in two steps, so a failure shows whether the feeds screen or the post was
		// missing.
		waitFor("the nearby posts", () -> content(main) instanceof FeedsFragment);
		Fragment feeds = content(main);
		waitFor("Bob's post in the list", () -> texts(feeds.getView()).toString().contains("Football in the park"));
	}

	@Test
	public void anAccountWithFewFriendsStaysOnTheLoginView() {
		// LoginManager reads this property when the login runs, so it must be set before the
		// click.
		System.setProperty("facebook.account", "1009");
		Activity start = launch();
		start.findViewById(R.id.facebookView).performClick();
		// Either sign of refusal passes: the message text in the activity's views, or a fragment
		// added under the tag system_fb_friend_error.
		waitFor("the friend-count message", () -> texts(start.getWindow().getDecorView()).toString().contains("50 friends")
				|| ((StartUpActivity) start).getSupportFragmentManager().findFragmentByTag("system_fb_friend_error") != null);
		// No next activity, no app token and a still-visible login view show that sign-in stopped
		// before MainActivity.
		assertNull(shadowOf(start).getNextStartedActivity());
		assertNull(LetsGoApplication.getToken());
		assertEquals(View.VISIBLE, start.findViewById(R.id.loginView).getVisibility());
	}
}
