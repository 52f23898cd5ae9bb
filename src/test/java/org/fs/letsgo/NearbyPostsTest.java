/*
 * Checks the nearby posts list, the distance settings, a post's detail, responding, reporting and
 * links. Each test seeds the test server from other devices and then acts on the signed-in user's
 * screens. feeds waits for the FeedsFragment, titles reads the NearbyEvent titles from its
 * adapter, and openFirstPost clicks the first row and returns the detail activity. chooseCategory
 * turns the category wheel with synthetic touches sized by the wheel's private row height, which
 * it reads through reflection. link builds a view intent whose query carries a URL-encoded push
 * payload, and served and open start a detail screen straight from a post as the server returns
 * it.
 */
package org.fs.letsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.wheel.WheelView;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.fs.letsgo.fragment.FeedsFragment;
import org.fs.letsgo.model.NearbyEvent;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** J4–J8 (post) and J30: nearby posts, the distance, a post, responding, reporting, a link. */
public class NearbyPostsTest extends JobTestBase {

	/** About 0.7 and 41 miles north of the device. */
	static final double NEAR = LAT + 0.01, FAR = LAT + 0.6;

	// ---- J4

	@Test
	public void nearbyPostsAreListedNearestFirstWithinTheDistance() throws Exception {
		String bob = otherDevice("1002");
		postAs(bob, "Chess at the pier", LAT + 0.05, LNG);
		postAs(bob, "Football in the park", NEAR, LNG);
		// 1.7 degrees south is about 117 miles away, beyond the list's distance, so only two posts
		// are expected.
		postAs(bob, "Picnic in Bursa", LAT - 1.7, LNG);
		FeedsFragment feeds = feeds(signIn("1001"));
		waitFor("the list", () -> titles(feeds).size() == 2);
		// Ordered by distance: NEAR, at 0.01 degrees, comes before 0.05 degrees, even though it
		// was posted second.
		assertEquals("[Football in the park, Chess at the pier]", titles(feeds).toString());
	}

	@Test
	public void scrollingToTheEndFetchesTheNextPage() throws Exception {
		String bob = otherDevice("1002");
		// Twelve posts, each 0.001 degrees further north, so Walk 1 is nearest and Walk 12
		// farthest.
		for (int i = 1; i <= 12; i++) {
			postAs(bob, "Walk " + i, LAT + i * 0.001, LNG);
		}
		FeedsFragment feeds = feeds(signIn("1001"));
		// The first page holds ten posts.
		waitFor("the first page", () -> titles(feeds).size() == 10);
		ListView list = list(feeds);
		// Selecting the last row scrolls to the end, which must bring in the remaining two.
		list.setSelection(list.getCount() - 1);
		waitFor("the second page", () -> titles(feeds).size() == 12);
		// Walk 12, the farthest, ends the list.
		assertEquals("Walk 12", titles(feeds).get(11));
	}

	@Test
	public void refreshFetchesTheListAgain() throws Exception {
		String bob = otherDevice("1002");
		postAs(bob, "Football in the park", NEAR, LNG);
		MainActivity main = signIn("1001");
		FeedsFragment feeds = feeds(main);
		waitFor("the list", () -> titles(feeds).size() == 1);
		// A post made after the first load must appear only after the refresh icon in rightView is
		// clicked.
		postAs(bob, "Coffee by the sea", LAT + 0.002, LNG);
		main.rightView.findViewById(R.id.iconView).performClick();
		waitFor("the new post", () -> titles(feeds).contains("Coffee by the sea"));
	}

	@Test
	public void theCategoryFilterNarrowsAndAllCategoriesWidens() throws Exception {
		String bob = otherDevice("1002");
		postAs(bob, "Football in the park", NEAR, LNG);
		// This form of postAs takes a category as its second argument, and wheel row 3 chosen
		// below is expected to match it.
		postAs(bob, "Jazz night", "3", LAT + 0.02, LNG);
		FeedsFragment feeds = feeds(signIn("1001"));
		waitFor("the list", () -> titles(feeds).size() == 2);

		chooseCategory(feeds, 3); // All Categories, Sports, Food & Drink, Music
		waitFor("the music posts", () -> titles(feeds).toString().equals("[Jazz night]"));
		// A later post in the same category appears on refresh, so the filter is kept across
		// reloads.
		postAs(bob, "Blues evening", "3", LAT + 0.03, LNG);
		((MainActivity) feeds.getActivity()).rightView.findViewById(R.id.iconView).performClick();
		waitFor("the music posts refreshed", () -> titles(feeds).toString().equals("[Jazz night, Blues evening]"));

		// Turning back three rows returns the wheel to its first row, all categories.
		chooseCategory(feeds, -3);
		waitFor("all posts", () -> titles(feeds).size() == 3);
	}

