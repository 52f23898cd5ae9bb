/*
 * Hosts MakePostFragment in the make_post_frame container and restores the saved token and user
 * from private shared preferences into LetsGoApplication. It also manages a right-aligned custom
 * action bar view with a slide-in animation, and keeps a best-known location. On resume it takes
 * the newest last-known fix; if there is none, it asks the location manager to broadcast a fix to
 * LocationBroadcastReciever, whose result receiver callback stores it in the location field.
 * setListener reads rightView, so setRightText must have run at least once before it is called.
 */
package org.fs.letsgo;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.fs.letsgo.core.BaseActivity;
import org.fs.letsgo.fragment.MakePostFragment;
import org.fs.letsgo.listener.OnLocationCallback;
import org.fs.letsgo.model.Token;
import org.fs.letsgo.model.User;
import org.fs.letsgo.reciever.LocationBroadcastReciever;
import org.fs.letsgo.reciever.LocationResultReciever;
import org.fs.letsgo.util.Dips;
import org.json.JSONException;
import org.json.JSONObject;

public class MakePostActivity extends BaseActivity{
	
	/**
	 * MIN_DISTANCE (metres) and MS_INTERVAL (30 * 1000 = 30,000 ms) are used only for the
	 * repeating updates requested before Honeycomb.
	 */
	private static final long MIN_DISTANCE = 100, MS_INTERVAL = 30 * 1000;
	private LocationManager locationManager;
	/**
	 * Set at each resume from getBestLocation, and later replaced by any non-null fix delivered
	 * through the result receiver callback.
	 */
	private Location location;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_make_post);
		FragmentTransaction trans = this.getSupportFragmentManager().beginTransaction();
		trans.replace(R.id.make_post_frame, new MakePostFragment());
		// commitAllowingStateLoss lets the transaction go through even if the activity state has
		// already been saved.
		trans.commitAllowingStateLoss();
	}
	
	@Override
	protected String getLogTag() {
		return null;
	}
	
	@Override
	protected boolean isLogEnalbled() {
		return false;
	}
	
	@Override
	protected void initialize() {
		setTheme(R.style.AppThemeWithActionBarLightGreen);
		this.getSupportActionBar().setTitle(null);
		this.getSupportActionBar().setHomeButtonEnabled(true);
		// The home icon view may not be found, hence the null check; when it is found it is
		// resized to a 32 dp square.
		ImageView icon = (ImageView) this.findViewById(android.R.id.home);
		if(icon != null){
			LayoutParams params = icon.getLayoutParams();
			params.height = Dips.asIntPixels(32, this);
			params.width = params.height;
			icon.requestLayout();
		}
		// Token and user are stored as JSON strings under the keys "token" and "user" in
		// preferences named after the package.
		SharedPreferences prefs = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
		if(prefs != null){
			try{
				Token token = Token.fromJsonObject(new JSONObject(prefs.getString("token", "")));
				User user = User.fromJsonObject(new JSONObject(prefs.getString("user", "")));
				// Both values are published only after token and user have both parsed, so a
				// JSONException, as for a value never saved (read as ""), leaves the application
				// state unchanged.
				LetsGoApplication.setToken(token.getToken());
				LetsGoApplication.setUser(user);
			}catch(JSONException e){}
		}
	}
	
	/**
	 * Created lazily by the first setRightText call and reused by every later call, getAnimation's
	 * end listener and setListener.
	 */
	View rightView;
	/**
	 * The first call builds the view with the given text and icon. Later calls with non-null text
	 * update the text and icon, while a null text only replays the slide-in animation and keeps
	 * the previous content. The id is a drawable resource and is used only when isImageEnabled is
	 * true.
	 */
	public void setRightText(String text, boolean isImageEnabled, int id){
		if(this.rightView == null){
			this.rightView = LayoutInflater.from(this).inflate(R.layout.view_content_right, null);
			// The wrapper fills the custom view area so that rightView can be aligned to its right
			// edge and centred vertically.
			RelativeLayout ly = new RelativeLayout(this);
			LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			ly.setLayoutParams(p);
			((TextView) rightView.findViewById(R.id.textView)).setText(text);
			if(isImageEnabled){
				rightView.findViewById(R.id.iconView).setVisibility(View.VISIBLE);
				((ImageView)rightView.findViewById(R.id.iconView)).setImageResource(id);
				rightView.findViewById(R.id.hinderView).setVisibility(View.VISIBLE);
			}else{
				rightView.findViewById(R.id.iconView).setVisibility(View.GONE);
				rightView.findViewById(R.id.hinderView).setVisibility(View.GONE);
			}
			RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tParams.addRule(RelativeLayout.CENTER_VERTICAL);
			ly.addView(rightView, tParams);
			this.getSupportActionBar().setDisplayShowCustomEnabled(true);
			this.getSupportActionBar().setCustomView(ly);
			Animation anim = getAnimation(R.anim.right_anim_in);
			this.rightView.setAnimation(anim);
			this.rightView.startAnimation(anim);
		}else{
			if(text != null){
				((TextView) this.rightView.findViewById(R.id.textView)).setText(text);
				if(isImageEnabled){
					this.rightView.findViewById(R.id.iconView).setVisibility(View.VISIBLE);
					rightView.findViewById(R.id.hinderView).setVisibility(View.VISIBLE);
					((ImageView)this.rightView.findViewById(R.id.iconView)).setImageResource(id);
				}else{
					this.rightView.findViewById(R.id.iconView).setVisibility(View.GONE);
					rightView.findViewById(R.id.hinderView).setVisibility(View.GONE);
				}
				this.rightView.findViewById(R.id.textView).setVisibility(View.VISIBLE);
				Animation anim = getAnimation(R.anim.right_anim_in);
				this.rightView.setAnimation(anim);
				this.rightView.startAnimation(anim);
			}else{
				Animation anim = getAnimation(R.anim.right_anim_in);
				this.rightView.setAnimation(anim);
				this.rightView.startAnimation(anim);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Every menu item, the home button included, closes the activity; the transition override
		// is applied right after finish.
		this.finish();
		this.overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_x_out);
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A non-null last-known fix skips the whole update request below.
		location = this.getBestLocation();
		if(location == null){
			Intent intent = new Intent(this, LocationBroadcastReciever.class);
			LocationResultReciever resultReciever = new LocationResultReciever(new Handler()).setCallback(new OnLocationCallback(){
				@Override
				public void onRecieverLocation(Location location) {
					if(location != null){
						MakePostActivity.this.location = location;
					}
				}
			});
			intent.putExtra("bundle.broadcast.reciever.callback", resultReciever);
			// Request code 0 with FLAG_UPDATE_CURRENT makes each resume reuse the same
			// PendingIntent and replace its extras, so the newest result receiver is the one sent.
			PendingIntent locationIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// GPS is preferred over network; if neither provider is enabled nothing is requested
			// and location stays null until a later resume.
			if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				// Before Honeycomb repeating updates are requested; from Honeycomb on a single
				// update is requested.
				if(isBeforeHoneycomb()){
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MS_INTERVAL, MIN_DISTANCE, locationIntent);
				}else{
					locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationIntent);
				}
			}else if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
				if(isBeforeHoneycomb()){
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MS_INTERVAL, MIN_DISTANCE, locationIntent);
				}else{
					locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationIntent);
				}
			}
		}
	}
	
	boolean isBeforeHoneycomb(){
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}
	
	// Picks the more recent of the last known network and GPS fixes.
	Location getBestLocation(){
		Location best = null,nLocation = null;
		// Returns null when the manager is unset or when neither provider has a last-known fix.
		if(locationManager != null){
			nLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			best = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(nLocation != null){
				if(best == null){
					best = nLocation;
				}else if(best.getTime() <= nLocation.getTime()){
					best = nLocation;
				}
			}
		}
		return best;
	}
	
	/**
	 * The color is a packed ARGB int that is wrapped in a ColorDrawable; nothing changes when
	 * there is no action bar.
	 */
	public void switchActionBarColor(int color){
		ActionBar actionBar = this.getSupportActionBar();
		if(actionBar != null){
			actionBar.setBackgroundDrawable(new ColorDrawable(color));
		}
	}
	
	public void setListener(View.OnClickListener listener){
		// Passing null clears any earlier click listener on the icon.
		if(listener != null)
			rightView.findViewById(R.id.iconView).setOnClickListener(listener);
		else
			rightView.findViewById(R.id.iconView).setOnClickListener(null);
	}
	
	Animation getAnimation(final int id){
		Animation anim = AnimationUtils.loadAnimation(this, id);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// When right_anim_in ends the view stays visible; any other animation id leaves
				// rightView GONE when it ends.
				if(id ==R.anim.right_anim_in){
					rightView.setVisibility(View.VISIBLE);
				}else{
					rightView.setVisibility(View.GONE);
				}
			}
		});
		return anim;
	}

}
