/*
 * Shows the current user's notifications in a paged list, loaded through GetNotificationsUtility
 * with JSON requests. onCreateView builds the views and starts a pulsing circle around the user's
 * picture. onStart loads the first page if no list is held yet, and installs an action-bar click
 * that reloads from page one once a first load has returned rows. A shared page counter goes into
 * every notification request built by getRequestData and rises after each page is shown, while the
 * scroll listener appends later pages. Tapping a row opens the messages or invitations screen, or
 * fetches the event and opens its detail screen.
 */
package org.fs.letsgo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.MainActivity;
import org.fs.letsgo.PostDetailActivity;
import org.fs.letsgo.R;
import org.fs.letsgo.adapter.NotificationAdapter;
import org.fs.letsgo.core.BaseAnimationListener;
import org.fs.letsgo.core.BaseFragment;
import org.fs.letsgo.listener.EndlessScrollListener;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.model.Notification;
import org.fs.letsgo.util.GoogleAnalyticsUtil;
import org.fs.letsgo.utility.GetNotificationsUtility;
import org.fs.letsgo.utility.NearbyEventById;
import org.fs.letsgo.view.CircleNetworkImageView;
import org.json.JSONObject;

public class NotificationsFragment extends BaseFragment {

	private ListView		listView			= null;
	NotificationAdapter		adapter;
	private List<Notification> notifications	= null;
	View rootView,layoutRoot,containerView,loadingView,emptyFeedView,viewAnimation;
	ImageView animationImageView;
	/**
	 * Next page to request. It starts at 1 and rises by one after each page is shown, so it is 2
	 * after the first load and 3 after one more page.
	 */
	private int page=1;
	CircleNetworkImageView userImageView;
	/**
	 * Set true only when the first load returns rows. While it is false the action-bar click does
	 * nothing, and that includes after an empty first load.
	 */
	boolean isFeedSeen;
	public static final String	KEY_LOCATION		= "bundle.feeds.location";
	public static final String	KEY_NEAR_BY_FEEDS_LIST		= "feeds.nearby.events";
	public static final String	KEY_LIST_INDEX		= "bundle.list.index";
	int listIndex;

