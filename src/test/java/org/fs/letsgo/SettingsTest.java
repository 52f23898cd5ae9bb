/*
 * Exercises the side menu's invite, app settings, help, rating and test entries. Tests open each
 * screen by its MENU_* position, press its buttons and check the started intents,
 * SharedPreferences and server answers. The rating tests share the login counter in rate.prefs:
 * offeredRating seeds it to 4 so the next sign-in shows rate_system_dialog, and
 * assertNoRatingAfterSignIns relaunches repeatedly and expects no dialog. The logout and delete
 * tests confirm through child dialogs and then check that the stored session and the Facebook
 * access token are gone.
 */
package org.fs.letsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.AccessToken;

import org.fs.letsgo.fragment.ApplicationSettingsFragment;
import org.fs.letsgo.fragment.HelpFragment;
import org.fs.letsgo.fragment.ProfileFragment;
import org.fs.letsgo.fragment.RateApplicationFragment;
import org.fs.letsgo.fragment.ShareDialog;
import org.fs.letsgo.model.ApplicationConstants;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * J24 invite people (ShareDialog), J26 log out and delete my account, J27 help, J28 rate the app,
 * J32 the test screen.
 */
public class SettingsTest extends JobTestBase {

	/**
	 * Positions of the entries in the side menu's list. Invite opens a dialog, while the others
	 * replace the content or start an activity.
	 */
	static final int MENU_INVITE = 2, MENU_PROFILE = 9, MENU_APP_SETTINGS = 10, MENU_HELP = 11, MENU_TEST = 12;

	// ---- J24

	@Test
	public void invitePeopleBySmsMailFacebookAndTwitter() {
		MainActivity main = signIn("1001");
		// The plain share text is the string resource itself. The promo test checks different
		// resources.
		String text = context.getString(R.string.share_text);

		ShareDialog share = openShare(main);
		share.getView().findViewById(R.id.messageView).performClick();
		// The message option starts a plain ACTION_SEND carrying the share text, and the dialog
		// then dismisses itself.
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sms.getAction());
		assertEquals(text, sms.getStringExtra(Intent.EXTRA_TEXT));
		waitFor("the dialog closed", () -> !share.isAdded());

		ShareDialog mail = openShare(main);
		mail.getView().findViewById(R.id.emailView).performClick();
		// The mail option targets one mail app by package and adds the subject resource.
		Intent gmail = shadowOf(main).getNextStartedActivity();
		assertEquals("com.google.android.gm", gmail.getComponent().getPackageName());
		assertEquals(text, gmail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(context.getString(R.string.share_email_subject), gmail.getStringExtra(Intent.EXTRA_SUBJECT));

		ShareDialog facebook = openShare(main);
		facebook.getView().findViewById(R.id.facebookView).performClick();
		// The Graph permissions check answers, then the link is shared and the dialog closes.
		waitFor("the Facebook share", () -> !facebook.isAdded());

		ShareDialog twitter = openShare(main);
		twitter.getView().findViewById(R.id.twitterView).performClick();
		// No Twitter app on this device: the web tweet form opens.
		Activity tweet = next(main);
		assertTrue(tweet instanceof TwitterActivity);
	}

