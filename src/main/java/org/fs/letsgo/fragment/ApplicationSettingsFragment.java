/*
 * Drives the settings screen through the fragment lifecycle: onCreate starts the Facebook SDK and
 * keeps any access token, onCreateView binds six switches and wires the logout, delete and save
 * buttons, and onStart fetches the profile and posts LoadProfileEvent, whose handler fills the
 * switches. Each server action follows one pattern: add a LoaderFragment as a child, pass a JSON
 * request to a shared utility, dismiss the loader on the UI thread, then act only when the reply
 * equals "OK" ignoring case. The user field is the shared state; onStart sets it before any
 * request builder or onLoadProfile reads it.
 */
package org.fs.letsgo.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.squareup.otto.Subscribe;

import java.util.UUID;

import org.fs.android.push.utils.GooglePlayServiceUtilities;
import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.MainActivity;
import org.fs.letsgo.R;
import org.fs.letsgo.StartUpActivity;
import org.fs.letsgo.core.BaseFragment;
import org.fs.letsgo.event.LoadProfileEvent;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.Profile;
import org.fs.letsgo.model.User;
import org.fs.letsgo.util.GoogleAnalyticsUtil;
import org.fs.letsgo.utility.DeleteProfileUtility;
import org.fs.letsgo.utility.LogOutUtility;
import org.fs.letsgo.utility.UpdateUserPushSettingsUtiliy;
import org.fs.letsgo.utility.UserProfileUtility;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen. It loads the user's profile, shows the notification switches, and saves them to
 * the server and to the package preferences, where DefaultNotificationFactory reads push and
 * vibrate. It also handles logout and account deletion.
 */
public class ApplicationSettingsFragment extends BaseFragment {


    /**
     * Bound in onCreateView, set by onLoadProfile, and read back by
     * getUpdateUserPushSettingsRequest; the vibrate and notifications switches are also mirrored
     * into the package preferences as "1" or "0" when saving.
     */
    private Switch switchAppVibrate;
    private Switch switchRespondPosts;
    private Switch switchNotifications;
    private Switch switchInviteMyPosts;
    private Switch switchNewMessages;
    private Switch switchNewPostsNearby;

    private CallbackManager callbackManager;
    /**
     * Non-null only if a Facebook token existed at onCreate or arrived later through the tracker;
     * clearSession calls the Facebook logout only in that case.
     */
    private AccessToken accessToken;
    private AccessTokenTracker accessTokenTracker;

    Button logoutView;
    Button deleteView;
    Button updateView;

    View rootView;

    /**
     * Starts as the application's current user in onStart and is replaced by the fetched profile's
     * user. The request builders and onLoadProfile call methods on it, so it must be non-null by
     * then.
     */
    User user;

    /**
     * Package preferences key, written by StartUpActivity on first launch. While it is absent,
     * onLoadProfile stores vibrate as on. Account deletion clears the per-user copy.
     */
    public static final String KEY_FIRST_LAUNCH = "prefs.key.launch";

    boolean flag;

    @Override
    protected void initialize() {

    }

    @Override
    protected String getLogTag() {
        return HelpFragment.class.getSimpleName();
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before AccessToken.getCurrentAccessToken is read a few lines
        // below.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
                // A null new token is ignored, so accessToken keeps its last non-null value.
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
        GoogleAnalyticsUtil.trackView("ApplicationSettings");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_application_settings, container, false);
        switchNotifications = (Switch) rootView.findViewById(R.id.switchNotifications);
        switchRespondPosts = (Switch) rootView.findViewById(R.id.switchRespondPosts);
        switchInviteMyPosts = (Switch) rootView.findViewById(R.id.switchInviteMyPosts);
        switchAppVibrate = (Switch) rootView.findViewById(R.id.switchAppVibrate);
        switchNewMessages = (Switch) rootView.findViewById(R.id.switchNewMessages);
        switchNewPostsNearby = (Switch) rootView.findViewById(R.id.switchNewPostsNearby);

        logoutView = (Button) rootView.findViewById(R.id.logoutView);
        deleteView = (Button) rootView.findViewById(R.id.deleteView);
        updateView = (Button) rootView.findViewById(R.id.updateView);

