/*
 * Provides a handset-only base activity with a left sliding menu, device location tracking and
 * registration on the app-wide bus. onCreate applies the theme, rejects non-handset
 * configurations, runs the subclass hook, configures the menu, reads a location and shows a
 * blocking dialog when offline. onStart registers on the bus and prompts for location settings,
 * and onStop unregisters. onResume reads the location again and onPause cancels any pending
 * location updates. The location is written both to the protected field and to
 * LetsGoApplication.location, either directly from a last-known fix or later from a broadcast
 * callback.
 */
package org.fs.letsgo.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;

import org.fs.android.push.PushManager;
import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.R;
import org.fs.letsgo.fragment.SystemDialog;
import org.fs.letsgo.listener.OnLocationCallback;
import org.fs.letsgo.reciever.LocationResultReciever;
import org.fs.letsgo.util.AppUtil;
import org.fs.letsgo.util.BusProvider;

public abstract class BaseSlidingActivity extends SlidingActivity {

	/**
	 * Used as the menu's fade degree in onCreate, in the 0 to 1 range that setFadeDegree takes.
	 */
	protected static final float MENU_OFFSET = 0.65f;

	/**
	 * Minimum distance in meters between updates, widened to float by requestLocationUpdates.
	 */
	private static final long MIN_DISTANCE = 100;
	/**
	 * Minimum time between location updates in milliseconds, so at most one update every 30
	 * seconds.
	 */
	private static final long MS_INTERVAL = 30000;

