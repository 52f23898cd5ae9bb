/*
 * Checks the "my posts" screen and the handling of one's own post. Each test seeds the server
 * through other devices, signs Ann in, and opens her list from menu row MY_POSTS. It then follows
 * taps into the detail screen, the responders screen and the close and archive dialogs.
 * openMyPosts waits until the list holds rows beyond its footers, and openMyPost builds on it by
 * clicking a row and returning the next started activity. nearbyTitles, asked as another user,
 * shows how closing and archiving change what others see. The last test saves the activity state,
 * passes it through a Parcel and restores it, as a new process would.
 */
package org.fs.letsgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.fs.letsgo.fragment.MessagesFragment;
import org.fs.letsgo.fragment.MyPostFragment;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** J12 (see my posts) and J11 (manage my post: responders, invite them to chat, close, archive). */
public class MyPostsTest extends JobTestBase {

	/** The menu row of "my posts". */
	static final int MY_POSTS = 8;

	@Test
	public void myPostsListsMyPostsWithTheirState() throws Exception {
		String ann = otherDevice("1001");
		postAs(ann, "Old picnic", LAT, LNG);
		String closed = postAs(ann, "Closed quiz", LAT, LNG);
		String archived = postAs(ann, "Archived run", LAT, LNG);
		postAs(ann, "Board games", LAT, LNG);
		// The post from the other device must not appear, so the count of four below is Ann's
		// posts only.
		postAs(otherDevice("1002"), "Bob's ride", LAT, LNG);
		// Two server calls, on the posts kept in closed and archived, change their state before
		// Ann signs in, so the list mixes active and non-active posts.
		call(ann, new JSONObject().put("t", 28).put("eId", closed).put("dvt", 2));
		call(ann, new JSONObject().put("t", 27).put("eId", archived).put("dvt", 2));

		MainActivity main = signIn("1001");
		ListView list = openMyPosts(main);
		// Active ones first (newest first), then the closed one and the archived one, marked.
		assertEquals(4, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertTrue(rowText(list, 0).contains("Board games"));
		assertTrue(rowText(list, 1).contains("Old picnic"));
		assertTrue(rowText(list, 2).contains("Closed quiz"));
		// Row 2 is the closed post, yet its row carries the word Archived too, while the active
		// row 0 does not.
		assertTrue(rowText(list, 2).contains("Archived"));
		assertTrue(rowText(list, 3).contains("Archived run"));
		assertFalse(rowText(list, 0).contains("Archived"));

		// Tapping the active row at the top opens its detail screen, which must show its title.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = next(main);
		assertTrue(detail instanceof PostDetailActivity);
		waitFor("the post's detail", () -> texts(detail.getWindow().getDecorView()).toString().contains("Board games"));
	}

	@Test
	public void anArchivedPostShowsItsDialogWhenTheSettingShowsArchivedPosts() throws Exception {
		String ann = otherDevice("1001");
		String archived = postAs(ann, "Archived run", LAT, LNG);
		call(ann, new JSONObject().put("t", 27).put("eId", archived).put("dvt", 2));
		MainActivity main = signIn("1001");
		// As "profile settings" stores the "show deleted" switch, for this user.
		context.getSharedPreferences(context.getPackageName() + LetsGoApplication.getCurrentUser().getId(), Context.MODE_PRIVATE)
				.edit().putString("prefs.key.show.deleted", "1").commit();
		// The setting is stored before the list opens, and the archived post is then expected as
		// the first row.
		ListView list = openMyPosts(main);
		assertTrue(rowText(list, 0).contains("Archived run"));
		// Tapping an archived row shows a dialog inside the fragment in place of the detail, so no
		// activity is started.
		list.performItemClick(list.getChildAt(0), 0, 0);
		MyPostFragment fragment = (MyPostFragment) content(main);
		DialogFragment sorry = shown(fragment.getChildFragmentManager(), "system_deleted_activity_error");
		assertTrue(texts(sorry.getView()).contains("You can't edit or view archived activities."));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void inviteRespondersToChat() throws Exception {
		String post = postAs(otherDevice("1001"), "Sunset walk", LAT, LNG);
		// Each of the two other devices calls the server on Ann's post, which gives the detail
		// screen the two responders it then counts.
		call(otherDevice("1002"), new JSONObject().put("t", 17).put("eId", post).put("dvt", 2));
		call(otherDevice("1003"), new JSONObject().put("t", 17).put("eId", post).put("dvt", 2));

		MainActivity main = signIn("1001");
		PostDetailActivity detail = openMyPost(main, 0);
		waitFor("the responder count", () -> texts(detail.findViewById(R.id.postRespondedTextView)).contains("2 people responded"));
		detail.findViewById(R.id.postRespondedTextView).performClick();
		Activity responders = next(detail);
		assertTrue(responders instanceof RespondersActivity);
		ListView list = (ListView) responders.findViewById(R.id.listView);
		// At least three children: the header plus one row per responder.
		waitFor("the responders", () -> list.getChildCount() >= 3);
		String shown = texts(list).toString();
		// Neither responder may show as invited yet.
		assertTrue(shown, shown.contains("Bob") && shown.contains("Cem") && !shown.contains("Invited"));
		// Tick both (row 0 is the header) and invite them.
		list.getChildAt(1).findViewById(R.id.inviteView).performClick();
		list.getChildAt(2).findViewById(R.id.inviteView).performClick();
		responders.findViewById(R.id.inviteNowView).performClick();
		FragmentManager fm = ((RespondersActivity) responders).getSupportFragmentManager();
		// The dialog is looked up in the responders activity's own fragment manager.
		DialogFragment sent = shown(fm, "system_dialog_invitation_sent");
		assertTrue(texts(sent.getView()).contains("Invitation sent!"));
		// OK on the sent dialog leads to a MainActivity showing the conversations, which must list
		// both invited users.
		sent.getView().findViewById(R.id.okView).performClick();
		Activity messagesHost = next(responders);
		assertTrue(messagesHost instanceof MainActivity);
		MainActivity messagesMain = (MainActivity) messagesHost;
		waitFor("the conversations", () -> content(messagesMain) instanceof MessagesFragment
				&& texts(content(messagesMain).getView()).toString().contains("Bob")
				&& texts(content(messagesMain).getView()).toString().contains("Cem"));
	}

	@Test
	public void aClosedOrArchivedPostLeavesOthersNearbyPosts() throws Exception {
		String ann = otherDevice("1001");
		postAs(ann, "Archive me", LAT, LNG);
		postAs(ann, "Close me", LAT, LNG);
		// Before any change, another user nearby sees the post.
		assertTrue(nearbyTitles("1002", LAT, LNG).contains("Close me"));

		MainActivity main = signIn("1001");
		// Row 0 is the newest active post, "Close me", since it was posted last.
		PostDetailActivity detail = openMyPost(main, 0);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.postMakerHolder).getVisibility());
		// Close asks for confirmation first; ok confirms it, and a success dialog follows.
		detail.findViewById(R.id.closeTextView).performClick();
		ok(detail.getSupportFragmentManager(), "system_dialog_delete");
		DialogFragment closed = shown(detail.getSupportFragmentManager(), "system_dialog_delete_event");
		assertTrue(texts(closed.getView()).contains("Your activity is closed successfully."));
		// After closing, only the other post stays visible to nearby users.
		assertEquals(Arrays.asList("Archive me"), nearbyTitles("1002", LAT, LNG));

		detail.finish();
		// The list is opened again, and its first row is now the remaining active post.
		detail = openMyPost(main, 0);
		detail.findViewById(R.id.deleteTextView).performClick();
		ok(detail.getSupportFragmentManager(), "close_event_dialog");
		DialogFragment archived = shown(detail.getSupportFragmentManager(), "system_dialog_archive_event");
		assertTrue(texts(archived.getView()).contains("Your activity is archived successfully."));
		// Archiving the last active post leaves nothing for others nearby.
		assertTrue(nearbyTitles("1002", LAT, LNG).isEmpty());
	}

