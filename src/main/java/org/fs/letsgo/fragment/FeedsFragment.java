/*
 * Shows a paged list of nearby events fetched through GetNearbyEventsUtility, with a distance
 * slider, a category picker and a refresh action that each query the server again. Every fetch
 * builds its request with getRequestData from the shared page, distance, category and location
 * fields. Each successful fetch replaces or extends the list on the UI thread and then increments
 * page, so the next request asks for the following page, while a fresh query first resets page to
 * 1. The scroll listener stays idle until a full load calls setLoading(false), and onStart wires
 * the action bar and click handlers to views that onCreateView must already have created.
 */
package org.fs.letsgo.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import org.fs.letsgo.DistanceActivity;
import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.MainActivity;
import org.fs.letsgo.PostDetailActivity;
import org.fs.letsgo.R;
import org.fs.letsgo.adapter.NearbyEventAdapter;
import org.fs.letsgo.core.BaseAnimationListener;
import org.fs.letsgo.core.BaseFragment;
import org.fs.letsgo.listener.EndlessScrollListener;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.Category;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.util.GoogleAnalyticsUtil;
import org.fs.letsgo.util.StringUtility;
import org.fs.letsgo.utility.GetNearbyEventsUtility;
import org.fs.letsgo.view.CircleNetworkImageView;
import org.json.JSONObject;

public class FeedsFragment extends BaseFragment {

	private ListView listView = null;
	private TextView categoriesView = null;
	private TextView postView = null;
	private TextView distanceView = null;
	private List<NearbyEvent> nearbyEvents = null;
	private SeekBar distanceSeekView;
	private TextView distanceSelectedTextView;
	private ImageView closeSeekBarView;
	View actionView;
	View seekView;
	private View distanceSelectorView;
	View containerView;
	CircleNetworkImageView userImageView;
	ImageView animationImageView;

	View viewAnimation;
	/**
	 * Search radius in miles, 0 to 100 from the seek bar; overwritten from the saved preference in
	 * onCreateView and onStart, with 100 as the default.
	 */
	private int distance = 100;
	/**
	 * Page number sent with the next request. For example, the first load sends 1 and leaves 2, so
	 * the first scroll load asks for page 2; a failed or empty response leaves it unchanged.
	 */
	private int page = 1;

	/**
	 * Bundle keys under which onCreate reads back a saved event list, location and list position.
	 */
	public static final String KEY_NEAR_BY_FEEDS_LIST = "feeds.nearby.events";

	public static final String KEY_LOCATION = "bundle.feeds.location";

	public static final String KEY_LIST_INDEX = "bundle.list.index";
	/**
	 * Category picked in the dialog; null until then, which getRequestData sends as cId "-1".
	 */
	private Category category;

	TextView invitePeopleEmptyTextView;
	TextView changeDistanceEmptyTextView;
	TextView makePostEmptyTextView;

	/**
	 * Each adapter is built on the same list object that is stored in nearbyEvents, and scroll
	 * loads append to that list and then notify the adapter.
	 */
	NearbyEventAdapter adapter;

	View nothingView;

	/**
	 * Set true only after the first load returns events; the action bar refresh does nothing until
	 * then.
	 */
	boolean isFeedSeen;

	View layoutRoot;

	/**
	 * Footer row with a progress indicator, attached while a page is loading and detached when it
	 * finishes.
	 */
	View loadingView;