	@Override
	protected String getLogTag() {
		return NotificationsFragment.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

	@Override
	protected void initialize() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// A restored list makes onStart skip its first fetch, because that fetch runs only while
		// notifications is null.
		if (savedInstanceState != null) {
			notifications = savedInstanceState.getParcelableArrayList(KEY_NEAR_BY_FEEDS_LIST);
			listIndex = savedInstanceState.getInt(KEY_LIST_INDEX);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_notifications, null);
		listView = (ListView) rootView.findViewById(R.id.listView);
		layoutRoot = rootView.findViewById(R.id.layoutRoot);
		containerView = rootView.findViewById(R.id.viewContainer);
		loadingView = inflater.inflate(R.layout.view_loading_indicator, null);
		// The loading row is added below the list from the start and stays there until the first
		// page is shown.
		listView.addFooterView(loadingView);
		emptyFeedView = rootView.findViewById(R.id.emptyFeedView);
		viewAnimation = rootView.findViewById(R.id.viewAnimation);
		animationImageView = ((ImageView) rootView.findViewById(R.id.animateImageView));
		userImageView = (CircleNetworkImageView)rootView.findViewById(R.id.userImageView);
		if(LetsGoApplication.getCurrentUser()!=null){
			userImageView.setImageUrl(LetsGoApplication.getCurrentUser().getPictureMid(), LetsGoApplication.imageLoader);
			userImageView.setDefaultImageResId(R.drawable.default_loader);
		}
		// Scale and alpha run together as one set on the circle image while the first page loads.
		// hideUserCircleView later slides this area away.
		Animation alphaAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.circle_anim_alpha);
		Animation scaleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.circle_image_anim_infinate);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(scaleAnim);
		set.addAnimation(alphaAnim);
		animationImageView.setAnimation(set);
		animationImageView.startAnimation(set);

		this.rootView = rootView;
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalyticsUtil.trackView("NearByEvents");
	}

	private AdapterView.OnItemClickListener	itemClickListener	= new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(AdapterView<?> parent, View view,
														int position, long id) {
													// The position indexes notifications directly, which
													// holds because the list has no header rows and the
													// loading footer is removed once rows are shown.
													Notification notification=notifications.get(position);
													
													// The type is compared without regard to case.
													// MESSAGE and DIRECT_INVITE reopen MainActivity with
													// a menu-title extra, and any other type is treated
													// as an event id.
													if(notification.getType().equalsIgnoreCase("MESSAGE")){
														Intent intent = new Intent(getActivity(),MainActivity.class);
														intent.putExtra("message_key_menu_title", "messages");
														startActivity(intent);
													}else
													if(notification.getType().equalsIgnoreCase("DIRECT_INVITE")){
														Intent intent = new Intent(getActivity(),MainActivity.class);
														intent.putExtra("message_key_menu_title", "direct invitations");
														startActivity(intent);
													}else{
													final Intent intent = new Intent(getActivity(),PostDetailActivity.class);
													String eventId=notification.geteId();
													// The event is fetched by its id first. If that
													// fetch yields null, the detail screen is never
													// started.
													NearbyEventById.sharedInstance().
													fetchDataSet(new OnJobDoneListener<NearbyEvent>() {
														@Override
														public void onJobDone(int state,NearbyEvent object) {
															if(object!=null){
															intent.putExtra("key.bundle.event", object);
															startActivity(intent);
															}
														}
													}, getNearbyEvent(eventId));
												}
												}
											};

	@Override
	public void onStart() {
		super.onStart();

		// getActivity returns null when the fragment is detached, so the action-bar setup is
		// skipped in that case.
		MainActivity mainActivity = ((MainActivity) getActivity());
		if (mainActivity != null) {
			mainActivity.switchActionBarColor(getResources().getColor(R.color.actionbar));
			mainActivity.setRightText("Notifications", false, 0);
			mainActivity.setListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isFeedSeen){
						final LoaderFragment loader = new LoaderFragment();
						FragmentTransaction trans = getChildFragmentManager().beginTransaction();
						// The loader is added with no container and a tag. A posted runnable
						// dismisses it after any result, whether it is empty, failed or full.
						trans.add(loader, "system_loading");
						trans.commitAllowingStateLoss();
						// The page is reset before getRequestData runs, so the refresh asks for
						// page 1 again. The success path then raises it to 2.
						page = 1;
						GetNotificationsUtility.sharedInstance().fetchDataSet(
								new OnJobDoneListener<List<Notification>>() {

									@Override
									public void onJobDone(int state,
											final List<Notification> objects) {
										listView.post(new Runnable() {
											@Override
											public void run() {
												if (loader != null && loader.isAdded()) {
													loader.dismissAllowingStateLoss();
												}
											}
										});
										if (objects != null
												&& objects.size() > 0) {
											if (listView != null
													&& isFragmentReady()) {
												notifications = objects;
												adapter = new NotificationAdapter(
														getActivity(),
														notifications);
												listView.post(new Runnable() {

													@Override
													public void run() {
														// The footer is added before setAdapter and removed
														// right after it, so the fresh list shows without
														// the loading row.
														listView.addFooterView(loadingView);
														listView.setAdapter(adapter);
														listView.setOnItemClickListener(itemClickListener);
														listView.setOnScrollListener(scrollListener);
														listView.removeFooterView(loadingView);
														// The scroll listener's state is cleared and loading
														// is reopened, so endless paging restarts against
														// the new list.
														scrollListener.clear();
														scrollListener.setLoading(false);
														page++;
														if(emptyFeedView.getVisibility()==View.VISIBLE){
															hideEmptyView();
														} 
													}
												});
											}
										}else{
											// An empty or failed refresh clears the adapter and
											// shows the empty view in place of the list.
											listView.post(new Runnable() {
												
												@Override
												public void run() {
													showEmptyView();
												}
											});
										}
									}
								}, getRequestData());
					}
				}
			});
		}
		// This is the first load, which runs only when no list is held, whether new or restored.
		if (isFragmentReady() && notifications == null) {
			GetNotificationsUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<List<Notification>>() {

				@Override
				public void onJobDone(int state, final List<Notification> objects) {
					if (objects != null && objects.size() > 0) {
						if (listView != null && isFragmentReady()) {
							notifications = objects;
							adapter = new NotificationAdapter(getActivity(), notifications);
							listView.post(new Runnable() {

								@Override
								public void run() {
									listView.setAdapter(adapter);
									listView.setOnItemClickListener(itemClickListener);
									listView.setOnScrollListener(scrollListener);
									// This enables the action-bar refresh from now on.
									isFeedSeen = true;
									page++;
									// The circle animation is used only before the first
									// successful load. After that, the content container slides
									// in.
									hideUserCircleView();
									scrollListener.clear();
									scrollListener.setLoading(false);
									listView.removeFooterView(loadingView);
								}
							});
						}
					}
					else{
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
	}
	
	
	/**
	 * Builds the notification request for the current page, with a page size of 10. For example,
	 * with page at 3 it asks for the third block of ten.
	 */
	JSONObject getRequestData() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("t", 37);
			json.put("device_token", LetsGoApplication.getToken());
			json.put("uId", LetsGoApplication.getCurrentUser().getId());
			json.put("size", "10");
			json.put("page", page);
			json.put("dvt", 2);
		} catch (Exception e) {
		}
		// If any put throws, for example because getCurrentUser returns null, the error is
		// swallowed and the partly filled object is still returned.
		return json;
	}

	
	EndlessScrollListener scrollListener=new EndlessScrollListener() {
		// Starts as true, so onLoadMore does nothing until a first load or a refresh calls
		// setLoading(false).
		boolean	isLoading=true;
		@Override
		public void onLoadMore(final int page, int totalItemsCount) {
			if(!isLoading){
				isLoading = true;
				if(loadingView!=null){
					listView.addFooterView(loadingView);
				}
			GetNotificationsUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<List<Notification>>() {
				
				@Override
				public void onJobDone(int state,final List<Notification>  object) {
					try {
						// The result is handled one second after the callback fires, on the thread
						// the callback runs on.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					// Rows are appended only on SUCESS with at least one row. The page field
					// advances inside the same posted runnable that appends them.
					if (state == OnJobDoneListener.JobState.SUCESS && object != null && object.size() > 0
							&& isFragmentReady()) {
						listView.post(new Runnable() {

							@Override
							public void run() {
								notifications.addAll(object);
								adapter.notifyDataSetChanged();
								NotificationsFragment.this.page++;
							}
						});
					}
					if (isFragmentReady()) {
						listView.post(new Runnable() {
							@Override
							public void run() {
								listView.removeFooterView(loadingView);
								// Cleared on every outcome, after the page above has advanced, so
								// an empty or failed page lets the next scroll try the same page
								// again.
								isLoading = false;
							}
						});
				}
					
				}
			}, getRequestData());
			}
			
		}
		
		@Override
		public void setLoading(boolean isLoading) {
			this.isLoading = isLoading;
		}
		
		

	};
	
	/**
	 * Builds the request for a single event by eId. On any error it returns null in place of a
	 * partial object.
	 */
	JSONObject getNearbyEvent(String eId){
		JSONObject jsonObject=null;
		try {
			jsonObject=new JSONObject();
			jsonObject.put("t", 13);
			jsonObject.put("device_token", LetsGoApplication.getToken());
			jsonObject.put("eId", eId);
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject=null;
		}
		return jsonObject;
	}

	/**
	 * Slides the circle area out and, when that ends, slides the content container in. The circle
	 * area is set to GONE as soon as the slide-in starts. The empty view slides out at the same
	 * time and is set to GONE when that animation ends.
	 */
	void hideUserCircleView() {
        viewAnimation.clearAnimation();
        Animation yAnimationOut = AnimationUtils.loadAnimation(getActivity(), R.anim.trans_y_out);
        yAnimationOut.setAnimationListener(new BaseAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                containerView.setVisibility(View.VISIBLE);
                Animation yAnimationIn = AnimationUtils.loadAnimation(getActivity(),R.anim.translate_y_in);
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
		Animation yAnimationOutActions = AnimationUtils.loadAnimation(getActivity(), R.anim.trans_y_out);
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
	
	/**
	 * Clears the adapter so no stale rows stay under the empty view. It then slides the empty view
	 * in and hides the circle area at once.
	 */
	void showEmptyView() {
		listView.setAdapter(null);
		Animation translateIn = AnimationUtils.loadAnimation(getActivity(),
				R.anim.translate_x_in);
		emptyFeedView.setAnimation(translateIn);
		emptyFeedView.startAnimation(translateIn);
		emptyFeedView.setVisibility(View.VISIBLE);
		viewAnimation.setVisibility(View.GONE);
	}
	
	/**
	 * Slides the empty view out and sets it to GONE only when the animation ends, so it stays
	 * visible while it moves.
	 */
	void hideEmptyView() {
		Animation translateOut = AnimationUtils.loadAnimation(getActivity(),
				R.anim.translate_x_out);
		translateOut.setAnimationListener(new BaseAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				emptyFeedView.setVisibility(View.GONE);
			}
		});
		emptyFeedView.setAnimation(translateOut);
		emptyFeedView.startAnimation(translateOut);
		viewAnimation.setVisibility(View.GONE);
	}

	/**
	 * Does nothing beyond the base class, because the check on layoutRoot has an empty body.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (layoutRoot != null) {
		}
	}

}
