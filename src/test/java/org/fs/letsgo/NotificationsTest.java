/*
 * Drives the app signed in as Ann while Bob's session calls the same server, and checks the
 * notifications list, direct invitations, push settings and pushes. Bob acts through call with his
 * session. annSignsIn then starts the app, the menu helper opens a screen, and rows and waitFor
 * block until a list holds the expected count. Pushes are built from Ann's own server
 * notifications: gcm finds the newest of a type, aps reshapes it into the payload, and push
 * broadcasts it. posted and tapOfPosted then read what the notification manager shadow recorded.
 * Because tapOfPosted waits for exactly one posted notification, a test that pushes twice clears
 * the manager in between.
 */
package org.fs.letsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.Switch;

import java.util.List;

import org.fs.letsgo.fragment.ApplicationSettingsFragment;
import org.fs.letsgo.fragment.InvitationsFragment;
import org.fs.letsgo.fragment.MessagesFragment;
import org.fs.letsgo.fragment.NotificationsFragment;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.model.Notification;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * J20, J21, J25 and J29: notifications, direct invitations, notification settings and pushes. The
 * app is signed in as Ann; Bob acts from another device.
 */
public class NotificationsTest extends JobTestBase {

	/** Bob posts and invites Ann to it directly (t41). Returns the post's id. */
	String directInvitation(String title) throws Exception {
		// Three degrees of latitude north of Ann keeps the post out of her nearby list, which
		// annSignsIn needs for its empty view.
		String post = postAs(bob, title, LAT + 3, LNG);
		// The invitation names the post by the id postAs returned and Ann by annId; every request
		// in these tests also carries dvt 2.
		call(bob, new JSONObject().put("t", 41).put("eId", post).put("uId", annId).put("dvt", 2));
		return post;
	}

	void bobSays(String post, String text) throws Exception {
		// The message goes to Ann about the given post; the tests then expect a MESSAGE
		// notification for her, which tap and gcm look up by type.
		call(bob, new JSONObject().put("t", 8).put("to", annId).put("eId", post).put("text", text).put("dvt", 2));
	}

	/** Ann's notifications on the server (t37), newest first. */
	JSONArray annsNotifications() throws Exception {
		// Being newest first matters: gcm takes the first match of a type, and tests read index 0
		// as the latest notification.
		return call(annToken, new JSONObject().put("t", 37).put("dvt", 2)).getJSONArray("data");
	}

	/**
	 * The app signs in as Ann; Bob's posts are far off, so the nearby posts screen shows its "nothing"
	 * view (a list's entry animation would end here after the screen is gone and find no activity).
	 */
	MainActivity annSignsIn() {
		// Account 1001 is the one the app signs in as, Ann.
		MainActivity main = signIn("1001");
		// Waiting for both the feeds screen and its visible nothing view means its loading has
		// finished before a test switches screens.
		waitFor("the empty nearby posts", () -> content(main) instanceof org.fs.letsgo.fragment.FeedsFragment
				&& main.findViewById(R.id.content_frame).findViewById(R.id.nothingView).getVisibility() == android.view.View.VISIBLE);
		return main;
	}

