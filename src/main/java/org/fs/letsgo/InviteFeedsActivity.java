/*
 * Shows nearby events for a user passed in the intent and lets the signed-in user invite that user
 * to one of them. onStart fetches the first page through GetNearbyEventsUtility. If the page has
 * rows, the callback installs a NearbyEventAdapter with click and scroll listeners and swaps the
 * pulsing avatar for the list; otherwise it shows the empty view. The scroll listener fetches
 * later pages with the same request builder, whose page field advances after each page that
 * returns rows. Tapping a row asks for confirmation, sends the invite through InviteUserUtility,
 * and on success shows a notice whose button reloads the first page.
 */
package org.fs.letsgo;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.fs.letsgo.adapter.NearbyEventAdapter;
import org.fs.letsgo.core.BaseActivity;
import org.fs.letsgo.core.BaseAnimationListener;
import org.fs.letsgo.fragment.LoaderFragment;
import org.fs.letsgo.fragment.SystemDialog;
import org.fs.letsgo.listener.EndlessScrollListener;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.Event;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.model.User;
import org.fs.letsgo.util.Dips;
import org.fs.letsgo.util.GoogleAnalyticsUtil;
import org.fs.letsgo.utility.GetNearbyEventsUtility;
import org.fs.letsgo.utility.InviteUserUtility;
import org.fs.letsgo.view.CircleNetworkImageView;
import org.json.JSONObject;

public class InviteFeedsActivity extends BaseActivity {

	private ListView listView = null;
	/**
	 * Starts as the list from the intent extras and is replaced by the first fetched page. The
	 * adapter is built on this same instance, so appending to it and calling notifyDataSetChanged
	 * shows the new rows.
	 */
	private List<NearbyEvent> nearbyEvents = null;
	
	CircleNetworkImageView userImageView;

	View  viewAnimation, layoutRoot,loadingView;
	NearbyEventAdapter adapter;
	/**
	 * Next page number that getRequestData sends. getInitialData resets it to 1, and each page
	 * that returns rows adds one. For example, the first page loads with 1, and the first scroll
	 * load then asks for 2.
	 */
	private int page = 1;
	View emptyFeedView;
	private View rightView;
	View containerView;
	ImageView animationImageView;
	boolean isFeedSeen;

	/**
	 * Intent extra keys read in onCreate: the nearby event list and the user to invite.
	 */
	public static final String KEY_NEAR_BY_FEEDS_LIST = "feeds.nearby.events";
	public static final String KEY_USER = "bundle.user";
	private User user = null;

	/**
	 * isLoading starts true, so no load-more runs before getInitialData calls setLoading(false)
	 * once the first page is in place.
	 */
	EndlessScrollListener scrollListener = new EndlessScrollListener() {

		boolean isLoading = true;

		@Override
		public void onLoadMore(int pageIndex, int total) {

			if (!isLoading) {
				// Setting the flag before the request makes further scroll callbacks do nothing
				// until this request's callback clears it.
				isLoading = true;

				if (loadingView != null) {
					// The footer is shown while the page loads and is removed in the callback
					// whatever the outcome.
					listView.addFooterView(loadingView, null, false);
				}

				GetNearbyEventsUtility.sharedInstance().fetchDataSet(
						new OnJobDoneListener<List<NearbyEvent>>() {

							@Override
							public void onJobDone(int state,
									final List<NearbyEvent> object) {

								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {

								}

								// Only a successful page with rows appends and advances page. An
								// empty or failed page leaves page as it is, so the next load asks
								// for the same page again.
								if (state == OnJobDoneListener.JobState.SUCESS
										&& object != null && object.size() > 0) {

									// List and adapter changes are posted through the list view so
									// they run on the UI thread; page is bumped inside the same
									// runnable.
									listView.post(new Runnable() {
										public void run() {
											nearbyEvents.addAll(object);
											adapter.notifyDataSetChanged();
											page++;
										}
									});
								}
								
								listView.post(new Runnable() {
									
									@Override
									public void run() {
										listView.removeFooterView(loadingView);							
									}
								});
								

								// Cleared in the callback itself rather than in the posted
								// runnables, so the next onLoadMore may start before the footer
								// removal has run.
								isLoading = false;

							}
						}, getRequestData());
			}

		}

		@Override
		public void setLoading(boolean isLoading) {
			// Called by getInitialData after the first page is installed to enable load-more.
			this.isLoading = isLoading;
		}

	};