	/**
	 * Set only when getLocation finds no last-known fix and requests updates; onPause uses it to
	 * remove those updates.
	 */
	PendingIntent locationIntent;
	private LocationManager locationManager;
	/**
	 * Latest known fix; stays null until a provider reports one when the device has no last-known
	 * location.
	 */
	protected Location location;
	/**
	 * Filled lazily by getBus, so always access it through that method.
	 */
	private ApplicationBus bus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppThemeWithoutActionBar);
		// The check comes after super.onCreate and before any view setup, so a non-handset
		// resource configuration aborts creation with an exception.
		if (!isHandset())
			throw new IllegalArgumentException("this is handset device only");
		// The subclass hook runs before the behind view is set and the sliding menu is configured.
		initialize();
		setBehindContentView(R.layout.view_menu);
		SlidingMenu slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(MENU_OFFSET);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// Also called from onResume, so a fresh launch reads the location twice.
		getLocation();
		// The cancel option is hidden, so the only choice is OK, which closes the activity.
		if (!isConnectionAlive()) {
			final SystemDialog dialog = new SystemDialog();
			dialog.setTitleText("Connectivity Error");// TODO get title from strings
			dialog.setContentText("This app requires active internet connection, please check your connection.");
			dialog.setCancelInvisible(true);
			dialog.setOnSelectListener(new SystemDialog.OnSelectOptionListener() {

				@Override
				public void onSelect(int key) {
					if (key == SystemDialog.Selection.OK) {
						finish();
						overridePendingTransition(R.anim.scale_x_y_in,
								R.anim.translate_y_out);
					}

				}
			});
			FragmentTransaction trans = getSupportFragmentManager()
					.beginTransaction();
			trans.add(dialog, "system_dialog_connection_error");
			// commitAllowingStateLoss lets the dialog be added even if the activity state was
			// already saved, where commit would throw.
			trans.commitAllowingStateLoss();
		}
		// Pairs with the onActivityResume and onActivityPause calls in onResume and onPause.
		PushManager.onActivityCreate(this);
	}

	/**
	 * Gates all output of the log helpers below.
	 */
	protected abstract boolean isLogEnalbled();

	protected abstract String getLogTag();

	protected abstract void initialize();

	protected RelativeLayout getContentRoot() {
		return (RelativeLayout) findViewById(R.id.rootView);
	}

	/**
	 * Reads a resource boolean, so the answer depends on the resource qualifiers matching the
	 * device.
	 */
	boolean isHandset() {
		return getResources().getBoolean(R.bool.isHandset);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Balanced by unregister in onStop, so the activity only receives bus events while
		// started.
		getBus().register(this);
		// OK opens the system location settings, and any other choice finishes the activity.
		if (!isLocationEnabled()) {
			final SystemDialog dialog = new SystemDialog();
			dialog.setTitleText("Location Permission");// TODO get title from strings
			dialog.setContentText("This application requires current location, would you like to enable it?");
			dialog.setOnSelectListener(new SystemDialog.OnSelectOptionListener() {

				@Override
				public void onSelect(int key) {
					// Dismissed first so the dialog does not remain whichever branch runs.
					dialog.dismissAllowingStateLoss();
					if (key == SystemDialog.Selection.OK) {
						startActivity(new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						overridePendingTransition(R.anim.translate_y_in,
								R.anim.scale_x_y_out);
					} else {
						finish();
						overridePendingTransition(R.anim.scale_x_y_in,
								R.anim.translate_y_out);
					}

				}
			});
			FragmentTransaction trans = getSupportFragmentManager()
					.beginTransaction();
			trans.add(dialog, "system_dialog_location_error");
			trans.commitAllowingStateLoss();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		PushManager.onActivityResume(this);
		// The foreground page is reset to an empty string on both resume and pause.
		LetsGoApplication.setInForegroundMode(true);
		LetsGoApplication.setForegroundPage("");
		getLocation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		getBus().unregister(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PushManager.onActivityPause(this);
		LetsGoApplication.setInForegroundMode(false);
		LetsGoApplication.setForegroundPage("");
		// With no pending request nothing is removed, and any failure from removeUpdates is only
		// printed.
		try {
			if (locationIntent != null)
				locationManager.removeUpdates(locationIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when either the network or GPS provider is enabled, and false when the location service
	 * is unavailable.
	 */
	boolean isLocationEnabled() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return (manager != null
				&& (manager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || manager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)));

	}

	protected boolean isConnectionAlive() {
		return AppUtil.isConnectionAlive(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button opens or closes the sliding menu.
			toggle();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	protected void log(String message) {
		log(Log.DEBUG, message);
	}

	/**
	 * The priority is one of the Log level constants, and nothing is written unless isLogEnalbled
	 * returns true.
	 */
	protected void log(int priority, String message) {
		if (isLogEnalbled())
			Log.println(priority, getLogTag(), message);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key is consumed so it does nothing here.
		if (keyCode == KeyEvent.KEYCODE_MENU)
			return true;

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Takes the newer of the GPS and network last-known fixes, with ties going to network; for
	 * example, GPS at time 1000 and network at 1000 gives the network fix. Returns null if the
	 * manager is unset or both are null.
	 */
	Location getBestLocation() {
		Location currentBestLocation = null;
		if (locationManager != null) {
			Location nLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			currentBestLocation = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (nLocation != null) {
				if (currentBestLocation == null) {
					currentBestLocation = nLocation;
				} else if (currentBestLocation.getTime() <= nLocation.getTime()) {
					currentBestLocation = nLocation;
				}
			}
		}

		return currentBestLocation;
	}

	void getLocation() {
		// The field must be assigned before getBestLocation, which reads it.
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		location = getBestLocation();
		if (location != null)
			LetsGoApplication.location = location;
		// Updates are only requested when no last-known fix exists; the receiver travels as an
		// intent extra and its callback ignores null fixes.
		if (location == null) {
			Intent intent = new Intent(
					"UNIQUE_BROADCAST_ACTION_STRING_HERE");
			LocationResultReciever resultReciever = new LocationResultReciever(
					new Handler()).setCallback(new OnLocationCallback() {

				@Override
				public void onRecieverLocation(Location newLocation) {
					if (newLocation != null) {
						LetsGoApplication.location = newLocation;
						location = newLocation;
					}

				}
			});
			intent.putExtra("bundle.broadcast.reciever.callback", resultReciever);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent across calls
			// and replaces its extras with the newest receiver.
			locationIntent = PendingIntent.getBroadcast(this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// GPS is preferred over network; if neither is enabled, no updates are requested but
			// locationIntent is still set.
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, MS_INTERVAL, MIN_DISTANCE,
						locationIntent);
			else if (locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, MS_INTERVAL,
						MIN_DISTANCE, locationIntent);
		}

	}

	/**
	 * Resolves the shared bus on first use and caches it in the field.
	 */
	public ApplicationBus getBus() {
		if (bus == null) {
			bus = BusProvider.getInstance();
		}
		return bus;
	}
}
