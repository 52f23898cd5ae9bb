/*
 * Process-wide singleton that binds to PushService, tracks the foreground activity and routes push
 * payloads to a pluggable handler. onApplicationCreate stores the ids and binds the service, and
 * onActivityCreate starts GCM registration. onActivityResume records the activity and replays
 * stored push bundles into the service, queueing that work until the binding callback sets
 * pushService. Incoming intents pass through onNotificationRecieve to the handler's notification
 * factory, while handlePushBundle gives a bundle to the handler and removes it from storage. The
 * activity is held weakly, so the manager does not keep it alive.
 */
package org.fs.android.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.fs.android.push.backbone.BaseNotificationFactory;
import org.fs.android.push.backbone.BaseObject;
import org.fs.android.push.listeners.LetsgoNotificationHandler;
import org.fs.android.push.listeners.OnJobDoneListener;
import org.fs.android.push.services.PushService;
import org.fs.android.push.utils.GooglePlayServiceUtilities;
import org.fs.android.push.utils.StorageUtilities;

public class PushManager extends BaseObject {

	private static final String KEY_APP_SHOW_NEXT_MATCH = "key.app.show.next.match";

	private static final String KEY_APP_FRESH_LAUNCH = "key.app.fresh.launch";

	private static final int KEY_NOTIFICATION_ID = 0xFF00FF;

	/**
	 * Created lazily by sharedInstance and then reused for the life of the process.
	 */
	private static PushManager sharedInstance = null;

	/**
	 * Weak, so a destroyed activity can still be garbage collected; null when no activity is set.
	 */
	private WeakReference<Activity> weakActivity = null;

	/**
	 * Set true on resume with a non-null activity, and false on pause or on resume with null.
	 */
	private boolean weakActivityHasFocus = false;

	private LetsgoNotificationHandler pushHandler = null;

	/**
	 * Work waiting for the service binding. New entries go in at index 0 and are drained from the
	 * end, so they run in the order they were added.
	 */
	private List<Runnable> pendingOperationsQueue = new ArrayList<Runnable>();

	private String applicationId = null;
	private String senderId = null;

	private PushManager() {
	}

	/**
	 * Returns true if the service is already bound, or if bindService accepted the request.
	 * Binding completes asynchronously, so pushService can still be null after a true result. The
	 * application context is used so the binding does not depend on the caller's lifecycle.
	 */
	public boolean connectService(Context context) {

		boolean rtval = pushService != null;

		if (!rtval) {
			if (context != null) {
				Context applicationContext = context.getApplicationContext();
				Intent intent = new Intent(applicationContext,
						PushService.class);
				rtval = applicationContext.bindService(intent,
						pushServiceConnection, Context.BIND_AUTO_CREATE);
			}
		} else {
			// Already bound, so onServiceConnected will not fire again; queued work is drained
			// here instead.
			dequeuAllPendingOperation();
		}

		return rtval;
	}

	private void dequeuAllPendingOperation() {
		if (pushService != null) {
			synchronized (pendingOperationsQueue) {
				// Walking from the last index back undoes the head insertion: adding A then B
				// gives [B, A], and draining from index 1 runs A first, then B.
				for (int index = pendingOperationsQueue.size() - 1; index >= 0; index--) {
					Runnable currentOperation = pendingOperationsQueue
							.remove(index);
					if (currentOperation != null) {
						currentOperation.run();
					}
				}
			}
		}
	}

	private void enqueuPendingOperation(Runnable runnable) {
		if (runnable != null) {
			synchronized (pendingOperationsQueue) {
				pendingOperationsQueue.add(0, runnable);
			}
		}
	}

	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; null whenever no binding is
	 * live.
	 */
	private PushService pushService = null;