	/**
	 * The position indexes nearbyEvents directly; no header views are added to this list.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final NearbyEvent event = nearbyEvents.get(position);

			final SystemDialog inviteDialog = new SystemDialog();
			// The invitee is the user from the intent extras; the row supplies the event title and
			// id.
			inviteDialog.setTitleText("Invite "+user.getName());
			inviteDialog.setContentText(String.format("Would you like to invite "
					+ "%s to your activity: Let's go %s",
					user.getName(),
					event.getEvent().getTitle()));
			inviteDialog.setCancelText("No");
			inviteDialog.setOKText("Yes");
			inviteDialog.setOnSelectListener(new SystemDialog.OnSelectOptionListener() {

				@Override
				public void onSelect(int key) {
					if (key == SystemDialog.Selection.OK) {
						// Loader shown while the invite request runs. The callback dismisses it
						// whatever the result, but only if it is still added.
						final LoaderFragment load = new LoaderFragment();
						FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
						trans.add(load, "loading_fragment");
						trans.commitAllowingStateLoss();

						InviteUserUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<String>() {

							@Override
							public void onJobDone(int state, String object) {
								// A reply of "OK" in any letter case counts as success. Any other
								// reply, including null, only dismisses the loader.
								if ("OK".equalsIgnoreCase(object)) {

									final SystemDialog successDialog = new SystemDialog();
									successDialog.setTitleText("Direct invitation sent!");
									successDialog.setContentText("If this user \"accepts\" your invitation, you will receive a notification immediately "+
											"stating that you can start communicating.");
									successDialog.setCancelInvisible(true);

									FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
									trans.add(successDialog, "success_system_dialog");
									trans.commitAllowingStateLoss();

									successDialog.setOnSelectListener(new SystemDialog.OnSelectOptionListener() {

										@Override
										public void onSelect(int key) {
											// The notice's button reloads the first page.
											// getInitialData dismisses this loader once its fetch
											// returns.
											LoaderFragment loader = new LoaderFragment();
											FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
											trans.add(loader, "system_loading");
											trans.commitAllowingStateLoss();

											getInitialData(loader);
										}

									});

								} 

								if (load.isAdded()){
									load.dismissAllowingStateLoss();
								}
							}
						}, getInviteData(user, event.getEvent()));
					}
				}

			});

			// Dialogs are added with commitAllowingStateLoss, so committing after the activity
			// state is saved does not throw.
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			trans.add(inviteDialog, "system_dialog_invite_user");
			trans.commitAllowingStateLoss();
		}
	};

	/**
	 * Applies the theme, then resizes the home icon when it is found under android.R.id.home. The
	 * width is copied from the computed height, so the icon stays square.
	 */
	@Override
	protected void initialize() {
		setTheme(R.style.AppThemeWithActionBarLightBlue);
		getSupportActionBar().setTitle(null);
		getSupportActionBar().setHomeButtonEnabled(true);
		ImageView icon = (ImageView) findViewById(android.R.id.home);
		if (icon != null) {
			ViewGroup.LayoutParams params = icon.getLayoutParams();
			params.height = Dips.asIntPixels(32.0F, this);
			params.width = params.height;
			icon.requestLayout();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById lookups below.
		setContentView(R.layout.activity_invite_feeds);

		Bundle extra = getIntent().getExtras();

		if (extra != null) {
			// If the extras lack these keys, the list and user stay null.
			nearbyEvents = extra.getParcelableArrayList(KEY_NEAR_BY_FEEDS_LIST);
			user = extra.getParcelable(KEY_USER);
		}

		listView = (ListView) findViewById(R.id.listView);
		layoutRoot = findViewById(R.id.layoutRoot);
		containerView = findViewById(R.id.viewContainer);
		loadingView = LayoutInflater.from(this).inflate(R.layout.view_loading_indicator, null);
		listView.addFooterView(loadingView, null, false); //Shown until the first page is loaded; not a row to tap
		emptyFeedView = findViewById(R.id.emptyFeedView);
		viewAnimation = findViewById(R.id.viewAnimation);
		animationImageView = (ImageView) findViewById(R.id.animateImageView);
		userImageView = (CircleNetworkImageView) findViewById(R.id.userImageView);

		// The avatar is loaded only when a current user exists.
		if (LetsGoApplication.getCurrentUser() != null) {
			userImageView.setImageUrl(LetsGoApplication.getCurrentUser().getPictureMid(), LetsGoApplication.imageLoader);
			userImageView.setDefaultImageResId(R.drawable.default_loader) ;
		}

		Animation alphaAnim = AnimationUtils.loadAnimation(this, R.anim.circle_anim_alpha);
		Animation scaleAnim = AnimationUtils.loadAnimation(this, R.anim.circle_image_anim_infinate);

		// Scale and alpha run together as the pulsing circle until hideUserCircleView clears
		// viewAnimation's animation.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(scaleAnim);
		set.addAnimation(alphaAnim);

		animationImageView.setAnimation(set);
		animationImageView.startAnimation(set);


	}

	@Override
	public void onResume() {
		super.onResume();

		GoogleAnalyticsUtil.trackView("NearByEvents");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start. After the first call, setRightText reuses the view it built and
		// replays its entry animation.
		setRightText("Select activity", false, 0);

		// Fetches while no list is shown, also when the intent carried one. After an empty result no
		// adapter is set, so the next onStart fetches again.
		if(adapter==null){
			getInitialData(null);
		}
	}

	/**
	 * loader may be null when no progress fragment was shown, as on the call from onStart.
	 */
	private void getInitialData(final LoaderFragment loader){
		// Resetting page first makes getRequestData ask for page 1.
		page = 1;

		GetNearbyEventsUtility.sharedInstance().fetchDataSet(
				new OnJobDoneListener<List<NearbyEvent>>() {

					@Override
					public void onJobDone(int state, final List<NearbyEvent> objects) {
						if (loader !=null && loader.isAdded()) {
							loader.dismissAllowingStateLoss();
						}

						// A non-empty result replaces the list. A null or empty result shows the
						// empty view instead.
						if (objects != null && objects.size() > 0) {
							if(listView!=null){

								// The list and adapter fields are assigned here in the callback;
								// the posted runnable then attaches the adapter on the UI thread.
								nearbyEvents = objects;

								adapter = new NearbyEventAdapter(InviteFeedsActivity.this, nearbyEvents);

								listView.post(new Runnable() {
									public void run() {
										listView.setAdapter(adapter);
										listView.setOnItemClickListener(itemClickListener);
										listView.setOnScrollListener(scrollListener);
										isFeedSeen = true;
										// After the first page, page becomes 2, so the first
										// scroll load asks for page 2.
										page = page + 1;
										hideUserCircleView();
										// Runs after the adapter is set, so load-more can start
										// only once the first page is in place.
										scrollListener.clear();
										scrollListener.setLoading(false);
										// Removes the loading footer added in onCreate.
										listView.removeFooterView(loadingView);
									}
								});
							}
						} else {

							listView.post(new Runnable() {

								@Override
								public void run() {
									isFeedSeen = false;
									showEmptyView();

								}
							});

						}
					}
				}, getRequestData());
	}




	/**
	 * Page request for the intent user with page size "10" and the current page. If a put throws,
	 * the object built so far is returned.
	 */
	JSONObject getRequestData(){
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("t", 39);
			json.put("device_token", LetsGoApplication.getToken());
			json.put("uId", user.getId());
			json.put("size", "10");
			json.put("page", page);
			json.put("dvt", 2);

		} catch (Exception e) {

		}
		return json;
	}
	
