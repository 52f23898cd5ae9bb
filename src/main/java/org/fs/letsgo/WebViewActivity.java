/*
 * Loads one web page into a BaseWebView under a custom action bar title. The title and url fields
 * start at the website defaults. initialize calls readWebsite, which replaces both for a known
 * key, and then shows the title, while onCreate loads whatever url holds after super.onCreate.
 * Subclasses such as TwitterActivity override readWebsite to set both fields themselves.
 */
package org.fs.letsgo;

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
import org.fs.letsgo.model.ApplicationConstants;

/**
 * Shows the web page named by the "website_key" extra (ApplicationConstants.WEBSITE_*), with its
 * title in the action bar. Without a known key it shows the website.
 */
public class WebViewActivity extends BaseActivity {

	/**
	 * Protected so an overriding readWebsite can assign them; these defaults stay when the key is
	 * missing or matches none of the constants.
	 */
	protected String title = ApplicationConstants.WEBSITE_TITLE;
	protected String url = ApplicationConstants.WEBSITE_URL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same layout serves every page, whichever key chose it.
		setContentView(R.layout.activity_terms);
		ImageView closeView = (ImageView) findViewById(R.id.closeView);
		BaseWebView webView = (BaseWebView) findViewById(R.id.webView);
		ProgressBar progressView = (ProgressBar) findViewById(R.id.progressView);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The close image finishes the screen with a scale-in and slide-down animation
				// pair.
				overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_y_out);
			}
		});
		webView.setProgressBar(progressView);
		webView.loadUrl(url);
	}

	/**
	 * Picks the title and URL for the key; runs from initialize, before the title is shown.
	 */
	protected void readWebsite() {
		// A missing extra gives null, and because each equals is called on the constant, null
		// matches nothing and the defaults stay; a key equal to WEBSITE_TERMS, for example,
		// selects the terms title and URL.
		String key = getIntent().getStringExtra(ApplicationConstants.WEBSITE_KEY);
		if (ApplicationConstants.WEBSITE_PRIVACY.equals(key)) {
			title = ApplicationConstants.WEBSITE_PRIVACY_TITLE;
			url = ApplicationConstants.WEBSITE_PRIVACY_URL;
		} else if (ApplicationConstants.WEBSITE_TERMS.equals(key)) {
			title = ApplicationConstants.WEBSITE_TERMS_TITLE;
			url = ApplicationConstants.WEBSITE_TERMS_URL;
		} else if (ApplicationConstants.WEBSITE_HOW_IT_WORKS.equals(key)) {
			title = ApplicationConstants.WEBSITE_HOW_IT_WORKS_TITLE;
			url = ApplicationConstants.WEBSITE_HOW_IT_WORKS_URL;
		} else if (ApplicationConstants.WEBSITE_FEATURES.equals(key)) {
			title = ApplicationConstants.WEBSITE_FEATURES_TITLE;
			url = ApplicationConstants.WEBSITE_FEATURES_URL;
		} else if (ApplicationConstants.WEBSITE_PROFILE_TIPS.equals(key)) {
			title = ApplicationConstants.WEBSITE_PROFILE_TIPS_TITLE;
			url = ApplicationConstants.WEBSITE_PROFILE_TIPS_URL;
		} else if (ApplicationConstants.WEBSITE_FACEBOOK.equals(key)) {
			title = ApplicationConstants.WEBSITE_FACEBOOK_TITLE;
			url = ApplicationConstants.WEBSITE_FACEBOOK_URL;
		} else if (ApplicationConstants.WEBSITE_TWITTER.equals(key)) {
			title = ApplicationConstants.WEBSITE_TWITTER_TITLE;
			url = ApplicationConstants.WEBSITE_TWITTER_URL;
		} else if (ApplicationConstants.WEBSITE_INSTAGRAM.equals(key)) {
			title = ApplicationConstants.WEBSITE_INSTAGRAM_TITLE;
			url = ApplicationConstants.WEBSITE_INSTAGRAM_URL;
		} else if (ApplicationConstants.WEBSITE_MOST_AUTHORITY.equals(key)) {
			title = ApplicationConstants.WEBSITE_MOST_AUTHORITY_TITLE;
			url = ApplicationConstants.WEBSITE_MOST_AUTHORITY_URL;
		}
	}

	@Override
	protected void initialize() {
		// readWebsite must run first, because the title it picks is copied into the TextView below
		// and a later change would not be shown.
		readWebsite();
		setTheme(R.style.AppThemeWithActionBarDarkBlue);
		ActionBar actionBar = getSupportActionBar();
		// Without an action bar only the theme is applied and no title appears.
		if (actionBar != null) {
			TextView textView = new TextView(this);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			textView.setTextColor(android.graphics.Color.WHITE);
			textView.setText(title);
			textView.setGravity(Gravity.CENTER);
			// A plain float size is in scaled pixels, so the title follows the user's font size
			// setting.
			textView.setTextSize(18);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(textView);
			// Up and home are hidden so the centered title alone fills the bar.
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
	}

	@Override
	protected String getLogTag() {
		return WebViewActivity.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnalbled() {
		return true;
	}
}
