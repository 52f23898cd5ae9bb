/*
 * Shows the current user's unanswered direct invitations and sends the user's answers. onStart
 * asks for the user's notifications, filters them, and then, on the list view's thread, either
 * fills the adapter or shows the empty view. A tap opens a ReplyDialog, and its choice goes to
 * reply, which shows a LoaderFragment while the answer is sent. The invitations list is shared by
 * the fetch callback, the click listener and reply, and the adapter shows that same list object,
 * so a removal appears after notifyDataSetChanged.
 */
package org.fs.letsgo.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.MainActivity;
import org.fs.letsgo.R;
import org.fs.letsgo.adapter.NotificationAdapter;
import org.fs.letsgo.core.BaseFragment;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.Notification;
import org.fs.letsgo.utility.AcceptDenyInvitationUtility;
import org.fs.letsgo.utility.GetNotificationsUtility;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Direct invitations sent to me: the DIRECT_INVITE notifications not answered yet (the server keeps
 * answered ones with a status). A tap asks accept or deny (ReplyDialog); the answer goes to the
 * server and the row leaves the list once it is taken.
 */
public class InvitationsFragment extends BaseFragment {

	private static final String TYPE_DIRECT_INVITE = "DIRECT_INVITE";

	private ListView listView;
	private NotificationAdapter adapter;
	private List<Notification> invitations;
	/**
	 * A footer row that stands for loading while the fetch runs; it is removed once the result
	 * arrives, whatever the result is.
	 */
	View loadingView;
	View emptyFeedView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_invitations, null);
		listView = (ListView) rootView.findViewById(R.id.listView);
		loadingView = inflater.inflate(R.layout.view_loading_indicator, null);
		listView.addFooterView(loadingView);
		emptyFeedView = rootView.findViewById(R.id.emptyFeedView);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// isFragmentReady guards every view access here and in the callbacks, because results can
		// arrive after the fragment has left.
		if (isFragmentReady()) {
			MainActivity m = (MainActivity) getActivity();
			if (m != null) {
				m.switchActionBarColor(getResources().getColor(R.color.actionbar));
				m.setRightText("Invitations", false, 0);
			}
			// A non-empty result is kept and not fetched again on later starts. An empty result
			// leaves invitations null, so the next onStart fetches again.
			if (invitations == null) {
				GetNotificationsUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<List<Notification>>() {
					@Override
					public void onJobDone(int state, List<Notification> objects) {
						final List<Notification> list = new ArrayList<Notification>();
						if (objects != null) {
							for (Notification n : objects) {
								// Only unanswered direct invites pass: the type is matched
								// ignoring letter case, and the status must be null or empty.
								if (TYPE_DIRECT_INVITE.equalsIgnoreCase(n.getType()) && TextUtils.isEmpty(n.getStatus())) {
									list.add(n);
								}
							}
						}
						if (isFragmentReady()) {
							// The callback's thread is not known, so the view changes are posted
							// to the list view's thread.
							listView.post(new Runnable() {
								@Override
								public void run() {
									// The footer goes in both branches. Because it is removed
									// before the adapter is set, each click position maps straight
									// onto the invitations list.
									listView.removeFooterView(loadingView);
									if (list.size() > 0) {
										invitations = list;
										adapter = new NotificationAdapter(getActivity(), invitations);
										listView.setAdapter(adapter);
										// The click listener is attached only when there are rows
										// to tap.
										listView.setOnItemClickListener(itemClickListener);
									} else {
										showEmptyView();
									}
								}
							});
						}
					}
				}, getRequestData());
			}
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final Notification invitation = invitations.get(position);
			ReplyDialog dialog = new ReplyDialog();
			dialog.setTitleText("Direct invitation");
			// The same words as the row: who, what, and the post's title.
			dialog.setContentText(invitation.getName() + " " + invitation.getTitle() + ": " + invitation.getEventTitle());
			dialog.setOnSelectListener(new ReplyDialog.OnSelectOptionListener() {
				@Override
				public void onSelect(int option) {
					// Any option other than ACCEPT or DENY closes the dialog without sending
					// anything.
					if (option == ReplyDialog.Selection.ACCEPT) {
						reply(invitation, "ACCEPT");
					} else if (option == ReplyDialog.Selection.DENY) {
						reply(invitation, "DENY");
					}
				}
			});
			FragmentTransaction trans = getChildFragmentManager().beginTransaction();
			trans.add(dialog, "reply_dialog_invitation");
			// commitAllowingStateLoss lets the dialog be added without throwing if the activity
			// has already saved its state.
			trans.commitAllowingStateLoss();
		}
	};

	/**
	 * Sends the answer; on "OK" the invitation is taken off the list.
	 */
	void reply(final Notification invitation, String status) {
		// The loader stays up until the request's callback runs.
		final LoaderFragment loader = new LoaderFragment();
		FragmentTransaction trans = getChildFragmentManager().beginTransaction();
		trans.add(loader, "system_loading");
		trans.commitAllowingStateLoss();
		AcceptDenyInvitationUtility.sharedInstane().fetchDataSet(new OnJobDoneListener<String>() {
			@Override
			public void onJobDone(int state, final String object) {
				if (isFragmentReady()) {
					listView.post(new Runnable() {
						@Override
						public void run() {
							// The loader is dismissed only if it was actually added, because its
							// commit may still be pending.
							if (loader != null && loader.isAdded()) {
								loader.dismissAllowingStateLoss();
							}
							// Any reply other than "OK" (in any letter case), including null,
							// leaves the row in place and shows nothing to the user.
							if ("OK".equalsIgnoreCase(object)) {
								invitations.remove(invitation);
								adapter.notifyDataSetChanged();
								// When the last invitation is answered, the list switches to the
								// empty view.
								if (invitations.isEmpty()) {
									showEmptyView();
								}
							}
						}
					});
				}
			}
		}, getReplyData(invitation, status));
	}

	void showEmptyView() {
		// Detaching the adapter clears the rows before the empty view slides in.
		listView.setAdapter(null);
		Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_x_in);
		emptyFeedView.setAnimation(a);
		emptyFeedView.startAnimation(a);
		emptyFeedView.setVisibility(View.VISIBLE);
	}

	/**
	 * My notifications (t 37), first page; the invitations are picked from them.
	 */
	JSONObject getRequestData() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("t", 37);
			json.put("device_token", LetsGoApplication.getToken());
			json.put("uId", LetsGoApplication.getCurrentUser().getId());
			// Asks for the first page of up to 100 notifications; the filter in onStart works only
			// on this page.
			json.put("size", "100");
			json.put("page", 1);
			json.put("dvt", 2);
		} catch (JSONException e) {
			log(Log.ERROR, getStackTrace(e));
		}
		return json;
	}

	/**
	 * Answer to an invitation (t 40): the event (eId), the user who invited me (uId) and status
	 * "ACCEPT" or "DENY".
	 */
	JSONObject getReplyData(Notification invitation, String status) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("t", 40);
			json.put("device_token", LetsGoApplication.getToken());
			// Both ids come from the notification that was tapped.
			json.put("eId", invitation.geteId());
			json.put("uId", invitation.getuId());
			json.put("status", status);
			json.put("dvt", 2);
		} catch (JSONException e) {
			log(Log.ERROR, getStackTrace(e));
		}
		return json;
	}

	@Override
	protected void initialize() {

	}

	@Override
	protected String getLogTag() {
		return InvitationsFragment.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}
}