	@Test
	public void thePromoCodeFromMyProfileAndATwitterAppGetTheText() {
		MainActivity main = signIn("1001");
		// The promo code is LG followed by the user's id.
		String promo = "LG" + LetsGoApplication.getCurrentUser().getId();
		ResolveInfo twitterApp = new ResolveInfo();
		twitterApp.activityInfo = new ActivityInfo();
		twitterApp.activityInfo.name = "com.twitter.android.composer.ComposerActivity";
		twitterApp.activityInfo.packageName = "com.twitter.android";
		twitterApp.activityInfo.applicationInfo = new ApplicationInfo();
		twitterApp.activityInfo.applicationInfo.packageName = "com.twitter.android";
		// Registering a resolver for text/plain ACTION_SEND makes the Twitter option find an
		// installed app and send to its composer instead of opening TwitterActivity.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), twitterApp);
		ProfileFragment profile = (ProfileFragment) open(main, MENU_PROFILE, ProfileFragment.class);
		Button shareView = (Button) profile.getView().findViewById(R.id.shareView);
		// The share button's text is filled in only after the profile loads, so the wait polls for
		// the code.
		waitFor("my promo code", () -> shareView.getText().toString().contains(promo));

		shareView.performClick();
		((ShareDialog) waitForChild(profile, "share_system_dialog")).getView().findViewById(R.id.messageView).performClick();
		assertEquals(context.getString(R.string.share_promo_code_message, promo),
				shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		// The first dialog must be gone before the button is clicked again, otherwise waitForChild
		// could return the old instance.
		waitFor("the dialog closed", () -> profile.getChildFragmentManager().findFragmentByTag("share_system_dialog") == null);
		shareView.performClick();
		((ShareDialog) waitForChild(profile, "share_system_dialog")).getView().findViewById(R.id.twitterView).performClick();
		Intent tweet = shadowOf(main).getNextStartedActivity();
		assertEquals("com.twitter.android.composer.ComposerActivity", tweet.getComponent().getClassName());
		assertEquals(context.getString(R.string.share_promo_code_twitter_message, promo), tweet.getStringExtra(Intent.EXTRA_TEXT));
	}

	// ---- J26

	@Test
	public void logOutReturnsToTheLoginView() throws Exception {
		MainActivity main = signIn("1001");
		// The session is kept so the server can be asked with it after logout, and it must then be
		// answered INVALIDTOKEN.
		String session = LetsGoApplication.getToken();
		ApplicationSettingsFragment settings = openAppSettings(main);
		settings.getView().findViewById(R.id.logoutView).performClick();
		ok(settings.getChildFragmentManager(), "system_dialog_logout");
		Activity start = next(main);
		assertTrue(start instanceof StartUpActivity);
		assertTrue(main.isFinishing());
		assertEquals(View.VISIBLE, start.findViewById(R.id.loginView).getVisibility());
		// Logout clears the stored token and user as well as the SDK's access token.
		assertNull(prefs().getString("token", null));
		assertNull(prefs().getString("user", null));
		assertNull(AccessToken.getCurrentAccessToken());
		assertEquals("INVALIDTOKEN", call(session, profileOf(LetsGoApplication.getCurrentUser().getId())).getString("r"));
	}

	@Test
	public void deleteMyAccountAfterItsConfirmation() throws Exception {
		MainActivity main = signIn("1001");
		String myId = LetsGoApplication.getCurrentUser().getId();
		ApplicationSettingsFragment settings = openAppSettings(main);
		settings.getView().findViewById(R.id.deleteView).performClick();
		ok(settings.getChildFragmentManager(), "system_dialog_delete");
		Activity start = next(main);
		assertTrue(start instanceof StartUpActivity);
		assertEquals(View.VISIBLE, start.findViewById(R.id.loginView).getVisibility());
		assertNull(prefs().getString("token", null));
		assertNull(AccessToken.getCurrentAccessToken());
		// After the deletion, another account's lookup of the removed user gets NOTFOUND.
		assertEquals("NOTFOUND", call(otherDevice("1002"), profileOf(myId)).getString("r"));
	}

	@Test
	public void cancellingTheConfirmationKeepsTheSession() throws Exception {
		MainActivity main = signIn("1001");
		ApplicationSettingsFragment settings = openAppSettings(main);
		settings.getView().findViewById(R.id.deleteView).performClick();
		DialogFragment dialog = waitForChild(settings, "system_dialog_delete");
		dialog.getView().findViewById(R.id.cancelView).performClick();
		// Idling the main looper lets any pending start be queued, so a null intent really means
		// nothing was started.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNotNull(prefs().getString("token", null));
		// The session still works on the server, which shows that cancelling sent nothing.
		assertEquals("OK", call(otherDevice("1002"), profileOf(LetsGoApplication.getCurrentUser().getId())).getString("r"));
	}

	// ---- J27

	@Test
	public void helpOpensEachPageContactAndShare() throws Exception {
		MainActivity main = signIn("1001");
		HelpFragment help = openHelp(main);
		ListView list = (ListView) help.getView().findViewById(R.id.listView);
		// Each label is paired with the URL its WebViewActivity must load, and position() finds
		// each row by label, not by index.
		String[][] pages = {
				{ "How it works", ApplicationConstants.WEBSITE_HOW_IT_WORKS_URL },
				{ "Highlighted features", ApplicationConstants.WEBSITE_FEATURES_URL },
				{ "Profile tips", ApplicationConstants.WEBSITE_PROFILE_TIPS_URL },
				{ "Follow us on Facebook", ApplicationConstants.WEBSITE_FACEBOOK_URL },
				{ "Follow us on Twitter", ApplicationConstants.WEBSITE_TWITTER_URL },
				{ "Follow us on Instagram", ApplicationConstants.WEBSITE_INSTAGRAM_URL },
				{ "4MostAuthority", ApplicationConstants.WEBSITE_MOST_AUTHORITY_URL },
				{ "Terms of use", ApplicationConstants.WEBSITE_TERMS_URL },
				{ "Privacy policy", ApplicationConstants.WEBSITE_PRIVACY_URL } };
		for (String[] page : pages) {
			list.performItemClick(null, position(list, page[0]), 0);
			Activity web = next(main);
			assertTrue(web instanceof WebViewActivity);
			// The label is the assertion message, so a failure names the page that loaded the
			// wrong URL.
			assertEquals(page[0], page[1], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		}

		list.performItemClick(null, position(list, "Contact us"), 0);
		Activity report = next(main);
		assertTrue(report instanceof ReportActivity);
		((EditText) report.findViewById(R.id.descriptionView)).setText("The map does not open");
		report.findViewById(R.id.sendView).performClick();
		// The report is checked on the test server's record of received reports, which is filled
		// asynchronously.
		waitFor("the message on the server", () -> !server.reports().isEmpty());
		JSONObject message = server.reports().get(0);
		assertEquals("CONTACT", message.getString("rType"));
		assertEquals("The map does not open", message.getString("text"));

		list.performItemClick(null, position(list, "Share SOGO"), 0);
		waitForChild(help, "share_system_dialog");
	}

	// ---- J28

	@Test
	public void theFifthSignInOffersRating() {
		MainActivity main = signIn("1001");
		// signIn counts as the first sign-in, and relaunches two to four must show no dialog.
		for (int i = 2; i <= 4; i++) {
			main = (MainActivity) next(launch());
			assertNull(main.getSupportFragmentManager().findFragmentByTag("rate_system_dialog"));
		}
		MainActivity fifth = (MainActivity) next(launch());
		// The fifth launch raises the counter to 5 and shows the rating dialog.
		assertEquals(5, rate().getInt(RateApplicationFragment.KEY_LOGIN_COUNT, 0));
		assertNotNull(fifth.getSupportFragmentManager().findFragmentByTag("rate_system_dialog"));
	}

	@Test
	public void rateOpensTheStoreAndIsNotOfferedAgain() {
		RateApplicationFragment rate = offeredRating();
		MainActivity main = (MainActivity) rate.getActivity();
		rate.getView().findViewById(R.id.vote).performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		// The vote opens the store page for the app's own package id.
		assertEquals("market://details?id=org.fs.letsgo", store.getDataString());
		assertNoRatingAfterSignIns(5);
	}

	@Test
	public void remindLaterOffersItAgainAfterFiveMoreSignIns() {
		offeredRating().getView().findViewById(R.id.remind).performClick();
		// Remind resets the counter to 0, so the next four launches show nothing and the fifth
		// offers the dialog again.
		assertEquals(0, rate().getInt(RateApplicationFragment.KEY_LOGIN_COUNT, -1));
		assertNoRatingAfterSignIns(4);
		MainActivity fifth = (MainActivity) next(launch());
		assertNotNull(fifth.getSupportFragmentManager().findFragmentByTag("rate_system_dialog"));
	}

	@Test
	public void neverIsNotOfferedAgain() {
		offeredRating().getView().findViewById(R.id.not).performClick();
		assertNoRatingAfterSignIns(5);
	}

	// ---- J32

	@Test
	public void testEntryOpensTheTestScreen() {
		MainActivity main = signIn("1001");
		ListView menu = (ListView) main.getMenuFragment().getView();
		// The entry at MENU_TEST is named "test", which confirms that the position matches the
		// menu's list.
		assertEquals("test", ((org.fs.letsgo.model.MenuItem) menu.getAdapter().getItem(MENU_TEST)).getName());
		menu.performItemClick(null, MENU_TEST, 0);
		Activity test = next(main);
		assertTrue(test instanceof TestActivity);
		ListView rows = (ListView) ((ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0);
		// The test screen's list is the first child of the content view and has 20 rows.
		assertEquals(20, rows.getAdapter().getCount());
	}

	// ---- helpers

	android.content.SharedPreferences rate() {
		return context.getSharedPreferences("rate.prefs", Context.MODE_PRIVATE);
	}

	static JSONObject profileOf(String userId) throws Exception {
		// No session token is sent here. The server answers with the token of the device passed to
		// call.
		return new JSONObject().put("t", 14).put("uId", userId).put("dvt", 2);
	}

	/** Four sign-ins already counted; the fifth offers the rating dialog. */
	RateApplicationFragment offeredRating() {
		// commit() writes synchronously, so the seeded count is in place before signIn reads it.
		rate().edit().putInt(RateApplicationFragment.KEY_LOGIN_COUNT, 4).commit();
		MainActivity main = signIn("1001");
		return (RateApplicationFragment) shown(main.getSupportFragmentManager(), "rate_system_dialog");
	}

	void assertNoRatingAfterSignIns(int count) {
		for (int i = 0; i < count; i++) {
			MainActivity main = (MainActivity) next(launch());
			// Idling lets a dialog posted after the launch be added before the check, so a late
			// dialog still fails the test.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertNull(main.getSupportFragmentManager().findFragmentByTag("rate_system_dialog"));
		}
	}

	ShareDialog openShare(MainActivity main) {
		main.getMenuFragment().performSelect(MENU_INVITE);
		return (ShareDialog) shown(main.getSupportFragmentManager(), "share_system_dialog");
	}

	ApplicationSettingsFragment openAppSettings(MainActivity main) {
		return (ApplicationSettingsFragment) open(main, MENU_APP_SETTINGS, ApplicationSettingsFragment.class);
	}

	HelpFragment openHelp(MainActivity main) {
		return (HelpFragment) open(main, MENU_HELP, HelpFragment.class);
	}

	static int position(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (label.equals(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		// A missing label fails with its name instead of clicking a wrong row.
		throw new AssertionError("no entry " + label);
	}

	@Test
	public void voteWithoutAStoreAppClosesTheDialog() {
		RateApplicationFragment rate = offeredRating();
		// With activity checking on, a market: intent that no activity resolves cannot start,
		// which is the case under test.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app here handles market: links
		rate.getView().findViewById(R.id.vote).performClick();
		waitFor("the dialog closed", () -> !rate.isAdded());
		// The counter is still changed even though no store activity could start.
		assertEquals(Integer.MIN_VALUE, rate().getInt(RateApplicationFragment.KEY_LOGIN_COUNT, 0));
	}
}