	@Test
	public void anEmptyResultOffersInviteDistanceAndMakePost() throws Exception {
		MainActivity main = signIn("1001");
		FeedsFragment feeds = feeds(main);
		View nothing = feeds.getView().findViewById(R.id.nothingView);
		// With nothing posted, the empty view shows.
		waitFor("the empty view", () -> nothing.getVisibility() == View.VISIBLE);
		assertTrue(texts(nothing).containsAll(Arrays.asList("Invite people", "Change distance", "Make a post")));
		nothing.findViewById(R.id.changeDistanceEmptyTextView).performClick();
		// Change distance must start the distance screen.
		assertEquals(DistanceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- J5

	@Test
	public void theDistanceScreenSetsTheDistanceTheListAsksWith() throws Exception {
		String bob = otherDevice("1002");
		postAs(bob, "Hike in the forest", FAR, LNG);
		postAs(bob, "Picnic in Bursa", LAT - 1.0, LNG);
		// Not the first launch (which would store 100 miles), and 25 miles chosen before.
		prefs().edit().putString("prefs.key.launch", "false").putString("prefs.key.distance", "25").commit();
		ActivityController<MainActivity> main = signInController("1001");
		FeedsFragment feeds = feeds(main.get());
		View nothing = feeds.getView().findViewById(R.id.nothingView);
		// Hike at FAR is about 41 miles away and Bursa, 1 degree south, about 69, so nothing lies
		// within 25 miles.
		waitFor("nothing within 25 miles", () -> nothing.getVisibility() == View.VISIBLE);
		nothing.findViewById(R.id.changeDistanceEmptyTextView).performClick();
		DistanceActivity distance = (DistanceActivity) next(main.get());
		View arc = distance.findViewById(R.id.seekArc);
		waitFor("the arc laid out", () -> arc.getWidth() > 0);
		// A touch below the centre is half way round: 50 miles.
		touch(arc, MotionEvent.ACTION_DOWN, arc.getWidth() / 2f, arc.getHeight() - 1);
		touch(arc, MotionEvent.ACTION_UP, arc.getWidth() / 2f, arc.getHeight() - 1);
		// The arc stores the new distance when the touch is released, before Update is pressed.
		assertEquals("50", prefs().getString("prefs.key.distance", null));
		distance.findViewById(R.id.updateTextView).performClick();
		assertTrue(distance.isFinishing());

		// The list is checked after the main activity is stopped and resumed again; at 50 miles it
		// should hold the Hike post but not Bursa.
		main.pause().stop().restart().start().resume();
		waitFor("the list within 50 miles", () -> titles(feeds).toString().equals("[Hike in the forest]"));
	}

	@Test
	public void theDistanceBarOfTheListSetsTheDistance() throws Exception {
		String bob = otherDevice("1002");
		postAs(bob, "Football in the park", NEAR, LNG);
		postAs(bob, "Hike in the forest", FAR, LNG);
		FeedsFragment feeds = feeds(signIn("1001"));
		waitFor("the list", () -> titles(feeds).size() == 2);
		View root = feeds.getView();
		root.findViewById(R.id.distanceView).performClick();
		waitFor("the distance bar", () -> root.findViewById(R.id.distanceSelectorView).getVisibility() == View.VISIBLE
				&& root.findViewById(R.id.distanceSeekView).getWidth() > 0);
		SeekBar bar = (SeekBar) root.findViewById(R.id.distanceSeekView);
		// The touch lands a quarter of the way along the track, measured inside the paddings; the
		// assert below needs only a stored value above 0 and below 41, the FAR post's distance in
		// miles.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.25f;
		touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
		touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
		String stored = prefs().getString("prefs.key.distance", null);
		assertTrue(stored, Integer.parseInt(stored) > 0 && Integer.parseInt(stored) < 41);
		// The bar's label must show the same number.
		assertTrue(texts(root).contains(stored + " miles"));
		// Closing the bar applies the distance, which leaves only the near post.
		root.findViewById(R.id.closeSeekBarView).performClick();
		waitFor("the list within " + stored + " miles", () -> titles(feeds).toString().equals("[Football in the park]"));
	}

	// ---- J6

	@Test
	public void aTapOnAPostOpensItsDetail() throws Exception {
		postAs(otherDevice("1002"), "Football in the park", NEAR, LNG);
		MainActivity main = signIn("1001");
		// The detail's map pin is made from the poster's photo once the list's row has loaded it.
		FeedsFragment feeds = feeds(main);
		// Waits until an image cache key contains the first post's getPictureMid value, so the pin
		// can be drawn from it.
		waitFor("the poster's photo", () -> titles(feeds).size() > 0 && LetsGoApplication.imageCache.getKeySet().stream()
				.anyMatch(key -> key.contains(((NearbyEvent) list(feeds).getAdapter().getItem(0)).getUser().getPictureMid())));
		PostDetailActivity detail = openFirstPost(main);
		String shown = texts(detail.getWindow().getDecorView()).toString();
		for (String text : new String[] { "Posted by: Bob", "Let's Go Football in the park", "Football in the park with friends",
				"05/01/2030", "07:30 PM", "0 people responded to this post" }) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}
		assertEquals(View.VISIBLE, detail.findViewById(R.id.maleHodlerView).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.femaleHodlerView).getVisibility());
		GoogleMap map = ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// The centre of the map's visible region must be the post's latitude, to within 1e-6.
		LatLng centre = map.getProjection().getVisibleRegion().latLngBounds.getCenter();
		assertEquals(NEAR, centre.latitude, 1e-6);
		// Exactly one marker, at the post's position.
		waitFor("the marker", () -> markers(map).size() == 1);
		List<LatLng> markers = markers(map);
		assertEquals(NEAR, markers.get(0).latitude, 1e-6);
		assertEquals(LNG, markers.get(0).longitude, 1e-6);
	}