	// Loads the next page of nearby events when the list is scrolled to its end
	EndlessScrollListener scrollListener = new EndlessScrollListener() {

		// Starts true so no page is requested before a full load has installed an adapter and
		// called setLoading(false); while a request is in flight it also blocks a second one.
		boolean isLoading = true;

		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			if (!isLoading) {
				isLoading = true;
				if (loadingView != null) {
					listView.addFooterView(loadingView);
				}
				// Sends the current category, location, distance and page; since page advances
				// only on success, a failed request asks for the same page again next time.
				GetNearbyEventsUtility.sharedInstance().fetchDataSet(
						new OnJobDoneListener<List<NearbyEvent>>() {

							@Override
							public void onJobDone(int code,
									final List<NearbyEvent> object) {
								try {
									// Waits one second on the thread that delivered the result
									// before touching the list.
									Thread.sleep(1000l);
								} catch (InterruptedException e) {
								}

								// Appends only when the request succeeded with at least one event
								// and the fragment can still use its views; an empty page leaves
								// both the list and page as they are.
								if (code == OnJobDoneListener.JobState.SUCESS && object != null
										&& object.size() > 0
										&& isFragmentReady()) {
									// post queues the change on the UI thread, whichever thread
									// delivered the result.
									listView.post(new Runnable() {

										@Override
										public void run() {
											nearbyEvents.addAll(object);
											adapter.notifyDataSetChanged();
											FeedsFragment.this.page++;
										}
									});
								}

								if (isFragmentReady()) {
									listView.post(new Runnable() {

										@Override
										public void run() {
											listView.removeFooterView(loadingView);
											// Reset whatever the outcome, after the page above has
											// advanced, so a failed load can be retried by
											// scrolling again.
											isLoading = false;
										}
									});
								}
							}
						}, getRequestData(category, location, distance));
			}
		}

