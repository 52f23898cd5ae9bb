/*
 * Drives the create-a-post screen as a signed-in user. openMakePost selects menu entry 0, and
 * fillForm, pickCategory, pickDate and pickTime fill each field through a dialog found by its tag
 * in the fragment's child FragmentManager. After publishing, the tests check the started
 * PostDetailActivity, the NearbyEvent it carries, and the local server as another account sees it
 * through nearbyTitles. The pin screen and the preview are activities whose results are replayed
 * into MainActivity with receiveResult. Other tests cover the order of validation, categories not
 * yet loaded, the terms link, a failing server, a session-less start and repeated respond taps.
 */
package org.fs.letsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.wheel.WheelView;

import java.lang.reflect.Field;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import org.fs.letsgo.fragment.MakePostFragment;
import org.fs.letsgo.fragment.PostDetailFragment;
import org.fs.letsgo.model.NearbyEvent;
import org.json.JSONObject;
import org.junit.Test;

/** J9 (create a post) and J10 (review it before publishing), from the menu's "create a post". */
public class MakePostTest extends JobTestBase {

	@Test
	public void createAPostPinnedOnTheMap() throws Exception {
		MainActivity main = signIn("1001");
		MakePostFragment make = openMakePost(main);
		fillForm(make, 3, "Jazz night", "Live jazz by the water");
		// Overrides fillForm's 19:30 with 00:40, which the detail shows as 12:40 AM.
		pickTime(make, 0, 40);

		// Pin the place: show the map, open the pin screen, long-press a place, come back.
		make.getView().findViewById(R.id.pinLocationTextView).performClick();
		make.getView().findViewById(R.id.pinOverMapView).performClick();
		// Peeking leaves the intent queued so next() can still start PinActivity. The peeked
		// intent is kept as the request that receiveResult needs.
		Intent pinRequest = shadowOf(main).peekNextStartedActivity();
		Activity pin = next(main);
		assertTrue(pin instanceof PinActivity);
		// The pin lies 0.02 north and 0.01 east of the device, so the posted coordinates can be
		// told apart from the device location.
		longPress(((PinActivity) pin).map, new LatLng(LAT + 0.02, LNG + 0.01));
		pin.findViewById(R.id.dismissView).performClick();
		shadowOf(main).receiveResult(pinRequest, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
		idle(300);
		// The label turning to Unpin shows that the fragment took the pinned place from the
		// result.
		assertEquals("Unpin Event Location", text(make.getView(), R.id.pinLocationTextView));

		publish(make);
		Activity detail = next(main);
		assertTrue(detail instanceof PostDetailActivity);
		waitFor("the new post's detail", () -> texts(detail.getWindow().getDecorView()).toString().contains("Jazz night"));
		// Date and time texts begin with a tab. Month 4 in fillForm is May, because DatePicker
		// months count from 0.
		assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("\t05/01/2030", "\t12:40 AM")));
		NearbyEvent posted = detail.getIntent().getParcelableExtra("key.bundle.event");
		// The 1e-9 delta only allows for the round trip of the double through a string.
		assertEquals(LAT + 0.02, Double.parseDouble(posted.getLattitude()), 1e-9);
		assertEquals(LNG + 0.01, Double.parseDouble(posted.getLongitude()), 1e-9);
		assertEquals("3", String.valueOf(posted.getCategory().getId()));
		assertEquals("BOTH", posted.getGender());
		// With the Los Angeles offset in effect now: -0800, or -0700 in summer time.
		assertEquals("2030-05-01T00:40:00" + DateTimeFormatter.ofPattern("xx").format(ZonedDateTime.now(ZoneId.of("America/Los_Angeles"))),
				posted.getEventDate());
		// The server is checked too: account 1002, searching around the pinned place, must find
		// the title.
		assertTrue(nearbyTitles("1002", LAT + 0.02, LNG + 0.01).contains("Jazz night"));
	}

	@Test
	public void reviewThenPublishFromThePreview() throws Exception {
		MainActivity main = signIn("1001");
		MakePostFragment make = openMakePost(main);
		fillForm(make, 1, "Football", "Five a side in the park");
		pickTime(make, 12, 15);

		make.getView().findViewById(R.id.reviewPostTextView).performClick();
		Intent review = shadowOf(main).peekNextStartedActivity();
		// The extra marks this start as a preview, not a published post's detail.
		assertEquals(PostDetailActivity.PREVIEW, review.getIntExtra("key.bundle.preview.event", 0));
		Activity preview = next(main);
		waitFor("the preview", () -> texts(preview.getWindow().getDecorView()).toString().contains("Football"));
		assertTrue(texts(preview.getWindow().getDecorView()).contains("\t12:15 PM"));
		assertEquals(View.VISIBLE, preview.findViewById(R.id.postActivityHolder).getVisibility());
		// The preview alone publishes nothing, so the other account's nearby posts are still
		// empty.
		assertTrue(nearbyTitles("1002", LAT, LNG).isEmpty());

		preview.findViewById(R.id.postActivityView).performClick();
		// Publishing from the preview first asks for confirmation in the publish dialog.
		ok(((PostDetailActivity) preview).getSupportFragmentManager(), "system_dialog_publish");
		// Success is reported in a dialog tagged system_generic_error. Closing it finishes the
		// preview.
		waitFor("the published dialog", () -> dialog(((PostDetailActivity) preview).getSupportFragmentManager(), "system_generic_error") != null);
		ok(((PostDetailActivity) preview).getSupportFragmentManager(), "system_generic_error");
		assertTrue(preview.isFinishing());
		// The replayed result makes MainActivity show the post in its own content frame rather
		// than start another activity, as the final assertion checks.
		shadowOf(main).receiveResult(review, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		waitFor("the post's detail in the main screen", () -> content(main) instanceof PostDetailFragment
				&& texts(content(main).getView()).toString().contains("Five a side in the park"));
		// Without a pin the post is where the device is.
		assertTrue(nearbyTitles("1002", LAT, LNG).contains("Football"));
		// next() already took the preview's intent from the queue, so null means nothing else
		// started.
		assertTrue(shadowOf(main).getNextStartedActivity() == null);
	}

	@Test
	public void eachMissingFieldIsNamedInOrder() throws Exception {
		MainActivity main = signIn("1001");
		MakePostFragment make = openMakePost(main);
		View root = make.getView();
		// Each publish tap with a field missing names only the first one missing, in the order
		// category, gender, headline, description, date, time. Filling that field moves the
		// message on to the next.
		assertEquals("You must select a category for your activity", publishError(make));
		pickCategory(make, 2);
		assertEquals("You must select at least one gender for your activity", publishError(make));
		// One gender is enough to pass the gender check.
		root.findViewById(R.id.femaleTextViewHolder).performClick();
		assertEquals("You must type a headline for your activity", publishError(make));
		((EditText) root.findViewById(R.id.headlineEditTextView)).setText("Brunch");
		assertEquals("You must enter a brief description for your activity", publishError(make));
		((EditText) root.findViewById(R.id.descriptionEditTextView)).setText("Eggs and coffee");
		assertEquals("You must pick a date for your activity", publishError(make));
		pickDate(make, 2030, 4, 1);
		assertEquals("You must pick a time for your activity", publishError(make));
		// Review checks the same fields and opens nothing while one is missing.
		root.findViewById(R.id.reviewPostTextView).performClick();
		idle(300);
		// With the time still missing, the review tap queues no activity.
		assertTrue(shadowOf(main).getNextStartedActivity() == null);
		pickTime(make, 10, 0);
		root.findViewById(R.id.postInvitationTextView).performClick();
		idle(300);
		// With every field set, publish shows the confirmation dialog instead of an error.
		assertTrue(dialog(make.getChildFragmentManager(), "system_dialog_publish") != null);
	}

	@Test
	public void theScreenOpensBeforeTheCategoriesHaveLoaded() throws Exception {
		MainActivity main = signIn("1001");
		// With the app's categories cleared, the category dialog must still open.
		LetsGoApplication.setCategories(null);
		MakePostFragment make = openMakePost(main);
		make.getView().findViewById(R.id.selectCategoryTextView).performClick();
		idle(300);
		assertTrue(dialog(make.getChildFragmentManager(), "category_fragment") != null);
	}

	@Test
	public void theTermsLinkOpensThePolicyAndItsAgreement() throws Exception {
		MainActivity main = signIn("1001");
		MakePostFragment make = openMakePost(main);
		make.getView().findViewById(R.id.importantInformationTextView).performClick();
		Activity terms = next(main);
		assertTrue(terms instanceof TermsActivity);
		WebView web = (WebView) terms.findViewById(R.id.webView);
		// Loading the enduseragreement scheme through the page's WebView client makes the terms
		// screen start EndUserAgreementActivity, which next(terms) then builds.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "enduseragreement://");
		assertTrue(next(terms) instanceof EndUserAgreementActivity);
	}

	@Test
	public void aDetailTheMainScreenCannotShowLeadsToTheErrorPage() throws Exception {
		MainActivity main = signIn("1001");
		MakePostFragment make = openMakePost(main);
		fillForm(make, 1, "Chess", "Chess in the cafe");
		make.getView().findViewById(R.id.reviewPostTextView).performClick();
		// Taking the intent off the queue means the preview is never built; its result is faked
		// below.
		Intent review = shadowOf(main).getNextStartedActivity();
		// The preview comes back with a post that has no place.
		NearbyEvent event = review.getParcelableExtra("key.bundle.event");
		// A post without a latitude is one the main screen cannot show, so MainActivity starts
		// ErrorActivity instead.
		event.setLattitude(null);
		shadowOf(main).receiveResult(review, Activity.RESULT_OK, new Intent().putExtra("key.bundle.event", event));
		Activity error = next(main);
		assertTrue(error instanceof ErrorActivity);
	}

	// ---- the user's steps

	MakePostFragment openMakePost(MainActivity main) {
		// Waits for the content frame to hold a screen before selecting menu entry 0, the
		// create-a-post entry.
		waitFor("the first screen", () -> content(main) != null);
		return (MakePostFragment) open(main, 0, MakePostFragment.class);
	}

	void fillForm(MakePostFragment make, int categoryRow, String headline, String description) {
		View root = make.getView();
		pickCategory(make, categoryRow);
		// Tapping both holders selects both genders, which the posted event reports as BOTH.
		root.findViewById(R.id.maleTextViewHolder).performClick();
		root.findViewById(R.id.femaleTextViewHolder).performClick();
		((EditText) root.findViewById(R.id.headlineEditTextView)).setText(headline);
		((EditText) root.findViewById(R.id.descriptionEditTextView)).setText(description);
		// This gives 05/01/2030, since month 4 is May.
		pickDate(make, 2030, 4, 1);
		// This is the default time; tests that need another time call pickTime afterwards.
		pickTime(make, 19, 30);
	}

	/** Opens the category wheel, taps rows below the current one until the given row is current, saves. */
	void pickCategory(MakePostFragment make, int row) {
		make.getView().findViewById(R.id.selectCategoryTextView).performClick();
		DialogFragment dialog = shown(make.getChildFragmentManager(), "category_fragment");
		WheelView wheel = (WheelView) dialog.getView().findViewById(R.id.wheelView);
		waitFor("the wheel laid out", () -> wheel.getHeight() > 0);
		// Each tap moves the wheel one row down from row 0, so row taps reach the given row.
		for (int i = 0; i < row; i++) {
			// The tap goes a fifth of the height below the centre: with a height of 500, y = 250 +
			// 100 = 350.
			float y = wheel.getHeight() / 2f + wheel.getHeight() / 5f;
			touch(wheel, MotionEvent.ACTION_DOWN, 10, y);
			touch(wheel, MotionEvent.ACTION_UP, 10, y);
		}
		// The wheel's choice applies only on save; the idle lets the dialog close.
		dialog.getView().findViewById(R.id.saveView).performClick();
		idle(300);
	}

	void pickDate(MakePostFragment make, int year, int month, int day) {
		make.getView().findViewById(R.id.selectDateTextView).performClick();
		DialogFragment dialog = shown(make.getChildFragmentManager(), "date_fragment");
		((DatePicker) find(dialog.getView(), DatePicker.class::isInstance)).updateDate(year, month, day);
		findText(dialog.getView(), "Save").performClick();
	}

	void pickTime(MakePostFragment make, int hour, int minute) {
		make.getView().findViewById(R.id.selectTimeTextView).performClick();
		DialogFragment dialog = shown(make.getChildFragmentManager(), "time_fragment");
		TimePicker picker = (TimePicker) find(dialog.getView(), TimePicker.class::isInstance);
		// Hours run from 0 to 23. Hour 0 shows as 12 AM and hour 12 as 12 PM in the detail.
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		findText(dialog.getView(), "Save").performClick();
	}

	void publish(MakePostFragment make) {
		make.getView().findViewById(R.id.postInvitationTextView).performClick();
		// ok confirms and idles 300 ms. The request then runs and the detail activity starts,
		// which callers wait for with next.
		ok(make.getChildFragmentManager(), "system_dialog_publish");
	}

	/** Taps publish and returns the text of the missing-information dialog, then closes it. */
	String publishError(MakePostFragment make) {
		make.getView().findViewById(R.id.postInvitationTextView).performClick();
		DialogFragment dialog = shown(make.getChildFragmentManager(), "system_error_");
		assertEquals("Missing Information", text(dialog.getView(), R.id.titleView));
		String message = text(dialog.getView(), R.id.descriptionView);
		// Closing the dialog lets the next call wait for a fresh one, rather than
		// findFragmentByTag returning this one again.
		dialog.getView().findViewById(R.id.okView).performClick();
		idle(300);
		return message;
	}

	/** The map stand-in draws nothing; a long press reaches the map's long-click listener. */
	static void longPress(GoogleMap map, LatLng point) throws Exception {
		// The map keeps its long-click listener in a private field. Calling the listener directly
		// does what a long press on a drawn map would do.
		Field f = GoogleMap.class.getDeclaredField("onMapLongClickListener");
		f.setAccessible(true);
		((GoogleMap.OnMapLongClickListener) f.get(map)).onMapLongClick(point);
	}

	// ---- helpers

	static DialogFragment dialog(FragmentManager fm, String tag) {
		// Returns null while no dialog with the tag has been added. Unlike shown, it does not
		// wait.
		return (DialogFragment) fm.findFragmentByTag(tag);
	}

	@Test
	public void unpinningCollapsesTheMapAndPostsWhereTheDeviceIs() throws Exception {
		MainActivity main = signIn("1001");
		MakePostFragment make = openMakePost(main);
		make.getView().findViewById(R.id.pinLocationTextView).performClick();
		make.getView().findViewById(R.id.pinOverMapView).performClick();
		Intent pinRequest = shadowOf(main).peekNextStartedActivity();
		PinActivity pin = (PinActivity) next(main);
		longPress(pin.map, new LatLng(LAT + 0.02, LNG + 0.01));
		pin.findViewById(R.id.dismissView).performClick();
		shadowOf(main).receiveResult(pinRequest, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
		idle(300);

		// A second tap on the label unpins. The label goes back to Pin Activity Location and the
		// map holder collapses to height 0.
		make.getView().findViewById(R.id.pinLocationTextView).performClick();
		idle(300);
		assertEquals("Pin Activity Location", text(make.getView(), R.id.pinLocationTextView));
		assertEquals(0, make.getView().findViewById(R.id.mapPlaceHolder).getLayoutParams().height);
		fillForm(make, 1, "Picnic", "Picnic in the park");
		publish(make);
		NearbyEvent posted = next(main).getIntent().getParcelableExtra("key.bundle.event");
		// Without a pin, the post is placed at LAT, the device location that setDeviceLocation
		// set.
		assertEquals(LAT, Double.parseDouble(posted.getLattitude()), 1e-9);
	}

	@Test
	public void aPublishThatFailsShowsTheErrorDialog() throws Exception {
		MainActivity main = signIn("1001");
		MakePostFragment make = openMakePost(main);
		fillForm(make, 1, "Picnic", "Picnic in the park");
		// With the server stopped, the publish request fails and the generic error dialog shows.
		server.stop();
		publish(make);
		shown(make.getChildFragmentManager(), "system_generic_error");
	}

	@Test
	public void thePostScreenOpensWhenNoSessionIsStoredYet() {
		// Started directly, without signing in, so no session is stored; the screen's frame must
		// still exist.
		Activity make = startFromIntent(MakePostActivity.class.getName(), new Intent(context, MakePostActivity.class));
		assertTrue(make.findViewById(R.id.make_post_frame) != null);
	}

	@Test
	public void aSecondRespondTapWhileTheFirstIsOutLeavesNoLoader() throws Exception {
		// Another account posts at the device's place, so there is a nearby post to respond to.
		postAs(otherDevice("1002"), "Board games", LAT, LNG);
		MainActivity main = signIn("1001");
		// The same nearby request the app sends returns the post as JSON, which is parsed into the
		// event the detail screen takes.
		JSONObject post = call(LetsGoApplication.getToken(), new JSONObject().put("t", 9).put("distance", "10").put("is_miles", "1")
				.put("cId", "-1").put("page", 1).put("lat", String.valueOf(LAT)).put("long", String.valueOf(LNG)).put("dvt", 2))
				.getJSONArray("data").getJSONObject(0);
		waitFor("the first screen", () -> content(main) != null);
		PostDetailFragment detail = new PostDetailFragment();
		Bundle args = new Bundle();
		args.putParcelable(PostDetailFragment.KEY_NEARBY_EVENT, NearbyEvent.fromJson(post));
		detail.setArguments(args);
		// commitNow puts the detail in place at once, so its view exists for the taps.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, detail).commitNow();
		View respond = detail.getView().findViewById(R.id.postYouInterstedTextView);
		// The second tap comes while the first request is still out; the loader must still close
		// once both are done.
		respond.performClick();
		respond.performClick();
		waitFor("the loader closed", () -> detail.getChildFragmentManager().findFragmentByTag("loader_fragment") == null);
	}
}
