/*
 * Robolectric tests for the conversation list, the chat screen and message reporting. Each test
 * seeds server state by posting JSON actions through call() with a user's token, then signs in and
 * drives the real activities and lists. Some helpers talk to the server directly: send writes
 * messages and bobReads reads the chat from the other side. Others work the UI: conversations,
 * openChat, longPress, pullDown and action. shown and rows read the adapters, so checks do not
 * depend on which rows happen to be laid out. Assertions check both the screen and the server.
 */
package org.fs.letsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.fs.letsgo.event.LoadMessageEvent;
import org.fs.letsgo.fragment.MessagesFragment;
import org.fs.letsgo.model.Message;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.model.User;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J18, J19 and J8 (a message): my conversations, the chat, and reporting a message. */
public class ChatTest extends JobTestBase {

	/** A message sent by Bob's device (t8) or Ann's other device. */
	void send(String from, String to, String post, String text) throws Exception {
		// from is the token of the sending device, such as bob or annToken, and to is the
		// receiver's user id.
		call(from, new JSONObject().put("t", 8).put("to", to).put("eId", post).put("text", text).put("dvt", 2));
	}

	/** The texts of the chat as Bob's device reads it (t7). */
	List<String> bobReads(String post) throws Exception {
		// Each element of the answer's data array holds a text field; the result keeps the
		// server's order.
		JSONArray data = call(bob, new JSONObject().put("t", 7).put("eId", post).put("uId", annId).put("size", "50").put("dvt", 2)).getJSONArray("data");
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < data.length(); i++) {
			out.add(data.getJSONObject(i).getString("text"));
		}
		return out;
	}

	/** Signs in as Ann and opens "messages"; returns the list once it shows the conversations. */
	ListView conversations(MainActivity main) {
		Fragment messages = menu(main, "messages", MessagesFragment.class);
		assertTrue(messages instanceof MessagesFragment);
		ListView list = (ListView) messages.getView().findViewById(R.id.listView);
		// Waits until the adapter is set and at least one row has been laid out, so the callers
		// can read child views at once.
		waitFor("the conversations", () -> list.getAdapter() != null && list.getChildCount() > 0);
		return list;
	}

	/** Taps the first conversation of the first post and opens the chat. */
	MessageDetailActivity openChat(MainActivity main) {
		ListView list = conversations(main);
		subRow(list, 0).performClick();
		MessageDetailActivity chat = (MessageDetailActivity) next(main);
		ListView messages = (ListView) chat.findViewById(R.id.listView);
		waitFor("the messages", () -> messages.getAdapter() != null && messages.getChildCount() > 0);
		return chat;
	}

	/** The texts of the messages the chat holds, oldest first. */
	static List<String> shown(MessageDetailActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.listView);
		List<String> out = new ArrayList<String>();
		// The adapter is checked on every pass, so a list without an adapter gives an empty result
		// instead of throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(((Message) list.getAdapter().getItem(i)).getText());
		}
		return out;
	}

	/** A long press on a row of the list, as the list reports it (its window has no focus here, so no touch can fire it). */
	void longPress(ListView list, int position) {
		// The selection scrolls the row into view; the idle lets layout run before the child is
		// read. For position 22 with first visible 15, the child is at index 7.
		list.setSelection(position);
		idle(100);
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		// The listener must return true, meaning it handled the press; otherwise the test fails
		// here.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, child, position, list.getItemIdAtPosition(position)));
		idle(50);
	}

	/** Pulls the list down from its top with a finger. */
	void pullDown(ListView list) {
		list.setSelection(0);
		idle(100);
		long t = SystemClock.uptimeMillis();
		// One down at y=20, ten moves from y=60 to y=420 in steps of 40, about one frame apart,
		// and an up at y=420: a 400-pixel drag from the top of the list.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 60; y <= 420; y += 40) {
			idle(16);
			list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 420, 0));
	}

	/** Picks an action of the long-press dialog by its row. */
	void action(MessageDetailActivity chat, String name) {
		// Both the fragment and its view must exist, because the action list is found through
		// getView().
		waitFor("the message actions", () -> chat.getSupportFragmentManager().findFragmentByTag("message_action_dialog") != null
				&& ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("message_action_dialog")).getView() != null);
		DialogFragment dialog = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("message_action_dialog");
		ListView actions = (ListView) dialog.getView().findViewById(R.id.listView);
		for (int i = 0; i < actions.getAdapter().getCount(); i++) {
			if (name.equals(actions.getAdapter().getItem(i))) {
				// There is no break, so every row whose item equals the name is clicked.
				actions.performItemClick(null, i, i);
			}
		}
	}

	@Test
	public void conversationsAreListedAndOpenTheChatTheProfileAndThePost() throws Exception {
		conversation("Football in the park");
		MainActivity main = signIn("1001");
		ListView list = conversations(main);
		// The list's texts are the failure message, so a failed run shows what was on screen.
		assertTrue(texts(list).toString(), texts(list).contains("Football in the park"));
		assertTrue(texts(list).toString(), texts(list).toString().contains("Congratulations! Bob invited you to \"Football in the park\""));

		// The profile picture in a conversation row opens the other user's profile, not the chat.
		subRow(list, 0).findViewById(R.id.userProfileImageView).performClick();
		Intent profile = started(main);
		assertEquals(ProfileDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("Bob", ((User) profile.getParcelableExtra("bundle.key.user")).getName());

		// The post title in the first child opens the post itself.
		list.getChildAt(0).findViewById(R.id.titleTextView).performClick();
		Intent post = started(main);
		assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("Football in the park", ((NearbyEvent) post.getParcelableExtra("key.bundle.event")).getEvent().getTitle());

		subRow(list, 0).performClick();
		Activity chat = next(main);
		assertTrue(chat instanceof MessageDetailActivity);
		assertEquals("Football in the park", ((android.widget.TextView) chat.findViewById(R.id.eventTitleView)).getText().toString());
	}

	@Test
	public void chatSendsAndShowsTheOtherSidesNewMessages() throws Exception {
		String post = conversation("Football in the park");
		MessageDetailActivity chat = openChat(signIn("1001"));
		((EditText) chat.findViewById(R.id.typeView)).setText("See you at seven");
		chat.findViewById(R.id.sendView).performClick();
		// The message must first reach the screen; the server is then asked whether the other side
		// can read it too.
		waitFor("my message", () -> shown(chat).contains("See you at seven"));
		assertTrue(bobReads(post).contains("See you at seven"));
		// A quiet while: the checks every 5 seconds find nothing new, and go on.
		for (int i = 0; i < 3; i++) {
			idle(5000);
			// Each 5-second idle is followed by a wait until the reload has finished, so the next
			// step never overlaps a poll still running.
			waitFor("a check answered", () -> !chat.isReloading);
		}

		send(bob, annId, post, "Great, bring a ball");
		// The first wait checks the adapter's data; the second checks the rendered rows, which can
		// lag behind it.
		waitFor("Bob's answer on the next poll", () -> shown(chat).contains("Great, bring a ball"));
		waitFor("Bob's answer on screen", () -> texts(chat.findViewById(R.id.listView)).contains("Great, bring a ball"));
	}

	@Test
	public void aMessageIsReportedFromItsLongPress() throws Exception {
		String post = conversation("Football in the park");
		send(bob, annId, post, "Buy my stuff");
		MessageDetailActivity chat = openChat(signIn("1001"));
		ListView list = (ListView) chat.findViewById(R.id.listView);
		// indexOf works because shown() follows the adapter positions that longPress needs.
		longPress(list, shown(chat).indexOf("Buy my stuff"));
		action(chat, "Report Abuse");
		Activity report = next(chat);
		assertTrue(report instanceof ReportActivity);
		assertEquals(4, report.getIntent().getIntExtra("bundle.type", 0));
		((EditText) report.findViewById(R.id.descriptionView)).setText("Spam");
		report.findViewById(R.id.sendView).performClick();
		// The report is read from the server's stored reports, not from the screen.
		waitFor("the report on the server", () -> !server.reports().isEmpty());
		JSONObject held = server.reports().get(0);
		assertEquals("MESSAGE", held.getString("rType"));
		assertEquals("Spam", held.getString("text"));
		// The report's Id must be the conversation id of the message that was long-pressed.
		assertEquals(((Message) list.getAdapter().getItem(shown(chat).indexOf("Buy my stuff"))).getConversationId(), held.getString("Id"));
		waitFor("the confirmation", () -> ((ReportActivity) report).getSupportFragmentManager().findFragmentByTag("system_dialog_report_status") != null);
	}

	@Test
	public void conversationsWithUnreadMessagesComeFirst() throws Exception {
		String older = conversation("Football in the park");
		String newer = conversation("Dinner downtown");
		// The older post gets a message from the other user, which Ann has not read; the newer one
		// gets only Ann's own message.
		send(bob, annId, older, "Are you coming?");
		send(annToken, bobId, newer, "Sounds good");
		ListView list = conversations(signIn("1001"));
		waitFor("both posts", () -> list.getAdapter().getCount() == 2);
		// Expected order: the post with the unread message first with its indicator shown, then
		// the newer post with its indicator invisible.
		assertEquals("Football in the park", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.titleTextView)).getText().toString());
		assertEquals(View.VISIBLE, subRow(list, 0).findViewById(R.id.messageIndicatorTextView).getVisibility());
		assertEquals("Dinner downtown", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.titleTextView)).getText().toString());
		assertEquals(View.INVISIBLE, subRow(list, 1).findViewById(R.id.messageIndicatorTextView).getVisibility());
	}

	@Test
	public void pullingDownLoadsOlderMessagesUntilTheFirst() throws Exception {
		String post = conversation("Football in the park");
		for (int i = 1; i <= 25; i++) {
			send(bob, annId, post, "Message " + i);
		}
		MessageDetailActivity chat = openChat(signIn("1001"));
		// Of 25 messages, the first load holds the latest 20, so it starts at Message 6.
		assertEquals(20, shown(chat).size());
		assertEquals("Message 6", shown(chat).get(0));
		ListView list = (ListView) chat.findViewById(R.id.listView);
		pullDown(list);
		// After the pull, 26 items are expected: all 25 messages plus the SERVER_FIRST_MESSAGE
		// entry at index 0.
		waitFor("the older messages", () -> shown(chat).size() == 26);
		assertEquals("SERVER_FIRST_MESSAGE", shown(chat).get(0));
		assertEquals("Message 1", shown(chat).get(1));
		idle(500);
		// A second pull after the first message has arrived must leave the count at 26.
		pullDown(list);
		idle(1000);
		assertEquals(26, shown(chat).size());
	}

	@Test
	public void longPressCopiesAndDeletesOnBothSides() throws Exception {
		String post = conversation("Football in the park");
		send(annToken, bobId, post, "Wrong chat, sorry");
		send(bob, annId, post, "Meet at the gate");
		MessageDetailActivity chat = openChat(signIn("1001"));
		ListView list = (ListView) chat.findViewById(R.id.listView);
		longPress(list, shown(chat).indexOf("Meet at the gate"));
		action(chat, "Copy");
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Meet at the gate", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// The pause lets the Copy action settle before the next long press.
		idle(500);
		longPress(list, shown(chat).indexOf("Wrong chat, sorry"));
		action(chat, "Delete");
		waitFor("the message gone", () -> !shown(chat).contains("Wrong chat, sorry"));
		// The deletion is checked on the other side as well, while the message that was kept must
		// still be there.
		assertFalse(bobReads(post).contains("Wrong chat, sorry"));
		assertTrue(bobReads(post).contains("Meet at the gate"));
	}

	@Test
	public void anEmptyMessageIsNotSent() throws Exception {
		conversation("Football in the park");
		MessageDetailActivity chat = openChat(signIn("1001"));
		EditText type = (EditText) chat.findViewById(R.id.typeView);
		// Send starts disabled, turns on when there is text, and turns off again when the text is
		// cleared.
		assertFalse(chat.findViewById(R.id.sendView).isEnabled());
		type.setText("Hi");
		assertTrue(chat.findViewById(R.id.sendView).isEnabled());
		type.setText("");
		assertFalse(chat.findViewById(R.id.sendView).isEnabled());
	}

	@Test
	public void aConversationWithAUserWithoutABirthdayShowsTheirNameAlone() throws Exception {
		conversation("Football in the park");
		// The birthday is cleared through t 32 as Bob; the row must then show "Bob Stone" as a
		// complete text with nothing added to it.
		call(bob, new JSONObject().put("t", 32).put("birthday", "").put("dvt", 2));
		ListView list = conversations(signIn("1001"));
		assertTrue(texts(list).toString(), texts(list).contains("Bob Stone"));
	}

	@Test
	public void aRefreshThatFindsNoConversationsShowsTheEmptyView() throws Exception {
		conversation("Football in the park");
		MainActivity main = signIn("1001");
		ListView list = conversations(main);
		// After this call the refresh icon reloads the list; the test expects no conversations
		// back, a null adapter and the empty view shown.
		call(annToken, new JSONObject().put("t", 29).put("uId", bobId).put("dvt", 2));
		main.rightView.findViewById(R.id.iconView).performClick();
		View empty = content(main).getView().findViewById(R.id.emptyFeedView);
		waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE && list.getAdapter() == null);
	}

	@Test
	public void comingBackAndPagingKeepEveryConversation() throws Exception {
		signUpBoth();
		String cem = otherDevice("1003");
		String cemId = call(cem, new JSONObject().put("t", 14).put("dvt", 2)).getJSONObject("data").getString("Id");
		String picnic = postAs(annToken, "Picnic", LAT + 3, LNG);
		call(cem, new JSONObject().put("t", 17).put("eId", picnic).put("dvt", 2));
		// The picnic gets a conversation with the third user before any walks exist, so it is the
		// oldest and lands on the second page.
		call(annToken, new JSONObject().put("t", 22).put("eId", picnic).put("Ids", new JSONArray().put(cemId)).put("dvt", 2));
		for (int i = 1; i <= 10; i++) {
			conversation("Walk " + i);
		}
		call(bob, new JSONObject().put("t", 17).put("eId", picnic).put("dvt", 2));
		// A second conversation on the picnic, added after the walks, makes the picnic the first
		// row of the first page.
		call(annToken, new JSONObject().put("t", 22).put("eId", picnic).put("Ids", new JSONArray().put(bobId)).put("dvt", 2));
		// The first page: the picnic (with Bob) and walks 10 to 2; the second: walk 1 and the picnic with Cem.
		ActivityController<MainActivity> controller = signInController("1001");
		ListView list = conversations(controller.get());
		waitFor("the first page", () -> rows(list) == 10);
		// Stopping and restarting the activity is the coming back; the first page must still have
		// 10 rows with the picnic among them.
		controller.pause().stop();
		controller.restart().start().resume();
		idle(1000);
		waitFor("the first page again", () -> rows(list) == 10 && row(list, "Picnic") != null);
		// Selecting the last position scrolls to the end, which is expected to load the second
		// page: 11 rows in all.
		list.setSelection(list.getCount() - 1);
		waitFor("the second page", () -> rows(list) == 11);
		// Both picnic conversations sit in one row, so its layout holds two children.
		assertEquals(2, ((ViewGroup) row(list, "Picnic").findViewById(R.id.layout)).getChildCount());
	}

	static int rows(ListView list) {
		// Footer views are subtracted, so the count covers only the post rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** The row of the post with the title, as the list's adapter makes it, or null. */
	static View row(ListView list, String title) {
		for (int i = 0; i < rows(list); i++) {
			// Asking the adapter for a fresh view with no view to reuse makes rows that are off
			// screen readable too.
			View row = list.getAdapter().getView(i, null, list);
			if (title.equals(text(row, R.id.titleTextView))) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void aPushBeforeTheFirstMessagesArriveLeavesThemShownOnce() throws Exception {
		conversation("Football in the park");
		MainActivity main = signIn("1001");
		subRow(conversations(main), 0).performClick();
		// Building the chat by hand lets the event be posted after start but before resume, ahead
		// of the first load.
		ActivityController<MessageDetailActivity> chat = Robolectric.buildActivity(MessageDetailActivity.class, started(main)).create().start();
		chat.get().getBus().post(new LoadMessageEvent());
		chat.resume().visible();
		ListView messages = (ListView) chat.get().findViewById(R.id.listView);
		waitFor("the messages", () -> messages.getAdapter() != null && messages.getChildCount() > 0);
		idle(500);
		// Only one message is seeded, so a count of 1 shows the push did not add the same messages
		// again.
		assertEquals(1, shown(chat.get()).size());
		chat.pause().stop();
	}
}