        // Logout asks for confirmation, then sends the logout request; on success it clears the
        // stored user and token, ends the Facebook session and restarts at StartUpActivity.
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemDialog dialog = new SystemDialog();
                dialog.setTitleText("Log out");
                dialog.setContentText("Are you sure you want to log out?");
                dialog.setOnSelectListener(new SystemDialog.OnSelectOptionListener() {
                    @Override
                    public void onSelect(int key) {
                        if (key == SystemDialog.Selection.OK) {
                            final LoaderFragment loader = new LoaderFragment();
                            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                            trans.add(loader, "loader_fragment");
                            trans.commitAllowingStateLoss();
                            LogOutUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<String>() {
                                @Override
                                public void onJobDone(int state, String object) {
                                    // Both UI steps go through logoutView.post so the loader
                                    // dismissal and the activity switch run on the UI thread,
                                    // whichever thread delivers the callback.
                                    if (isFragmentReady()) {
                                        logoutView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // isAdded avoids dismissing a loader whose add
                                                // transaction has not been applied or that was
                                                // already removed.
                                                if (loader != null && loader.isAdded()) {
                                                    loader.dismissAllowingStateLoss();
                                                }
                                            }
                                        });
                                        // Any other reply, including null, only dismisses the
                                        // loader and leaves the user signed in.
                                        if ("OK".equalsIgnoreCase(object)) {
                                            nullifyUserAndToken();
                                            clearSession();
                                            flag = false;
                                            logoutView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent intent = new Intent(getActivity(), StartUpActivity.class);
                                                    startActivity(intent);
                                                    // Called right after startActivity so the new
                                                    // activity enters with the vertical slide animation.
                                                    getActivity().overridePendingTransition(R.anim.translate_y_in, R.anim.translate_y_out);
                                                    getActivity().finish();
                                                }
                                            });
                                        }
                                    }
                                }
                            }, getLogoutRequest());
                        }
                    }
                });
                FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                trans.add(dialog, "system_dialog_logout");
                trans.commitAllowingStateLoss();
            }
        });

        // Same flow as logout, but the request carries the user id and
        // nullifyUserAndTokenWithDelete also clears the per-user preferences key.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemDialog dialog = new SystemDialog();
                dialog.setTitleText("Delete account");
                dialog.setContentText("Are you sure you want to delete account?");
                dialog.setOnSelectListener(new SystemDialog.OnSelectOptionListener() {
                    @Override
                    public void onSelect(int key) {
                        if (key == SystemDialog.Selection.OK) {
                            final LoaderFragment loader = new LoaderFragment();
                            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                            trans.add(loader, "loader_fragment");
                            trans.commitAllowingStateLoss();
                            DeleteProfileUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<String>() {
                                @Override
                                public void onJobDone(int state, String object) {
                                    if (isFragmentReady()) {
                                        deleteView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loader != null && loader.isAdded()) {
                                                    loader.dismissAllowingStateLoss();
                                                }
                                            }
                                        });
                                        if ("OK".equalsIgnoreCase(object)) {
                                            flag = false;
                                            nullifyUserAndTokenWithDelete();
                                            clearSession();

                                            deleteView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent intent = new Intent(getActivity(), StartUpActivity.class);
                                                    startActivity(intent);
                                                    getActivity().overridePendingTransition(R.anim.translate_y_in, R.anim.translate_y_out);
                                                    getActivity().finish();
                                                }
                                            });

                                        }
                                    }
                                }
                            }, getDeleteProfileRequest());
                        }
                    }
                });
                FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                trans.add(dialog, "system_dialog_delete");
                trans.commitAllowingStateLoss();
            }
        });

        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local vibrate and push flags are written before the request is sent, so they
                // change even if the server update fails.
                putSharedKey("prefs.key.vibrate", switchAppVibrate.isChecked() ? "1" : "0");
                putSharedKey("prefs.key.push", switchNotifications.isChecked() ? "1" : "0");
                final LoaderFragment loader = new LoaderFragment();
                FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                trans.add(loader, "loader_fragment");
                trans.commitAllowingStateLoss();
                UpdateUserPushSettingsUtiliy.sharedInstane().fetchDataSet(new OnJobDoneListener<String>() {
                    @Override
                    public void onJobDone(int state, String object) {
                        if (isFragmentReady()) {
                            // runOnUiThread plays the same role here as view.post in the logout
                            // and delete handlers.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loader != null && loader.isAdded()) {
                                        loader.dismissAllowingStateLoss();
                                    }
                                }
                            });
                            // Only a successful reply shows the confirmation dialog; failures give
                            // no message beyond the loader closing.
                            if ("OK".equalsIgnoreCase(object)) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SystemDialog dialog = new SystemDialog();
                                        dialog.setTitleText("App Settings");
                                        dialog.setCancelInvisible(true);
                                        dialog.setContentText("App settings updated successfully.");
                                        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                                        trans.add(dialog, "system_dialog_info");
                                        trans.commitAllowingStateLoss();
                                    }
                                });
                            }
                        }
                    }
                }, getUpdateUserPushSettingsRequest());
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host must be a MainActivity or this cast throws; the null check only covers a
        // detached fragment.
        MainActivity m = (MainActivity) getActivity();
        if (m != null) {
            m.switchActionBarColor(getResources().getColor(R.color.actionbar));
            // The action bar's "Save" text clicks updateView, so both entry points run the same
            // save path.
            m.setRightText("Save", false, 0, true);
            m.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateView.performClick();
                }
            });
        }
        // Set before the fetch call because getUserProfileRequest, evaluated as that call's
        // argument, reads user.getId().
        user = LetsGoApplication.getCurrentUser();

        final LoaderFragment loader = new LoaderFragment();
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        trans.add(loader, "loader_fragment");
        trans.commitAllowingStateLoss();
        UserProfileUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<Profile>() {
            @Override
            public void onJobDone(int state, Profile profile) {
                if (isFragmentReady()) {
                    // Example: if the fetch yields no profile, user stays the application's
                    // current user and the switches show that user's values.
                    if (profile != null) {
                        user = profile.getUser();
                    } else {
                        user = LetsGoApplication.getCurrentUser();
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loader != null && loader.isAdded()) {
                                loader.dismissAllowingStateLoss();
                            }
                        }
                    });
                    // Posted only while the fragment is ready; onLoadProfile, subscribed on the
                    // same bus, fills the switches from user.
                    getBus().post(new LoadProfileEvent());
                }
            }
        }, getUserProfileRequest());
    }

    /**
     * Empty server values count as enabled. Vibrate comes from the package preferences, not the
     * server. user must be non-null.
     */
    @Subscribe
    public void onLoadProfile(LoadProfileEvent event) {
        String firstLaunch = getSharedKey(KEY_FIRST_LAUNCH);
        if (firstLaunch == null) {
            putSharedKey("prefs.key.vibrate", "1");
        }
        String key_notifications = user.getAllowNotifications();
        String key_respond = user.getAllowNotificationResponds();
        String key_invite = user.getAllowNotificationInvites();
        String key_vibrate = getSharedKey("prefs.key.vibrate");
        String key_new_message = user.getAllowNotificationMessages();
        String key_new_posts = user.getAllowNotificationNearByPosts();

        // Only the notifications default also writes push "1" to the preferences; the other
        // defaults just set switches.
        if (TextUtils.isEmpty(key_notifications)) {
            key_notifications = "true";
            putSharedKey("prefs.key.push", "1");
        }
        if (TextUtils.isEmpty(key_respond)) {
            key_respond = "true";
        }
        if (TextUtils.isEmpty(key_invite)) {
            key_invite = "true";
        }
        if (TextUtils.isEmpty(key_vibrate)) {
            key_vibrate = "1";
        }
        if (TextUtils.isEmpty(key_new_message)) {
            key_new_message = "true";
        }
        if (TextUtils.isEmpty(key_new_posts)) {
            key_new_posts = "true";
        }
        // Server values compare to "true" ignoring case, so "TRUE" checks a switch while "false"
        // or "yes" unchecks it; vibrate compares to "1", so "0" unchecks.
        switchNotifications.setChecked(key_notifications.equalsIgnoreCase("true"));
        switchRespondPosts.setChecked(key_respond.equalsIgnoreCase("true"));
        switchInviteMyPosts.setChecked(key_invite.equalsIgnoreCase("true"));
        switchAppVibrate.setChecked(key_vibrate.equalsIgnoreCase("1"));
        switchNewMessages.setChecked(key_new_message.equalsIgnoreCase("true"));
        switchNewPostsNearby.setChecked(key_new_posts.equalsIgnoreCase("true"));
    }

    /**
     * All four request builders share one shape: "t" differs per request (14 here, 99, 33 and 36
     * in the others), device_token comes from the application and dvt is 2. A JSONException yields
     * null, which is passed to the utility unchanged.
     */
    JSONObject getUserProfileRequest() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("t", 14);
            object.put("device_token", LetsGoApplication.getToken());
            object.put("uId", user.getId());
            object.put("dvt", 2);
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }

    JSONObject getLogoutRequest() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("t", 99);
            object.put("device_token", LetsGoApplication.getToken());
            // With no stored registration id the value is null, and org.json's put then leaves the
            // key out.
            object.put("push_token", getPushDeviceToken());
            object.put("dvt", 2);
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }

    JSONObject getDeleteProfileRequest() {
        JSONObject object;
        try {
            object = new JSONObject();
            object.put("t", 33);
            object.put("device_token", LetsGoApplication.getToken());
            object.put("uId", user.getId());
            object.put("push_token", getPushDeviceToken());
            object.put("dvt", 2);
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }

    JSONObject getUpdateUserPushSettingsRequest() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("t", 36);
            object.put("device_token", LetsGoApplication.getToken());
            object.put("uId", user.getId());
            // The switch states go out as JSON booleans, while the same settings are read back
            // from the server as strings compared to "true".
            object.put("push", switchNotifications.isChecked());
            object.put("push_respond", switchRespondPosts.isChecked());
            object.put("push_invite", switchInviteMyPosts.isChecked());
            object.put("push_messages", switchNewMessages.isChecked());
            object.put("push_near_posts", switchNewPostsNearby.isChecked());
            object.put("dvt", 2);
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }

    /**
     * Without a known Facebook token nothing is done, so a session the tracker never reported is
     * left as is.
     */
    void clearSession() {
        if (accessToken != null) {
            LoginManager.getInstance().logOut();
            log(Log.ERROR, "Session and access token cleared!");
        }
    }

    void nullifyUserAndToken() {
        SharedPreferences prefs = getSharedPreferece();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // SharedPreferences treats putString with null as a removal, so both keys
                // disappear; commit writes synchronously before the activity switch.
                editor.putString("user", null);
                editor.putString("token", null);
                editor.commit();
            }
        }
    }

    void nullifyUserAndTokenWithDelete() {
        SharedPreferences prefs = getSharedPreferece();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("user", null);
                editor.putString("token", null);
                editor.commit();
            }
        }

        // The per-user file is named package name plus user id, so user must still be set here for
        // the right file to be cleared.
        prefs = getSharedPrefereceWithUser();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(KEY_FIRST_LAUNCH, null);
                editor.commit();
            }

        }
    }

    /**
     * Returns null both when the key is absent and when its stored value is null.
     */
    String getSharedKey(String key) {
        String value = null;
        SharedPreferences prefs = getSharedPreferece();
        if (prefs != null) {
            if (prefs.contains(key)) {
                value = prefs.getString(key, null);
            }
        }
        return value;
    }

    /**
     * commit writes synchronously, so getSharedKey in onLoadProfile sees the value immediately.
     */
    void putSharedKey(String key, String value) {
        SharedPreferences prefs = getSharedPreferece();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    SharedPreferences getSharedPrefereceWithUser() {
        String userId = null;
        if (user != null) {
            userId = user.getId();
        } else {
            // Without a user a random id names a new file on each call, so nothing stored earlier
            // is found there.
            userId = UUID.randomUUID().toString();
        }
        return getActivity().getSharedPreferences(getActivity().getPackageName() + userId, Context.MODE_PRIVATE);
    }

    SharedPreferences getSharedPreferece() {
        // The package-name file holds user, token, vibrate, push and the first-launch key used by
        // this screen.
        return getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

    }

    SharedPreferences getSharedPreferences() {
        // The file is named after GooglePlayServiceUtilities; getPushDeviceToken reads the
        // registration id from it and gets null when none is stored.
        return getActivity().getSharedPreferences(GooglePlayServiceUtilities.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    String getPushDeviceToken() {
        return getSharedPreferences().getString("org.fs.android.push.googleplayserviceutilities.g2cm.registrationid", null);
    }
}
