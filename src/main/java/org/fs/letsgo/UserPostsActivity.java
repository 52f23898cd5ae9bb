/*
 * Lists one user's posts, with the user passed as a parcelable extra, in a ListView that shows a
 * loading footer until the fetch answers. onStart asks UserEventsUtility for the posts using the
 * request from getRequestData. The callback does its UI work through runOnUiThread and either
 * installs a NearbyEventAdapter with the tap listener or animates in the empty view.
 */
package org.fs.letsgo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import org.fs.letsgo.adapter.NearbyEventAdapter;
import org.fs.letsgo.core.BaseActivity;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.model.User;
import org.fs.letsgo.utility.UserEventsUtility;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The posts of the user in the "bundle.item.user" extra. A tap opens the post.
 */
public class UserPostsActivity extends BaseActivity {

	private ListView listView;
	private View loadingView;
	private View emptyFeedView;
	private List<NearbyEvent> dataSet;
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_posts);
		listView = (ListView) findViewById(R.id.listView);
		loadingView = getLayoutInflater().inflate(R.layout.view_loading_indicator, null);
		listView.addFooterView(loadingView);
		emptyFeedView = findViewById(R.id.emptyFeedView);

		// The extra is required: getName below and getId in getRequestData both use user without a
		// null check.
		user = getIntent().getParcelableExtra("bundle.item.user");
		getSupportActionBar().setTitle(user.getName());
	}

	@Override
	public void onStart() {
		super.onStart();
		// dataSet is set only for a non-empty result, so a loaded list is kept when the screen
		// starts again, while after an empty or null result every onStart fetches anew.
		if (dataSet == null) {
			UserEventsUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<Object>() {
				@SuppressWarnings("unchecked")
				@Override
				public void onJobDone(int state, final Object object) {
					// A result that arrives after finish() has been called is dropped without
					// touching the views.
					if (isFinishing()) {
						return;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The footer is removed in both outcomes, so the spinner never stays
							// under a list or the empty view.
							listView.removeFooterView(loadingView);
							List<NearbyEvent> list = (List<NearbyEvent>) object;
							if (list != null && list.size() > 0) {
								dataSet = list;
								listView.setAdapter(new NearbyEventAdapter(UserPostsActivity.this, dataSet));
								listView.setOnItemClickListener(itemClickListener);
							} else {
								Animation a = AnimationUtils.loadAnimation(UserPostsActivity.this, R.anim.translate_x_in);
								emptyFeedView.setAnimation(a);
								emptyFeedView.startAnimation(a);
								emptyFeedView.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}, getRequestData());
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(UserPostsActivity.this, PostDetailActivity.class);
			// No header view is added, so the click position is the index into dataSet.
			intent.putExtra("key.bundle.event", dataSet.get(position));
			startActivity(intent);
			overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
		}
	};

	/**
	 * The user's posts (t 38) by user id.
	 */
	JSONObject getRequestData() {
		// The object exists before the first put, so if a put fails, the keys put so far are still
		// returned rather than null.
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("t", 38);
			json.put("device_token", LetsGoApplication.getToken());
			json.put("uId", user.getId());
			json.put("dvt", 2);
		} catch (JSONException e) {
			log(Log.ERROR, getStackTrace(e));
		}
		return json;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_x_out);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initialize() {
		setTheme(R.style.AppThemeWithActionBarLightBlue);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	protected String getLogTag() {
		return UserPostsActivity.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnalbled() {
		return true;
	}
}
