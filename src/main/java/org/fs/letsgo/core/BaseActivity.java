/*
 * Base for the app's screens. It rejects non-handset configurations, reads the last known location
 * and asks for updates while no location is known, and keeps the screen registered on the shared
 * event bus from onStart to onStop. It also shows dialogs when the network or both location
 * providers are off. onCreate reads the location before calling the subclass's initialize.
 * onResume reads it again, and onPause cancels the update request. Any location found is stored
 * both in the location field and in LetsGoApplication.location.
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
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.fs.android.push.PushManager;
import org.fs.letsgo.ErrorActivity;
import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.R;
import org.fs.letsgo.fragment.SystemDialog;
import org.fs.letsgo.listener.OnLocationCallback;
import org.fs.letsgo.reciever.LocationResultReciever;
import org.fs.letsgo.util.AppUtil;
import org.fs.letsgo.util.BusProvider;

public abstract class BaseActivity extends ActionBarActivity {

    private ApplicationBus bus;

    /**
     * ms before updating location
     */
    private static final long MS_INTERVAL = 30000; // 30 seconds in millisecond

    /**
     * Passed to requestLocationUpdates along with MS_INTERVAL as the minimum spacing between
     * updates.
     */
    private static final long MIN_DISTANCE = 100; // 100 metters

    private LocationManager locationManager;

    /**
     * Set only when getLocation found no last known location and built a broadcast request.
     * onPause uses it to cancel that request, and the field stays set afterward.
     */
    PendingIntent locationIntent;

    /**
     * Null until a fix is known. It is written by getLocation and by the broadcast callback.
     */
    protected Location location;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppThemeWithoutActionBar);
        // The R.bool.isHandset resource decides this, so on other configurations the activity
        // fails during creation.
        if (!isHandset()) {
            throw new IllegalArgumentException("this is handset device only");
        }

        // Runs before initialize, so subclasses can read location there, although it may still be
        // null.
        getLocation();

        initialize();

        // The dialog is committed with state loss allowed so it can be shown during creation.
        // Choosing OK finishes the activity; any other choice only dismisses the dialog.
        if (!isConnectionAlive()) {
            final SystemDialog dialog = new SystemDialog();
            dialog.setTitleText("Connectivity Error");
            dialog.setContentText("This app requires active internet connection, please check your connection.");
            dialog.setCancelInvisible(true);
            dialog.setOnSelectListener(new SystemDialog.OnSelectOptionListener() {

                @Override
                public void onSelect(int key) {

                    dialog.dismissAllowingStateLoss();

                    if (key == SystemDialog.Selection.OK) {
                        finish();
                        overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_y_out);
                    }
                }
            });

            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(dialog, "system_dialog_connection_error");
            trans.commitAllowingStateLoss();
        }

        PushManager.onActivityCreate(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the menu key before the superclass sees it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // <-- do nothing
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop. ApplicationBus ignores a duplicate
        // registration.
        getBus().register(this);

        // This check runs on every start, so coming back from settings with both providers still
        // off shows the dialog again. OK opens the system location settings, and any other choice
        // finishes the activity.
        if (isLocationEnabled() == false) {
            final SystemDialog dialog = new SystemDialog();
            dialog.setTitleText("Location Permission");
            dialog.setContentText("This application requires current location, would you like to enable it?");
            dialog.setOnSelectListener(new SystemDialog.OnSelectOptionListener() {
                @Override
                public void onSelect(int key) {

                    dialog.dismissAllowingStateLoss();

                    if (key == SystemDialog.Selection.OK) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        overridePendingTransition(R.anim.translate_y_in, R.anim.scale_x_y_out);
                    } else {
                        finish();
                        overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_y_out);
                    }
                }
            });

            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(dialog, "system_dialog_location_error");
            trans.commitAllowingStateLoss();
        }
    }

    boolean isLocationEnabled() {
        boolean res = false;
        LocationManager localMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (localMgr != null) {
            // Returns true if either the network or the GPS provider is enabled. It returns false
            // when no location manager is available.
            res = localMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || localMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return res;
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushManager.onActivityResume(this);

        LetsGoApplication.setInForegroundMode(true);
        // onPause also clears the page name, so it is empty whenever this base class changes the
        // foreground state.
        LetsGoApplication.setForegroundPage("");
        // Looks the location up again, and asks for the updates onPause removed.
        getLocation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the register call in onStart, so bus events reach the screen only while it
        // is started.
        getBus().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PushManager.onActivityPause(this);

        LetsGoApplication.setInForegroundMode(false);
        LetsGoApplication.setForegroundPage("");

        final InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        // The keyboard is hidden using the focused view's window token. Without a focused view
        // there is no token and nothing to hide.
        if (v != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // stop receiving location update
        try {
            // Only a request made by getLocation is cancelled. Any failure is printed and ignored
            // so pausing can continue.
            if (locationIntent != null) {
                locationManager.removeUpdates(locationIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void log(String message) {
        log(Log.DEBUG, message);
    }

    protected void log(int priority, String message) {
        // Logs only when the subclass enables logging, under the subclass's own tag.
        if (isLogEnalbled()) {
            Log.println(priority, getLogTag(), message);
        }
    }

    protected abstract boolean isLogEnalbled();

    protected abstract String getLogTag();

    protected abstract void initialize();

    protected boolean isConnectionAlive() {
        return AppUtil.isConnectionAlive(this);
    }

    protected RelativeLayout getContentRoot() {
        // Expects the subclass layout to contain a RelativeLayout with the id rootView. If it is
        // missing the result is null, and a view of another type fails the cast.
        return (RelativeLayout) findViewById(R.id.rootView);
    }

    public void redirectToError(String errorDescription) {
        Intent errorIntent = new Intent(this, ErrorActivity.class);
        // The extra is added only for non-empty text. The error screen replaces this activity,
        // which then finishes.
        if (!TextUtils.isEmpty(errorDescription)) {
            errorIntent.putExtra("KEY_ERROR_DESCRIPTION", errorDescription);
        }
        startActivity(errorIntent);
        finish();
    }

    /**
     * Returns the exception's full printed stack trace as a single string.
     */
    protected String getStackTrace(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Chooses between the last known network and GPS fixes. If both exist, the one with the later
     * timestamp wins: a GPS fix at 2000 beats a network fix at 1500, and equal times give the
     * network fix. If only one exists it is returned. The result is null when neither exists or no
     * manager is set.
     */
    Location getBestLocation() {
        Location res = null;
        if (locationManager != null) {
            Location nLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location gLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (nLocation != null) {
                if (gLocation == null) {
                    res = nLocation;
                } else {
                    res = gLocation.getTime() > nLocation.getTime() ? gLocation : nLocation;
                }
            } else {
                res = gLocation;
            }
        }
        return res;
    }

    boolean isHandset(){
        return getResources().getBoolean(R.bool.isHandset);
    }

    /**
     * Asks for updates only when there is no last known fix. GPS is preferred, then network, and
     * if neither provider is enabled nothing is requested. The receiver travels inside the
     * broadcast intent, and its callback skips null locations and stores any others in both
     * fields.
     */
    void getLocation(){
        // get last known location
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        location = getBestLocation();
        if (location != null) {
            LetsGoApplication.location = location;
        }

        if (location == null) {
            // start receiving location update
            Intent intentAction = new Intent("UNIQUE_BROADCAST_ACTION_STRING_HERE");
            // The handler is created on the calling thread, so results posted through this
            // receiver run on that thread.
            LocationResultReciever receiver = new LocationResultReciever(new Handler())
                    .setCallback(new OnLocationCallback() {
                @Override
                public void onRecieverLocation(Location location) {
                    if (location != null) {
                        LetsGoApplication.location = location;
                        BaseActivity.this.location = location;
                    }
                }
            });

            intentAction.putExtra("bundle.broadcast.reciever.callback", receiver);
            // With request code 0 and FLAG_UPDATE_CURRENT, a repeated call reuses the matching
            // PendingIntent for this action and replaces its extras with the new receiver.
            locationIntent = PendingIntent.getBroadcast(this, 0, intentAction, PendingIntent.FLAG_UPDATE_CURRENT);

            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MS_INTERVAL, MIN_DISTANCE, locationIntent);
            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MS_INTERVAL, MIN_DISTANCE, locationIntent);
            }
        }
    }

    /**
     * Fetches the shared bus from BusProvider on first use and caches it.
     */
    public ApplicationBus getBus() {
        if (bus == null) {
            bus = BusProvider.getInstance();
        }
        return bus;
    }
}
