/*
 * Declares a boolean check on a payload Bundle, a BaseNotificationFactory getter, and a boolean
 * handler taking an Activity and payload.
 */
package org.fs.android.push.listeners;

import android.app.Activity;
import android.os.Bundle;

import org.fs.android.push.backbone.BaseNotificationFactory;

public interface LetsgoNotificationHandler {

	boolean shouldNotifyForGoogleCloudMessageBundle(Bundle payload);
	BaseNotificationFactory getNotificationFactory();
	boolean handleMessage(Activity activity, Bundle payload);
	
}