	/**
	 * Invite request that carries the event id and the invitee's user id.
	 */
	JSONObject getInviteData(User user,Event event){
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("t", 41);
			json.put("device_token", LetsGoApplication.getToken());
			json.put("eId", event.getId());
			json.put("uId", user.getId());
			json.put("dvt", 2);

		} catch (Exception e) {

		}
		return json;
	}

	/**
	 * Chains the transitions. The avatar area slides out; when that ends, the list container
	 * becomes visible and slides in, and the avatar area goes GONE as the slide-in starts. The
	 * empty view slides out at the same time and goes GONE when its own slide ends.
	 */
	void hideUserCircleView(){
		viewAnimation.clearAnimation();
		Animation yAnimationOut = AnimationUtils.loadAnimation(this, R.anim.trans_y_out);
		yAnimationOut.setAnimationListener(new BaseAnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				containerView.setVisibility(View.VISIBLE);

				Animation yAnimationIn = AnimationUtils.loadAnimation(InviteFeedsActivity.this, R.anim.translate_y_in);
				yAnimationIn.setAnimationListener(new BaseAnimationListener(){

					@Override
					public void onAnimationStart(Animation animation) {
						super.onAnimationStart(animation);
						viewAnimation.setVisibility(View.GONE);
					}

				});

				containerView.setAnimation(yAnimationIn);
				containerView.startAnimation(yAnimationIn);
			}
		});
		viewAnimation.setAnimation(yAnimationOut);
		viewAnimation.startAnimation(yAnimationOut);


		Animation yAnimationOutActions = AnimationUtils.loadAnimation(this, R.anim.trans_y_out);
		yAnimationOutActions.setAnimationListener(new BaseAnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				emptyFeedView.setVisibility(View.GONE);
			}
		});
		emptyFeedView.setAnimation(yAnimationOutActions);
		emptyFeedView.startAnimation(yAnimationOutActions);
	}


	void showEmptyView(){
		// Detaching the adapter clears any rows left from an earlier load.
		listView.setAdapter(null);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.translate_x_in);

		emptyFeedView.setAnimation(anim);
		emptyFeedView.startAnimation(anim);
		emptyFeedView.setVisibility(View.VISIBLE);
		// The avatar area is hidden at once, while the empty view slides in.
		viewAnimation.setVisibility(View.GONE);
	}

	/**
	 * The empty view stays visible during the slide and goes GONE only at the animation's end.
	 */
	void hideEmptyView(){
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.translate_x_out);
		anim.setAnimationListener(new BaseAnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				emptyFeedView.setVisibility(View.GONE);
			}
		});

		emptyFeedView.setAnimation(anim);
		emptyFeedView.startAnimation(anim);
		viewAnimation.setVisibility(View.GONE);
	}

	/**
	 * The first call builds the custom action bar view; the later branches only change that view.
	 * With non-null text, the label and icon are updated; with null text, only the entry animation
	 * is replayed.
	 */
	public void setRightText(String text, boolean isImageEnabled, int id) {

		if (rightView == null) {

			rightView = LayoutInflater.from(this).inflate(R.layout.view_content_right, null);

			//Create RelativeLayout Container
			RelativeLayout ly = new RelativeLayout(this);

			// The container fills the action bar, so the right-alignment rule below puts the label
			// at its right edge.
			ly.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));

			((TextView) rightView.findViewById(R.id.textView)).setText(text);

			// When an icon is requested, id is used as the drawable resource. Otherwise the icon
			// and the hinder view are both GONE.
			if (isImageEnabled) {
				rightView.findViewById(R.id.iconView).setVisibility(View.VISIBLE);
				((ImageView) rightView.findViewById(R.id.iconView)).setImageResource(id);
				rightView.findViewById(R.id.hinderView).setVisibility(View.VISIBLE);

			} else {
				rightView.findViewById(R.id.iconView).setVisibility(View.GONE);
				rightView.findViewById(R.id.hinderView).setVisibility(View.GONE);
			}



			//Add widget in the relative layout
			RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tParams.addRule(RelativeLayout.CENTER_VERTICAL);

			ly.addView(rightView,tParams);

			getSupportActionBar().setDisplayShowCustomEnabled(true);

			getSupportActionBar().setCustomView(ly);

			// Built by getAnimation, which makes rightView visible when this entry animation ends.
			Animation anim = getAnimation(R.anim.right_anim_in);

			rightView.setAnimation(anim);
			rightView.startAnimation(anim);
		} else if (text != null) {

			((TextView) rightView.findViewById(R.id.textView)).setText(text);



			if (isImageEnabled) {
				rightView.findViewById(R.id.iconView).setVisibility(View.VISIBLE);
				rightView.findViewById(R.id.hinderView).setVisibility(View.VISIBLE);
				((ImageView) rightView.findViewById(R.id.iconView)).setImageResource(id);
			} else {
				rightView.findViewById(R.id.iconView).setVisibility(View.GONE);
				rightView.findViewById(R.id.hinderView).setVisibility(View.GONE);
			}

			rightView.findViewById(R.id.textView).setVisibility(View.VISIBLE);
			Animation anim = getAnimation(R.anim.right_anim_in);
			rightView.setAnimation(anim);
			rightView.startAnimation(anim);
		} else {
			Animation anim = getAnimation(R.anim.right_anim_in);
			rightView.setAnimation(anim);
			rightView.startAnimation(anim);
		}

	}



	/**
	 * The end listener makes rightView visible for right_anim_in and sets it GONE for any other
	 * id, so an exit animation leaves the view hidden.
	 */
	Animation getAnimation(final int id) {
		Animation anim = AnimationUtils.loadAnimation(this, id);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (id == R.anim.right_anim_in) {
					rightView.setVisibility(View.VISIBLE);
				} else {
					rightView.setVisibility(View.GONE);
				}

			}
		});
		return anim;
	}

	/**
	 * Any menu item, including the home button, closes the activity with a custom exit transition.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_x_out);
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected String getLogTag() {
		return PostDetailActivity.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnalbled() {
		return true;
	}
}
