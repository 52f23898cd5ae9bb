/*
 * Lists the signed-in Facebook user's photo albums and, when one is tapped, fetches its photos and
 * opens FacebookAlbumDetailActivity with them. onCreate takes accessToken from the SDK and keeps
 * it current through a token tracker. onStart acts only while no albums are loaded: it either
 * starts a login or checks the stored token against /me/permissions. A successful check and a
 * successful login both post a LoginEvent on the bus, and onLogin, its subscriber, loads
 * /me/albums into dataSet and attaches the adapter and click listener. onActivityResult must
 * forward to callbackManager, or login results never reach the login callback.
 */
package org.fs.letsgo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.fs.letsgo.core.BaseActivity;
import org.fs.letsgo.core.BaseArrayAdapter;
import org.fs.letsgo.event.LoginEvent;
import org.fs.letsgo.fragment.LoaderFragment;
import org.fs.letsgo.model.FAlbumObject;
import org.fs.letsgo.model.FPhoto;
import org.fs.letsgo.util.AppUtil;
import org.fs.letsgo.util.Dips;
import org.fs.letsgo.util.GoogleAnalyticsUtil;
import org.fs.letsgo.util.JsonUtility;
import org.json.JSONArray;

public class FacebookAlbumsActivity extends BaseActivity {

	/**
	 * Graph path queried in onLogin for the current user's albums; the "data" array of the
	 * response becomes dataSet.
	 */
	private static final String KEY_GRAPH_ALBUMS = "/me/albums";

	/**
	 * Request code passed to startActivityForResult when opening an album's photo list; this
	 * activity's onActivityResult hands it on to callbackManager unchanged.
	 */
	private static final int DETAIL_PROCESS = 65;

	private CallbackManager callbackManager;
	private AccessTokenTracker accessTokenTracker;
	/**
	 * Token for every Graph request and picture URL here. It is set from the SDK's current token
	 * in onCreate, by the tracker whenever a non-null token arrives, and by a successful login. It
	 * is null until one of those happens, which makes onStart log in and item taps do nothing.
	 */
	private AccessToken accessToken;

	ListView listView;
	FacebookAlbumAdapter adapter;

	/**
	 * Albums from the last successful /me/albums response, null until then. onStart uses the null
	 * to decide whether to authenticate and load at all, so returning to the screen after a load
	 * does not fetch again.
	 */
	List<FAlbumObject> dataSet;