	private ServiceConnection pushServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The bound service is expected to return a PushServiceBinder, from which the
			// PushService instance is taken.
			PushService.PushServiceBinder binder = (PushService.PushServiceBinder) service;
			pushService = binder.getService();
			dequeuAllPendingOperation();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			pushService = null;
		}
	};

	/**
	 * Synchronized on the class, so concurrent first calls still create a single instance.
	 */
	public static synchronized PushManager sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = newInstance();
		}
		return sharedInstance;
	}

	private static synchronized PushManager newInstance() {
		PushManager rtval = new PushManager();

		return rtval;
	}

	/**
	 * The ids are stored before binding so getSenderId and getApplicationId return them. The log
	 * reports only whether bindService accepted the request, not whether the binding has
	 * completed.
	 */
	public static void onApplicationCreate(Context context,
			String applicationId, String senderId) {

		PushManager pushManager = sharedInstance();

		pushManager.applicationId = applicationId;
		pushManager.senderId = senderId;
		boolean isServiceConnected = pushManager.connectService(context);
		if (isServiceConnected) {
			pushManager.log("connected to service");
		} else {
			pushManager.log("failed service connection");
		}
	}

	/**
	 * Forwards the intent's extras to notify for building a notification.
	 */
	public static void onNotificationRecieve(Context context, Intent intent) {

		PushManager pushManager = sharedInstance();

		pushManager.notify(intent.getExtras(), context);
	}

	/**
	 * Gives the bundle and the current activity (possibly null) to the handler, then asks storage
	 * to delete the bundle. Needs a bound service, because the context for the deletion comes from
	 * pushService. Always returns true.
	 */
	public boolean handlePushBundle(Bundle bundle) {
		Log.println(Log.WARN, "handlePushBundle", "handlePushBundle");
		logBundle(bundle);
		PushManager pushManager = sharedInstance();

		if (pushManager.pushHandler != null) {
			pushManager.pushHandler
					.handleMessage(pushManager.getActiveActivity(),bundle);
		}

		StorageUtilities.sharedInstance().removePendingPushBundleAsync(
				pushService.getApplicationContext(), bundle, null);

		return true;
	}

	/**
	 * Builds a notification only when both a handler and its factory exist, then logs the bundle.
	 * rtval is never changed, so the result is always false.
	 */
	public boolean notify(Bundle message, Context context) {
		boolean rtval = false;

		PushManager pushManager = sharedInstance();

		if (pushManager.pushHandler != null) {
			BaseNotificationFactory factory = pushManager.pushHandler
					.getNotificationFactory();
			if (factory != null) {
				factory.generateNotificationForGoogleCloudMessage(context,
						message);
			}
		}

		Log.println(Log.WARN, "notify", "notify");
		logBundle(message);

		return rtval;
	}

	/**
	 * Returns a fresh random UUID on each call.
	 */
	public String getUuidForBundle() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Null until the service binding completes.
	 */
	public Context getApplicationContext() {
		Context rtval = null;

		if (pushService != null) {
			rtval = pushService.getApplicationContext();
		}

		return rtval;
	}

	public String getApplicationName(Context context) {
		String rtval = null;
		if (context != null) {
			int stringId = context.getApplicationInfo().labelRes;
			// A label written as plain text in the manifest has no resource id.
			rtval = stringId == 0 ? context.getApplicationInfo().nonLocalizedLabel.toString() : context.getString(stringId);
		}

		return rtval;
	}

	/**
	 * Returns null if the package manager does not find this package.
	 */
	public String getApplicationVersionName(Context context) {
		String rtval = null;
		if (context != null) {
			try {
				rtval = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		return rtval;
	}

	/**
	 * Returns 0 if the package manager does not find this package.
	 */
	public int getApplicationVersionNumber(Context context) {
		int rtval = 0;
		if (context != null) {
			try {
				rtval = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		return rtval;
	}

	/**
	 * Decodes the application's icon resource; BitmapFactory returns null when the resource cannot
	 * be decoded as a bitmap.
	 */
	public Bitmap getApplicationIcon(Context context) {
		Bitmap rtval = null;
		if (context != null) {
			int iconId = context.getApplicationInfo().icon;
			rtval = BitmapFactory.decodeResource(context.getResources(), iconId);
		}

		return rtval;
	}

	/**
	 * Records the activity and starts asynchronous GCM registration; the callback only logs, and
	 * only on success.
	 */
	public static void onActivityCreate(final Activity activity) {

		final PushManager pushManager = sharedInstance();

		pushManager.setActiveActivity(activity);

		GooglePlayServiceUtilities.sharedInstance().registerGCMServiceAsynch(
				activity, new OnJobDoneListener<Void>() {
					@Override
					public void onJobDone(int status, Void result) {
						// Only SUCESS is logged. Other statuses are ignored.
						switch (status) {
						case OnJobDoneListener.JobState.SUCESS:
							pushManager.log("Success in registration");
							break;
						default:
							break;
						}
					}
				});

	}

	/**
	 * Locked on the manager so that updates to the activity and its focus flag from resume and
	 * pause do not interleave. A null activity clears both.
	 */
	public static void onActivityResume(final Activity activity) {

		final PushManager pushManager = sharedInstance();

		synchronized (pushManager) {
			if (activity == null) {
				pushManager.setActiveActivity(null);
				pushManager.setActiveActivityHasFocus(false);
			} else {
				pushManager.setActiveActivity(activity);
				pushManager.setActiveActivityHasFocus(true);

				boolean isServiceConnected = pushManager.connectService(activity);
				if (isServiceConnected) {
					// The runnable reads pushService directly, so it must not run before the
					// binding is done; that is why it is queued when the service is still null.
					final Runnable pendingOperation = new Runnable() {
						@Override
						public void run() {

							StorageUtilities.sharedInstance()
									.getpendingPushBundlesAsync(
											pushManager.pushService
													.getApplicationContext(),
											new OnJobDoneListener<List<Bundle>>() {
												@Override
												public void onJobDone(
														int status,
														List<Bundle> extras) {
													// A null list is skipped. Each stored bundle is
													// handed to the service for processing, with null as
													// the second argument.
													if (extras != null) {
														for (Bundle currentExtra : extras) {
															pushManager.pushService
																	.enqueueHandleNotificationPayloadOperation(
																			currentExtra,
																			null);
														}
													}
												}
											});
						}
					};
					// Defer until the service is bound if it is not available yet
					if (pushManager.pushService == null) {
						pushManager.enqueuPendingOperation(pendingOperation);
					} else {
						pendingOperation.run();
					}
				} else {
					// Reached when bindService refused the binding, so stored bundles are not
					// replayed.
					pushManager.log("Service is fault");
				}
			}
		}

	}

	/**
	 * Only the focus flag is cleared; the weak activity reference stays set until a resume with
	 * null.
	 */
	public static void onActivityPause(final Activity activity) {

		final PushManager pushManager = sharedInstance();

		synchronized (pushManager) {
			pushManager.setActiveActivityHasFocus(false);
		}

	}

	private void setActiveActivity(Activity activity) {
		if (activity == null) {
			weakActivity = null;
		} else {
			weakActivity = new WeakReference<Activity>(activity);
		}
	}

	/**
	 * Null when no activity was set or when the activity has already been garbage collected.
	 */
	public Activity getActiveActivity() {
		Activity rtval = weakActivity == null ? null : weakActivity.get();

		return rtval;
	}

	private void setActiveActivityHasFocus(boolean value) {
		weakActivityHasFocus = value;
	}

	private boolean isActiveActivityHasFocus() {
		return weakActivityHasFocus;
	}

	public void setPushHandler(LetsgoNotificationHandler pushHandler) {
		PushManager pushManager = sharedInstance();

		pushManager.pushHandler = pushHandler;
	}

	public String getSenderId() {
		return senderId;
	}

	public String getApplicationId() {
		return applicationId;
	}

	/**
	 * Fixed version string for this push library.
	 */
	public static String getVersion() {
		return "1.0";
	}

	private boolean isActivityAlive(Activity activity) {
		return activity != null && !activity.isFinishing();
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

	@Override
	protected String getLogTag() {
		return PushManager.class.getSimpleName();
	} 
	
	/**
	 * Expects a non-null bundle whose values are all non-null, since toString is called on each
	 * value. Writes one "key : value" line per entry between start and end markers.
	 */
	public void logBundle(Bundle bundle) {
		StringBuilder message = new StringBuilder();

		message.append("********** start **********\n");
		for (String key : bundle.keySet()) {
			message.append(key).append(" : ")
					.append(bundle.get(key).toString()).append("\n");
		}
		message.append("********** end **********\n");

		Log.println(Log.INFO, "GCM Bundle", message.toString());
	}
}