	// ---- J7

	@Test
	public void respondingCountsOnceAndASecondRespondIsRefused() throws Exception {
		String bob = otherDevice("1002");
		postAs(bob, "Football in the park", NEAR, LNG);
		PostDetailActivity detail = openFirstPost(signIn("1001"));
		// The first respond click shows the Awesome dialog and raises both counters to one.
		detail.findViewById(R.id.postYouInterstedTextView).performClick();
		waitFor("the responded dialog", () -> dialogTexts(detail, "system_dialog_respond").contains("Awesome!"));
		assertEquals("1 people responded", ((TextView) detail.findViewById(R.id.postRespondedTextView)).getText().toString());
		assertEquals("1 people responded to this post", ((TextView) detail.findViewById(R.id.postRespondedText)).getText().toString());
		// A server call from the poster's device about this post must return one entry in data,
		// the server-side view of the same count.
		assertEquals("1", call(bob, new JSONObject().put("t", 16).put("eId", postId(detail)).put("dvt", 2))
				.getJSONArray("data").length() + "");

		((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("system_dialog_respond")).dismiss();
		// The dialog must be gone before the second click, so the text read next comes from the
		// new dialog.
		waitFor("the dialog closed", () -> detail.getSupportFragmentManager().findFragmentByTag("system_dialog_respond") == null);
		detail.findViewById(R.id.postYouInterstedTextView).performClick();
		waitFor("the already-responded dialog", () -> dialogTexts(detail, "system_dialog_respond").contains("Already responded"));
		// The count stays at one after the refused second respond.
		assertEquals("1 people responded to this post", ((TextView) detail.findViewById(R.id.postRespondedText)).getText().toString());
	}

	// ---- J8 (a post)

	@Test
	public void reportingAPostStoresTheReport() throws Exception {
		postAs(otherDevice("1002"), "Football in the park", NEAR, LNG);
		PostDetailActivity detail = openFirstPost(signIn("1001"));
		detail.findViewById(R.id.reportView).performClick();
		ReportActivity report = (ReportActivity) next(detail);
		assertTrue(texts(report.getWindow().getDecorView()).contains("Football in the park"));
		((EditText) report.findViewById(R.id.descriptionView)).setText("Not a real event");
		report.findViewById(R.id.sendView).performClick();
		waitFor("the report status", () -> dialogTexts(report, "system_dialog_report_status").contains("Report Status"));
		// The first stored report holds the type EVENT, the post id and the typed text.
		JSONObject stored = server.reports().get(0);
		assertEquals("EVENT", stored.getString("rType"));
		assertEquals(postId(detail), stored.getString("Id"));
		assertEquals("Not a real event", stored.getString("text"));
	}

	@Test
	public void anEmptyReportIsSentAsTheCodeSendsIt() throws Exception {
		// ReportActivity has no check of the description: an empty one goes as it is.
		postAs(otherDevice("1002"), "Football in the park", NEAR, LNG);
		PostDetailActivity detail = openFirstPost(signIn("1001"));
		detail.findViewById(R.id.reportView).performClick();
		ReportActivity report = (ReportActivity) next(detail);
		report.findViewById(R.id.sendView).performClick();
		waitFor("the report status", () -> dialogTexts(report, "system_dialog_report_status").contains("Report Status"));
		assertEquals("", server.reports().get(0).getString("text"));
	}

	// ---- J30

	@Test
	public void aLinkOpensThePost() throws Exception {
		String id = postAs(otherDevice("1002"), "Football in the park", NEAR, LNG);
		signIn("1001");
		// Starting MainActivity from the link while signed in must lead to the post's detail.
		Activity main = startFromIntent(MainActivity.class.getName(), link(id));
		Activity detail = next(main);
		assertTrue(detail instanceof PostDetailActivity);
		assertTrue(texts(detail.getWindow().getDecorView()).toString().contains("Football in the park with friends"));
	}

	@Test
	public void aLinkWithNoSessionGoesToTheStart() throws Exception {
		String id = postAs(otherDevice("1002"), "Football in the park", NEAR, LNG);
		Activity main = startFromIntent(MainActivity.class.getName(), link(id));
		// Without signIn, MainActivity finishes and starts StartUpActivity.
		assertTrue(main.isFinishing());
		assertEquals(StartUpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- helpers

	Intent link(String postId) throws Exception {
		// The payload has the shape of a push: an alert body, and additional_data naming the post
		// and its poster.
		JSONObject push = new JSONObject().put("alert", new JSONObject().put("body", "Bob posted"))
				.put("additional_data", new JSONObject().put("type", "EVENT").put("eId", postId).put("uId", "1002"));
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("letsgo://post?data=" + URLEncoder.encode(push.toString(), "UTF-8")));
		return intent.setPackage(context.getPackageName());
	}

	FeedsFragment feeds(MainActivity main) {
		// Both the fragment and its view are needed, because list reads from the view.
		waitFor("the nearby posts", () -> content(main) instanceof FeedsFragment && content(main).getView() != null);
		return (FeedsFragment) content(main);
	}

	static ListView list(Fragment feeds) {
		return (ListView) feeds.getView().findViewById(R.id.listView);
	}

	/** The titles of the posts the list holds, in order. */
	static List<String> titles(Fragment feeds) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list(feeds).getAdapter();
		// A null adapter gives an empty list, and any item that is not a NearbyEvent is skipped.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof NearbyEvent) {
				out.add(((NearbyEvent) adapter.getItem(i)).getEvent().getTitle());
			}
		}
		return out;
	}

	PostDetailActivity openFirstPost(MainActivity main) {
		FeedsFragment feeds = feeds(main);
		waitFor("the list", () -> titles(feeds).size() > 0);
		ListView list = list(feeds);
		waitFor("the rows laid out", () -> list.getChildCount() > 0);
		// The row's item id is passed, so the listener gets the same id a real tap would give it.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		return (PostDetailActivity) next(main);
	}

	/** Opens the category dialog, turns the wheel by the given rows and saves. */
	void chooseCategory(FeedsFragment feeds, int rows) throws Exception {
		feeds.getView().findViewById(R.id.categoriesView).performClick();
		View dialog = waitForChild(feeds, "category_fragment").getView();
		WheelView wheel = (WheelView) dialog.findViewById(R.id.wheelView);
		waitFor("the wheel laid out", () -> wheel.getHeight() > 0);
		// itemHeight is private to WheelView, so reflection reads the height of one row.
		Field f = WheelView.class.getDeclaredField("itemHeight");
		f.setAccessible(true);
		int row = f.getInt(wheel);
		float y = wheel.getHeight() / 2f;
		// Dragging up from the middle by rows times the row height turns the wheel forward that
		// many rows, and a negative count drags down; with rows 3 and a row height of 40, the
		// finger goes from y to y-120.
		touch(wheel, MotionEvent.ACTION_DOWN, 10, y);
		touch(wheel, MotionEvent.ACTION_MOVE, 10, y - rows * row);
		touch(wheel, MotionEvent.ACTION_UP, 10, y - rows * row);
		// Save applies the wheel's selection to the list.
		dialog.findViewById(R.id.saveView).performClick();
	}

	static List<String> dialogTexts(FragmentActivity activity, String tag) {
		Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
		// Empty when the dialog is not shown or has no view yet, so waitFor can poll before the
		// dialog opens.
		return dialog == null || dialog.getView() == null ? new ArrayList<String>() : texts(dialog.getView());
	}

	static String postId(PostDetailActivity detail) {
		// The id comes from the NearbyEvent extra the detail was started with.
		return ((NearbyEvent) detail.getIntent().getParcelableExtra("key.bundle.event")).getEvent().getId();
	}

	@Test
	public void aPostDatedWithNoTimeShowsItsDate() throws Exception {
		// The post is made by a direct server call whose event_date holds only a date, with no
		// time.
		String id = call(otherDevice("1002"), new JSONObject().put("t", 11).put("title", "Picnic").put("desc", "All day")
				.put("gender", "BOTH").put("cId", "1").put("event_date", "2030-05-01").put("lat", String.valueOf(NEAR))
				.put("long", String.valueOf(LNG)).put("dvt", 2)).getString("Id");
		PostDetailActivity detail = open(served(id));
		// The date must show after a tab.
		assertTrue(texts(detail.getWindow().getDecorView()).toString(), texts(detail.getWindow().getDecorView()).contains("\t05/01/2030"));
		// Opening such a post must not start any other screen.
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void aPostWithNoResponseCountTakesARespond() throws Exception {
		String id = postAs(otherDevice("1002"), "Football in the park", NEAR, LNG);
		NearbyEvent post = served(id);
		// The response count is cleared before the detail opens, to check that the screen still
		// works without it.
		post.setTotalRespond(null);
		PostDetailActivity detail = open(post);
		// Asking for responders then gives a Sorry dialog, yet responding still works and counts
		// one.
		detail.findViewById(R.id.postRespondedTextView).performClick();
		waitFor("the responders' answer", () -> dialogTexts(detail, "system_dialog_responded_error").contains("Sorry"));
		detail.findViewById(R.id.postYouInterstedTextView).performClick();
		waitFor("the responded dialog", () -> dialogTexts(detail, "system_dialog_respond").contains("Awesome!"));
		assertEquals("1 people responded", ((TextView) detail.findViewById(R.id.postRespondedTextView)).getText().toString());
	}

	/** Signs in as Ann; the post as the server gives it to her (t13). */
	NearbyEvent served(String id) throws Exception {
		signIn("1001");
		// The post is fetched with the signed-in user's token and parsed by NearbyEvent.fromJson.
		return NearbyEvent.fromJson(call(LetsGoApplication.getToken(), new JSONObject().put("t", 13).put("eId", id).put("dvt", 2)).getJSONObject("data"));
	}

	PostDetailActivity open(NearbyEvent post) {
		// Starts the detail from an intent that carries the post under key.bundle.event, the same
		// extra postId reads.
		return (PostDetailActivity) startFromIntent(PostDetailActivity.class.getName(),
				new Intent(context, PostDetailActivity.class).putExtra("key.bundle.event", post));
	}
}