	/**
	 * Holds a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {

		NetworkImageView imageView;
		TextView textView;
	}

	public class FacebookAlbumAdapter extends BaseArrayAdapter<FAlbumObject> {

		public FacebookAlbumAdapter(Context context, List<FAlbumObject> objects) {
			super(context, objects);

		}

		@Override
		public View getView(int index, View view, ViewGroup viewGroup) {

			// A null view means no recycled row is available, so one is inflated and its children
			// are cached in a ViewHolder tag; the line after the block reads that tag back for
			// both new and recycled rows.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.view_facebook_album_item, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.imageView = (NetworkImageView) view
						.findViewById(R.id.imageView);
				viewHolder.textView = (TextView) view
						.findViewById(R.id.textView);
				view.setTag(viewHolder);

			}
			ViewHolder viewHolder = (ViewHolder) view.getTag();

			// Reads the activity's dataSet rather than the list passed to the constructor; in
			// onLogin both are the same list object.
			FAlbumObject object = dataSet.get(index);

			// The thumbnail URL joins the album id and the current token, e.g. album 123 gives
			// graph.facebook.com/123/picture?type=small&access_token=<token>, fetched through the
			// shared image loader.
			viewHolder.imageView.setImageUrl(
					"https://graph.facebook.com/" + object.getId()
							+ "/picture?type=small&access_token="
							+ accessToken.getToken(),
					LetsGoApplication.imageLoader);
			viewHolder.imageView.setDefaultImageResId(R.drawable.default_loader);

			viewHolder.textView.setText(object.getName());
			return view;
		}

		@Override
		protected String getLogTag() {
			return FacebookAlbumsActivity.class.getSimpleName();

		}

		@Override
		protected boolean isLogEnabled() {
			return true;
		}
	}

	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				final long id) {
			// Without a token no Graph request can be made, so the tap is ignored.
			if (accessToken != null) {

				final FAlbumObject object = dataSet.get(position);

				final LoaderFragment loader = new LoaderFragment();
				// Loading dialog shown for the length of the photo request; the callback dismisses
				// it whether or not the request succeeded.
				loader.show(getSupportFragmentManager(), "loading_frag");

				GraphRequest request = GraphRequest.newGraphPathRequest(
						accessToken, "/" + object.getId() + "/photos",
						new GraphRequest.Callback() {

							@Override
							public void onCompleted(final GraphResponse response) {
								// Dismissed on the UI thread. The isAdded check skips a loader
								// that is not attached, and dismissing with state loss allowed
								// avoids an exception if the activity's state was already saved.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (loader != null
												&& loader.isAdded()) {
											loader.dismissAllowingStateLoss();
										}
									}
								});

								if (response != null
										&& response.getError() == null) {

									final JSONArray array = JsonUtility
											.getJsonArray(response
													.getJSONObject(), "data",
													null);

									// No detail screen is started once this activity is finishing.
									if (!isFinishing()) {

										runOnUiThread(new Runnable() {

											@Override
											public void run() {

												List<FPhoto> photos = FPhoto
														.fromJsonArray(array);

												Intent intent = new Intent(
														FacebookAlbumsActivity.this,
														FacebookAlbumDetailActivity.class);

												Bundle bundle = new Bundle();
												// The photos go to the detail screen as a Parcelable
												// ArrayList under this key, so the receiving
												// activity has to read the same key.
												bundle.putParcelableArrayList(
														"bundle.foto.list.items",
														new ArrayList<FPhoto>(
																photos));
												intent.putExtras(bundle);
												startActivityForResult(intent,
														DETAIL_PROCESS);

											}
										});
									}
								}
							}
						});

				request.executeAsync();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		FacebookSdk.sdkInitialize(this.getApplicationContext());

		callbackManager = CallbackManager.Factory.create();

		setContentView(R.layout.activity_facebook_album);
		listView = (ListView) findViewById(R.id.listView);

		// Only non-null new tokens are taken, so a logout leaves the previous token in
		// accessToken.
		accessTokenTracker = new AccessTokenTracker() {

			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
					AccessToken newAccessToken) {

				if (newAccessToken != null) {
					accessToken = newAccessToken;
				}
			}
		};

		if (AccessToken.getCurrentAccessToken() != null) {
			accessToken = AccessToken.getCurrentAccessToken();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalyticsUtil.trackView("FacebookAlbums");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The tracker built in onCreate listens until it is stopped; it goes with the screen.
		accessTokenTracker.stopTracking();
	}

	@Override
	public void onStart() {
		super.onStart();

		if (dataSet == null) {
			// An expired token skips the permission check and goes straight to login.
			if (accessToken == null || accessToken.isExpired()) {
				login();

			} else {
				// The loader is added through a transaction committed with state loss allowed, so
				// the commit does not throw if state was already saved; the request callback
				// dismisses it.
				final LoaderFragment loader = new LoaderFragment();

				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.add(loader, "loading_fragment");
				ft.commitAllowingStateLoss();

				// Verify the stored token is still accepted before loading albums
				GraphRequest request = GraphRequest.newGraphPathRequest(
						accessToken, "/me/permissions",
						new GraphRequest.Callback() {

							@Override
							public void onCompleted(GraphResponse response) {

								if (loader != null && loader.isAdded()) {
									loader.dismissAllowingStateLoss();
								}

								// Any Graph error, such as a revoked token, sends the user through
								// login instead of loading albums.
								if (response.getError() == null) {
									getBus().post(new LoginEvent());
								} else {
									login();
								}
							}
						});
				request.executeAsync();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this call the FacebookCallback registered in login() never receives the login
		// result.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private void login() {
		// Starts the login UI and then registers the callback. Only onSuccess acts: it stores the
		// new token and posts LoginEvent so onLogin loads the albums. Each call registers a
		// callback again on the same callbackManager.
		LoginManager.getInstance().logInWithReadPermissions(this,
				AppUtil.FacebookReadPermissions);
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {

					@Override
					public void onSuccess(LoginResult loginResult) {

						if (loginResult.getAccessToken() != null) {
							accessToken = loginResult.getAccessToken();
							getBus().post(new LoginEvent());
						}
					}

					@Override
					public void onError(FacebookException exception) {

					}

					@Override
					public void onCancel() {
					}
				});

	}

	/**
	 * Subscriber for LoginEvent on the bus from getBus(); it runs after either the token check in
	 * onStart or a login succeeds.
	 */
	@Subscribe
	public void onLogin(LoginEvent event) {

		final LoaderFragment loader = new LoaderFragment();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(loader, "loading_fragment");
		ft.commitAllowingStateLoss();

		GraphRequest request = GraphRequest.newGraphPathRequest(accessToken,
				KEY_GRAPH_ALBUMS, new GraphRequest.Callback() {

					@Override
					public void onCompleted(GraphResponse response) {
						if (loader != null && loader.isAdded()) {
							loader.dismissAllowingStateLoss();
						}

						if (response != null && response.getError() == null) {
							JSONArray array = JsonUtility.getJsonArray(
									response.getJSONObject(), "data", null);

							// Replaces dataSet, so from here on the adapter and the click handler
							// read this list by position.
							dataSet = FAlbumObject.fromJsonArray(array);

							adapter = new FacebookAlbumAdapter(
									FacebookAlbumsActivity.this, dataSet);
							// Posted to listView so the adapter and listener are set on the UI
							// thread. The listener is attached only once data exists, which keeps
							// dataSet.get(position) in range.
							listView.post(new Runnable() {

								@Override
								public void run() {
									listView.setAdapter(adapter);
									listView.setOnItemClickListener(clickListener);
								}
							});
						}
					}
				});
		request.executeAsync();
	}

	@Override
	protected void initialize() {

		setTheme(R.style.AppThemeWithActionBarLightBlue);
		getSupportActionBar().setTitle(null);
		getSupportActionBar().setHomeButtonEnabled(true);

		// Shrinks the home icon to a 32dp square when a view with android.R.id.home exists;
		// layouts without that view are left alone.
		ImageView icon = (ImageView) findViewById(android.R.id.home);
		if (icon != null) {
			ViewGroup.LayoutParams params = icon.getLayoutParams();
			params.height = Dips.asIntPixels(32.0F, this);
			params.width = params.height;
			icon.requestLayout();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, home included, closes the screen with the custom exit animation.
		finish();
		overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_x_out);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected String getLogTag() {
		return FacebookAlbumsActivity.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnalbled() {
		return true;
	}
}