	// ---- the user's steps

	ListView openMyPosts(MainActivity main) {
		// The first screen must be in place before the menu opens another one.
		waitFor("the first screen", () -> content(main) != null);
		ListView list = (ListView) open(main, MY_POSTS, MyPostFragment.class).getView().findViewById(R.id.listView);
		// Rows beyond the footers show that the posts have loaded, not just the list frame.
		waitFor("my posts listed", () -> list.getAdapter() != null && list.getChildCount() > 0
				&& list.getAdapter().getCount() > list.getFooterViewsCount());
		return list;
	}

	PostDetailActivity openMyPost(MainActivity main, int row) {
		ListView list = openMyPosts(main);
		// The list's item click is what reaches the listener, and the next started activity is
		// taken to be the detail.
		list.performItemClick(list.getChildAt(row), row, 0);
		Activity detail = next(main);
		return (PostDetailActivity) detail;
	}

	// ---- helpers

	String rowText(ListView list, int row) {
		// Builds the row's view from the adapter directly, so rows not laid out on screen can be
		// read too.
		return texts(list.getAdapter().getView(row, null, list)).toString();
	}

	@Test
	public void myPostsShowAgainAfterARestore() throws Exception {
		postAs(otherDevice("1001"), "Board games", LAT, LNG);
		ActivityController<MainActivity> controller = signInController("1001");
		openMyPosts(controller.get());
		Bundle state = new Bundle();
		// The state is saved before the activity is torn down, the way the system saves it before
		// ending a process.
		controller.saveInstanceState(state).pause().stop().destroy();
		// The state as a new process reads it back, and the screen as the system restores it
		// there, before the menu's first selection replaces it.
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		// The parcel must be rewound before it is read, or createFromParcel would start at the end
		// of the written data.
		parcel.setDataPosition(0);
		Bundle saved = Bundle.CREATOR.createFromParcel(parcel);
		ActivityController<MainActivity> again = restored(controller, saved);
		MainActivity main = again.get();
		// No menu tap happens here, so the list must come from the restored fragment.
		ListView list = (ListView) content(main).getView().findViewById(R.id.listView);
		assertTrue(rowText(list, 0).contains("Board games"));
		// The text in rightView must still be the current user's name after the restore.
		assertEquals(LetsGoApplication.getCurrentUser().getName(), text(main.rightView, R.id.textView));
		again.pause().stop();
	}
}
