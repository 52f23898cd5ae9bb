/*
 * Shows one user's profile. onCreate binds the views and reads the user and an invite flag from
 * saved state or, failing that, from the intent. onStart shows the name, age and picture at once,
 * then requests the full profile with getRequestObject(14). When that answer arrives it replaces
 * user and, on the UI thread, fills the stats and wires the block, report and invite actions. If
 * photos are not loaded yet, onStart also requests them with getRequestObject(26), puts the
 * profile picture at the front of the list and posts a LoadPhotoEvent; onLoadPhotos answers that
 * event by building the album pager.
 */
package org.fs.letsgo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.fs.letsgo.adapter.AlbumStatePager;
import org.fs.letsgo.adapter.InterestAdapter;
import org.fs.letsgo.core.BaseActivity;
import org.fs.letsgo.core.ExpandableHeightGridView;
import org.fs.letsgo.core.OverScrollView;
import org.fs.letsgo.event.LoadPhotoEvent;
import org.fs.letsgo.fragment.LoaderFragment;
import org.fs.letsgo.fragment.SystemDialog;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.Friend;
import org.fs.letsgo.model.Like;
import org.fs.letsgo.model.Photo;
import org.fs.letsgo.model.Profile;
import org.fs.letsgo.model.User;
import org.fs.letsgo.util.GoogleAnalyticsUtil;
import org.fs.letsgo.util.StringUtility;
import org.fs.letsgo.utility.BlockUserUtility;
import org.fs.letsgo.utility.GetPhotosUtility;
import org.fs.letsgo.utility.UserProfileUtility;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDetailActivity extends BaseActivity {

	private View rightView;
	private Button inviteView;
	private NetworkImageView imageView;
	private OverScrollView scrollView;
	private TypedValue typedValue = new TypedValue();

	private TextView nameView;
	private TextView activeView;
	private TextView distanceView;
	private TextView aboutView;
	private TextView postsView;
	private TextView blockUserView;
	private TextView reportUserView;
	private ExpandableHeightGridView interestListView;
	private View inviteContainerView;
	private View viewBack;

	public static final String KEY_USER_TEMP = "bundle.key.user_temp";
	public static final String KEY_USER = "bundle.key.user";
	private User user;
	private ViewPager viewPager;
	private CirclePageIndicator circlePagerIndicator;
	private List<Friend> friends;
	/**
	 * Stays null until the photo request succeeds; onStart and onLoadPhotos both check it.
	 */
	private List<Photo> photos;
	private List<String> collection;
	private List<Like> likes;
	private Profile profile;
	/**
	 * Only an incoming "0" turns this off; onSaveInstanceState writes it back as "1" or "0".
	 */
	private boolean allowInviteUser = true;

	private InterestAdapter interestAdapter;

	public static final String KEY_ALLOW_INVITE = "bundle.key.allow_invite";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		scrollView = (OverScrollView) findViewById(R.id.scroolView);
		imageView = (NetworkImageView) findViewById(R.id.imageView);
		imageView.setDefaultImageResId(R.drawable.default_loader);
		nameView = (TextView) findViewById(R.id.nameView);
		activeView = (TextView) findViewById(R.id.activeView);
		distanceView = (TextView) findViewById(R.id.distanceView);
		aboutView = (TextView) findViewById(R.id.aboutView);
		postsView = (TextView) findViewById(R.id.postsView);
		postsView = (TextView) findViewById(R.id.postsView);
		blockUserView = (TextView) findViewById(R.id.blockUserView);
		reportUserView = (TextView) findViewById(R.id.reportUserView);
		inviteContainerView = findViewById(R.id.inviteContainerView);
		inviteView = (Button) findViewById(R.id.inviteView);
		viewBack = findViewById(R.id.viewBack);
		interestListView = (ExpandableHeightGridView) findViewById(R.id.interestListView);
		interestListView.setExpanded(true);

		circlePagerIndicator = (CirclePageIndicator) findViewById(R.id.viewPagerIndicator);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// Stays "" when there are no extras; TextUtils.equals also accepts null, so a missing flag
		// keeps invites allowed.
		String allowInvite = "";
		// Saved state (onSaveInstanceState) takes precedence over the intent extras.
		if (savedInstanceState != null) {
			user = savedInstanceState.getParcelable(KEY_USER);
			allowInvite = savedInstanceState.getString(KEY_ALLOW_INVITE);
			
		} else {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				user = extras.getParcelable(KEY_USER);
				allowInvite = extras.getString(KEY_ALLOW_INVITE);
			}
		}
		if (TextUtils.equals(allowInvite, "0")) {
			allowInviteUser = false;
		}
		 else {
			allowInviteUser = true;
		}
	}

	/**
	 * Builds the same fields as getRequestObject(29); it returns null if the JSON cannot be built,
	 * and it needs user to be non-null.
	 */
	JSONObject getBlockData() {
		JSONObject data = null;
		try {
			data = new JSONObject();
			data.put("t", 29);
			data.put("uId", user.getId());
			data.put("device_token", LetsGoApplication.getToken());
			data.put("dvt", 2);
		} catch (JSONException e) {
			data = null;
		}
		return data;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(KEY_USER, user);
		outState.putString(KEY_ALLOW_INVITE, allowInviteUser ? "1" : "0");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, the home button included, closes the screen with the slide-out animation.
		finish();
		overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_x_out);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initialize() {
	}

	/**
	 * Ids are compared ignoring case; the result is false if either user is null.
	 */
	boolean isSameUser(User lhs, User rhs) {
		return lhs != null && rhs != null
				&& lhs.getId().equalsIgnoreCase(rhs.getId());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Without a user nothing is loaded, but the scroll position is still reset below.
		if (!isFinishing() && user != null) {
			GoogleAnalyticsUtil.trackView("ViewDetailedProfile", user.getId());
			viewBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			// url and name come from the user given to this screen; the fetched profile replaces
			// user later, but the picture and name set below stay as they are.
			String url = user.getPictureBiggest();
			String name = user.getName();
			UserProfileUtility.sharedInstance().fetchDataSet(
					new OnJobDoneListener<org.fs.letsgo.model.Profile>() {

						@Override
						public void onJobDone(int state,
								org.fs.letsgo.model.Profile object) {
							// A null profile leaves only the name and picture on screen.
							if (object != null) {
								user = object.getUser();
								profile = object;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										activeView.setText(user
												.getLastActiveSummary());
										distanceView.setText(user
												.getDistanceSummary());
										aboutView.setText(user.getAbout());

										// The "s" is added only when the count is above 1, so "0"
										// and "1" read "post" and "3" reads "3 posts". A count that
										// is not a number reads "post", as its click opens nothing.
										String htmlFormat = "<font color=\"%s\"><b>%s</b></font> <font color=\"%s\">post%s</font>";

										String htmlText = String.format(
												htmlFormat, "#38b9cc",
												user.getTotalPost(), "#000000",
												!TextUtils.isEmpty(user.getTotalPost())
														&& TextUtils.isDigitsOnly(user.getTotalPost())
														&& Integer.valueOf(
														user.getTotalPost())
														.intValue() > 1 ? "s"
														: "");
										postsView.setText(Html
												.fromHtml(htmlText));

										postsView
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														int total = 0;
														try {
															// A total that does not parse stays 0, so only a
															// positive post count opens UserPostsActivity.
															total = Integer.parseInt(user.getTotalPost());
														} catch (NumberFormatException e1) {
															e1.printStackTrace();
														}
														if (total > 0) {
															Intent intent = new Intent(ProfileDetailActivity.this, UserPostsActivity.class);
															intent.putExtra("bundle.item.user", user);
															startActivity(intent);
															overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
														}
													}
												});

										blockUserView
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														// After OK in the confirmation, a loader is shown
														// and the block request goes out. A reply of "OK",
														// compared ignoring case, shows the success dialog.
														// The loader is dismissed whatever the reply, as
														// long as it is still added.
														final SystemDialog dialog = new SystemDialog();
														dialog.setTitleText("Block User");
														dialog.setContentText("Are you sure you want to block "
																+ user.getName()
																+ ". This user will not be able to communicate with you.");
														dialog.setOnSelectListener(new SystemDialog.OnSelectOptionListener() {

															@Override
															public void onSelect(
																	int selection) {
																if (selection == SystemDialog.Selection.OK) {
																	final LoaderFragment loader = new LoaderFragment();
																	FragmentTransaction trans = getSupportFragmentManager()
																			.beginTransaction();
																	trans.add(
																			loader,
																			"loading_fragment");
																	trans.commitAllowingStateLoss();
																	BlockUserUtility
																			.sharedInstance()
																			.fetchDataSet(
																					new OnJobDoneListener<String>() {

																						@Override
																						public void onJobDone(
																								int jobState,
																								String object) {
																							if ("OK".equalsIgnoreCase(object)) {
																								SystemDialog dialog = new SystemDialog();
																								dialog.setTitleText("Blocked "
																										+ user.getName());
																								dialog.setContentText("You've successfully blocked "
																										+ user.getName());
																								dialog.setCancelInvisible(true);
																								FragmentTransaction trans = getSupportFragmentManager()
																										.beginTransaction();
																								trans.add(
																										dialog,
																										"success_system_dialog");
																								trans.commitAllowingStateLoss();
																							}
																							// The check avoids dismissing a loader that has
																							// already been removed.
																							if (loader.isAdded())
																								loader.dismissAllowingStateLoss();
																						}
																					},
																					getBlockData());

																}
															}
														});
														FragmentTransaction trans = getSupportFragmentManager()
																.beginTransaction();
														trans.add(
																dialog,
																"system_dialog_block_user");
														trans.commitAllowingStateLoss();
													}
												});

										reportUserView
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														// The report screen gets the user's name, the USER
														// report type and the user's id.
														Intent intent = new Intent(
																ProfileDetailActivity.this,
																ReportActivity.class);
														intent.putExtra(
																"bundle.text",
																user.getName());
														intent.putExtra(
																"bundle.type",
																ReportActivity.ReportType.USER);
														intent.putExtra(
																"budnle.id",
																user.getId());
														startActivity(intent);
														overridePendingTransition(
																R.anim.translate_x_in,
																R.anim.scale_x_y_out);
													}
												});

										interestAdapter = new InterestAdapter(
												ProfileDetailActivity.this,
												user.getCategoriesSelected(),
												InterestAdapter.ViewMode.View);
										interestListView
												.setAdapter(interestAdapter);

										// Users cannot block or report themselves, so both actions
										// are hidden on the current user's own profile.
										if (isSameUser(
												LetsGoApplication.getCurrentUser(),
												user)) {
											blockUserView
													.setVisibility(View.GONE);
											reportUserView
													.setVisibility(View.GONE);
										} else {
											blockUserView
													.setVisibility(View.VISIBLE);
											reportUserView
													.setVisibility(View.VISIBLE);
										}
										// The invite area appears only when the profile has
										// invites on. When allowInviteUser is false, a tap shows
										// an explanation instead of opening InviteFeedsActivity.
										if (user.getInviteOn()) {
											inviteContainerView
													.setVisibility(View.VISIBLE);
											inviteView
													.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															
															if (allowInviteUser) {
																Intent intent = new Intent(
																		ProfileDetailActivity.this,
																		InviteFeedsActivity.class);
																Bundle extra = new Bundle();
																extra.putParcelable(
																		"bundle.user",
																		user);
																intent.putExtras(extra);
																startActivity(intent);
																overridePendingTransition(
																		R.anim.translate_x_in,
																		R.anim.scale_x_y_out);
															}
															else {
																SystemDialog dialog = new SystemDialog();
																dialog.setTitleText("Sorry!");
																dialog.setContentText("This user already responded to your activity.Please go back to the \"List of responders\" and invite the user by using the checkbox on the right.");
																dialog.setCancelInvisible(true);
																FragmentTransaction trans = getSupportFragmentManager()
																		.beginTransaction();
																trans.add(
																		dialog,
																		"alert_system_dialog");
																trans.commitAllowingStateLoss();
															}
														}
													});
										} else {
											inviteContainerView
													.setVisibility(View.GONE);
										}
									}
								});
							}
						}
					}, getRequestObject(14));
			if (!StringUtility.isNullOrEmpty(user.getBirthday())) {
				// Only the date part before "T" is used, split on "-" into year, month and day.
				String[] birthdayInfor = user.getBirthday().split("T");
				if (birthdayInfor != null && birthdayInfor.length > 0) {
					String[] yyMMdd = birthdayInfor[0].split("-");
					// Calendar months are zero-based
					Calendar cal = new GregorianCalendar(
							Integer.parseInt(yyMMdd[0]),
							Integer.parseInt(yyMMdd[1]) - 1,
							Integer.parseInt(yyMMdd[2]));
					Calendar now = new GregorianCalendar();
					// A year difference of 34 with the birth month later in the year than the
					// current month becomes 33. The same happens when the months match and the
					// birth day is still ahead.
					int age = (now.get(Calendar.YEAR) - cal.get(Calendar.YEAR));
					if ((cal.get(Calendar.MONTH) > now.get(Calendar.MONTH))
							|| (cal.get(Calendar.MONTH) == now
									.get(Calendar.MONTH) && cal
									.get(Calendar.DAY_OF_MONTH) > now
									.get(Calendar.DATE))) {
						age--;
					}
					// An age of 0 or less is not added to the name.
					if (age > 0)
						name += ", " + age;
				}
			}
			imageView.setImageUrl(url, LetsGoApplication.imageLoader);
			nameView.setText(name);
			// Checking photos keeps a later onStart from requesting the album again once it is
			// loaded.
			if (photos == null) {
				GetPhotosUtility.sharedInstance().fetchDataSet(
						new OnJobDoneListener<List<Photo>>() {

							@Override
							public void onJobDone(int state,
									List<Photo> object) {
								// If the request fails, photos stays null, so onLoadPhotos ignores
								// the event.
								if (state == OnJobDoneListener.JobState.SUCESS) {
									if (object != null && object.size() > 0) {
										photos = object;
									} else {
										photos = new ArrayList<Photo>();
									}
									// the profile picture is shown first, with id "0"
									boolean addProfilePhoto = false;
									// The profile picture is put at the front when the list is
									// empty or its first id is empty or not "0", so a list that
									// already starts with it gets no second copy.
									if (photos.size() > 0) {
										Photo p = photos.get(0);
										if (TextUtils.isEmpty(p.getId())) {
											addProfilePhoto = true;
										} else {
											if (!p.getId().equals("0")) {
												addProfilePhoto = true;
											}
										}
									} else {
										addProfilePhoto = true;
									}

									if (addProfilePhoto) {
										photos.add(0, new Photo(
												"0",
												user.getPictureSmall(),
												user.getPictureMid(),
												user.getPictureBig()));
									}
									// The pager is built in onLoadPhotos, which the bus calls for
									// this event through its Subscribe method.
									getBus().post(new LoadPhotoEvent());
								}
							}
						}, getRequestObject(26));
			}
		}
		scrollView.smoothScrollTo(0, 0);
	}

	@Subscribe
	public void onLoadPhotos(LoadPhotoEvent loadPhotoEvent) {
		// The event of another instance (as the one before a recreation) can come while this one's
		// photos are still loading; its own event follows when they are in.
		if (photos == null) {
			return;
		}
		// Each event builds a new adapter over the current list and reattaches the indicator.
		AlbumStatePager albumStatePager = new AlbumStatePager(
				getSupportFragmentManager(), photos);
		viewPager.setAdapter(albumStatePager);
		circlePagerIndicator.setPageColor(getResources().getColor(
				R.color.layout_background));
		circlePagerIndicator.setFillColor(getResources().getColor(
				R.color.profile_pager_selected));
		circlePagerIndicator.setStrokeColor(getResources().getColor(
				R.color.actionbar));
		circlePagerIndicator.setViewPager(viewPager);
	}

	@Override
	protected String getLogTag() {
		return ProfileDetailActivity.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnalbled() {
		return true;
	}

	/**
	 * Builds the request body from the given type, the user's id and the app token; it needs user
	 * to be non-null and returns null if the JSON cannot be built.
	 */
	JSONObject getRequestObject(int type) {
		JSONObject data = null;
		try {
			data = new JSONObject();
			data.put("t", type);
			data.put("uId", user.getId());
			data.put("device_token", LetsGoApplication.getToken());
			data.put("dvt", 2);
		} catch (JSONException e) {
			data = null;
		}
		return data;
	}
}
