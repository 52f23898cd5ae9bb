/*
 * Drives the profile screen end to end under Robolectric. Each test signs in through JobTestBase,
 * opens ProfileFragment from the side menu with openProfile, works its views and child dialogs,
 * and then checks the result on screen or by calling the test server with another account's
 * session. The tiles helper reaches into the HListView's nested rows, so several waits poll that
 * row's child count for 2 or 3 tiles. Server calls read LetsGoApplication's current user id, so
 * they only work after signIn has run.
 */
package org.fs.letsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;

import com.android.volley.toolbox.NetworkImageView;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

import org.fs.letsgo.fragment.InterestDialog;
import org.fs.letsgo.fragment.ProfileFragment;
import org.fs.letsgo.model.Photo;
import org.fs.letsgo.util.CropImage;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J22 edit my profile and J23 profile photos, from the menu's "profile settings". */
public class ProfileTest extends JobTestBase {

	/**
	 * Position of the profile entry in the side menu, passed to performSelect; SettingsTest uses
	 * the same position.
	 */
	static final int MENU_PROFILE = 9;

	@Test
	public void editMyProfileAndAnotherAccountSeesIt() throws Exception {
		MainActivity main = signIn("1001");
		ProfileFragment profile = openProfile(main);
		View root = profile.getView();
		// The fixture account's stored email and birthday are on screen before any edit, with the
		// birthday shown as month/day/year.
		assertEquals("ann@example.org", text(root, R.id.emailAddressView));
		assertEquals("05/20/1990", text(root, R.id.birthdayView));

		((EditText) root.findViewById(R.id.aboutTextView)).setText("I like long walks");
		root.findViewById(R.id.interestView).performClick();
		// The interest picker is shown as a child fragment of the profile and is found by its tag
		// once it is added.
		InterestDialog interests = (InterestDialog) waitForChild(profile, "interests_fragment");
		GridView grid = (GridView) interests.getView().findViewById(R.id.listView);
		// The click goes to the title view of a cell built straight from the adapter. The server
		// check below then expects the saved interests to be exactly Music.
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.titleView).performClick(); // Music
		interests.getView().findViewById(R.id.saveView).performClick();
		((EditText) root.findViewById(R.id.emailAddressView)).setText("ann.lee@example.org");
		root.findViewById(R.id.birthdayView).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 6 is July, and the field then reads
		// 07/04/1991.
		picker.updateDate(1991, 6, 4);
		// Calling onClick with BUTTON_POSITIVE runs the dialog's accept path without needing its
		// button view.
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE); // what its OK button does
		assertEquals("07/04/1991", text(root, R.id.birthdayView));
		((SeekBar) root.findViewById(R.id.ageSeekView)).setProgress(25);
		((SeekBar) root.findViewById(R.id.ageMaxSeekView)).setProgress(40);
		// The notification switch is turned off here, and the reload below expects it to stay
		// unchecked.
		root.findViewById(R.id.notificationView).performClick();
		assertTrue(((Switch) root.findViewById(R.id.showDeletedView)).isChecked()); // the default
		// Both switches end unchecked, and the server check below expects hasInviteOn to be false.
		root.findViewById(R.id.showDeletedView).performClick();
		((EditText) root.findViewById(R.id.referralView)).setText("LG777");
		root.findViewById(R.id.updateView).performClick();
		// The info dialog appears only after a save succeeds. Once a referral code has been sent,
		// its container is hidden.
		waitForChild(profile, "system_dialog_info");
		assertEquals(View.GONE, root.findViewById(R.id.referralContainerView).getVisibility());

		// The profile is read back with the second account's session, which shows that the values
		// were stored on the server and not just kept on this screen.
		JSONObject seen = call(otherDevice("1002"), new JSONObject().put("t", 14)
				.put("uId", LetsGoApplication.getCurrentUser().getId()).put("dvt", 2)).getJSONObject("data");
		assertEquals("I like long walks", seen.getString("about"));
		assertEquals("Music", seen.getString("user_interests"));
		assertEquals("ann.lee@example.org", seen.getString("email"));
		// The server keeps the birthday as year-month-day, while the screen shows month/day/year.
		assertEquals("1991-07-04", seen.getString("birthday"));
		assertEquals("25", seen.getString("min_age"));
		assertEquals("40", seen.getString("max_age"));
		assertEquals("false", seen.getString("hasInviteOn"));
		assertEquals("LG777", seen.getString("referer"));

		// A reload of the screen shows what was saved.
		ProfileFragment again = openProfile(main);
		assertEquals("I like long walks", text(again.getView(), R.id.aboutTextView));
		assertEquals("07/04/1991", text(again.getView(), R.id.birthdayView));
		assertEquals(40, ((SeekBar) again.getView().findViewById(R.id.ageMaxSeekView)).getProgress());
		// Reopening the screen rebuilds it from the saved profile, so these checks cover loading
		// as well as saving.
		assertFalse(((Switch) again.getView().findViewById(R.id.notificationView)).isChecked());
		assertFalse(((Switch) again.getView().findViewById(R.id.showDeletedView)).isChecked());
		assertEquals(View.GONE, again.getView().findViewById(R.id.referralContainerView).getVisibility());
	}

	@Test
	public void addAPhotoFromFacebookDeleteItAndPreview() throws Exception {
		// The controller is kept so the main activity can be paused while the album screens are on
		// top and resumed afterwards. The same profile fragment is then checked for the new tile.
		ActivityController<MainActivity> controller = signInController("1001");
		MainActivity main = controller.get();
		ProfileFragment profile = openProfile(main);
		assertEquals(2, tiles(profile.getView()).getChildCount()); // the profile picture and "add"
		// With only the profile picture present, index 1 is the add tile, and it opens the album
		// list.
		tiles(profile.getView()).getChildAt(1).performClick();
		Activity albums = next(main);
		controller.pause().stop();
		ListView albumList = (ListView) albums.findViewById(R.id.listView);
		// Albums load asynchronously, so the wait requires an adapter holding both of the
		// account's albums before any row is read.
		waitFor("my Facebook albums", () -> albumList.getAdapter() != null && albumList.getAdapter().getCount() == 2);
		assertTrue(texts(albumList.getAdapter().getView(0, null, albumList)).contains("Trips"));
		// A null view and id 0 are enough to fire the list's item listener.
		albumList.performItemClick(null, 0, 0);
		Activity detail = next(albums);
		GridView photos = (GridView) detail.findViewById(R.id.gridView);
		assertEquals(2, photos.getAdapter().getCount());
		photos.performItemClick(null, 0, 0);
		// The crop intent is only peeked, not taken, so next() can still start CropImage and the
		// same intent can be handed back later through receiveResult.
		Intent cropIntent = shadowOf(detail).peekNextStartedActivityForResult().intent;
		CropImage crop = (CropImage) next(detail);
		// Save must exist and be enabled before it is clicked, because the picture loads after the
		// screen appears.
		waitFor("the picture to crop", () -> texts(crop.getWindow().getDecorView()).contains("Save")
				&& findText(crop.getWindow().getDecorView(), "Save").isEnabled());
		findText(crop.getWindow().getDecorView(), "Save").performClick();
		// CropImage finishes itself once the upload completes, and its result code is checked
		// next.
		waitFor("the upload", crop::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// Robolectric does not pass the crop result back by itself, so RESULT_OK is fed to the
		// detail screen, which then finishes.
		shadowOf(detail).receiveResult(cropIntent, Activity.RESULT_OK, null);
		assertTrue(detail.isFinishing());
		albums.onBackPressed();
		// Leaving the album list and bringing main back to the front lets the profile show the
		// upload as a third tile.
		controller.restart().start().resume();
		waitFor("the new photo", () -> tiles(profile.getView()).getChildCount() == 3);
		// Uploaded photos are served from the test server's /photos/ path, and the new one sits at
		// index 1, just after the profile picture.
		String uploaded = server.getUrl() + "/photos/";
		assertTrue(imageUrl(tiles(profile.getView()).getChildAt(1)).startsWith(uploaded));

		tiles(profile.getView()).getChildAt(1).performClick();
		// Clicking an existing photo asks for confirmation in a child dialog, and OK deletes the
		// photo.
		waitForChild(profile, "system_dialog_profile_photo_alert").getView().findViewById(R.id.okView).performClick();
		waitFor("the photo removed", () -> tiles(profile.getView()).getChildCount() == 2);
		// This read goes through the second account to show that the server itself dropped the
		// photo.
		JSONObject seen = call(otherDevice("1002"), new JSONObject().put("t", 26)
				.put("uId", LetsGoApplication.getCurrentUser().getId()).put("dvt", 2));
		assertEquals(1, seen.getJSONArray("data").length()); // only the profile picture is left

		// The preview opens ProfileDetailActivity, and the wait looks for the first name on its
		// screen.
		profile.getView().findViewById(R.id.previewProfileView).performClick();
		Activity preview = next(main);
		assertTrue(preview instanceof ProfileDetailActivity);
		waitFor("my profile as others see it", () -> texts(preview.getWindow().getDecorView()).toString().contains("Ann"));
	}

	@Test
	public void badValuesAreRefusedAndTheTopAgeMeansNoLimit() throws Exception {
		MainActivity main = signIn("1001");
		ProfileFragment profile = openProfile(main);
		View root = profile.getView();
		String myId = LetsGoApplication.getCurrentUser().getId();
		String bob = otherDevice("1002");

		((EditText) root.findViewById(R.id.emailAddressView)).setText("ann@example");
		root.findViewById(R.id.updateView).performClick();
		assertEquals("You have entered an invalid email address. Please try again", ShadowToast.getTextOfLatestToast());

		((EditText) root.findViewById(R.id.emailAddressView)).setText("ann@example.org");
		((SeekBar) root.findViewById(R.id.ageSeekView)).setProgress(30);
		((SeekBar) root.findViewById(R.id.ageMaxSeekView)).setProgress(30);
		root.findViewById(R.id.updateView).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Show people ages from can't be equal or greater"));
		((SeekBar) root.findViewById(R.id.ageMaxSeekView)).setProgress(10); // reads as 18
		root.findViewById(R.id.updateView).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Show people ages from can't be equal or greater"));
		// No info dialog appeared, and the server still holds min_age 18, so neither refused save
		// reached it.
		assertNull(profile.getChildFragmentManager().findFragmentByTag("system_dialog_info"));
		assertEquals("18", call(bob, new JSONObject().put("t", 14).put("uId", myId)).getJSONObject("data").getString("min_age"));

		((SeekBar) root.findViewById(R.id.ageMaxSeekView)).setProgress(55);
		root.findViewById(R.id.updateView).performClick();
		waitForChild(profile, "system_dialog_info");
		JSONObject seen = call(bob, new JSONObject().put("t", 14).put("uId", myId)).getJSONObject("data");
		assertEquals("30", seen.getString("min_age"));
		assertEquals("-1", seen.getString("max_age"));
	}

	// ---- helpers

	/** The address of the picture a photo tile shows. */
	static String imageUrl(View tile) {
		// NetworkImageView keeps the URL it was asked to load, so tiles can be compared without
		// decoding any image.
		return ((NetworkImageView) tile.findViewById(R.id.circleImageView)).getImageURL();
	}

	ProfileFragment openProfile(MainActivity main) {
		// Selecting the entry replaces the content fragment. The wait needs a ProfileFragment with
		// a view and at least one tile, because the photo row fills in after the view exists.
		main.getMenuFragment().performSelect(MENU_PROFILE);
		waitFor("my profile", () -> {
			Fragment f = content(main);
			return f instanceof ProfileFragment && f.getView() != null
					&& tiles(f.getView()).getChildCount() > 0;
		});
		return (ProfileFragment) content(main);
	}

	/** The row of photo tiles the photo list shows (profile picture first, the "add" tile last). */
	static ViewGroup tiles(View root) {
		HListView list = (HListView) root.findViewById(R.id.listView);
		// The HListView's first child wraps a row whose first child holds the tiles, so the count
		// is taken from that inner group and not from the adapter.
		return (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void theInterestsDialogOutlivesARotation() throws Exception {
		ActivityController<MainActivity> controller = signInController("1001");
		ProfileFragment profile = openProfile(controller.get());
		profile.getView().findViewById(R.id.interestView).performClick();
		waitForChild(profile, "interests_fragment");
		Bundle saved = new Bundle();
		// Saving the state and destroying the activity stands in for a rotation. restored() then
		// rebuilds the activity from the same bundle.
		controller.saveInstanceState(saved).pause().stop().destroy();
		// The screen as the system restores it, before the menu's first selection replaces it.
		ActivityController<MainActivity> again = restored(controller, saved);
		InterestDialog interests = (InterestDialog) content(again.get()).getChildFragmentManager().findFragmentByTag("interests_fragment");
		GridView grid = (GridView) interests.getView().findViewById(R.id.listView);
		// The restored dialog must have its interests back in the grid, not just reappear empty.
		assertTrue(grid.getAdapter().getCount() > 0);
		again.pause().stop();
	}

	@Test
	public void anAlbumKeepsItsPageWhenTheAppComesBack() {
		// Three photo URLs on the test server are passed as a parcelable list, in the same form
		// the album list hands them over.
		ArrayList<Photo> photos = new ArrayList<Photo>();
		for (String id : new String[] { "p1", "p2", "p3" }) {
			photos.add(new Photo(server.getUrl() + "/photos/" + id + ".png"));
		}
		Intent open = new Intent(context, AlbumDetailActivity.class).putParcelableArrayListExtra(AlbumDetailActivity.KEY_PHOTO, photos);
		ActivityController<AlbumDetailActivity> album = Robolectric.buildActivity(AlbumDetailActivity.class, open).setup();
		ViewPager pager = (ViewPager) album.get().findViewById(R.id.viewPager);
		// Moving to the last page (index 2) and then stopping and restarting the activity must
		// leave the pager on that page.
		pager.setCurrentItem(2);
		album.pause().stop();
		album.restart().start().resume();
		assertEquals(2, pager.getCurrentItem());
		album.pause().stop();
	}

	@Test
	public void storedAgesShowAndAnyValidEmailIsSaved() throws Exception {
		// Ages 30 and 40 are stored under the account's own session before the app signs in, so
		// the screen has to show stored values and not defaults.
		call(otherDevice("1001"), new JSONObject().put("t", 32).put("min_age", "30").put("max_age", "40").put("dvt", 2));
		MainActivity main = signIn("1001");
		View root = openProfile(main).getView();
		// The seek bars are filled after the profile arrives, so the wait polls the to-age bar
		// before the text labels are read.
		waitFor("the stored ages", () -> ((SeekBar) root.findViewById(R.id.ageMaxSeekView)).getProgress() == 40);
		assertEquals("30", text(root, R.id.ageTextView));
		assertEquals("40", text(root, R.id.ageMaxTextView));

		((EditText) root.findViewById(R.id.emailAddressView)).setText("ann@Mail-2.example.org");
		root.findViewById(R.id.updateView).performClick();
		waitForChild(content(main), "system_dialog_info");
		assertEquals("ann@Mail-2.example.org", call(otherDevice("1002"), new JSONObject().put("t", 14)
				.put("uId", LetsGoApplication.getCurrentUser().getId()).put("dvt", 2)).getJSONObject("data").getString("email"));
	}

	@Test
	public void aFailedProfileRequestOrPhotoDeleteClosesTheLoader() throws Exception {
		String mine = otherDevice("1001");
		// A photo is added directly under the account's session, and its Id is kept for the delete
		// that follows.
		String photo = call(mine, new JSONObject().put("t", 35).put("image", "AQID").put("dvt", 2)).getString("Id");
		MainActivity main = signIn("1001");
		ProfileFragment profile = openProfile(main);
		waitFor("my photo", () -> tiles(profile.getView()).getChildCount() == 3);
		call(mine, new JSONObject().put("t", 30).put("Id", photo).put("dvt", 2)); // deleted elsewhere first
		// The tile is still shown, so the app's own delete fails on the server, and the loader
		// must still close.
		tiles(profile.getView()).getChildAt(1).performClick();
		ok(profile.getChildFragmentManager(), "system_dialog_profile_photo_alert");
		waitFor("the loader closed", () -> profile.getChildFragmentManager().findFragmentByTag("system_loader_fragment") == null);

		// With the server stopped, the profile request fails, and clicking the birthday before any
		// profile arrived must not leave loader_fragment open.
		server.stop();
		ProfileFragment again = (ProfileFragment) open(main, MENU_PROFILE, ProfileFragment.class);
		again.getView().findViewById(R.id.birthdayView).performClick(); // before any profile came
		waitFor("the loader closed", () -> again.getChildFragmentManager().findFragmentByTag("loader_fragment") == null);
	}
}
