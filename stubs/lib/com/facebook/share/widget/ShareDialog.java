/* Stand-in for the Facebook SDK's ShareDialog (sign-in/sharing service): opens nothing, it only
 * keeps the content it was asked to share. */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

	private ShareLinkContent content;

	public ShareDialog(Activity activity) {
	}

	public void show(ShareLinkContent content) {
		this.content = content;
	}
}
