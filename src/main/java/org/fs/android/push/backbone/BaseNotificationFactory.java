/*
 * Abstract producer of Android notifications, including one built from a Google Cloud Messaging
 * payload bundle.
 */
package org.fs.android.push.backbone;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

public abstract class BaseNotificationFactory extends BaseObject {
	
	public abstract Notification getNotification();
	
	public abstract void generateNotificationForGoogleCloudMessage(Context context, Bundle message);
	
}