	/** The list of the screen once it has rows (adapter items, the loading footer aside). */
	ListView rows(Fragment screen, int count) {
		ListView list = (ListView) screen.getView().findViewById(R.id.listView);
		// Footer views are subtracted so the loading row does not count; for example, ten
		// notifications plus a footer give 11 - 1 = 10.
		waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == count);
		return list;
	}

	/** Taps the row of the notification of this type. */
	void tap(ListView list, String type) {
		// Scans the adapter's items rather than the visible children and clicks the first whose
		// type matches, passing the child at the same index.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			if (type.equals(((Notification) list.getAdapter().getItem(i)).getType())) {
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		}
		// A missing type fails the test instead of silently clicking nothing.
		throw new AssertionError("no " + type + " row");
	}

	/** The `aps` payload GCM carries for a notification the server made. */
	static JSONObject aps(JSONObject notification) throws Exception {
		// The alert body is the name, a space and the title, and type, eId, uId, name, photo_small
		// and title are copied into additional_data. getString throws if any of these is absent,
		// so the server's notification must carry all of them.
		return new JSONObject().put("alert", new JSONObject().put("body", notification.getString("name") + " " + notification.getString("title")))
				.put("badge", "1").put("uId", notification.getString("uId"))
				.put("additional_data", new JSONObject().put("type", notification.getString("type"))
						.put("eId", notification.getString("eId")).put("uId", notification.getString("uId"))
						.put("name", notification.getString("name")).put("photo_small", notification.getString("photo_small"))
						.put("title", notification.getString("title")));
	}

	/** GCM delivers the newest notification of this type to the app's receiver. */
	void push(String type) throws Exception {
		// Sent through the context, so it reaches the receiver registered for the GCM receive
		// action as a real delivery would.
		context.sendBroadcast(gcm(type));
	}

	/** The broadcast GCM makes of the newest notification of this type. */
	Intent gcm(String type) throws Exception {
		JSONArray all = annsNotifications();
		for (int i = 0; i < all.length(); i++) {
			// The list is newest first, so the first match is the newest of its type.
			if (type.equals(all.getJSONObject(i).getString("type"))) {
				// The intent uses GCM's receive action with the app's package as its category, and
				// the payload goes in as a JSON string under aps.
				return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName())
						.putExtra("from", "000000000000").putExtra("aps", aps(all.getJSONObject(i)).toString());
			}
		}
		// Pushing a type Ann has no notification of is a test error, not an empty push.
		throw new AssertionError("no " + type + " notification");
	}

	List<android.app.Notification> posted() {
		// Robolectric's shadow of the notification manager lists what the app posted during this
		// test.
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Waits for the one notification a push posts and returns where its tap leads. */
	Intent tapOfPosted() {
		// Waits for exactly one notification, so a test that pushes again must cancel the earlier
		// one first.
		waitFor("a posted notification", () -> posted().size() == 1);
		// The saved intent of the content intent is the one a tap would start; tests inspect it or
		// launch it with startFromIntent.
		return shadowOf(posted().get(0).contentIntent).getSavedIntent();
	}

	/** Opens "app settings" and waits until the switches show the profile. */
	ApplicationSettingsFragment settings(MainActivity main) {
		ApplicationSettingsFragment settings = (ApplicationSettingsFragment) menu(main, "app settings", ApplicationSettingsFragment.class);
		// The profile has loaded once the loader_fragment child is gone or no longer added.
		waitFor("the profile", () -> settings.getChildFragmentManager().findFragmentByTag("loader_fragment") == null
				|| !settings.getChildFragmentManager().findFragmentByTag("loader_fragment").isAdded());
		// The extra 200 ms lets the switches take the profile's values after the loader leaves.
		idle(200);
		return settings;
	}

	void save(MainActivity main, ApplicationSettingsFragment settings) {
		// Saving is confirmed only by the info dialog's text, so a failed save times out in
		// waitFor.
		settings.getView().findViewById(R.id.updateView).performClick();
		waitFor("the saved message", () -> texts(dialogView(settings, "system_dialog_info")).contains("App settings updated successfully."));
	}

	static android.view.View dialogView(Fragment host, String tag) {
		DialogFragment dialog = (DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag);
		// Returns null while the dialog is absent or not yet created, which is the state waitFor
		// polls past.
		return dialog == null || dialog.getDialog() == null ? null : dialog.getDialog().getWindow().getDecorView();
	}

	// ---- J20

	@Test
	public void notificationsAreListedAndOpenWhatTheyReferTo() throws Exception {
		signUpBoth();
		String post = conversation("Football in the park");
		bobSays(post, "Bring a ball");
		directInvitation("Dinner downtown");
		MainActivity main = annSignsIn();
		// Three notifications exist: the conversation's invitation, Bob's message and the direct
		// invitation. The conversation invite is the oldest, so it sits at index 2.
		ListView list = rows(menu(main, "notifications", NotificationsFragment.class), 3);
		assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("Bob invited you to chat about Football in the park"));

		tap(list, "MESSAGE");
		// Message and direct invitation rows open a menu screen named by message_key_menu_title,
		// while an invitation row opens the post's detail.
		assertEquals("messages", started(main).getStringExtra("message_key_menu_title"));
		tap(list, "DIRECT_INVITE");
		assertEquals("direct invitations", started(main).getStringExtra("message_key_menu_title"));
		tap(list, "INVITE");
		Intent detail = started(main);
		assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The post travels as a parcelable NearbyEvent under key.bundle.event, so its title can be
		// checked without the detail screen running.
		assertEquals("Football in the park", ((NearbyEvent) detail.getParcelableExtra("key.bundle.event")).getEvent().getTitle());
	}

	@Test
	public void notificationsComeTenAPageAndTheNextPageLoadsAtTheEnd() throws Exception {
		signUpBoth();
		String post = conversation("Football in the park");
		// Eleven messages plus the conversation's invitation make twelve notifications, so a first
		// page of ten leaves two for the next.
		for (int i = 1; i <= 11; i++) {
			bobSays(post, "Message " + i);
		}
		Fragment notifications = menu(annSignsIn(), "notifications", NotificationsFragment.class);
		ListView list = rows(notifications, 10);
		// The pause lets the first page settle; selecting row 9 then reaches the end of that page
		// and should load the next.
		idle(2000);
		list.setSelection(9);
		// Ten plus the two remaining gives 12 rows.
		rows(notifications, 12);
	}

	// ---- J21

	@Test
	public void acceptingADirectInvitationLetsMeChatAboutThePost() throws Exception {
		signUpBoth();
		String post = directInvitation("Dinner downtown");
		MainActivity main = annSignsIn();
		Fragment invitations = menu(main, "direct invitations", InvitationsFragment.class);
		ListView list = rows(invitations, 1);
		waitFor("the invitation", () -> texts(list).toString().contains("Bob invited you to: Dinner downtown"));
		// Tapping the only row opens the reply dialog in the fragment's child manager under
		// reply_dialog_invitation.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor("the reply dialog", () -> dialogView(invitations, "reply_dialog_invitation") != null);
		assertTrue(texts(dialogView(invitations, "reply_dialog_invitation")).toString().contains("Bob invited you to: Dinner downtown"));
		dialogView(invitations, "reply_dialog_invitation").findViewById(R.id.acceptView).performClick();
		// The empty view shows once the answered invitation has left the list.
		waitFor("the invitation answered", () -> invitations.getView().findViewById(R.id.emptyFeedView).getVisibility() == android.view.View.VISIBLE);
		// Index 0 is the newest notification, the direct invitation, now marked accepted on the
		// server.
		assertEquals("ACCEPT", annsNotifications().getJSONObject(0).getString("status"));

		Fragment messages = menu(main, "messages", MessagesFragment.class);
		ListView conversations = (ListView) messages.getView().findViewById(R.id.listView);
		waitFor("the chat about the post", () -> texts(conversations).contains("Dinner downtown"));
		// Bob's t16 call for the post returns its responders; Ann at index 0 shows that accepting
		// joined her to it.
		JSONArray responders = call(bob, new JSONObject().put("t", 16).put("eId", post).put("dvt", 2)).getJSONArray("data");
		assertEquals(annId, responders.getJSONObject(0).getJSONObject("user").getString("Id"));
	}

	@Test
	public void aDeniedInvitationOpensNoChatAndIsNotListedAgain() throws Exception {
		signUpBoth();
		directInvitation("Dinner downtown");
		MainActivity main = annSignsIn();
		Fragment invitations = menu(main, "direct invitations", InvitationsFragment.class);
		ListView list = rows(invitations, 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor("the reply dialog", () -> dialogView(invitations, "reply_dialog_invitation") != null);
		dialogView(invitations, "reply_dialog_invitation").findViewById(R.id.denyView).performClick();
		waitFor("the invitation answered", () -> invitations.getView().findViewById(R.id.emptyFeedView).getVisibility() == android.view.View.VISIBLE);
		assertEquals("DENY", annsNotifications().getJSONObject(0).getString("status"));
		// Ann's t6 query returns no rows after the denial.
		assertEquals(0, call(annToken, new JSONObject().put("t", 6).put("dvt", 2)).getJSONArray("data").length());

		// Switching away and back builds a new invitations screen, so its empty view shows the
		// server no longer lists the denied invitation.
		menu(main, "notifications", NotificationsFragment.class);
		Fragment again = menu(main, "direct invitations", InvitationsFragment.class);
		waitFor("the empty list", () -> again.getView().findViewById(R.id.emptyFeedView).getVisibility() == android.view.View.VISIBLE);
	}

	// ---- J25

	@Test
	public void settingsShowAndSaveThePushSwitchesAndVibrateReachesThePush() throws Exception {
		signUpBoth();
		// New-message pushes are turned off on the server first, so the screen must show
		// notifications on and new messages off.
		call(annToken, new JSONObject().put("t", 36).put("push_messages", false).put("dvt", 2));
		conversation("Football in the park");
		MainActivity main = annSignsIn();
		ApplicationSettingsFragment settings = settings(main);
		assertTrue(((Switch) settings.getView().findViewById(R.id.switchNotifications)).isChecked());
		assertFalse(((Switch) settings.getView().findViewById(R.id.switchNewMessages)).isChecked());
		Switch vibrate = (Switch) settings.getView().findViewById(R.id.switchAppVibrate);
		assertTrue(vibrate.isChecked());
		// Vibrate and new posts nearby are flipped before saving, leaving new messages untouched.
		vibrate.performClick();
		((Switch) settings.getView().findViewById(R.id.switchNewPostsNearby)).performClick();
		save(main, settings);
		JSONObject profile = call(annToken, new JSONObject().put("t", 14).put("dvt", 2)).getJSONObject("data");
		// Values come back as strings: the nearby switch just flipped reads "false", and
		// push_messages stays "false" from the setup call.
		assertEquals("false", profile.getString("push_near_posts"));
		assertEquals("false", profile.getString("push_messages"));

		// Each push in this file is built from an existing server notification, here the
		// conversation's invitation.
		push("INVITE");
		tapOfPosted();
		// Vibrate was switched off, so the DEFAULT_VIBRATE bit of the posted notification's
		// defaults is zero.
		assertEquals(0, posted().get(0).defaults & android.app.Notification.DEFAULT_VIBRATE);

		ApplicationSettingsFragment again = settings(main);
		// A freshly opened settings screen still shows vibrate off, so the saved choice persisted.
		assertFalse(((Switch) again.getView().findViewById(R.id.switchAppVibrate)).isChecked());
	}

	@Test
	public void withPushSwitchedOffNoNotificationIsShown() throws Exception {
		signUpBoth();
		conversation("Football in the park");
		directInvitation("Dinner downtown");
		MainActivity main = annSignsIn();
		push("INVITE");
		tapOfPosted();
		// With the default settings, vibrate is on and the bit is set.
		assertTrue((posted().get(0).defaults & android.app.Notification.DEFAULT_VIBRATE) != 0);

		ApplicationSettingsFragment settings = settings(main);
		((Switch) settings.getView().findViewById(R.id.switchNotifications)).performClick();
		save(main, settings);
		// Push now reads "false" on the server.
		assertEquals("false", call(annToken, new JSONObject().put("t", 14).put("dvt", 2)).getJSONObject("data").getString("push"));
		// Delivered straight to the receiver: an invitation is posted at once when push is on.
		new org.fs.letsgo.reciever.GCMBroadcastReciever().onReceive(context, gcm("DIRECT_INVITE"));
		// The count stays at the one INVITE notification from before, so the direct invitation
		// posted nothing.
		assertEquals(1, posted().size());
	}

	// ---- J29

	@Test
	public void aPushedMessageOpensTheChat() throws Exception {
		signUpBoth();
		String post = conversation("Football in the park");
		// Ann signs in before Bob writes, so the message arrives while the app is running.
		annSignsIn();
		bobSays(post, "Bring a ball");
		push("MESSAGE");
		Intent tap = tapOfPosted();
		assertEquals("sent you a message", shadowOf(posted().get(0)).getContentTitle());
		assertEquals(MessageDetailActivity.class.getName(), tap.getComponent().getClassName());
		// Launching from the tap's intent opens the chat as a tap on the notification would.
		MessageDetailActivity chat = (MessageDetailActivity) startFromIntent(tap.getComponent().getClassName(), tap);
		waitFor("Bob's message", () -> texts(chat.findViewById(R.id.listView)).contains("Bring a ball"));
	}

	@Test
	public void withThatChatOpenAPushedMessageRefreshesIt() throws Exception {
		signUpBoth();
		String post = conversation("Football in the park");
		// Ann wrote last, so the chat is still keyed by Bob, the other side.
		call(annToken, new JSONObject().put("t", 8).put("to", bobId).put("eId", post).put("text", "On my way").put("dvt", 2));
		MainActivity main = annSignsIn();
		ListView list = (ListView) menu(main, "messages", MessagesFragment.class).getView().findViewById(R.id.listView);
		waitFor("the conversation", () -> texts(list).contains("Football in the park"));
		// Opening the chat from the conversation row makes it the open chat the push should
		// refresh.
		subRow(list, 0).performClick();
		MessageDetailActivity chat = (MessageDetailActivity) next(main);
		waitFor("the chat", () -> ((ListView) chat.findViewById(R.id.listView)).getAdapter() != null);
		bobSays(post, "Bring a ball");
		push("MESSAGE");
		waitFor("Bob's message", () -> texts(chat.findViewById(R.id.listView)).contains("Bring a ball"));
		// With that chat open, the push vibrates for 500 ms and refreshes the list instead of
		// posting a notification.
		assertEquals(500, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(posted().isEmpty());
	}

	@Test
	public void aPushedInvitationOpensDirectInvitationsAndOtherTypesThePost() throws Exception {
		signUpBoth();
		conversation("Football in the park");
		directInvitation("Dinner downtown");
		annSignsIn();
		push("DIRECT_INVITE");
		Intent invitations = tapOfPosted();
		assertEquals(MainActivity.class.getName(), invitations.getComponent().getClassName());
		assertEquals("direct invitations", invitations.getStringExtra("message_key_menu_title"));
		MainActivity main = (MainActivity) startFromIntent(MainActivity.class.getName(), invitations);
		waitFor("direct invitations", () -> content(main) instanceof InvitationsFragment);

		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		push("INVITE");
		Intent post = tapOfPosted();
		assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
		// An INVITE push leads to the post's detail, with the post handed over as a parcelable.
		assertEquals("Football in the park", ((NearbyEvent) post.getParcelableExtra("key.bundle.event")).getEvent().getTitle());
	}
}
