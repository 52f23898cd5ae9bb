/*
 * Renders conversation groups, one row per map entry, and stacks each entry's conversations as sub
 * views under an event title. The map keys are copied into an index list so that a row position
 * can find its entry. getView builds the row and calls getSubView for every conversation, which
 * fills in the user, the text, the unread marker and the direction icon. Taps go out through three
 * optional callbacks. A title tap first fetches the event with a loader dialog shown. The seen
 * state of server first messages is read from the app's private shared preferences.
 */
package org.fs.letsgo.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.R;
import org.fs.letsgo.fragment.LoaderFragment;
import org.fs.letsgo.fragment.MessagesFragment;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.Conversation;
import org.fs.letsgo.model.Event;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.model.User;
import org.fs.letsgo.util.AppUtil;
import org.fs.letsgo.util.StringUtility;
import org.fs.letsgo.utility.NearbyEventById;
import org.fs.letsgo.view.CircleNetworkImageView;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvAdapter extends BaseAdapter {
	/**
	 * The format arguments, in order, are the other user's name, the event title, and 'her' or
	 * 'him' chosen from the user's gender.
	 */
	private static final String ME_TEMPLATE = "You invited %s to your activity \"%s\". "
			+ "Send %s a message to start communicating.";
	private static final String OTHER_TEMPLATE = "Congratulations! %s invited you to \"%s\". "
			+ "Send %s a message and start communicating now.";

	private FragmentActivity context;
	/**
	 * The insertion order of this map decides the row order, because keys is built by walking
	 * keySet.
	 */
	private LinkedHashMap<String, List<Conversation>> dataSet;
	/**
	 * Maps a position to a key. getCount reads the map while getView reads this list, so it must
	 * be rebuilt with updateKeys whenever the map changes.
	 */
	private List<String> keys;

	private MessagesFragment.OnMessageCallback messageCallback;
	private MessagesFragment.OnEventCallback eventCallback;
	private MessagesFragment.OnProfileCallback profileCallback;

	public ConvAdapter(FragmentActivity context, LinkedHashMap<String, List<Conversation>> dataSet) {
		this.context = context;
		this.dataSet = dataSet;

		this.keys = new ArrayList<String>();
		for (String key : this.dataSet.keySet()) {
			this.keys.add(key);
		}
	}
	
	/**
	 * Recopies the map keys in their current order. Call it after adding or removing entries and
	 * before the list is redrawn.
	 */
	public void updateKeys() {
		this.keys = new ArrayList<String>();
		for (String key : this.dataSet.keySet()) {
			this.keys.add(key);
		}
	}
	
	public void setMessageCallback(MessagesFragment.OnMessageCallback messageCallback) {
		this.messageCallback = messageCallback;
	}
	
	public void setEventCallback(MessagesFragment.OnEventCallback eventCallback) {
		this.eventCallback = eventCallback;
	}
	
	public void setProfileCallback(MessagesFragment.OnProfileCallback profileCallback) {
		this.profileCallback = profileCallback;
	}

	@Override
	public int getCount() {
		return this.dataSet.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated and get their views cached in a holder. Recycled rows reuse
		// the holder kept in their tag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.view_message_cell, null);
			ViewHolder holder = new ViewHolder();
			holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);

			holder.titleGroupView = (TextView) convertView.findViewById(R.id.titleGroupView);

			convertView.setTag(holder);
		}

		String key = this.keys.get(position);
		final List<Conversation> list = this.dataSet.get(key);
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The title and its click handler come from the first conversation of the group, which
		// stands for the whole event.
		if (list != null && list.size() > 0) {
			final Conversation conversation = list.get(0);
			Event event = conversation.getEvent();
			if (event != null) {
				holder.titleTextView.setText(event.getTitle()); //eventName
			}

			holder.titleTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shows the loader, then fetches the event with the request built from this
					// conversation. The result arrives through onJobDone.
					if (eventCallback != null) {
						final 
							LoaderFragment loader = new LoaderFragment();
						loader.show(context.getSupportFragmentManager(),
								"system_loader_dialog");

						NearbyEventById.sharedInstance().fetchDataSet(
								new OnJobDoneListener<NearbyEvent>() {
									@Override
									public void onJobDone(int state,
											final NearbyEvent event) {
										// runOnUiThread makes the dialog dismissal and the
										// callback run on the UI thread, whichever thread
										// onJobDone is called on.
										context.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// The loader is dismissed only while it is still
												// attached. It allows state loss, so dismissal also
												// works after the activity has saved its state. A
												// null event skips the callback but still closes the
												// loader.
												if (loader != null && loader.isAdded()) {
													loader.dismissAllowingStateLoss();
												}
												if (event != null) {
													eventCallback.onEvent(event);
												}
											}
										});
									}
								}, getRequestJson(conversation));
					}
				}
			});
		}

		// To cleanup old rows for multiple msgs for one evnt
		holder.layout.removeAllViews();

		// Every sub view is inflated anew, because convertView is passed as null. Sub views are
		// added in list order, and the index and size decide the separator.
		for (int i = 0; i < list.size(); i++) {
			Conversation conversation = list.get(i);
			View view = getSubView(null, holder.layout, conversation, i,
					list.size());
			if (view != null)
				holder.layout.addView(view);
		}
		return convertView;
	}

	View getSubView(View convertView, ViewGroup parent,
			final Conversation conversation, int position, int listSize) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.view_message_sub_cell, parent, false);
			ViewSubHolder holder = new ViewSubHolder();
			holder.userProfileImageView = (CircleNetworkImageView) convertView
					.findViewById(R.id.userProfileImageView);
			holder.userProfileTextView = (TextView) convertView
					.findViewById(R.id.userProfileTextView);
			holder.messageTypeImageView = (ImageView) convertView
					.findViewById(R.id.messageTypeImageView);
			holder.messageTextView = (TextView) convertView
					.findViewById(R.id.messageTextView);
			holder.messageIndicatorTextView = (TextView) convertView
					.findViewById(R.id.messageIndicatorTextView);
			holder.listSeparator = (ImageView) convertView
					.findViewById(R.id.listSeparator);
			
			convertView.setTag(holder);
		}

		ViewSubHolder holder = (ViewSubHolder) convertView.getTag();
		User user = conversation.getUser();
		if (user != null) {
			holder.userProfileImageView.setImageUrl(user.getPictureMid(), LetsGoApplication.imageLoader);
			holder.userProfileImageView.setDefaultImageResId(R.drawable.default_loader);
			// The birthday is split at 'T' and the pieces go to AppUtil.getUserAge. If parsing
			// throws NumberFormatException, the age stays 0 and is left out of the label.
			String birthdayString[] =  user.getBirthday().split("T");
			int age = 0;
			try {
				age = AppUtil.getUserAge(birthdayString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// For example, a long name 'Ann Lee' with age 27 shows 'Ann Lee, 27', while age 0
			// shows just 'Ann Lee'.
			String name = user.getLongName() + (age > 0 ? ", " + age : "");
			holder.userProfileTextView.setText(name);
			
			// Handle 'SERVER_FIRST_MESSAGE' message
			if ("SERVER_FIRST_MESSAGE".equalsIgnoreCase(conversation.getText())) {
				String template;
				if (conversation.isMine()) {
					template = String.format(ME_TEMPLATE, user.getName(), conversation.getEvent()
							.getTitle(), "FEMALE".equalsIgnoreCase(user.getGender()) ? "her" : "him");
				} else {
					template = String.format(OTHER_TEMPLATE, user.getName(), conversation.getEvent()
							.getTitle(), "FEMALE".equalsIgnoreCase(user.getGender()) ? "her" : "him");
				}
				
				// A non-empty stored value under the conversation id marks this first message as
				// seen. No value or an empty one marks it unseen, which drives the indicator
				// below.
				String key = this.getPrefsKey(conversation.getConversationId());
				if (StringUtility.isNullOrEmpty(key)) {
					conversation.setSeen(false);
				} else {
					conversation.setSeen(true);
				}
				
				holder.messageTextView.setText(template);
			} else {
				holder.messageTextView.setText(conversation.getText());
			}

		}
		
		holder.userProfileImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (profileCallback != null) {
					profileCallback.onProfile(conversation.getUser());
				}
			}
		});

		// The unread marker is visible only for unseen messages from the other user. Own messages
		// and seen ones keep it INVISIBLE, which still reserves its space.
		if (conversation.isSeen()) {
			holder.messageIndicatorTextView.setVisibility(View.INVISIBLE);
		} else {
			if (!conversation.isMine()) {
				// Show indicator of unread msg
				holder.messageIndicatorTextView.setVisibility(View.VISIBLE);
			} else {
				// Donot show the indictor for my msgs
				holder.messageIndicatorTextView.setVisibility(View.INVISIBLE);
			}
		}

		if (conversation.isMine()) {
			holder.messageTypeImageView
					.setImageResource(R.drawable.outbound_msg_icon);
		} else {
			holder.messageTypeImageView
					.setImageResource(R.drawable.inbound_msg_icon);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (messageCallback != null) {
					messageCallback.onMessage(conversation);
				}
			}
		});

		// The separator appears only between lines. With three conversations, positions 0 and 1
		// show it (3 > 1, 3 > 2), and position 2 hides it with GONE.
		if (listSize > position + 1) {
			holder.listSeparator.setVisibility(View.VISIBLE);
		} else {
			holder.listSeparator.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Reads the string saved under the conversation id. Returns null when there is no preferences
	 * object or no entry.
	 */
	String getPrefsKey(String key) {
		SharedPreferences preferences = this.prefs();
		return (preferences != null) ? preferences.getString(key, null)
				: null;
	}
	
	/**
	 * Stores the value with a synchronous commit, so the write is finished before the method
	 * returns.
	 */
	void putPrefsKey(String key, String value) {
		SharedPreferences preferences = this.prefs();
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, value).commit();
		}
	}

	/**
	 * Uses the package name as the preferences file name in private mode, so every adapter
	 * instance shares the same store.
	 */
	SharedPreferences prefs() {
		return this.context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
	}
	
	/**
	 * Builds the request body with the device token and, when the conversation has an event, its
	 * id. A JSONException yields null instead.
	 */
	JSONObject getRequestJson(Conversation conv) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("t", 13);
			jsonObject.put("device_token", LetsGoApplication.getToken());
			Event event = conv.getEvent();
			if (event != null) {
				jsonObject.put("eId", event.getId());	
			}
		} catch (JSONException e) {
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * Caches the row views found at inflation, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView titleGroupView;
		TextView titleTextView;
		LinearLayout layout;
	}

	private class ViewSubHolder {
		CircleNetworkImageView userProfileImageView;
		TextView userProfileTextView;
		ImageView messageTypeImageView;
		TextView messageTextView;
		TextView messageIndicatorTextView;
		ImageView listSeparator;
	}
}
