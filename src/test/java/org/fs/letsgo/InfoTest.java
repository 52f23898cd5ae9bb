/*
 * Tests the launcher screen before sign-in. The how-it-works button opens InfoActivity, whose
 * pager holds eight slides that a swipe moves through. The info button opens WebViewActivity on
 * the privacy page URL and title. Each shown screen is closed through closeAndComeBack, which
 * hands its result back to the start activity and checks that the login view shows and nothing
 * else started. A second test taps the slides' Facebook login text and checks that the replayed
 * result makes the start screen launch MainActivity.
 */
package org.fs.letsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.fs.letsgo.model.ApplicationConstants;
import org.junit.Test;

/** J3: before signing in, the how-it-works slides swipe and log in, and the info link shows the privacy page. */
public class InfoTest extends JobTestBase {

	@Test
	public void slidesAndPrivacyPageComeBackToTheLoginView() {
		Activity start = launch();

		start.findViewById(R.id.howitworksView).performClick();
		Activity info = next(start);
		assertTrue(info instanceof InfoActivity);
		ViewPager slides = (ViewPager) info.findViewById(R.id.viewPager);
		// With eight slides, the drag below must move exactly one page for the current item to be
		// 1.
		assertEquals(8, slides.getAdapter().getCount());
		swipeLeft(slides);
		assertEquals(1, slides.getCurrentItem());
		closeAndComeBack(start, info);

		start.findViewById(R.id.infoView).performClick();
		Activity web = next(start);
		assertTrue(web instanceof WebViewActivity);
		assertEquals(ApplicationConstants.WEBSITE_PRIVACY_URL,
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(texts(web.getWindow().getDecorView()).contains(ApplicationConstants.WEBSITE_PRIVACY_TITLE));
		closeAndComeBack(start, web);
	}

	@Test
	public void theSlidesLogInWithFacebook() {
		Activity start = launch();
		start.findViewById(R.id.howitworksView).performClick();
		Activity info = next(start);
		findText(info.getWindow().getDecorView(), "Log in with Facebook").performClick();
		assertTrue(info.isFinishing());
		// Robolectric does not deliver a finished activity's result by itself. Replaying its code
		// and intent into the start screen runs its onActivityResult, which here starts
		// MainActivity.
		shadowOf(start).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals(MainActivity.class.getName(), started(start).getComponent().getClassName());
	}

	/** The close icon finishes the screen; the start screen gets the result and shows the login view. */
	private void closeAndComeBack(Activity start, Activity shown) {
		shown.findViewById(R.id.closeView).performClick();
		assertTrue(shown.isFinishing());
		shadowOf(start).receiveResult(shown.getIntent(), shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
		assertEquals(View.VISIBLE, start.findViewById(R.id.loginView).getVisibility());
		// getNextStartedActivity takes the queued intent, so null means closing led to no further
		// screen.
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	/** A finger drag over most of the pager's width, right to left. */
	private void swipeLeft(ViewPager pager) {
		// Before layout the width is 0, and every drag point would fall on x = 0.
		waitFor("the slides laid out", () -> pager.getWidth() > 0);
		float y = pager.getHeight() / 2f, from = pager.getWidth() * 0.9f, to = pager.getWidth() * 0.1f;
		long down = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
		// There are ten moves, 10 ms apart. With a width of 1000, x goes from 900 to 100 in steps
		// of 80: the first move is at 820.
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
					from + (to - from) * i / 10, y, 0));
		}
		// The up comes 10 ms after the last move, at the final x of the drag.
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to, y, 0));
	}
}
