/*
 * Shows a swipeable sequence of eight drawable pages with a dot indicator and returns a result to
 * whoever started it: tapping the action-bar text finishes with RESULT_OK, and the close image
 * finishes with RESULT_CANCELED. onCreate finds the three views and stores them in weak references
 * through the setters. onStart reads them back through the getters, skips any that are null, and
 * wires a fresh InfoStatePager, the indicator and the close listener. initialize sets the theme
 * and replaces the action-bar title with a centered, clickable text.
 */
package org.fs.letsgo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.fs.letsgo.adapter.InfoStatePager;
import org.fs.letsgo.core.BaseActivity;
import org.fs.letsgo.util.GoogleAnalyticsUtil;

public class InfoActivity extends BaseActivity {

	/**
	 * Public request code for callers; this class itself only sets RESULT_OK or RESULT_CANCELED
	 * before finishing.
	 */
	public static final int REQUEST_INFO = 119;

	/**
	 * Views are held weakly and read back through the getters, which return null if a view was
	 * never set or has already been cleared.
	 */
	private WeakReference<ImageView> closeView = null;
	private WeakReference<ViewPager> viewPager = null;
	private WeakReference<CirclePageIndicator> circlePagerIndicator = null;
	/**
	 * Eight drawable resources, one per pager page in this order; Arrays.asList gives a fixed-size
	 * list.
	 */
	private List<Integer> ids = Arrays.asList(new Integer[] { R.drawable.a,
			R.drawable.b, R.drawable.c, R.drawable.d, R.drawable.e,
			R.drawable.f, R.drawable.g, R.drawable.h });

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_info);

		CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.viewPagerIndicator);

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);

		ImageView closeView = (ImageView) findViewById(R.id.closeView);

		setCirclePagerIndicator(circlePageIndicator);

		setCloseView(closeView);

		setViewPager(viewPager);
	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalyticsUtil.trackView("Info");
	}

	@Override
	public void onStart() {
		super.onStart();

		// A new adapter is built and set on every onStart, not only the first.
		InfoStatePager adapter = new InfoStatePager(getSupportFragmentManager(),
				ids);

		ViewPager viewPager = getViewPager();

		if (viewPager != null) {
			viewPager.setAdapter(adapter);
			CirclePageIndicator indicator = getCirclePageIndicator();
			if (indicator != null) {
				// The indicator is bound only when both the pager and the indicator are still
				// reachable.
				indicator.setViewPager(viewPager);
			}
		}

		ImageView closeView = getCloseView();

		if (closeView != null) {
			closeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v != null) {
						// Closing counts as declining: RESULT_CANCELED is set, then the exit
						// animation plays.
						setResult(Activity.RESULT_CANCELED);
						finish();
						overridePendingTransition(R.anim.scale_x_y_in,
								R.anim.translate_y_out);
					}
				}
			});
		}

	}

	@Override
	protected void initialize() {
		setTheme(R.style.AppThemeWithActionBarDarkBlue);
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {

			// A centered text built in code replaces the action bar's title, home and up items and
			// serves as the confirm button.
			TextView textView = new TextView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.CENTER;
			textView.setLayoutParams(layoutParams);
			textView.setTextColor(Color.WHITE);
			textView.setText(getResources().getString(R.string.log_in_with_facebook_text));
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(14);

			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setTitle("");
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(textView);

			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Tapping this text is the only path that reports RESULT_OK.
					setResult(Activity.RESULT_OK);
					finish();
					overridePendingTransition(R.anim.scale_x_y_in,
							R.anim.translate_y_out);
				}
			});
		}

	}

	@Override
	protected String getLogTag() {
		return InfoActivity.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnalbled() {
		return true;
	}

	public void setCloseView(ImageView view) {
		// A null input clears the reference instead of wrapping null, so the getter returns null.
		closeView = view == null ? null : new WeakReference<ImageView>(view);
	}

	public ImageView getCloseView() {
		return closeView == null ? null : closeView.get();
	}

	public void setViewPager(ViewPager view) {
		viewPager = view == null ? null : new WeakReference<ViewPager>(view);
	}

	public ViewPager getViewPager() {
		return viewPager == null ? null : viewPager.get();
	}

	public void setCirclePagerIndicator(CirclePageIndicator view) {
		circlePagerIndicator = view == null ? null
				: new WeakReference<CirclePageIndicator>(view);
	}

	public CirclePageIndicator getCirclePageIndicator() {
		return circlePagerIndicator == null ? null : circlePagerIndicator
				.get();
	}
}
