package org.fs.letsgo;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.fs.letsgo.core.BaseActivity;
import org.fs.letsgo.core.BaseWebView;

/**
 * Share on Twitter without the Twitter app: opens Twitter's web tweet form with the share text
 * filled in.
 */
public class TwitterActivity extends BaseActivity {

	private static final String KEY_TWEET_URL = "https://twitter.com/intent/tweet";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
		ImageView closeView = (ImageView) findViewById(R.id.closeView);
		BaseWebView webView = (BaseWebView) findViewById(R.id.webView);
		ProgressBar progressView = (ProgressBar) findViewById(R.id.progressView);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_y_out);
			}
		});
		webView.setProgressBar(progressView);
		webView.loadUrl(Uri.parse(KEY_TWEET_URL)
				.buildUpon()
				.appendQueryParameter("text", getResources().getString(R.string.share_text))
				.build()
				.toString());
	}

	@Override
	protected void initialize() {
		setTheme(R.style.AppThemeWithActionBarDarkBlue);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			TextView textView = new TextView(this);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			textView.setTextColor(android.graphics.Color.WHITE);
			textView.setText("Twitter");
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(18);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(textView);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
	}

	@Override
	protected String getLogTag() {
		return TwitterActivity.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnalbled() {
		return true;
	}
}
