/*
 * Turns a push message, whose "aps" extra holds JSON, into a system notification that opens the
 * right screen. The handler checks the context, the payload and the user's push preference, parses
 * a Push, and then picks a target. With no stored token it targets StartUpActivity. For MESSAGE it
 * fetches conversations asynchronously, matches the event id, posts a LoadMessageEvent, and either
 * vibrates when that conversation is already on screen or notifies. DIRECT_INVITE opens
 * MainActivity. Any other type fetches the event by id and opens PostDetailActivity, or
 * MainActivity if no event is found. putIntent builds every notification and stores it in the
 * field that getNotification returns.
 */
package org.fs.letsgo.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

import org.fs.android.push.backbone.BaseNotificationFactory;
import org.fs.android.push.model.AdditionalData;
import org.fs.android.push.model.Alert;
import org.fs.android.push.model.Push;
import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.MainActivity;
import org.fs.letsgo.MessageDetailActivity;
import org.fs.letsgo.PostDetailActivity;
import org.fs.letsgo.StartUpActivity;
import org.fs.letsgo.event.LoadMessageEvent;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.Conversation;
import org.fs.letsgo.model.Event;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.util.BusProvider;
import org.fs.letsgo.util.StringUtility;
import org.fs.letsgo.utility.ConversationUtility;
import org.fs.letsgo.utility.NearbyEventById;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultNotificationFactory extends BaseNotificationFactory {

	
	/**
	 * Holds the last notification that was built. The asynchronous branches assign it only when
	 * their callback runs, so getNotification can return an earlier value or null until then.
	 */
	Notification notification;

	@Override
	protected boolean isLogEnabled() {
		// Logging is always on for this factory.
		return true;
	}

	@Override
	protected String getLogTag() {
		return "Default notification factory";
	}

	@Override
	public Notification getNotification() {
		return notification;
	}

	@Override
	public void generateNotificationForGoogleCloudMessage(final Context context,
			Bundle message) {
		// get valid context before dealing with notifications
		if (context != null) {

			// check bundle.extras before dealing with notifications
			if (checkNotificationSyntax(message)) {
				// The preference is stored as a string, and only the value 1 lets the push
				// through.
				String isPushOnStr = getKey(
						"prefs.key.push", context);
				if (Integer.parseInt(isPushOnStr) == 1) {// determine if push is
															// allowed by user
					final Push push = Push.fromJsonObject(parse(message
							.getString("aps")));
					String token = getKey("token",
							context);

					// In this branch the notification is only stored in the field; notify is not
					// called here.
					if (StringUtility.isNullOrEmpty(token)) {
						Intent intent = new Intent(context,
								StartUpActivity.class);
						notification = putIntent(intent, push, context);
					} else {
						AdditionalData additionalData = push
								.getAdditionalData();
						// When the push has no additional data, no notification is built or
						// posted.
						if (additionalData != null) {
							if (additionalData.getType().equalsIgnoreCase(
									"MESSAGE")) {
								final Intent intent = new Intent(context,
										MessageDetailActivity.class);
								// The request body comes from getConversationData, and the result
								// arrives later in onJobDone.
								ConversationUtility.sharedInstance()
										.fetchDataSet(
												new OnJobDoneListener<List<Conversation>>() {

													@Override
													public void onJobDone(
															int jobState,
															List<Conversation> conversations) {
														if (conversations != null
																&& conversations.size() > 0) {

															// Stops at the first conversation whose event id
															// matches, ignoring case.
															for (int i = 0; i < conversations
																	.size(); i++) {
																Conversation conversation = conversations
																		.get(i);

																if (conversation != null) {
																	Event event = conversation
																			.getEvent();
																	if (push.getAdditionalData()
																			.getEventId()
																			.equalsIgnoreCase(
																					event.getId())) {
																		BusProvider
																				.getInstance()
																				.register(
																						this);
																		BusProvider
																				.getInstance()
																				.post(new LoadMessageEvent());
																		// The foreground page must equal a string such as
																		// "MessageDetailActivity-U7-E42" for user 7 and
																		// event 42. In that case the phone vibrates for 500
																		// ms instead of showing a notification.
																		if (LetsGoApplication
																				.isInForegroundMode()
																				&& LetsGoApplication.getForegroundPage()
																						.equals(String
																								.format("MessageDetailActivity-U%s-E%s",
																										conversation.getUserId(),
																										conversation
																												.getEvent()
																												.getId()))) {
																			Vibrator v = (Vibrator) context
																					.getSystemService(Context.VIBRATOR_SERVICE);
																			v.vibrate(500);
																		} else {
																			// The matched conversation rides along so
																			// MessageDetailActivity can open it.
																			intent.putExtra(
																					"key.bundle.conversation",
																					conversation);
																			notification = putIntent(
																					intent,
																					push,
																					context);
																			NotificationManager notificationManager = (NotificationManager) context
																					.getSystemService(Context.NOTIFICATION_SERVICE);
																			// A random UUID tag makes each notification
																			// distinct, so new ones never replace earlier ones
																			// even though the id is constant.
																			notificationManager
																					.notify(UUID
																							.randomUUID()
																							.toString(),
																							0xFF00FF,
																							notification);
																		}
																		break;
																	}
																}
															}
														}

													}
												}, getConversationData());
							} else if (additionalData
									.getType()
									.equalsIgnoreCase(
											"DIRECT_INVITE")) {

								final Intent intent = new Intent(context,
										MainActivity.class);
								// Tells MainActivity which menu section to open.
								intent.putExtra(
										"message_key_menu_title",
										"direct invitations");
								notification = putIntent(intent, push, context);
								NotificationManager notificationManager = (NotificationManager) context
										.getSystemService(Context.NOTIFICATION_SERVICE);
								notificationManager.notify(UUID.randomUUID()
										.toString(), 0xFF00FF, notification);
							} else {
								final Intent intent = new Intent(context,
										PostDetailActivity.class);
								final String eventId = additionalData
										.getEventId();
								// The request body comes from getNearbyEvent(eventId).
								NearbyEventById.sharedInstance().fetchDataSet(
										new OnJobDoneListener<NearbyEvent>() {

											@Override
											public void onJobDone(
													int jobState, NearbyEvent nearbyEvent) {
												if (nearbyEvent != null) {
													intent.putExtra(
															"key.bundle.event",
															nearbyEvent);
													notification = putIntent(
															intent, push,
															context);
													NotificationManager notificationManager = (NotificationManager) context
															.getSystemService(Context.NOTIFICATION_SERVICE);
													notificationManager
															.notify(UUID
																	.randomUUID()
																	.toString(),
																	0xFF00FF,
																	notification);
												} else {
													// With no event found, a notification that opens
													// MainActivity without extras is posted instead.
													Intent i = new Intent(
															context,
															MainActivity.class);
													notification = putIntent(
															i, push, context);
													NotificationManager notificationManager = (NotificationManager) context
															.getSystemService(Context.NOTIFICATION_SERVICE);
													notificationManager
															.notify(UUID
																	.randomUUID()
																	.toString(),
																	0xFF00FF,
																	notification);
												}
											}
										}, getNearbyEvent(eventId));
							}
						}
					}
				}
			}
		} else {
			log("Factory on strike for a valid context!");
		}
	}

	/**
	 * Builds the event-by-id request with the device token, and returns null if building fails.
	 */
	JSONObject getNearbyEvent(String eventId) {
		JSONObject postObject = null;
		try {
			postObject = new JSONObject();
			postObject
					.put("t", 13);
			postObject.put("device_token", LetsGoApplication.getToken());
			postObject.put("eId", eventId);
		} catch (Exception e) {
			e.printStackTrace();
			postObject = null;
		}
		return postObject;
	}

	/**
	 * Builds the conversation-list request with the device token, and returns null on a
	 * JSONException.
	 */
	JSONObject getConversationData() {
		JSONObject postObject = null;
		try {
			postObject = new JSONObject();
			postObject
					.put("t", 6);
			postObject.put("device_token", LetsGoApplication.getToken());
		} catch (JSONException e) {
			e.printStackTrace();
			postObject = null;
		}
		return postObject;
	}

	/**
	 * Builds the notification from the vibrate preference, the push title and body, and a
	 * PendingIntent that opens the given intent.
	 */
	Notification putIntent(Intent intent, Push push, Context context) {
		String isVibrate = getKey(
				"prefs.key.vibrate", context);
		int isVibrateInt = Integer.parseInt(isVibrate);
		// The current time truncated to int serves as both the request code and the action.
		// Otherwise intents that differ only in extras would match one PendingIntent, and
		// FLAG_UPDATE_CURRENT would overwrite the extras of earlier notifications.
		int requestCode = (int) System.currentTimeMillis();
		intent.setAction(String.valueOf(requestCode));
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The title comes from the additional data and the body from the alert; both stay empty
		// when the additional data is null.
		String title = "";
		String body = "";
		AdditionalData data = push.getAdditionalData();
		if (data != null) {
			Alert alert = push.getAlert();
			title = data.getTitle();
			if (alert != null) {
				body = alert.getBody();
			}
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		Notification ntn = builder.setContentTitle(title)
				.setContentText(body).setContentIntent(pendingIntent)
				.setSmallIcon(context.getApplicationInfo().icon).build();

		// Auto-cancel removes the notification when tapped. Vibration is added only when the
		// preference is 1, and lights are added either way.
		ntn.flags |= Notification.FLAG_AUTO_CANCEL;
		if (isVibrateInt == 1)
			ntn.defaults |= Notification.DEFAULT_VIBRATE
					| Notification.DEFAULT_LIGHTS;
		else
			ntn.defaults |= Notification.DEFAULT_LIGHTS;
		return ntn;
	}

	/**
	 * Returns null when the key was never stored.
	 */
	String getKey(String key, Context context) {
		return getPreferences(context).getString(key, null);
	}

	/**
	 * Preferences live in a private file named after the package.
	 */
	SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Returns null when the string is not valid JSON.
	 */
	JSONObject parse(String string) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(string);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * A payload is accepted only if it has a non-empty "aps" string.
	 */
	private boolean checkNotificationSyntax(Bundle extras) {
		if (extras != null) {
			String valid = extras.getString("aps");
			return !TextUtils.isEmpty(valid);
		}
		return false;
	}


}
