/*
 * Checks nearby users, profiles, blocking, inviting and reporting by driving the app signed in as
 * account 1001, while other accounts act through their own sessions. userAt signs another device
 * in and places it relative to LAT and LNG. usersNearby and nearestProfile open the list and then
 * the first profile. The tests then compare what the screens show with what server calls return.
 * Bob is placed 0.01 degrees north in every test so that he is the nearest user. rotated saves an
 * activity's state, destroys it and builds a new one from that state.
 */
package org.fs.letsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;

import org.fs.letsgo.fragment.FeedsFragment;
import org.fs.letsgo.fragment.PeopleFragment;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.model.User;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** J13 to J16 and J8 (a user): nearby users, a profile, block, invite and report. */
public class PeopleTest extends JobTestBase {

	/** Bob's age (born 11/02/1987, accounts.json) today. */
	static final int BOB_AGE = Period.between(LocalDate.of(1987, 11, 2), LocalDate.now()).getYears();

	/** Another device signs in as the account and reports its location (t5); returns its session. */
	String userAt(String accountId, double lat, double lng) throws Exception {
		// The location is sent as strings, and the returned session lets a test keep acting as
		// that user.
		String token = otherDevice(accountId);
		call(token, new JSONObject().put("t", 5).put("lat", String.valueOf(lat)).put("long", String.valueOf(lng)).put("dvt", 2));
		return token;
	}

	/** Opens "users nearby" from the menu; returns the list once it shows its rows. */
	ListView usersNearby(MainActivity main) {
		// The wait needs an adapter, at least one child and some text, so rows are laid out before
		// a test clicks child 0.
		Fragment people = open(main, 3, PeopleFragment.class);
		ListView list = (ListView) people.getView().findViewById(R.id.listView);
		waitFor("the nearby users", () -> list.getAdapter() != null && list.getChildCount() > 0 && texts(list).size() > 0);
		return list;
	}

	/** Opens users nearby and taps the first (nearest) one; returns the profile once it has loaded. */
	ProfileDetailActivity nearestProfile(MainActivity main) {
		ListView list = usersNearby(main);
		// Child 0 is the nearest user because the list is ordered by distance in these tests.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ProfileDetailActivity profile = (ProfileDetailActivity) next(main);
		// A non-empty activeView marks that the profile data has arrived.
		waitFor("the profile", () -> ((TextView) profile.findViewById(R.id.activeView)).length() > 0);
		return profile;
	}

	static boolean shows(FragmentActivity activity, String tag) {
		// Tests detect dialogs by their tag being present in the activity's support fragment
		// manager.
		return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
	}

	/** The ids of the users the session's t23 lists. */
	String nearbyIds(String token) throws Exception {
		// Returned as the raw JSON text, so an empty result compares equal to "[]".
		return call(token, new JSONObject().put("t", 23).put("distance", "100").put("is_miles", "1").put("dvt", 2))
				.getJSONArray("data").toString();
	}

