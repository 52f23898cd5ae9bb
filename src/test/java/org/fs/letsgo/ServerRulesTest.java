/*
 * Checks server-side rules by calling the app's singleton utilities directly, with request bodies
 * built the way the screens build them, and bypassing the UI. fetch wraps each call in an
 * OnJobDoneListener and polls until that listener fires, so the answers are read in order. sign
 * stores the returned session in LetsGoApplication, and request reads that token when it is
 * called, so a body must be built after the sign-in it belongs to.
 */
package org.fs.letsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.MakePost;
import org.fs.letsgo.model.Message;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.model.SignResponse;
import org.fs.letsgo.utility.BlockUserUtility;
import org.fs.letsgo.utility.CloseEventUtility;
import org.fs.letsgo.utility.DeleteEventUtility;
import org.fs.letsgo.utility.GetMessagesUtility;
import org.fs.letsgo.utility.GetNearbyEventsUtility;
import org.fs.letsgo.utility.MakePostUtility;
import org.fs.letsgo.utility.RespondeEventUtility;
import org.fs.letsgo.utility.SearchOverMapUtility;
import org.fs.letsgo.utility.SignUtility;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The server's rules (issue 4, point 2), asked through the app's own utilities as its screens ask. */
public class ServerRulesTest extends JobTestBase {

	@Test
	public void signInFindsTheSameUserAndRefusesFewFriends() throws Exception {
		// Signing in with the same account twice returns the same user id, and only the first
		// answer is flagged as new.
		SignResponse first = sign("1001");
		SignResponse again = sign("1001");
		assertTrue(first.getIsNew());
		assertFalse(again.getIsNew());
		assertEquals(first.getUser().getId(), again.getUser().getId());

		// Account 1009 is refused: the answer carries errors and no token, and the utility keeps
		// the server's response text for the caller.
		SignResponse refused = sign("1009");
		assertTrue(refused.getHasErrors());
		assertNull(refused.getToken());
		assertEquals("FBFRIENDCOUNT", SignUtility.sharedInstance().getResponseText());
	}

	@Test
	public void aFetchMadeWhileTheLastAnswerIsHandedOnGetsItsOwnAnswer() throws Exception {
		// The utilities hand answers on through AsyncTasks: hold those until Bob's fetch is made.
		PausedExecutorService handOn = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(handOn);
		AtomicReference<SignResponse> ann = new AtomicReference<SignResponse>(), bob = new AtomicReference<SignResponse>();
		SignUtility.sharedInstance().fetchDataSet(into(ann), signData("1001"));
		waitFor("Ann's answer", handOn::hasQueuedTasks);
		SignUtility.sharedInstance().fetchDataSet(into(bob), signData("1002"));
		// runAll drains the queued tasks on every poll. The >= 0 test only places that call inside
		// the condition.
		waitFor("both answers", () -> handOn.runAll() >= 0 && ann.get() != null && bob.get() != null);
		assertEquals("Ann", ann.get().getUser().getName());
		assertEquals("Bob", bob.get().getUser().getName());
	}

	@Test
	public void aSecondRespondIsRefused() throws Exception {
		// Bob posts and Ann responds. Sending the same body twice gives OK first and the refusal
		// code second.
		String eId = postAs(otherDevice("1002"), "Football in the park", LAT, LNG);
		sign("1001");
		JSONObject respond = request(17).put("eId", eId);
		assertEquals("OK", this.<String>fetch(done -> RespondeEventUtility.sharedInstance().fetchDataSet(done, respond)));
		assertEquals("ALREADYRESPONDEDERR", this.<String>fetch(done -> RespondeEventUtility.sharedInstance().fetchDataSet(done, respond)));
	}

	@Test
	public void aBlockedUsersPostsAndMessagesNoLongerReachTheBlocker() throws Exception {
		String bob = otherDevice("1002");
		String eId = postAs(bob, "Chess at the cafe", LAT, LNG);
		String annId = sign("1001").getUser().getId();
		// Bob messages Ann about the post through a raw server call, so the chat holds one message
		// before the block.
		call(bob, new JSONObject().put("t", 8).put("to", annId).put("eId", eId).put("text", "Join us?").put("dvt", 2));
		List<NearbyEvent> seen = nearby();
		assertEquals(Arrays.asList("Chess at the cafe"), titles(seen));
		// Bob's user id is taken from the feed entry, the same way a screen would get it.
		String bobId = seen.get(0).getUser().getId();
		JSONObject chat = request(7).put("eId", eId).put("uId", bobId).put("size", "20");
		assertEquals(1, this.<List<Message>>fetch(done -> GetMessagesUtility.sharedInstance().fetchDataSet(done, chat)).size());

		JSONObject block = request(29).put("uId", bobId);
		assertEquals("OK", this.<String>fetch(done -> BlockUserUtility.sharedInstance().fetchDataSet(done, block)));
		assertTrue(nearbyTitles().isEmpty());
		// After the block, both the feed and the earlier chat come back empty for Ann.
		assertTrue(this.<List<Message>>fetch(done -> GetMessagesUtility.sharedInstance().fetchDataSet(done, chat)).isEmpty());
	}