		@Override
		public void setLoading(boolean isLoading) {
			this.isLoading = isLoading;
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions map straight into nearbyEvents because the list has no header views and
			// the loading footer comes after the last item.
			NearbyEvent event = nearbyEvents.get(position);
			Intent intent = new Intent(getActivity(), PostDetailActivity.class);
			Bundle b = new Bundle();
			b.putParcelable("key.bundle.event", event);
			intent.putExtras(b);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_x_in,
					R.anim.scale_x_y_out);
		}
	};

	private Location location;

	/**
	 * Location sent as lat/long with each request; while it is null, requests carry no
	 * coordinates.
	 */
	public void setLocation(Location location) {
		this.location = location;
	}

	@Override
	protected void initialize() {

	}

	@Override
	protected String getLogTag() {
		return FeedsFragment.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// A restored non-null list makes onStart skip its initial fetch.
		if (savedInstanceState != null) {
			nearbyEvents = savedInstanceState.getParcelableArrayList(KEY_NEAR_BY_FEEDS_LIST);
			location = savedInstanceState.getParcelable(KEY_LOCATION);
			listIndex = savedInstanceState.getInt(KEY_LIST_INDEX);
		}
	}

	int listIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.fragment_nearby_feeds, null);
		listView = (ListView) rootView.findViewById(R.id.listView);
		categoriesView = (TextView) rootView.findViewById(R.id.categoriesView);

		distanceView = (TextView) rootView.findViewById(R.id.distanceView);
		nothingView = rootView.findViewById(R.id.nothingView);
		layoutRoot = rootView.findViewById(R.id.layoutRoot);
		containerView = rootView.findViewById(R.id.viewContainer);
		invitePeopleEmptyTextView = (TextView) rootView
				.findViewById(R.id.invitePeopleEmptyTextView);

		changeDistanceEmptyTextView = (TextView) rootView
				.findViewById(R.id.changeDistanceEmptyTextView);

		makePostEmptyTextView = (TextView) rootView
				.findViewById(R.id.makePostEmptyTextView);

		// Empty-state actions switch screens through the host's menu fragment, index 2 here and 0
		// for the post action below; both do nothing when the host or its menu is missing.
		invitePeopleEmptyTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity m = (MainActivity) getActivity();
				if (m != null) {
					MenuFragment menu = m.getMenuFragment();
					if (menu != null) {
						menu.performSelect(2);
					}
				}
			}
		});

		// The footer is attached before any adapter exists, so the loading row shows during the
		// first fetch.
		loadingView = inflater.inflate(R.layout.view_loading_indicator, null);
		listView.addFooterView(loadingView);

		changeDistanceEmptyTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						DistanceActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.translate_y_in, R.anim.scale_x_y_out);
			}
		});

		makePostEmptyTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity m = (MainActivity) getActivity();
				if (m != null) {
					MenuFragment menu = m.getMenuFragment();
					if (menu != null) {
						menu.performSelect(0);
					}
				}
			}
		});

		emptyFeedView = rootView.findViewById(R.id.emptyFeedView);

		seekView = rootView.findViewById(R.id.distanceSelectorView);
		distanceSelectedTextView = (TextView) rootView
				.findViewById(R.id.distanceSelectedTextView);

		actionView = rootView.findViewById(R.id.itemsActionView);
		distanceSelectorView = rootView
				.findViewById(R.id.distanceSelectorView);

		distanceSeekView = (SeekBar) rootView.findViewById(R.id.distanceSeekView);
		closeSeekBarView = (ImageView) rootView
				.findViewById(R.id.closeSeekBarView);
		viewAnimation = rootView.findViewById(R.id.viewAnimation);
		animationImageView = (ImageView) rootView
				.findViewById(R.id.animateImageView);

		userImageView = (CircleNetworkImageView) rootView
				.findViewById(R.id.userImageView);

		if (LetsGoApplication.getCurrentUser() != null) {
			userImageView.setImageUrl(LetsGoApplication.getCurrentUser()
					.getPictureMid(), LetsGoApplication.imageLoader);
			userImageView.setDefaultImageResId(R.drawable.default_loader);
		}

		// Closing the distance panel slides it out, slides the action row back in and, when that
		// ends, reloads from page 1 with the distance the slider holds now; moving the slider by
		// itself only stores the value.
		closeSeekBarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Animation translateXOut = AnimationUtils.loadAnimation(
						getActivity(), R.anim.translate_x_distance_out_s);
				translateXOut
						.setAnimationListener(new BaseAnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								actionView.setVisibility(View.VISIBLE);

								Animation translateXIn = AnimationUtils
										.loadAnimation(getActivity(),
												R.anim.translate_x_distance_in_s);
								translateXIn
										.setAnimationListener(new BaseAnimationListener() {

											@Override
											public void onAnimationEnd(
													Animation animation) {
												distanceSelectorView
														.setVisibility(View.GONE);
												page = 1;
												GetNearbyEventsUtility
														.sharedInstance()
														.fetchDataSet(
																new OnJobDoneListener<List<NearbyEvent>>() {

																	@Override
																	public void onJobDone(
																			int code,
																			final List<NearbyEvent> object) {
																		// Any non-empty result replaces the list; a null or
																		// empty one clears the adapter and shows the
																		// empty-feed view.
																		if (object != null
																				&& object.size() > 0) {
																			if (isFragmentReady()) {

																				adapter = new NearbyEventAdapter(
																						getActivity(),
																						object);
																				listView.post(new Runnable() {

																					@Override
																					public void run() {
																						// The footer is attached before setAdapter and
																						// detached right after, so the ListView takes the
																						// new adapter with footer support and later scroll
																						// loads can attach and detach the loading row.
																						listView.addFooterView(loadingView);
																						nearbyEvents = object;

																						listView.setAdapter(adapter);
																						listView.setOnItemClickListener(itemClickListener);
																						listView.setOnScrollListener(scrollListener);
																						listView.removeFooterView(loadingView);
																						// Paging is enabled again only once the new adapter
																						// is in place.
																						scrollListener.setLoading(false);
																						page++;
																						if (emptyFeedView
																								.getVisibility() == View.VISIBLE) {
																							hideEmptyView();
																						}
																					}
																				});
																			}
																		} else {
																			listView.post(new Runnable() {

																				@Override
																				public void run() {
																					showEmptyView();
																				}
																			});
																		}

																	}
																},
																getRequestData(
																		category,
																		location,
																		distance));

											}
										});
								actionView.setAnimation(translateXIn);
								actionView.startAnimation(translateXIn);
							}
						});
				distanceSelectorView.setAnimation(translateXOut);
				distanceSelectorView.startAnimation(translateXOut);
			}
		});

		// Distance is stored as decimal text under this key; a missing or empty value falls back
		// to 100, the slider's maximum.
		String val = getSharedKey("prefs.key.distance");

		if (StringUtility.isNullOrEmpty(val)) {
			val = "100";
		}

		int progress = Integer.parseInt(val);

		distanceSeekView.setMax(100);
		distanceSeekView.setProgress(progress);
		distanceSelectedTextView.setText(progress + " miles");
		distance = progress;
		distanceSeekView
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Only user drags update distance and the stored preference; the
						// setProgress calls in onCreateView and onStart report fromUser false, so
						// they do not write back.
						if (fromUser) {
							distance = progress;
							distanceSelectedTextView.setText(distance
									+ " miles");
							putSharedeKey("prefs.key.distance", ""
									+ progress);
						}
					}
				});

		// Scale and alpha run together on the pulsing avatar image while the first load is
		// pending; hideUserCircleView later slides it away.
		Animation alphaAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.circle_anim_alpha);
		Animation scaleAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.circle_image_anim_infinate);

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(scaleAnim);
		set.addAnimation(alphaAnim);
		animationImageView.setAnimation(set);

		animationImageView.startAnimation(set);

		this.rootView = rootView;
		return rootView;
	}

	View rootView;

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalyticsUtil.trackView("NearByEvents");
	}

	View emptyFeedView;

	@Override
	public void onStart() {
		super.onStart();

		// Re-reads the stored distance on every start so the slider, its label and the request
		// radius match the saved value.
		String val = getSharedKey("prefs.key.distance");

		if (StringUtility.isNullOrEmpty(val != null ? val.trim() : val)) {
			val = "100";
		}

		int progress = Integer.parseInt(val);

		distanceSeekView.setMax(100);
		distanceSeekView.setProgress(progress);
		distanceSelectedTextView.setText(progress + " miles");
		distance = progress;

		// The action bar colour, title and refresh button belong to the host activity and are set
		// again on every start.
		MainActivity m = (MainActivity) getActivity();
		if (m != null) {
			m.switchActionBarColor(getResources().getColor(R.color.actionbar));
			m.setRightText("Nearby", true, R.drawable.refresh);
			m.setListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Refresh works only after the first load succeeded; it shows a loader dialog
					// that is dismissed when the result arrives, whatever the result is.
					if (isFeedSeen) {
						final LoaderFragment loader = new LoaderFragment();
						FragmentTransaction trans = getChildFragmentManager()
								.beginTransaction();
						trans.add(loader, "system_loading");
						trans.commitAllowingStateLoss();

						page = 1;

						// Refresh requests the chosen category and the current distance,
						// starting from page 1.
						GetNearbyEventsUtility.sharedInstance()
								.fetchDataSet(
										new OnJobDoneListener<List<NearbyEvent>>() {

											@Override
											public void onJobDone(
													final int code,
													final List<NearbyEvent> objects) {
												listView.post(new Runnable() {

													@Override
													public void run() {
														if (loader != null
																&& loader.isAdded()) {
															loader.dismissAllowingStateLoss();
														}
													}
												});

												if (objects != null
														&& objects.size() > 0) {
													if (listView != null
															&& isFragmentReady()) {
														nearbyEvents = objects;
														adapter = new NearbyEventAdapter(
																getActivity(),
																nearbyEvents);
														listView.post(new Runnable() {

															@Override
															public void run() {
																listView.addFooterView(loadingView);
																listView.setAdapter(adapter);
																listView.setOnItemClickListener(itemClickListener);
																listView.setOnScrollListener(scrollListener);
																listView.removeFooterView(loadingView);
																// The scroll listener is cleared and enabled again
																// only after the new adapter is set.
																scrollListener
																		.clear();
																scrollListener
																		.setLoading(false);
																page++;
																if (emptyFeedView
																		.getVisibility() == View.VISIBLE) {
																	hideEmptyView();
																}
															}
														});
													}
												} else {
													listView.post(new Runnable() {

														@Override
														public void run() {
															showEmptyView();
														}
													});
												}

											}
										}, getRequestData(category, location,
										distance));
					}

				}
			});
		}

		// The initial load runs only when no list was restored, and it always asks for all
		// categories by passing a null category.
		if (isFragmentReady() && nearbyEvents == null) {
			GetNearbyEventsUtility.sharedInstance().fetchDataSet(
					new OnJobDoneListener<List<NearbyEvent>>() {

						@Override
						public void onJobDone(int code,
								final List<NearbyEvent> objects) {
							if (objects != null && objects.size() > 0) {
								if (listView != null && isFragmentReady()) {
									nearbyEvents = objects;
									adapter = new NearbyEventAdapter(
											getActivity(), nearbyEvents);
									listView.post(new Runnable() {

										@Override
										public void run() {
											// On success the list is installed, isFeedSeen enables
											// refresh and the pulsing avatar gives way to the list
											// container; the footer attached in onCreateView is
											// detached after setAdapter.
											listView.setAdapter(adapter);
											listView.setOnItemClickListener(itemClickListener);
											listView.setOnScrollListener(scrollListener);
											isFeedSeen = true;
											page++;

											hideUserCircleView();
											scrollListener.clear();
											scrollListener.setLoading(false);
											listView.removeFooterView(loadingView);

										}
									});
								}
							} else {
								// No events on the first load shows the nothing view and keeps
								// refresh disabled.
								listView.post(new Runnable() {

									@Override
									public void run() {
										isFeedSeen = false;
										showNothingView();

									}
								});
							}

						}
					}, getRequestData(null, location, distance));
		}
		// Picking a category stores it, restarts from page 1 and puts the category's name in the
		// action bar, or "Nearby" when its id is -1.
		categoriesView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CategoryDialog dialog = new CategoryDialog();

				dialog.setCategory(LetsGoApplication.getCategories());
				dialog.setCategoryListener(new CategoryDialog.OnCategorySelectListener() {

					@Override
					public void onSelectCategory(final Category category) {
						FeedsFragment.this.category = category;
						page = 1;
						GetNearbyEventsUtility.sharedInstance().fetchDataSet(
								new OnJobDoneListener<List<NearbyEvent>>() {

									@Override
									public void onJobDone(int code,
											final List<NearbyEvent> object) {

										if (code == OnJobDoneListener.JobState.SUCESS && object != null
												&& object.size() > 0) {
											if (isFragmentReady()) {
												adapter = new NearbyEventAdapter(
														getActivity(), object);
												listView.post(new Runnable() {

													@Override
													public void run() {
														listView.addFooterView(loadingView);
														nearbyEvents = object;
														listView.setAdapter(adapter);
														listView.setOnItemClickListener(itemClickListener);
														listView.setOnScrollListener(scrollListener);
														listView.removeFooterView(loadingView);
														scrollListener
																.setLoading(false);
														page++;
														if (emptyFeedView
																.getVisibility() == View.VISIBLE) {
															hideEmptyView();
														}
													}
												});
											}
										} else {
											listView.post(new Runnable() {

												@Override
												public void run() {
													showEmptyView();

												}
											});
										}

									}
								}, getRequestData(category, location, distance));
						if (category.getId() == -1) {
							m.setRightText("Nearby", true, R.drawable.refresh);
						} else {
							m.setRightText(category.getName(), true,
									R.drawable.refresh);
						}
					}
				});

				FragmentTransaction trans = getChildFragmentManager()
						.beginTransaction();
				trans.add(dialog, "category_fragment");
				trans.commitAllowingStateLoss();
			}
		});

		// Opening the distance panel slides the action row out and the selector in; the row is
		// hidden once the selector has finished entering.
		distanceView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Animation translateXOut = AnimationUtils.loadAnimation(
						getActivity(), R.anim.translate_x_distance_out);
				translateXOut
						.setAnimationListener(new BaseAnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								distanceSelectorView.setVisibility(View.VISIBLE);

								Animation translateXIn = AnimationUtils
										.loadAnimation(getActivity(),
												R.anim.translate_x_distance_in);
								translateXIn
										.setAnimationListener(new BaseAnimationListener() {

											@Override
											public void onAnimationEnd(
													Animation animation) {
												actionView
														.setVisibility(View.GONE);

											}
										});
								distanceSelectorView.setAnimation(translateXIn);
								distanceSelectorView
										.startAnimation(translateXIn);
							}
						});
				actionView.setAnimation(translateXOut);
				actionView.startAnimation(translateXOut);
			}
		});

	}

	/**
	 * Builds the JSON body for one page of nearby events: size 10, distance as text with is_miles
	 * "1", the page field and the device token. For example distance 25, no category and page 1
	 * give distance "25", cId "-1" and page 1. Coordinates come from the location field and are
	 * left out when it is null. If a put throws, the object built so far is returned.
	 */
	JSONObject getRequestData(Category c, Location l, int distance) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("t", 9);
			json.put("distance", String.valueOf(distance));
			json.put("device_token", LetsGoApplication.getToken());
			json.put("cId", c == null ? "-1" : Integer.valueOf(c.getId()));
			json.put("size", "10");
			json.put("page", page);
			json.put("is_miles", "1");
			json.put("dvt", 2);
			if (location != null) {
				json.put("lat", String.valueOf(location.getLatitude()));
				json.put("long", String.valueOf(location.getLongitude()));
			}
			// Logs the radius through the base class at error level.
			log(Log.ERROR, String.valueOf(distance));
		} catch (Exception e) {
		}

		return json;
	}

	/**
	 * Runs once the first load has events: the avatar view slides out and, when it ends, the list
	 * container slides in and the avatar view is hidden. The nothing view slides out at the same
	 * time and is hidden when its animation ends.
	 */
	void hideUserCircleView() {

		viewAnimation.clearAnimation();

		Animation yAnimationOut = AnimationUtils.loadAnimation(getActivity(),
				R.anim.trans_y_out);
		yAnimationOut.setAnimationListener(new BaseAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {

				containerView.setVisibility(View.VISIBLE);
				Animation yAnimationIn = AnimationUtils.loadAnimation(
						getActivity(), R.anim.translate_y_in);
				yAnimationIn.setAnimationListener(new BaseAnimationListener() {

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

		Animation yAnimationOutActions = AnimationUtils.loadAnimation(
				getActivity(), R.anim.trans_y_out);
		yAnimationOutActions
				.setAnimationListener(new BaseAnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						super.onAnimationEnd(animation);
						nothingView.setVisibility(View.GONE);

					}
				});

		nothingView.setAnimation(yAnimationOutActions);
		nothingView.startAnimation(yAnimationOutActions);

	}

	/**
	 * Makes the nothing view for an empty first load visible, with the slide-in animation attached
	 * to it.
	 */
	void showNothingView() {
		Animation a = AnimationUtils.loadAnimation(getActivity(),
				R.anim.translate_y_in);
		nothingView.setAnimation(a);

		nothingView.setAnimation(a);

		nothingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Empty state for later queries: clears the adapter so no earlier events stay on screen, then
	 * slides the empty-feed view in.
	 */
	void showEmptyView() {
		listView.setAdapter(null);
		Animation a = AnimationUtils.loadAnimation(getActivity(),
				R.anim.translate_x_in);
		emptyFeedView.setAnimation(a);

		emptyFeedView.startAnimation(a);

		emptyFeedView.setVisibility(View.VISIBLE);
	}

	/**
	 * Slides the empty-feed view out and hides it when the animation ends; the avatar view is
	 * hidden at once.
	 */
	void hideEmptyView() {
		Animation a = AnimationUtils.loadAnimation(getActivity(),
				R.anim.translate_x_out);
		a.setAnimationListener(new BaseAnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				emptyFeedView.setVisibility(View.GONE);
			}
		});
		emptyFeedView.setAnimation(a);

		emptyFeedView.startAnimation(a);
		viewAnimation.setVisibility(View.GONE);
	}

	/**
	 * commit writes synchronously, so the value is stored before the method returns; nothing is
	 * written when no preferences object is returned.
	 */
	void putSharedeKey(String key, String value) {
		SharedPreferences pref = getSharedPreferece();
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			edit.putString(key, value);
			edit.commit();
		}
	}

	/**
	 * Returns null when the key is absent, which callers handle like an empty value and replace
	 * with "100".
	 */
	String getSharedKey(String key) {
		SharedPreferences pref = getSharedPreferece();
		String data = null;
		if (pref != null) {
			if (pref.contains(key)) {
				data = pref.getString(key, null);
			}
		}
		return data;
	}

	/**
	 * Uses a private preferences file named after the app's package, and needs the fragment to be
	 * attached to an activity.
	 */
	SharedPreferences getSharedPreferece() {
		return getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);
	}

	@Override
	public void onStop() {
		super.onStop();

		if (layoutRoot != null) {
		}
	}
}