	@Test
	public void nearbyUsersAreListedWithAgeAndDistanceAndOpenTheirProfile() throws Exception {
		// 0.01 degrees of latitude is about 0.69 miles, which gives "Less than a mile away".
		userAt("1002", LAT + 0.01, LNG);
		MainActivity main = signIn("1001");
		ListView list = usersNearby(main);
		assertTrue(texts(list).toString(), texts(list).contains("Bob, " + BOB_AGE));
		assertTrue(texts(list).contains("Less than a mile away"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity profile = next(main);
		assertTrue(profile instanceof ProfileDetailActivity);
		waitFor("Bob's profile", () -> texts(profile.findViewById(R.id.activeView)).contains("Active now"));
	}

	@Test
	public void aUserBeyondTheDistanceIsNotListed() throws Exception {
		userAt("1002", LAT + 0.01, LNG);
		userAt("1003", LAT + 3, LNG); // about 207 miles north, beyond the 100 miles set at first start
		MainActivity main = signIn("1001");
		ListView list = usersNearby(main);
		// Only Bob's row remains once the footer is subtracted; Cem is account 1003's user.
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertFalse(texts(list).toString().contains("Cem"));
	}

	@Test
	public void aProfileShowsPhotosDetailsInterestsAndTheirPosts() throws Exception {
		String bob = userAt("1002", LAT + 0.01, LNG);
		// Interests 1 and 3 are expected to show as Sports and Music.
		call(bob, new JSONObject().put("t", 32).put("text", "Likes long walks").put("interests", new JSONArray().put(1).put(3)).put("dvt", 2));
		// Three bytes are uploaded as an added photo; the pager then holds the profile picture and
		// that photo, two pages.
		call(bob, new JSONObject().put("t", 35).put("image", Base64.getEncoder().encodeToString(new byte[] { 1, 2, 3 })).put("dvt", 2));
		postAs(bob, "Chess by the sea", LAT, LNG);
		ProfileDetailActivity profile = nearestProfile(signIn("1001"));
		ViewPager photos = (ViewPager) profile.findViewById(R.id.viewPager);
		waitFor("the profile picture and the added photo", () -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2);
		waitFor("the interests", () -> texts(profile.findViewById(R.id.interestListView)).size() == 2);
		List<String> shown = texts(profile.getWindow().getDecorView());
		for (String text : new String[] { "Bob, " + BOB_AGE, "Active now", "Less than a mile away",
				"Likes long walks", "1 post", "Sports", "Music" }) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}
		// Bob's one post opens in the user posts screen, and a tap on it leads to the post's
		// detail.
		profile.findViewById(R.id.postsView).performClick();
		Activity posts = next(profile);
		assertTrue(posts instanceof UserPostsActivity);
		ListView list = (ListView) posts.findViewById(R.id.listView);
		waitFor("Bob's post", () -> texts(list).toString().contains("Chess by the sea"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(next(posts) instanceof PostDetailActivity);
	}

	@Test
	public void blockingAUserAfterTheConfirmation() throws Exception {
		userAt("1002", LAT + 0.01, LNG);
		MainActivity main = signIn("1001");
		ProfileDetailActivity profile = nearestProfile(main);
		profile.findViewById(R.id.blockUserView).performClick();
		// ok confirms the dialog, and the success dialog shows that the block went through.
		ok(profile.getSupportFragmentManager(), "system_dialog_block_user");
		waitFor("the block confirmed", () -> shows(profile, "success_system_dialog"));
		// An empty nearby list for the app's own session shows the server applied the block.
		assertEquals("[]", nearbyIds(LetsGoApplication.getToken()));
	}

	@Test
	public void aBlockedUsersPostsAndMessagesNoLongerReachMe() throws Exception {
		String bob = userAt("1002", LAT + 0.01, LNG);
		String bobsPost = postAs(bob, "Chess by the sea", LAT, LNG);
		postAs(userAt("1003", LAT + 0.05, LNG), "Coffee and cards", LAT, LNG); // Bob stays the nearest
		MainActivity main = signIn("1001");
		ProfileDetailActivity profile = nearestProfile(main);
		profile.findViewById(R.id.blockUserView).performClick();
		ok(profile.getSupportFragmentManager(), "system_dialog_block_user");
		waitFor("the block confirmed", () -> shows(profile, "success_system_dialog"));
		// Bob messages Ann after the block, which should not reach her.
		call(bob, new JSONObject().put("t", 8).put("eId", bobsPost).put("to", LetsGoApplication.getCurrentUser().getId()).put("text", "Hi").put("dvt", 2));

		View feeds = open(main, 1, FeedsFragment.class).getView();
		// Waiting for Cem's post first proves the feed has loaded before Bob's post is checked as
		// absent.
		waitFor("Cem's post", () -> texts(feeds).toString().contains("Coffee and cards"));
		assertFalse(texts(feeds).toString().contains("Chess by the sea"));
		// The app's session gets no rows from t6, so Bob's message did not reach it.
		assertEquals(0, call(LetsGoApplication.getToken(), new JSONObject().put("t", 6).put("dvt", 2)).getJSONArray("data").length());
	}

	@Test
	public void invitingAUserToMyPostSendsThemADirectInvitation() throws Exception {
		String bob = userAt("1002", LAT + 0.01, LNG);
		// The post is made through a second session of the same account so it exists before the
		// app signs in.
		String myPost = postAs(otherDevice("1001"), "Picnic at noon", LAT, LNG);
		ProfileDetailActivity profile = nearestProfile(signIn("1001"));
		profile.findViewById(R.id.inviteView).performClick();
		FragmentActivity invite = (FragmentActivity) next(profile);
		assertTrue(invite instanceof InviteFeedsActivity);
		ListView list = (ListView) invite.findViewById(R.id.listView);
		waitFor("my post", () -> texts(list).toString().contains("Picnic at noon"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		ok(invite.getSupportFragmentManager(), "system_dialog_invite_user");
		waitFor("the invitation sent", () -> shows(invite, "success_system_dialog"));
		// Bob's newest notification must be a direct invitation to that post.
		JSONObject invitation = call(bob, new JSONObject().put("t", 37).put("dvt", 2)).getJSONArray("data").getJSONObject(0);
		assertEquals("DIRECT_INVITE", invitation.getString("type"));
		assertEquals(myPost, invitation.getString("eId"));
	}

	@Test
	public void aUserWhoTurnedInvitationsOffCannotBeInvited() throws Exception {
		String bob = userAt("1002", LAT + 0.01, LNG);
		// With invitations turned off on Bob's side, his profile hides the invite container.
		call(bob, new JSONObject().put("t", 32).put("hasInviteOn", false).put("dvt", 2));
		ProfileDetailActivity profile = nearestProfile(signIn("1001"));
		assertEquals(View.GONE, profile.findViewById(R.id.inviteContainerView).getVisibility());
	}

	@Test
	public void reportingAUserReachesTheServer() throws Exception {
		// Bob's id comes from his own profile call, to match against the stored report.
		String bobId = call(userAt("1002", LAT + 0.01, LNG), new JSONObject().put("t", 14).put("dvt", 2)).getJSONObject("data").getString("Id");
		ProfileDetailActivity profile = nearestProfile(signIn("1001"));
		profile.findViewById(R.id.reportUserView).performClick();
		Activity report = next(profile);
		assertTrue(report instanceof ReportActivity);
		assertTrue(texts(report.getWindow().getDecorView()).contains("Report User"));
		((EditText) report.findViewById(R.id.descriptionView)).setText("Rude messages");
		report.findViewById(R.id.sendView).performClick();
		waitFor("the report's status", () -> shows((FragmentActivity) report, "system_dialog_report_status"));
		// The test server records reports, so exactly one must have arrived.
		assertEquals(1, server.reports().size());
		JSONObject stored = server.reports().get(0);
		assertEquals("USER", stored.getString("rType"));
		assertEquals(bobId, stored.getString("Id"));
		assertEquals("Rude messages", stored.getString("text"));
	}

	@Test
	public void aUserWithoutABirthdayIsListedByNameAlone() throws Exception {
		// An empty birthday means no age can be shown, so the row reads just the name.
		call(userAt("1002", LAT + 0.01, LNG), new JSONObject().put("t", 32).put("birthday", "").put("dvt", 2));
		ListView list = usersNearby(signIn("1001"));
		assertTrue(texts(list).toString(), texts(list).contains("Bob"));
	}

	@Test
	public void myPostsToInviteToComePageByPageWithoutRepeats() throws Exception {
		userAt("1002", LAT + 0.01, LNG);
		String me = otherDevice("1001");
		for (int i = 1; i <= 12; i++) {
			// Twelve posts exceed a first page of at least ten, so a second load is needed.
			postAs(me, "Walk " + i, LAT, LNG);
		}
		ProfileDetailActivity profile = nearestProfile(signIn("1001"));
		profile.findViewById(R.id.inviteView).performClick();
		ListView list = (ListView) next(profile).findViewById(R.id.listView);
		waitFor("the first page", () -> titles(list).size() >= 10);
		// Selecting the last row reaches the end of the list and asks for the next page.
		list.setSelection(list.getCount() - 1);
		waitFor("the rest", () -> titles(list).size() >= 12);
		// The pause lets any further load land, so the exact count of 12 and 12 distinct titles
		// show that no page was fetched twice.
		idle(3000);
		assertEquals(12, titles(list).size());
		assertEquals(12, new HashSet<String>(titles(list)).size());
	}

	@Test
	public void theInviteScreenShowsThePostsHandedToIt() throws Exception {
		String bob = userAt("1002", LAT + 0.01, LNG);
		postAs(otherDevice("1001"), "Picnic at noon", LAT, LNG);
		signIn("1001");
		User invitee = User.fromJsonObject(call(bob, new JSONObject().put("t", 14).put("dvt", 2)).getJSONObject("data"));
		// The posts come from a t39 call for Bob and are handed to the screen, as the profile
		// would do.
		ArrayList<NearbyEvent> mine = new ArrayList<NearbyEvent>(NearbyEvent.fromArray(call(LetsGoApplication.getToken(),
				new JSONObject().put("t", 39).put("uId", invitee.getId()).put("dvt", 2)).getJSONArray("data")));
		Activity invite = startFromIntent(InviteFeedsActivity.class.getName(), new Intent(context, InviteFeedsActivity.class)
				.putExtra(InviteFeedsActivity.KEY_USER, invitee).putParcelableArrayListExtra(InviteFeedsActivity.KEY_NEAR_BY_FEEDS_LIST, mine));
		ListView list = (ListView) invite.findViewById(R.id.listView);
		waitFor("my post", () -> titles(list).contains("Picnic at noon"));
		// The footer goes once the screen has no more to load, so the handed list is shown as
		// complete.
		waitFor("the loading row gone", () -> list.getFooterViewsCount() == 0);
	}

	@Test
	public void aProfileStillShowsAfterTheScreenIsRecreated() throws Exception {
		userAt("1002", LAT + 0.01, LNG);
		MainActivity main = signIn("1001");
		ListView list = usersNearby(main);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent started = started(main);
		// Built from the started intent so the test holds the controller that rotated needs.
		ActivityController<ProfileDetailActivity> profile = Robolectric.buildActivity(ProfileDetailActivity.class, started).setup();
		waitFor("the profile", () -> texts(profile.get().findViewById(R.id.activeView)).contains("Active now"));
		// The screen is recreated, as on a rotation: from the state it saved.
		ActivityController<ProfileDetailActivity> again = rotated(profile);
		waitFor("the profile again", () -> texts(again.get().findViewById(R.id.activeView)).contains("Active now"));
		assertTrue(texts(again.get().getWindow().getDecorView()).contains("Bob, " + BOB_AGE));
		// Pausing and stopping ends the rebuilt activity's lifecycle before the test finishes.
		again.pause().stop();
	}

	/** The titles of the posts a list holds, in order. */
	static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		// The adapter check guards a list whose adapter is not set yet, which then yields an empty
		// list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Footer items are not NearbyEvent, so the instanceof check skips them.
			if (list.getAdapter().getItem(i) instanceof NearbyEvent) {
				out.add(((NearbyEvent) list.getAdapter().getItem(i)).getEvent().getTitle());
			}
		}
		return out;
	}

	/** On a screen short enough that the list shows one row at a time, so the end of two rows is a scroll away. */
	@Test
	@Config(qualifiers = "w320dp-h160dp")
	public void loadingMoreAfterADistanceChangeAsksForTheNextPage() throws Exception {
		userAt("1002", LAT + 0.01, LNG);
		userAt("1003", LAT + 0.02, LNG);
		MainActivity main = signIn("1001");
		ListView list = usersNearby(main);
		View root = content(main).getView();
		// Opening and closing the distance control makes the list reload with a new adapter.
		root.findViewById(R.id.distanceView).performClick();
		idle(1000);
		root.findViewById(R.id.closeSeekBarView).performClick();
		ListAdapter before = list.getAdapter();
		// A different, non-null adapter marks the reload.
		waitFor("the list reloaded", () -> list.getAdapter() != before && list.getAdapter() != null);
		// On this short screen the last row is a scroll away, so selecting it asks for the next
		// page.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor("the next page", () -> list.getFooterViewsCount() == 0);
		idle(300);
		// Both users are within the distance, so there must be exactly 2 rows: the next page added
		// none twice.
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
	}

	@Test
	public void aDialogOnARecreatedScreenKeepsItsTextsOrClosesWithoutItsListener() throws Exception {
		userAt("1002", LAT + 0.01, LNG);
		ProfileDetailActivity profile = nearestProfile(signIn("1001"));
		profile.findViewById(R.id.reportUserView).performClick();
		ActivityController<ReportActivity> report = Robolectric.buildActivity(ReportActivity.class, started(profile)).setup();
		((EditText) report.get().findViewById(R.id.descriptionView)).setText("Rude messages");
		report.get().findViewById(R.id.sendView).performClick();
		// The status dialog is shown on the original screen before rotating.
		shown(report.get().getSupportFragmentManager(), "system_dialog_report_status");
		report = rotated(report);
		// Its OK closed the old screen; that listener is gone, so the dialog closes rather than ignore a tap.
		idle(300);
		assertFalse(shows(report.get(), "system_dialog_report_status"));

		call(LetsGoApplication.getToken(), new JSONObject().put("t", 99).put("dvt", 2)); // the session ends, so the next report fails
		report.get().findViewById(R.id.sendView).performClick();
		shown(report.get().getSupportFragmentManager(), "system_dialog_report_status");
		report = rotated(report);
		// After rotating, the failure dialog is rebuilt and still shows its title Oops.
		assertEquals("Oops", text(shown(report.get().getSupportFragmentManager(), "system_dialog_report_status").getView(), R.id.titleView));
		report.pause().stop();
	}

	/** The screen saves its state and goes, and a new one starts from that state, as after a rotation. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> rotated(ActivityController<T> controller) {
		Bundle state = new Bundle();
		T old = controller.get();
		// State is saved between stop and destroy, in the order a rotation goes through.
		controller.pause().stop().saveInstanceState(state).destroy();
		// The old activity's class and intent are reused so the new one starts as the old did,
		// then restores from the bundle; the cast is unchecked because getClass is not typed as
		// Class<T>.
		return Robolectric.buildActivity((Class<T>) old.getClass(), old.getIntent()).setup(state);
	}
}