	@Test
	public void closedAndArchivedPostsLeaveTheNearbyLists() throws Exception {
		sign("1001");
		// postAs takes a session token, and the three posts sit a little apart in longitude at the
		// same latitude.
		String closed = postAs(LetsGoApplication.getToken(), "Closed plan", LAT, LNG);
		String archived = postAs(LetsGoApplication.getToken(), "Archived plan", LAT, LNG + 0.001);
		postAs(LetsGoApplication.getToken(), "Open plan", LAT, LNG + 0.002);
		assertEquals(3, nearbyTitles().size());

		JSONObject close = request(28).put("eId", closed), archive = request(27).put("eId", archived);
		assertEquals("OK", this.<String>fetch(done -> CloseEventUtility.sharedInstance().fetchDataSet(done, close)));
		assertEquals("OK", this.<String>fetch(done -> DeleteEventUtility.sharedInstance().fetchDataSet(done, archive)));
		assertEquals(Arrays.asList("Open plan"), nearbyTitles());
		// The map search covers a box 0.1 degrees on each side of LAT/LNG, and it must leave out
		// the closed and archived posts too.
		JSONObject area = request(10).put("size", "10").put("page", 1).put("is_miles", "1")
				.put("south_west_lat", String.valueOf(LAT - 0.1)).put("south_west_long", String.valueOf(LNG - 0.1))
				.put("north_east_lat", String.valueOf(LAT + 0.1)).put("north_east_long", String.valueOf(LNG + 0.1));
		assertEquals(Arrays.asList("Open plan"),
				titles(this.<List<NearbyEvent>>fetch(done -> SearchOverMapUtility.sharedInstance().fetchDataSet(done, area))));
	}

	@Test
	public void theSessionTokenPicksTheUser() throws Exception {
		String ann = sign("1001").getToken().getToken();
		String bob = sign("1002").getToken().getToken();
		// Each sign() replaces the stored token, so the token is set explicitly before each post.
		LetsGoApplication.setToken(ann);
		makePost("Ann's plan");
		LetsGoApplication.setToken(bob);
		makePost("Bob's plan");
		List<String> posters = new ArrayList<String>();
		for (NearbyEvent e : nearby()) {
			posters.add(e.getEvent().getTitle() + " by " + e.getUser().getName());
		}
		// The feed lists Bob's post first, and each post carries the name of the session that made
		// it, which shows that the token picks the poster.
		assertEquals(Arrays.asList("Bob's plan by Bob", "Ann's plan by Ann"), posters);
	}

	/** Signs in as the start screen does (t2 with the Facebook token); the session goes to LetsGoApplication. */
	private SignResponse sign(String accountId) throws Exception {
		JSONObject data = signData(accountId);
		SignResponse answer = this.<SignResponse>fetch(done -> SignUtility.sharedInstance().fetchDataSet(done, data));
		// A refused sign-in returns no token, and the previous session is then left in place.
		if (answer.getToken() != null) {
			LetsGoApplication.setToken(answer.getToken().getToken());
		}
		return answer;
	}

	/** The sign-in (t2) the start screen sends with the Facebook token. */
	private static JSONObject signData(String accountId) throws Exception {
		// device_udid is fixed, so every account signs in from the same device id.
		return new JSONObject().put("t", 2).put("token", "fb:" + accountId).put("device_udid", "test-device").put("dvt", 2);
	}

	/** A request body as the screens build it: the action, the session and the device type. */
	private static JSONObject request(int t) throws Exception {
		return new JSONObject().put("t", t).put("device_token", LetsGoApplication.getToken()).put("dvt", 2);
	}

	private void makePost(String title) throws Exception {
		// The post fields are fixed, and only the title varies. The location is LAT/LNG, so the
		// post falls inside the nearby search.
		JSONObject post = request(11).put("title", title).put("desc", title).put("gender", "BOTH").put("cId", "1")
				.put("event_date", "2030-05-01T19:30:00+0000").put("lat", String.valueOf(LAT)).put("long", String.valueOf(LNG));
		this.<MakePost>fetch(done -> MakePostUtility.sharedInstance().fetchDataSet(done, post));
	}

	/** The first page of posts nearby (t9) as FeedsFragment asks for it. */
	private List<NearbyEvent> nearby() throws Exception {
		// Asks for the first page of 10 posts within 100 miles of LAT/LNG, with cId -1.
		JSONObject feeds = request(9).put("distance", "100").put("cId", "-1").put("size", "10").put("page", 1)
				.put("is_miles", "1").put("lat", String.valueOf(LAT)).put("long", String.valueOf(LNG));
		return this.<List<NearbyEvent>>fetch(done -> GetNearbyEventsUtility.sharedInstance().fetchDataSet(done, feeds));
	}

	private List<String> nearbyTitles() throws Exception {
		return titles(nearby());
	}

	private static List<String> titles(List<NearbyEvent> events) {
		List<String> titles = new ArrayList<String>();
		for (NearbyEvent e : events) {
			titles.add(e.getEvent().getTitle());
		}
		return titles;
	}

	/** A callback that keeps the answer it gets. */
	private static <T> OnJobDoneListener<T> into(AtomicReference<T> answer) {
		// The state argument is ignored, and only the last answer delivered is kept.
		return new OnJobDoneListener<T>() {
			@Override
			public void onJobDone(int state, T object) {
				answer.set(object);
			}
		};
	}

	/** Runs one utility call and waits for what its caller gets. */
	private <T> T fetch(Consumer<OnJobDoneListener<T>> utility) {
		// The answer and the done flag are atomics because the listener may fire on another
		// thread. A null answer is returned as null once the flag is set.
		AtomicReference<T> answer = new AtomicReference<T>();
		AtomicBoolean done = new AtomicBoolean();
		utility.accept(new OnJobDoneListener<T>() {
			@Override
			public void onJobDone(int state, T object) {
				answer.set(object);
				done.set(true);
			}
		});
		// fetch returns only after the listener has been called, so a utility that never calls
		// back fails here and not later.
		waitFor("the server's answer", done::get);
		return answer.get();
	}
}
