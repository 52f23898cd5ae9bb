package org.fs.letsgo;

import android.net.Uri;

/**
 * Share on Twitter without the Twitter app: opens Twitter's web tweet form with the share text
 * filled in.
 */
public class TwitterActivity extends WebViewActivity {

	private static final String KEY_TWEET_URL = "https://twitter.com/intent/tweet";

	@Override
	protected void readWebsite() {
		title = "Twitter";
		url = Uri.parse(KEY_TWEET_URL)
				.buildUpon()
				.appendQueryParameter("text", getResources().getString(R.string.share_text))
				.build()
				.toString();
	}

	@Override
	protected String getLogTag() {
		return TwitterActivity.class.getSimpleName();
	}
}
