/*
 * Shows one conversation's message thread. It loads the newest page when first started, prepends
 * older pages on pull-to-refresh, and polls for newer messages through a static Handler that runs
 * refreshThread about 5 seconds after being armed. Every server call goes through a utility
 * singleton with a JSON body built by one of the get*Request methods; replies arrive in
 * OnJobDoneListener callbacks and are applied on the UI thread with listView.post or
 * runOnUiThread. messageList is shared by the adapter and by the refresh, poll, send and delete
 * paths, and it stays null until the first load succeeds. Polling is removed in onPause, while the
 * list scrolls and during an older-page load.
 */
package org.fs.letsgo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import eu.erikw.PullToRefreshListView;

import java.util.List;
import java.util.UUID;

import org.fs.letsgo.adapter.MessageAdapter;
import org.fs.letsgo.core.BaseActivity;
import org.fs.letsgo.event.LoadMessageEvent;
import org.fs.letsgo.fragment.LoaderFragment;
import org.fs.letsgo.fragment.MessageActionDialog;
import org.fs.letsgo.fragment.SystemDialog;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.listener.ScrollStateListener;
import org.fs.letsgo.model.Conversation;
import org.fs.letsgo.model.Event;
import org.fs.letsgo.model.Message;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.model.User;
import org.fs.letsgo.util.Dips;
import org.fs.letsgo.util.GoogleAnalyticsUtil;
import org.fs.letsgo.utility.DeleteMessageUtility;
import org.fs.letsgo.utility.GetMessagesUtility;
import org.fs.letsgo.utility.NearbyEventById;
import org.fs.letsgo.utility.SendMessageUtility;
import org.fs.letsgo.view.CircleNetworkImageView;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity {
	/**
	 * Extras key under which the launching Intent carries the Parcelable Conversation; onCreate
	 * reads it once.
	 */
	public static final String KEY_CONVERSATION = "key.bundle.conversation";
	/**
	 * Null when the Intent lacks the extra; onStart then skips every load and listener setup that
	 * needs it.
	 */
	private Conversation conversation;
	/**
	 * Created only after the first successful load, so it is null until then.
	 */
	MessageAdapter adapter;
	private TextView titleTextView;
	private EditText typeView;
	private Button sendView;
	private PullToRefreshListView listView;
	private ProgressBar progressView;

	/**
	 * Kept in ascending order, oldest first: older pages are inserted at index 0 and new messages
	 * are appended. Index 0 therefore anchors the older-page request and the last index anchors
	 * the poll.
	 */
	private List<Message> messageList;
	/**
	 * Blocks overlapping older-page requests. It is cleared on the callback's thread, not when the
	 * posted merge runs.
	 */
	boolean isRefreshing = false;

	/**
	 * Pull-to-refresh handler that asks for the page older than the current first message.
	 */
	PullToRefreshListView.OnRefreshListener refreshListener = new PullToRefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			if (!isRefreshing) {
				isRefreshing = true;
				Message m = null;
				if (messageList != null && messageList.size() > 0) {
					m = messageList.get(0);
				}

				// With nothing loaded there is no anchor, so no request is made; the refresh ends and
				// polling is re-armed.
				if (null == m) {
					listView.onRefreshComplete();
					isRefreshing = false;
					handler.postDelayed(refreshThread, 5000);
				} else {
					// A first message with this text is treated as the top of the thread, so no
					// older page is requested.
					if ("SERVER_FIRST_MESSAGE".equalsIgnoreCase(m.getText())) {
						listView.onRefreshComplete();
						isRefreshing = false;
						handler.postDelayed(refreshThread, 5000);
					} else {
						// Polling pauses while the older page loads. The post below re-arms it and
						// ends the refresh, whatever the reply.
						handler.removeCallbacks(refreshThread);
						// getMessageRequest(false, m) sends isNew "0", with oldId taken from this
						// first message.
						GetMessagesUtility.sharedInstance().fetchDataSet(
								new OnJobDoneListener<List<Message>>() {
									@Override
									public void onJobDone(int state,
											final List<Message> object) {
										// When the activity is finishing, the refresh indicator is
										// not completed and polling is not re-armed.
										if (!isFinishing()) {
											listView.post(new Runnable() {
												@Override
												public void run() {
													// Prepending at index 0 keeps ascending order,
													// because the reply holds messages older than the
													// current first one. A null or empty reply adds
													// nothing.
													if (object != null
															&& object.size() > 0) {
														messageList.addAll(0,
																object);
														adapter.notifyDataSetChanged();
													}
													listView.onRefreshComplete();
													handler.postDelayed(
															refreshThread,
															5000);
												}
											});
										}
										// Runs before the posted Runnable, so another pull can
										// start before this page has been merged.
										isRefreshing = false;
									}
								}, getMessageRequest(false, m));
					}
				}
			}
		}
	};

	/**
	 * A long press opens a MessageActionDialog offering copy, delete or report for the pressed
	 * row.
	 */
	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			boolean res = false;
			try {
				// Any exception while looking up the row or showing the dialog is caught below,
				// and the press then returns false.
				final Message message = messageList.get(position);
				MessageActionDialog actionDialog = new MessageActionDialog();
				actionDialog.setListener(new MessageActionDialog.OnMessageActionListener() {
					@Override
					public void onAction(int action) {
						switch (action) {
						case MessageActionDialog.KEY_COPY:
							if (message != null) {
								// Puts the message text on the clipboard as plain text under the
								// label message_clip.
								ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								ClipData clipData = ClipData
										.newPlainText(
												"message_clip", message.getText()); //$NON-NLS-1$
								clipboard.setPrimaryClip(clipData);
							}
							break;
						case MessageActionDialog.KEY_DELETE:
							// Delete is attempted only once an adapter exists, that is, after the
							// first load.
							if (adapter != null) {
								DeleteMessageUtility.sharedInstance()
										.fetchDataSet(
												new OnJobDoneListener<String>() {
													@Override
													public void onJobDone(
															int state,
															String object) {
														// The row is removed only when the reply equals OK,
														// ignoring case; any other reply leaves the list as
														// it is and shows nothing.
														if ("OK".equalsIgnoreCase(object) && !isFinishing()) { //$NON-NLS-1$
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	// Removes the Message captured at long-press time by
																	// object, not by position, so rows that moved after
																	// a refresh do not shift the target.
																	messageList.remove(message);
																	adapter.notifyDataSetChanged();
																}
															});
														}
													}
												}, getMessageDelete(message));
							}
							break;
						case MessageActionDialog.KEY_REPORT:
							Intent intent = new Intent(
									MessageDetailActivity.this,
									ReportActivity.class);
							intent.putExtra("bundle.type", ReportActivity.ReportType.MESSAGE); //$NON-NLS-1$
							intent.putExtra("budnle.id", //$NON-NLS-1$
									message.getConversationId());
							intent.putExtra("bundle.text", //$NON-NLS-1$
									message.getText());
							startActivity(intent);
							overridePendingTransition(R.anim.translate_x_in,
									R.anim.scale_x_y_out);
							break;
						default:
							break;
						}
					}
				});
				// Back and outside taps do not dismiss the dialog; it closes only through its own
				// actions.
				actionDialog.setCancelable(false);
				android.support.v4.app.FragmentTransaction trans = getSupportFragmentManager()
						.beginTransaction();
				trans.add(actionDialog, "message_action_dialog"); //$NON-NLS-1$
				// commitAllowingStateLoss adds the dialog even after instance state is saved,
				// instead of throwing.
				trans.commitAllowingStateLoss();
				res = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		sendView = (Button) findViewById(R.id.sendView);
		typeView = (EditText) findViewById(R.id.typeView);
		titleTextView = (TextView) findViewById(R.id.eventTitleView);
		progressView = (ProgressBar) findViewById(R.id.progressView);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Stays null when the Intent has no extras or nothing under KEY_CONVERSATION.
			conversation = extras.getParcelable(KEY_CONVERSATION);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops polling while the activity is not in front; onResume arms it again.
		handler.removeCallbacks(refreshThread);
		LetsGoApplication
				.setForegroundPage(""); //$NON-NLS-1$
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (conversation != null && conversation.getEvent() != null) {
			// Records which thread is on screen, e.g. user 12 and event 34 give
			// MessageDetailActivity-U12-E34. Without an event, an empty string is recorded
			// instead.
			LetsGoApplication
					.setForegroundPage(String.format(
							"MessageDetailActivity-U%s-E%s", conversation.getUserId(), conversation.getEvent().getId())); //$NON-NLS-1$
		} else {
			LetsGoApplication
					.setForegroundPage(""); //$NON-NLS-1$
		}
		// Polling starts 5 seconds after resume; reloadNewMessage does nothing until messageList
		// is set.
		handler.postDelayed(refreshThread, 5000);
	}

	@Override
	public void onStart() {
		super.onStart();

		if (conversation != null) {
			GoogleAnalyticsUtil.trackView("MessageDetail", conversation.getConversationId()); //$NON-NLS-1$
			User user = conversation.getUser();
			if (user != null) {
				// setRightText has to run before setListener, because setListener uses rightView
				// and setRightText is what creates it.
				setRightText(user.getName(), true, user.getPictureMid());
				setListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isFinishing()) {
							Intent intent = new Intent(
									MessageDetailActivity.this,
									ProfileDetailActivity.class);
							intent.putExtra("bundle.key.user", //$NON-NLS-1$
									conversation.getUser());
							startActivity(intent);
							overridePendingTransition(R.anim.translate_x_in,
									R.anim.scale_x_y_out);
						}
					}
				});
			}

			Event event = conversation.getEvent();
			if (event != null) {
				titleTextView.setText(event.getTitle());
				// Tapping the title shows a spinner fragment, fetches the event by id, then opens
				// PostDetailActivity with the reply.
				titleTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final LoaderFragment loader = new LoaderFragment();
						android.support.v4.app.FragmentTransaction trans = getSupportFragmentManager()
								.beginTransaction();
						trans.add(loader, "system_spinner_loader"); //$NON-NLS-1$
						trans.commitAllowingStateLoss();

						NearbyEventById.sharedInstance().fetchDataSet(
								new OnJobDoneListener<NearbyEvent>() {
									@Override
									public void onJobDone(int state,
											final NearbyEvent object) {
										// When finishing, the spinner is left in place; otherwise
										// the reply is passed on as the extra even when it is
										// null.
										if (!isFinishing()) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (loader != null
															&& loader.isAdded()) {
														loader.dismissAllowingStateLoss();
													}

													Intent intent = new Intent(
															MessageDetailActivity.this,
															PostDetailActivity.class);
													intent.putExtra(
															"key.bundle.event", //$NON-NLS-1$
															object);
													startActivity(intent);
													overridePendingTransition(
															R.anim.translate_x_in,
															R.anim.scale_x_y_out);
												}
											});
										}
									}
								}, getRequestJson(conversation));
					}
				});
			}

			// Loads only while no list exists, so a later onStart, such as returning from another
			// screen, keeps the current list.
			if (null == messageList) {
				// First load: asks for the newest page with isNew "1" and no newId anchor.
				GetMessagesUtility.sharedInstance().fetchDataSet(
						new OnJobDoneListener<List<Message>>() {
							@Override
							public void onJobDone(int state,
									final List<Message> object) {
								// A null reply leaves messageList null with no adapter or list
								// listeners, so polling stays inert.
								if (!isFinishing() && object != null) {
									messageList = object;
									listView.post(new Runnable() {
										@Override
										public void run() {
											// The adapter and all list listeners are installed
											// here, only after a successful first load.
											adapter = new MessageAdapter(
													MessageDetailActivity.this,
													messageList);
											listView.setAdapter(adapter);
											if (conversation.getEvent() != null) {
												adapter.setEventTitle(conversation
														.getEvent().getTitle());
											}
											// Polling is paused while the user scrolls and is
											// armed again 5 seconds after the list becomes idle.
											listView.setOnScrollListener(new ScrollStateListener() {
												@Override
												public void onStateChanged(
														AbsListView view,
														int state) {
													super.onStateChanged(view,
															state);
													if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
														handler.postDelayed(
																refreshThread,
																5000);
													} else {
														handler.removeCallbacks(refreshThread);
													}
												}
											});
											// Scrolls to the last and newest message; an empty
											// reply gives setSelection(-1).
											listView.setSelection(messageList.size() - 1);
											listView.setOnRefreshListener(refreshListener);
											listView.setOnItemLongClickListener(longClickListener);
											handler.postDelayed(refreshThread,
													5000);
										}
									});
								}
							}
						}, getMessageRequest(true, null));
			}
		}
		// Sets the button's starting state from the current text before the watcher takes over.
		toggleSendButton();
		sendView.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
		typeView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				toggleSendButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		sendView.setOnClickListener(new View.OnClickListener() {
			// Drops taps while a send is in flight; the button is also hidden behind the progress
			// bar until the reply arrives.
			boolean isBusy = false;

			@Override
			public void onClick(View v) {
				if (!isBusy) {
					isBusy = true;
					sendView.setVisibility(View.GONE);
					progressView.setVisibility(View.VISIBLE);
					SendMessageUtility.sharedInstance().fetchDataSet(
							new OnJobDoneListener<Message>() {
								@Override
								public void onJobDone(int state,
										final Message object) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (object != null) {
												// A poll may already have added this message, so
												// containsId keeps it from appearing twice.
												boolean found = Message
														.containsId(
																messageList,
																object);
												if (!found) {
													messageList.add(object);
													adapter.notifyDataSetChanged();
												}
												listView.setSelection(messageList.size() - 1);
												// The field is cleared only on success, so a failed
												// send keeps what the user typed.
												typeView.setText(""); //$NON-NLS-1$
											} else {
												SystemDialog errorDialog = new SystemDialog();
												errorDialog.setTitleText(
														"Ops Sorry"); //$NON-NLS-1$
												errorDialog.setContentText(
														"An error occurred, but we want you try later."); //$NON-NLS-1$
												android.support.v4.app.FragmentTransaction trans = getSupportFragmentManager()
														.beginTransaction();
												trans.add(errorDialog,
														"system_generic_error"); //$NON-NLS-1$
												trans.commitAllowingStateLoss();
											}
										}
									});
									// Reset on the callback thread, before the posted UI restore
									// runs.
									isBusy = false;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											sendView.setVisibility(View.VISIBLE);
											progressView
													.setVisibility(View.GONE);
										}
									});
								}
							}, getSendRequest());
				}
			}
		});
	}

	/**
	 * TextUtils.isEmpty is true only for null or zero length, so text made only of spaces still
	 * enables the button.
	 */
	private void toggleSendButton() {
		if (TextUtils.isEmpty(typeView.getText()))
			sendView.setEnabled(false);
		else
			sendView.setEnabled(true);
	}

	/**
	 * Static, so it is shared by every instance of this activity; removeCallbacks matches on the
	 * Runnable instance passed in.
	 */
	private static final Handler handler = new Handler();

	@Subscribe
	public void onLoadMessages(LoadMessageEvent event) {
		// Triggers an immediate poll instead of waiting for the next 5-second post.
		handler.postDelayed(refreshThread, 0);
	}

	/**
	 * Several posts of this Runnable can be pending at once, e.g. from onResume and from the first
	 * load; isReloading lets only one request run at a time.
	 */
	Runnable refreshThread = new Runnable() {
		@Override
		public void run() {
			reloadNewMessage();
		}
	};

	boolean isReloading = false;

	/**
	 * Asks for messages newer than the last one held and appends those not already present.
	 */
	void reloadNewMessage() {
		// Until the first load has set messageList, polling stays inert.
		if (!isReloading && messageList != null) {
			isReloading = true;
			Message newest = null;
			// With an empty list, newest stays null and the request has isNew "1" with no newId,
			// the same as a first load.
			if (messageList != null && messageList.size() > 0)
				newest = messageList.get(messageList.size() - 1);
			GetMessagesUtility.sharedInstance().fetchDataSet(
					new OnJobDoneListener<List<Message>>() {
						@Override
						public void onJobDone(int state,
								final List<Message> object) {
							if (!isFinishing()) {
								// A null or empty reply does not re-arm polling here; the next
								// poll then waits for a scroll stop, a resume or a load event.
								if (object != null && object.size() > 0) {
									listView.post(new Runnable() {
										boolean newMessageFound = false;

										@Override
										public void run() {
											int size = object.size();
											// Each message is checked against the live list, so
											// any already added by a send or an earlier poll is
											// skipped.
											for (int i = 0; i < size; i++) {
												Message m = object.get(i);
												if (m != null) {
													boolean found = Message
															.containsId(
																	messageList,
																	m);
													if (!found) {
														messageList.add(m);
														newMessageFound = true;
													}
												}
											}

											adapter.notifyDataSetChanged();
											// Jumps to the bottom only when something new arrived,
											// so a reader scrolled up is not moved by a poll that
											// brings nothing new.
											if (newMessageFound)
												listView.setSelection(messageList.size() - 1);
											handler.postDelayed(refreshThread,
													5000);
										}
									});
								}
							}
							// Cleared on the callback thread, while the merge happens later in the
							// posted Runnable.
							isReloading = false;
						}
					}, getMessageRequest(true, newest));
		}
	}

	/**
	 * Builds the type 8 send request: the typed text, the recipient user id, the event id, the
	 * device token and dvt 2.
	 */
	JSONObject getSendRequest() {
		JSONObject object;
		try {
			object = new JSONObject();
			object.put("t", 8); //$NON-NLS-1$
			object.put("text", typeView.getText().toString()); //$NON-NLS-1$
			User user = conversation.getUser();
			if (user != null) {
				object.put("to", user.getId()); //$NON-NLS-1$
			}
			Event event = conversation.getEvent();
			if (event != null) {
				object.put("eId", event.getId()); //$NON-NLS-1$
			}
			object.put("device_token", LetsGoApplication.getToken()); //$NON-NLS-1$
			// A fresh random UUID for each request with its hyphens removed, giving 32 hex
			// characters.
			object.put("device_flag", UUID.randomUUID().toString().replace("-", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			object.put("dvt", 2); //$NON-NLS-1$
		} catch (JSONException e) {
			// On JSONException the builder returns null rather than a partial body; the other
			// builders follow the same rule.
			object = null;
		}
		return object;
	}

	/**
	 * Builds the type 7 page request. isNew true asks for messages after m through newId, false
	 * asks for messages before m through oldId, and a null m leaves out the anchor. The page size
	 * is always "20".
	 */
	JSONObject getMessageRequest(boolean isNew, Message m) {
		JSONObject object;
		try {
			object = new JSONObject();
			object.put("t", 7); //$NON-NLS-1$
			if (isNew) {
				if (m != null)
					object.put("newId", m.getConversationId()); //$NON-NLS-1$
				object.put("isNew", "1"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				if (m != null)
					object.put("oldId", m.getConversationId()); //$NON-NLS-1$
				object.put("isNew", "0"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			object.put("size", "20"); //$NON-NLS-1$ //$NON-NLS-2$
			object.put("device_token", LetsGoApplication.getToken()); //$NON-NLS-1$
			Event event = conversation.getEvent();
			if (event != null) {
				object.put("eId", event.getId()); //$NON-NLS-1$
			}
			User user = conversation.getUser();
			if (user != null) {
				object.put("uId", user.getId()); //$NON-NLS-1$
			}
			object.put("dvt", 2); //$NON-NLS-1$
		} catch (JSONException e) {
			object = null;
		}
		return object;
	}

	/**
	 * Builds the type 13 request for the conversation's event, used when the title is tapped.
	 */
	JSONObject getRequestJson(Conversation conv) {
		JSONObject object;
		try {
			object = new JSONObject();
			object.put("t", 13); //$NON-NLS-1$
			object.put("device_token", LetsGoApplication.getToken()); //$NON-NLS-1$
			Event event = conv.getEvent();
			if (event != null) {
				object.put("eId", event.getId()); //$NON-NLS-1$
			}
			object.put("dvt", 2); //$NON-NLS-1$
		} catch (JSONException e) {
			object = null;
		}
		return object;
	}

	/**
	 * Builds the type 4 delete request, naming the message through mId.
	 */
	JSONObject getMessageDelete(Message message) {
		JSONObject object;
		try {
			object = new JSONObject();
			object.put("t", 4); //$NON-NLS-1$
			object.put("device_token", LetsGoApplication.getToken()); //$NON-NLS-1$
			object.put("mId", message.getConversationId()); //$NON-NLS-1$
			object.put("dvt", 2); //$NON-NLS-1$
		} catch (JSONException e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}

	@Override
	protected String getLogTag() {
		return MessageDetailActivity.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnalbled() {
		return true;
	}

	@Override
	protected void initialize() {
		// Sets the theme and hides the title, then sizes the home icon to a 32dp square.
		setTheme(R.style.AppThemeWithActionBarLightGreen);
		getSupportActionBar().setTitle(null);
		getSupportActionBar().setHomeButtonEnabled(true);
		// The home icon view may not be found, in which case its size is left unchanged.
		ImageView icon = (ImageView) findViewById(android.R.id.home);
		if (icon != null) {
			ViewGroup.LayoutParams params = icon.getLayoutParams();
			params.height = Dips.asIntPixels(32.0F,
					MessageDetailActivity.this);
			params.width = params.height;
			icon.requestLayout();
		}
	}

	/**
	 * Custom action-bar view with the other user's name and picture; created by the first
	 * setRightText call and reused after that.
	 */
	View rightView;

	/**
	 * The first call inflates and attaches the view. Later calls update the text and picture only
	 * when text is non-null, using a different default image, and every call replays the slide-in
	 * animation.
	 */
	public void setRightText(String text, boolean isImageEnabled, String url) {
		if (rightView == null) {
			rightView = LayoutInflater.from(this).inflate(
					R.layout.view_message_content_right, null);
			// A full-size RelativeLayout wrapper keeps rightView right-aligned and vertically
			// centred inside the action bar's custom view slot.
			RelativeLayout ly = new RelativeLayout(this);
			ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			ly.setLayoutParams(p);

			((TextView) rightView.findViewById(R.id.titleTextView))
					.setText(text);
			if (isImageEnabled) {
				rightView.findViewById(R.id.userImageView).setVisibility(
						View.VISIBLE);
				((CircleNetworkImageView) rightView
						.findViewById(R.id.userImageView)).setImageUrl(url,
						LetsGoApplication.imageLoader);
				((CircleNetworkImageView) rightView
						.findViewById(R.id.userImageView))
						.setDefaultImageResId(R.drawable.default_loader);
			}

			RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			tParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tParams.addRule(RelativeLayout.CENTER_VERTICAL);

			ly.addView(rightView, tParams);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setCustomView(ly);
			Animation anim = getAnimation(R.anim.right_anim_in);
			rightView.setAnimation(anim);
			rightView.startAnimation(anim);
		} else {
			if (text != null) {
				((TextView) rightView.findViewById(R.id.titleTextView))
						.setText(text);
				if (isImageEnabled) {
					rightView.findViewById(R.id.userImageView).setVisibility(
							View.VISIBLE);
					((CircleNetworkImageView) rightView
							.findViewById(R.id.userImageView)).setImageUrl(url,
							LetsGoApplication.imageLoader);
					((CircleNetworkImageView) rightView
							.findViewById(R.id.userImageView))
							.setDefaultImageResId(R.drawable.letsgo_user_icon);
				}
				rightView.findViewById(R.id.titleTextView).setVisibility(
						View.VISIBLE);
				Animation anim = getAnimation(R.anim.right_anim_in);
				rightView.setAnimation(anim);
				rightView.startAnimation(anim);
			} else {
				Animation anim = getAnimation(R.anim.right_anim_in);
				rightView.setAnimation(anim);
				rightView.startAnimation(anim);
			}
		}
	}

	/**
	 * When the animation ends, rightView is shown if id is right_anim_in and hidden for any other
	 * id.
	 */
	Animation getAnimation(final int id) {
		Animation anim = AnimationUtils.loadAnimation(this, id);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (id == R.anim.right_anim_in)
					rightView.setVisibility(View.VISIBLE);
				else {
					rightView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		return anim;
	}

	/**
	 * Replaces the action bar background with a solid colour; it does nothing when there is no
	 * action bar.
	 */
	public void switchActionBarColor(int color) {
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(color));
		}
	}

	/**
	 * Needs rightView to exist already, i.e. setRightText has run; passing null removes the click
	 * handler.
	 */
	public void setListener(View.OnClickListener listener) {
		if (listener != null) {
			rightView.findViewById(R.id.userImageView).setOnClickListener(
					listener);
		} else {
			rightView.findViewById(R.id.userImageView)
					.setOnClickListener(null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, not only home, finishes the activity with the reverse transition.
		finish();
		overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_x_out);
		return super.onOptionsItemSelected(item);
	}

}
