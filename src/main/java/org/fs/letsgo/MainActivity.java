/*
 * Runs the main screen: a left sliding menu whose MenuFragment chooses which content fragment
 * fills content_frame, plus a custom view on the right of the action bar. onCreate sets up the
 * menu, handles an incoming deep-link URI and wires three MenuFragment listeners that all lead to
 * select, which clears the back stack and swaps in the fragment matching the item's name. onStart
 * and onResume send JSON requests through utility singletons for app sync, categories, location
 * and push registration, and keep the results in LetsGoApplication. The public setRightText,
 * setListener and switchActionBarColor methods let other code adjust the action bar.
 */
package org.fs.letsgo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.List;
import java.util.Locale;

import org.fs.android.push.utils.GooglePlayServiceUtilities;
import org.fs.letsgo.core.BaseSlidingActivity;
import org.fs.letsgo.fragment.ApplicationSettingsFragment;
import org.fs.letsgo.fragment.FeedsFragment;
import org.fs.letsgo.fragment.HelpFragment;
import org.fs.letsgo.fragment.InvitationsFragment;
import org.fs.letsgo.fragment.MakePostFragment;
import org.fs.letsgo.fragment.MenuFragment;
import org.fs.letsgo.fragment.MessagesFragment;
import org.fs.letsgo.fragment.MyPostFragment;
import org.fs.letsgo.fragment.NotificationsFragment;
import org.fs.letsgo.fragment.PeopleFragment;
import org.fs.letsgo.fragment.PostDetailFragment;
import org.fs.letsgo.fragment.ProfileFragment;
import org.fs.letsgo.fragment.RateApplicationFragment;
import org.fs.letsgo.fragment.SearchOverMapFragment;
import org.fs.letsgo.fragment.ShareDialog;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.listener.OnMenuOutterSelectedListener;
import org.fs.letsgo.model.AdditionalData;
import org.fs.letsgo.model.AppSync;
import org.fs.letsgo.model.Category;
import org.fs.letsgo.model.MenuItem;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.model.Push;
import org.fs.letsgo.util.AppUtil;
import org.fs.letsgo.util.Dips;
import org.fs.letsgo.util.StringUtility;
import org.fs.letsgo.utility.AppSyncUtility;
import org.fs.letsgo.utility.GetCategoriesUtility;
import org.fs.letsgo.utility.MyLocationUtility;
import org.fs.letsgo.utility.NearbyEventById;
import org.fs.letsgo.utility.PushUtility;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseSlidingActivity {

	/**
	 * Created in onCreate and placed in menu_frame; getMenuFragment looks it up again from
	 * menu_frame if this field is null.
	 */
	private MenuFragment menuFragment = null;
	/**
	 * Starts true so the first onStart runs the app sync; the sync callback clears it, so later
	 * onStart calls skip the sync once a result has arrived.
	 */
	boolean isSync = true;
	
	/**
	 * Screen name taken from the launching intent; the first menu load opens it instead of the
	 * default and then clears it.
	 */
	private String menu_title = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
		    // If the extra is absent, getString returns null, and the TextUtils.isEmpty check in
		    // onLoaded treats null the same as an empty title.
		    menu_title = extras.getString("message_key_menu_title");
		}

		setContentView(R.layout.view_content);

		// set the Behind View
		setBehindContentView(R.layout.view_menu);
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		// The menu slides in from the left; TOUCHMODE_MARGIN lets a swipe open it only from the
		// screen edge, so content gestures are left alone.
		sm.setMode(SlidingMenu.LEFT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);

		// Runs before the menu is built, so a deep link can start its event request or switch to
		// StartUpActivity early.
		schemeCall();
		menuFragment = new MenuFragment();
		
		menuFragment.setMenuLoadedListener(new MenuFragment.OnMenuLoadedListener() {
			@Override
			public void onLoaded() {
				// With no title passed in, the default screen is the nearby-posts feed; force is
				// true so select always acts here.
				if ( TextUtils.isEmpty(menu_title) ) {
					/* here user will be redirected to nearby post screen */
					MenuItem item = new MenuItem("posts nearby", 0);
					select(item, true);
				}else {
					MenuItem item = new MenuItem(menu_title, 0);
					select(item, true);
					// Clearing the title means a later reload of the menu opens the default feed,
					// not the deep-linked screen again.
					menu_title = "";
				}
				
			}
		});
		
		menuFragment.setMenuItemSelectedListener(new MenuFragment.OnMenuItemSelectedListener() {

			@Override
			public void onSelected(MenuItem item, boolean fromDetailScreen) {
				
				// The toggle that closes the menu waits 400 ms, so the content change below begins
				// before the menu slides shut.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						toggle();
					}
				}, 400);
				
				// Inviting people opens a share dialog over the current screen and does not
				// replace content_frame.
				if ( "invite people".equalsIgnoreCase(item.getName()) ) {
					ShareDialog share = new ShareDialog();
					FragmentTransaction trans = getFragmentTransaction();
					trans.add(share, "share_system_dialog");
					trans.commitAllowingStateLoss();
				}else {
					
					// When the caller did not flag a detail screen, the flag is worked out from
					// whatever fragment fills content_frame: true only for a PostDetailFragment.
					// That flag becomes select's force argument, and select returns without
					// changing anything when it is false.
					if (!fromDetailScreen) {
						Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
	 					
						if ( fragment != null && fragment instanceof PostDetailFragment ) {
							fromDetailScreen = true;
						}else {
							fromDetailScreen = false;
						}
					}
					
					select(item, fromDetailScreen);
				}
			}
		});
				
		// Selections made from outside the menu list always force the switch.
		menuFragment.setMenuItemOuterSelectedListener(new OnMenuOutterSelectedListener() {
			@Override
			public void onOutterSelect(MenuItem item) {
				select(item, true);
			}
		});

		// commitAllowingStateLoss lets the commit go through even if the activity state has
		// already been saved, at the cost of losing it on restore.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuFragment).commitAllowingStateLoss();
		
		// The login count is read from the private rate.prefs file; a missing key gives 0, which
		// never shows the dialog.
		SharedPreferences prefs = getSharedPreferences("rate.prefs", MODE_PRIVATE);
		if ( prefs != null ) {
		
			int count = prefs.getInt("prefs.key.login.count", 0);
			// The rating dialog appears once the stored count is 5 or more. Integer.MAX_VALUE
			// itself is excluded. StartUpActivity counts each sign-in.
			if ( count >= 5 && count < Integer.MAX_VALUE && count > Integer.MIN_VALUE) {
			
				RateApplicationFragment rateDialog = new RateApplicationFragment();
				FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
				// Added with no container and only the tag, so it does not touch content_frame.
				trans.add(rateDialog, "rate_system_dialog");
				trans.commitAllowingStateLoss();
			}
		}

	}

	/**
	 * Every call with force true first empties the whole back stack, so after any branch below the
	 * stack holds at most the one new entry. Names are matched ignoring case, so "Posts Nearby"
	 * and "posts nearby" lead to the same screen. A name that matches no branch still pops the
	 * back stack and shows nothing new.
	 */
	public void select(MenuItem item, boolean force){
		if ( !force ) {
			return;
		}
		
		// POP_BACK_STACK_INCLUSIVE with a null name pops every entry, not just the top one.
		getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		
		if ("create a post".equalsIgnoreCase(item.getName())) {
			MakePostFragment makePostFragment = new MakePostFragment();
			if ( location != null ) {
				// The fragment gets its own copy of the inherited location, so later changes to
				// the activity's location do not reach it. When no location is known yet, the
				// fragment receives null.
				makePostFragment.setLocation(new Location(location));
			}else {
				makePostFragment.setLocation(null);
			}
			getFragmentTransaction().replace(R.id.content_frame, makePostFragment)
				.addToBackStack(null)
				.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
				.commitAllowingStateLoss();
		}else 
		if ( "posts nearby".equalsIgnoreCase(item.getName()) ) {

			FeedsFragment feedsFragment = new FeedsFragment();

			if ( location != null ) {
				feedsFragment.setLocation(new Location(location));
			}else {
				feedsFragment.setLocation(null);
			}

			getFragmentTransaction().replace(R.id.content_frame, feedsFragment)
				.addToBackStack(null)
				.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
				.commitAllowingStateLoss();
		}
		else 
		if ( "users nearby".equalsIgnoreCase(item.getName()) ) {
			PeopleFragment peopleFragment = new PeopleFragment();
			if ( location != null ) {
				peopleFragment.setLocation(new Location(location));
			}else {
				peopleFragment.setLocation(null);
			}
			getFragmentTransaction().replace(R.id.content_frame, peopleFragment)
				.addToBackStack(null)
				.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
				.commitAllowingStateLoss();
		}else 
		if ("search posts on map".equalsIgnoreCase(item.getName())) {
			
			SearchOverMapFragment searchOverFragment = new SearchOverMapFragment();
			
			if ( location != null ) {
				searchOverFragment.setLocation(new Location(location));
			}else {
				searchOverFragment.setLocation(null);
			}
			
			getFragmentTransaction().replace(R.id.content_frame, searchOverFragment)
				.addToBackStack(null)
				.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
				.commitAllowingStateLoss();			
		}else 
			
		if ("notifications".equalsIgnoreCase(item.getName())) {
			
			NotificationsFragment notificationsFragment = new NotificationsFragment();
			getFragmentTransaction().replace(R.id.content_frame, notificationsFragment)
				.addToBackStack(null)
				.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
				.commitAllowingStateLoss();			
		}else
			
		if ( "my posts".equalsIgnoreCase(item.getName())) {
			MyPostFragment myPostFragment = new MyPostFragment();
			// Passes the user stored in LetsGoApplication through getCurrentUser to MyPostFragment.
			myPostFragment.setUser(LetsGoApplication.getCurrentUser());
			getFragmentTransaction().replace(R.id.content_frame, myPostFragment)
								.addToBackStack(null)
								.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
								.commitAllowingStateLoss();
		}else
			
		if ("direct invitations".equalsIgnoreCase(item.getName())) {
			
			InvitationsFragment invitationsFragment = new InvitationsFragment();
			getFragmentTransaction().replace(R.id.content_frame, invitationsFragment)
				.addToBackStack(null)
				.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
				.commitAllowingStateLoss();						
		}else
			
		if ( "profile settings".equalsIgnoreCase(item.getName()) ) {
			ProfileFragment profileFragment = new ProfileFragment();
			getFragmentTransaction().replace(R.id.content_frame, profileFragment)
				.addToBackStack(null)
				.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
				.commitAllowingStateLoss();
		}else 
			
			if ( "test".equalsIgnoreCase(item.getName()) ) {
				// Opens a separate activity and leaves the content frame as it was after the back
				// stack was cleared.
				Intent intent = new Intent(MainActivity.this, TestActivity.class);
				startActivity( intent);
			}
			else if ( "help".equalsIgnoreCase(item.getName()) ) {
				
				// Kept in a field so onActivityResult can forward results to it.
				helpFragment = new HelpFragment();
				getFragmentTransaction().replace(R.id.content_frame, helpFragment)
						.addToBackStack(null)
						.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
						.commitAllowingStateLoss();
			}
			else if ( "app settings".equalsIgnoreCase(item.getName()) ) {
				ApplicationSettingsFragment applicationSettingsFragment = new ApplicationSettingsFragment();
				getFragmentTransaction().replace(R.id.content_frame, applicationSettingsFragment)
					.addToBackStack(null)
					.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
					.commitAllowingStateLoss();								
			}
			
			else if ( item != null 
					&& !StringUtility.isNullOrEmpty(item.getName())
					&& item.getName().toLowerCase(Locale.ENGLISH).contains("messages")) {
				MessagesFragment messagesFragment = new MessagesFragment();
				
				getFragmentTransaction().replace(R.id.content_frame, messagesFragment)
					.addToBackStack(null)
					.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
					.commitAllowingStateLoss();		
			}
			
	}
	
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
		// The home button in the action bar opens or closes the sliding menu instead of navigating
		// up.
		case R.id.homeAsUp:
			getSlidingMenu().toggle();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		
		if ( isSync ) {
			
			AppSyncUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<AppSync>() {
				
				@Override
				public void onJobDone(int state, AppSync object) {
					
					// The do-while(false) only groups the branches; the loop body runs exactly
					// once.
					do
					{
						if ( object == null ) {
							/* error occurred */
							
						}else if ( MainActivity.this.isFinishing() ) {
							/* activity is finishing */
							
						}else if ( !MainActivity.this.isFinishing() ) {
							/* activity is alive, apply the synced data */
							
							LetsGoApplication.setCategories(object.getCategoryList());
							// Categories and API keys from the sync are stored application-wide
							// for other screens to read.
							LetsGoApplication.KEY_APIS = object.getApis();
						}
					} while( false );
					
					// Cleared for every result, including a null one, so a failed sync is not
					// retried on the next onStart.
					isSync = false;
				}
			}, getSyncData());
		}
		
		// Categories are fetched on their own only when none are stored yet; this check runs right
		// after the sync request is sent, so both requests may go out in the same onStart.
		if ( LetsGoApplication.getCategories() == null ) {
			GetCategoriesUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<List<Category>>() {
				
				@Override
				public void onJobDone(int state, List<Category> object) {
					if ( object != null ) {
						LetsGoApplication.setCategories(object);
					}
				}
			} , getCategoryJSON());
		}
		
		// The location update is sent only when a location is known, which getMyLocation needs
		// because it reads location directly.
		if ( location != null ) {
			MyLocationUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<String>() {
				
				@Override
				public void onJobDone(int state, String object) {
					if ("OK".equalsIgnoreCase(object)) {
						// Logged at error level even though it reports success.
						log(Log.ERROR, "location_update_called");
					}					
				}
			}, getMyLocation());
		}
		
	}

	@Override
	protected String getLogTag() {
		return MainActivity.class.getSimpleName();
	}
	
	@Override
	protected boolean isLogEnalbled() {
		return true;
	}
	
	
	/**
	 * Builds the location update request with t 5; latitude and longitude are sent as strings. Any
	 * exception, including one from reading location, makes the result null.
	 */
	JSONObject getMyLocation(){
		
		JSONObject object = null;
		
		try {
			object = new JSONObject();
			
			object.put("t", 5);
			object.put("lat", String.valueOf(location.getLatitude()));
			object.put("long", String.valueOf(location.getLongitude()));
			object.put("device_token", LetsGoApplication.getToken());
			object.put("dvt", 2);
			
		} catch (Exception e) {
			object = null;
			e.printStackTrace();
		}
		
		return object;
	}
	
	
	/**
	 * Smallest request here: only t 15 and dvt, which every request built in this class carries as
	 * 2.
	 */
	JSONObject getCategoryJSON(){
		JSONObject object = null;
		
		try {
			object = new JSONObject();
			object.put("t", 15);
			object.put("dvt", 2);
			
		} catch (JSONException e) {
			object = null;
		}
		
		return object;
	}
	
	
	/**
	 * Sync request with t 1 and device details. Unlike the other builders, it returns the object
	 * even after an exception, so a failure leaves out only the fields not yet added.
	 */
	JSONObject getSyncData(){
		
		JSONObject object = null;
		
		try {
			object = new JSONObject();
			object.put("t", 1);
			object.put("device_version", AppUtil.getDeviceOSVersion());
			object.put("app_version", AppUtil.getVersionName(this));
			object.put("device_type", AppUtil.getDeviceModel());
			object.put("device_udid", AppUtil.getAndroidID(this));
			object.put("dvt", 2);
			
		} catch (Exception e) {
			/* keep whatever was filled in so far */
		}
		
		return object;
	}
	
	
	@Override
	protected void initialize() {
		// The theme is set here, and the home icon, if found, is resized to a 32 dp square; width
		// copies the height so the icon keeps square proportions.
		setTheme(R.style.AppThemeWithActionBarLightGreen);
		
		getSupportActionBar().setTitle(null);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		
		ImageView icon = (ImageView) findViewById(android.R.id.home);
		if (icon != null) {
			ViewGroup.LayoutParams params = icon.getLayoutParams();
			params.height = Dips.asIntPixels(32f, this);
			params.width = params.height;
			icon.requestLayout();
		}
	
	}
	
	FragmentTransaction getFragmentTransaction(){
		return getSupportFragmentManager().beginTransaction();
	}
	
	View rightView;

	/**
	 * Shortcut that always shows plain text, not the HTML save-action form.
	 */
	public void setRightText(String text, boolean isImageEnabled, int resource){
		setRightText(text, isImageEnabled, resource, false);
	}
	
	/**
	 * The first call inflates rightView, wraps it in a full-size RelativeLayout aligned right and
	 * centred vertically, and installs that as the action bar's custom view. Later calls reuse the
	 * same view: a non-null text updates text and icon, while a null text only replays the entry
	 * animation and keeps the previous content. In every branch hinderView ends up hidden.
	 */
	public void setRightText(String text, boolean isImageEnabled, int resource, boolean isSaveAction){
		if ( rightView == null ) {
			// Inflated with a null parent because it is added to the RelativeLayout by hand below
			// with its own layout params.
			rightView = LayoutInflater.from(this).inflate(R.layout.view_content_right, null);
			RelativeLayout ly = new RelativeLayout(this);
			ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ly.setLayoutParams(p);
			
			TextView textView = ((TextView)rightView.findViewById(R.id.textView));
			if (isSaveAction) {
				// The text is HTML-escaped before being wrapped in a black font tag, so markup
				// characters show literally. For example, "a<b" becomes "a&lt;b" and displays as
				// "a<b".
				String textSaveAction = String.format("<font color=\"%s\">%s</font>", "#000000", Html.escapeHtml(text));
				textView.setText(Html.fromHtml(textSaveAction));
			}else {
				textView.setText(text);
			}
			
			if ( isImageEnabled ) {
				rightView.findViewById(R.id.iconView).setVisibility(View.VISIBLE);	
				((ImageView) rightView.findViewById(R.id.iconView)).setImageResource(resource);
				rightView.findViewById(R.id.hinderView).setVisibility(View.GONE);
			}else {
				rightView.findViewById(R.id.iconView).setVisibility(View.GONE);
				rightView.findViewById(R.id.hinderView).setVisibility(View.GONE);				
			}

			
			RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tParams.addRule(RelativeLayout.CENTER_VERTICAL);
			ly.addView(rightView, tParams);
			
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setCustomView(ly);
					
			// After this animation ends, getAnimation's listener makes rightView visible.
			Animation anim = getAnimation(R.anim.right_anim_in);
			rightView.setAnimation(anim);
			rightView.startAnimation(anim);
			
		}else if ( text != null ){
			TextView textView = ((TextView)rightView.findViewById(R.id.textView));
			if (isSaveAction) {
				String textSaveAction = String.format("<font color=\"%s\">%s</font>", "#000000", Html.escapeHtml(text));
				textView.setText(Html.fromHtml(textSaveAction));
			}else {
				textView.setText(text);
			}
			
			if ( isImageEnabled ) {
				rightView.findViewById(R.id.iconView).setVisibility(View.VISIBLE);
				rightView.findViewById(R.id.hinderView).setVisibility(View.GONE);	
				((ImageView) rightView.findViewById(R.id.iconView)).setImageResource(resource);
			}else {
				rightView.findViewById(R.id.iconView).setVisibility(View.GONE);
				rightView.findViewById(R.id.hinderView).setVisibility(View.GONE);				
			}
			
			rightView.findViewById(R.id.textView).setVisibility(View.VISIBLE);
			Animation anim = getAnimation(R.anim.right_anim_in);
			rightView.setAnimation(anim);
			rightView.startAnimation(anim);			
		}else {
			Animation anim = getAnimation(R.anim.right_anim_in);
			rightView.setAnimation(anim);
			rightView.startAnimation(anim);
		}
	}
	
	/**
	 * The listener picks the final visibility from the animation id: right_anim_in leaves
	 * rightView visible and any other id hides it. rightView must already exist when the animation
	 * ends.
	 */
	Animation getAnimation(final int id){
		Animation anim = AnimationUtils.loadAnimation(this, id);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if ( id == R.anim.right_anim_in ) {
					MainActivity.this.rightView.setVisibility(View.VISIBLE);
				}else {
					MainActivity.this.rightView.setVisibility(View.GONE);	
				}
			}
		});
		
		return anim;
	}
	
	public void switchActionBarColor(int color){
		ActionBar bar = getSupportActionBar();
		if ( bar != null ) {
			bar.setBackgroundDrawable(new ColorDrawable(color));
		}
	}
	
	/**
	 * The listener goes to whichever control is in use: the icon when it is visible, otherwise the
	 * text. Passing null clears only that same control, and the other one keeps its old listener.
	 * Nothing happens before setRightText has created rightView.
	 */
	public void setListener(View.OnClickListener l){
		if ( rightView != null ) {
			if ( l != null ) {
				if ( rightView.findViewById(R.id.iconView).getVisibility() == View.VISIBLE ) {
					rightView.findViewById(R.id.iconView).setOnClickListener(l);	
				}else {
					rightView.findViewById(R.id.textView).setOnClickListener(l);
				}
			}else {
				if ( rightView.findViewById(R.id.iconView).getVisibility() == View.VISIBLE ) {
					rightView.findViewById(R.id.iconView).setOnClickListener(null);	
				}else {
					rightView.findViewById(R.id.textView).setOnClickListener(null);
				}
			}
		}
	}
	
	public MenuFragment getMenuFragment() {
		if (menuFragment == null) {
			menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}		
		
		return menuFragment;
	}
	
	/**
	 * Handles a deep-link URI whose data query parameter holds a push payload in JSON. Without a
	 * session token the user is sent to StartUpActivity; finish only marks the activity to close,
	 * so onCreate carries on after this returns. For an EVENT payload the event is fetched by id,
	 * and once it arrives PostDetailActivity opens with it.
	 */
	private void schemeCall(){
		Uri scheme = getIntent().getData();
		if ( scheme != null ) {
			
			String session_token = LetsGoApplication.getToken();
			
			if (StringUtility.isNullOrEmpty(session_token)) {
				/* open start-up activity */
				
				Intent intent = new Intent( MainActivity.this, StartUpActivity.class);
				startActivity( intent);
				
				finish();
				overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_y_out);
				
				return;
			}
			
			// getQueryParameter returns the decoded value, which is then parsed as JSON; a parse
			// error is printed and the link is otherwise ignored.
			String rawJson = scheme.getQueryParameter("data");
			if ( !StringUtility.isNullOrEmpty(rawJson) ) {
				
				try {
					JSONObject jsonObject = new JSONObject(rawJson);
					Push push = Push.fromJsonObject(jsonObject);
					
					if ( push != null ) {
						AdditionalData data = push.getAdditionalData();
						if ( data != null ) {
							
							if ( "EVENT".equalsIgnoreCase(data.getType())) {
								NearbyEventById.sharedInstance().fetchDataSet(new OnJobDoneListener<NearbyEvent>() {
									
									@Override
									public void onJobDone(int state, final NearbyEvent object) {
										
										// A null event or a finishing activity means no detail
										// screen is opened.
										if ( object == null ) {
											/* an error has occurred */
										}else if ( !MainActivity.this.isFinishing() ) {
											/* activity is alive, open the event detail screen */
											
											runOnUiThread(new Runnable() {
											
												@Override
												public void run() {
													// Started through runOnUiThread so the activity
													// launch and its transition run on the main thread,
													// whichever thread delivers the callback.
													Intent intent = new Intent( MainActivity.this, PostDetailActivity.class);							
													intent.putExtra("key.bundle.event", object);
													startActivity( intent);									
													
													overridePendingTransition(R.anim.translate_x_in, R.anim.scale_x_y_out);
												}
											});
											
										}
									}
								}, getEventData(data.getEventId()));								
							}
						}
					}
						
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}
	}
	
	
	/**
	 * Event lookup request with t 13; returns null if building the JSON fails.
	 */
	JSONObject getEventData(String eventId){
		
		JSONObject object = null;
		
		try {
			object = new JSONObject();
			object.put("t", 13);
			object.put("device_token", LetsGoApplication.getToken());
			object.put("eId", eventId);
			object.put("dvt", 2);
			
		} catch (JSONException e) {
			object = null;
		}

		return object;
	}
	
	@Override
	public void onBackPressed() { 
		finish();
		overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_y_out);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Read from the push library's preferences; null means no token is stored and no
		// registration request is sent.
		final String push = getPushDeviceToken();
		if ( push != null ) {
			// Runs on every resume while a token exists, so the registration is sent again each
			// time the screen returns.
			PushUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<String>() {
				
				@Override
				public void onJobDone(int state, String object) {
					if ( "OK".equalsIgnoreCase(object) ) {
						log(Log.INFO, "push_registered.");
					}
				}
			}, getPushRegistration(push));
		}
		
	}
	
	/**
	 * Set only by select's help branch and never reset here, so results always go to the most
	 * recently created HelpFragment.
	 */
	HelpFragment helpFragment = null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if ( helpFragment != null ) {
			helpFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Push registration request with t 20, pairing the session token with the push token and
	 * device id; returns null if building the JSON fails.
	 */
	JSONObject getPushRegistration(String push){
		JSONObject object = null;
		
		try {
			object = new JSONObject();
			object.put("t", 20);
			object.put("device_token", LetsGoApplication.getToken());
			object.put("push_token", push);
			object.put("push_udid", AppUtil.getAndroidID(this));
			object.put("dvt", 2);
			
		} catch (JSONException e) {
			e.printStackTrace();
			object = null;
		}
		
		return object;
	}
	
	
	/**
	 * Overload without arguments that opens the private preferences file named after
	 * GooglePlayServiceUtilities.
	 */
	SharedPreferences getSharedPreferences(){
		return getSharedPreferences( GooglePlayServiceUtilities.class.getSimpleName(), MODE_PRIVATE);
	}
	
	String getPushDeviceToken(){
		// Missing key gives null, which onResume treats as "not registered yet".
		return getSharedPreferences().getString("org.fs.android.push.googleplayserviceutilities.g2cm.registrationid", null);
	}
	
}
