/*
 * Runs the app's start screen: a slide pager and a login panel, Facebook sign-in, and the exchange
 * of the Facebook access token with the app's sign service, which ends by opening MainActivity.
 * When a saved "token" preference exists, onCreate arms a one-time automatic check. That check
 * reads the token's Graph permissions and then either signs in directly or replays the login
 * button to ask for publish permission. A manual login asks for read permissions, then asks for
 * publish permissions if not all were granted, and every branch of that second step ends in
 * redirectToMainWithLogin. The accessToken field is shared by the tracker, the login callbacks and
 * both redirect methods, while two boolean flags keep the automatic check to one run per activity
 * instance.
 */
package org.fs.letsgo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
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
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.fs.letsgo.adapter.InfoStatePager;
import org.fs.letsgo.core.BaseActivity;
import org.fs.letsgo.fragment.LoaderFragment;
import org.fs.letsgo.fragment.RateApplicationFragment;
import org.fs.letsgo.fragment.SystemDialog;
import org.fs.letsgo.listener.OnJobDoneListener;
import org.fs.letsgo.model.AppSync;
import org.fs.letsgo.model.SignResponse;
import org.fs.letsgo.model.Token;
import org.fs.letsgo.model.User;
import org.fs.letsgo.util.AppUtil;
import org.fs.letsgo.util.GoogleAnalyticsUtil;
import org.fs.letsgo.util.JsonUtility;
import org.fs.letsgo.util.Util;
import org.fs.letsgo.utility.AppSyncUtility;
import org.fs.letsgo.utility.SignUtility;
import org.json.JSONArray;
import org.json.JSONObject;

public class StartUpActivity extends BaseActivity {
    /**
     * The pager and its indicator are held weakly, so their getters can return null once a view
     * has been collected; onStart then skips binding the adapter.
     */
    private WeakReference<ViewPager> viewPager = null;
    private WeakReference<CirclePageIndicator> circlePagerIndicator = null;

    private Button facebookView;
    private View infoView;
    private View howitworksView;
    private View loginView;
    private View logoView;

    private AccessTokenTracker accessTokenTracker;
    private AccessToken accessToken;
    private CallbackManager callbackManager;

    /**
     * These are the drawable ids of the four slides, handed to InfoStatePager in onStart.
     * Arrays.asList makes this a fixed-size list.
     */
    private List<Integer> ids = Arrays.asList(R.drawable.slide_1, R.drawable.slide_2, R.drawable.slide_3, R.drawable.slide_4);

    /**
     * checkFacebookLogin records that a saved sign-in exists and an automatic check is wanted.
     * facebookLoginChecked is set by checkFacebookLogin() itself, so the tracker and onCreate
     * cannot start the check twice.
     */
    private boolean checkFacebookLogin = false;
    private boolean facebookLoginChecked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting starts only when AppUtil.isDebug reports a non-debug build.
        if (!AppUtil.isDebug(this)) {
            Crashlytics.start(this);
        }
        // The SDK is initialised before the callback manager is created and before any AccessToken
        // or LoginManager call in this class.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.activity_startup);

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.viewPagerIndicator);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        loginView = findViewById(R.id.loginView);
        logoView = findViewById(R.id.logoView);
        setCirclePagerIndicator(circlePageIndicator);
        setViewPager(viewPager);
        setFacebookView((Button) findViewById(R.id.facebookView));
        setHowitworksView(findViewById(R.id.howitworksView));
        setInfoView(findViewById(R.id.infoView));

        // A saved "token" means an earlier sign-in succeeded. The token check then runs in the
        // direct check below, with the current Facebook access token or with none (which shows the
        // login view). Here the login view is not switched on.
        if (getPrefString("token") != null) {
            checkFacebookLogin = true;
            facebookLoginChecked = false;
        } else {
            showLoginView(true);
        }
        // The tracker fires when the SDK's current token changes. It ignores a null new token, so
        // the accessToken field keeps its last value instead of being cleared.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
                if (newAccessToken != null) {
                    accessToken = newAccessToken;
                    if (checkFacebookLogin && !facebookLoginChecked)
                        checkFacebookLogin();
                }
            }
        };
        // A token already current at creation is handled here. The same once-only guard applies.
        // With none (logged out of Facebook), the check runs too and shows the login view.
        if (AccessToken.getCurrentAccessToken() != null) {
            accessToken = AccessToken.getCurrentAccessToken();
            if (checkFacebookLogin && !facebookLoginChecked)
                checkFacebookLogin();
        } else if (checkFacebookLogin && !facebookLoginChecked) {
            checkFacebookLogin();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tracker built in onCreate listens until it is stopped; it goes with the screen.
        accessTokenTracker.stopTracking();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Facebook callback manager, which hands login results to
        // the callbacks registered when the login button was clicked.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // The slides' "Log in with Facebook" text answers RESULT_OK: log in as the button does.
        if (requestCode == InfoActivity.REQUEST_INFO && resultCode == RESULT_OK) {
            facebookView.performClick();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // App data is synced on every start. The callback stores the category list and the
        // getApis() value in LetsGoApplication, unless the sync returned nothing or the screen is
        // finishing.
        GoogleAnalyticsUtil.trackView("Startup");
        AppSyncUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<AppSync>() {
            @Override
            public void onJobDone(int jobState, AppSync appSync) {
                if (appSync != null && !StartUpActivity.this.isFinishing()) {
                    if (!StartUpActivity.this.isFinishing()) {
                        LetsGoApplication.setCategories(appSync.getCategoryList());
                        LetsGoApplication.KEY_APIS = appSync.getApis();
                    }
                }
            }
        }, getSyncData());

        // The login button first asks for the read permissions in AppUtil.FacebookReadPermissions.
        // Its callback then decides whether a second, publish-permission login is needed.
        getFacebookView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    LoginManager.getInstance().logInWithReadPermissions(
                            StartUpActivity.this,
                            AppUtil.FacebookReadPermissions);
                    LoginManager.getInstance().registerCallback(callbackManager,
                            new FacebookCallback<LoginResult>() {
                                @Override
                                public void onSuccess(LoginResult loginResult) {
                                    if (loginResult.getAccessToken() != null) {
                                        accessToken = loginResult.getAccessToken();
                                        // check for permission
                                        Set<String> permissions = loginResult.getRecentlyGrantedPermissions();
                                        // If the newly granted set lacks any write permission, a
                                        // second login asks for them. However that login ends, the
                                        // publish check is stored as "1" and sign-in goes ahead,
                                        // so a refusal does not block login and checkFacebookLogin
                                        // will not ask again.
                                        if (!Util.isSubsetOf(AppUtil.FacebookWritePermissions, permissions)) {
                                            LoginManager.getInstance().logInWithPublishPermissions(
                                                    StartUpActivity.this,
                                                    AppUtil.FacebookWritePermissions);
                                            LoginManager.getInstance().registerCallback(callbackManager,
                                                    new FacebookCallback<LoginResult>() {
                                                        @Override
                                                        public void onSuccess(LoginResult loginResult) {
                                                            // A successful publish login replaces accessToken
                                                            // with its newer token before signing in.
                                                            accessToken = loginResult.getAccessToken();
                                                            putSharedeKey("prefs.key.publish.permissions.checked", "1");
                                                            redirectToMainWithLogin();
                                                        }

                                                        @Override
                                                        public void onCancel() {
                                                            putSharedeKey("prefs.key.publish.permissions.checked", "1");
                                                            redirectToMainWithLogin();
                                                        }

                                                        @Override
                                                        public void onError(FacebookException e) {
                                                            putSharedeKey("prefs.key.publish.permissions.checked", "1");
                                                            redirectToMainWithLogin();
                                                        }
                                                    });
                                        } else {
                                            redirectToMainWithLogin();
                                        }
                                    } else {
                                        // A success that carries no token gets this specific
                                        // message instead of the generic account text.
                                        showFacebookLoginError("Facebook login has failed. Please try again later.");
                                    }
                                }

                                // Cancelling the read-permission login leaves the screen exactly
                                // as it was.
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onError(FacebookException e) {
                                    showFacebookLoginError();
                                }
                            });
                }
            }
        });
        getInfoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    // This opens the privacy page in WebViewActivity. onActivityResult acts only
                    // on InfoActivity.REQUEST_INFO, so what this screen returns reaches only the
                    // Facebook callback manager.
                    Intent intent = new Intent(StartUpActivity.this, WebViewActivity.class);
                    intent.putExtra("website_key", "website_privacy");
                    startActivityForResult(intent, 119);
                    overridePendingTransition(R.anim.translate_y_in, R.anim.scale_x_y_out);
                }
            }
        });
        getHowitworksView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    // This opens the slides screen. A RESULT_OK from it replays the login button
                    // in onActivityResult.
                    Intent intent = new Intent(StartUpActivity.this, InfoActivity.class);
                    startActivityForResult(intent, InfoActivity.REQUEST_INFO);
                    overridePendingTransition(R.anim.translate_y_in, R.anim.scale_x_y_out);
                }
            }
        });

        // setup adapter
        InfoStatePager adapter = new InfoStatePager(getSupportFragmentManager(), ids);
        // The adapter is rebuilt on each onStart and set on the pager, and the indicator is then
        // tied to that pager. Both steps are skipped when the weak references are empty.
        ViewPager viewPager = getViewPager();
        if (viewPager != null) {
            viewPager.setAdapter(adapter);
            CirclePageIndicator indicator = getCirclePageIndicator();
            if (indicator != null) {
                indicator.setViewPager(viewPager);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The defaults are written only once. The first launch has no "prefs.key.launch" value,
        // and storing "false" there stops later resumes from overwriting the user's settings.
        String firstLaunch = getSharedKey("prefs.key.launch");
        if (firstLaunch == null) {
            putSharedeKey("prefs.key.launch", "false");
            putSharedeKey("prefs.key.distance", "100");
            putSharedeKey("prefs.key.post.wall", "1");
            putSharedeKey("prefs.key.push", "1");
            putSharedeKey("prefs.key.vibrate", "1");
            putSharedeKey("prefs.key.show.deleted", "1");
        }
    }

    /**
     * Automatic sign-in check. The done flag is set before anything else, so a tracker event
     * during the request cannot start a second check. With an unexpired token it asks Graph for
     * /me/permissions behind a loader. With no token or an expired one, it shows the error dialog
     * and the login panel instead.
     */
    private void checkFacebookLogin() {
        facebookLoginChecked = true;
        if (accessToken != null && !accessToken.isExpired()) {
            if (AppUtil.isDebug(this))
                Log.e(StartUpActivity.class.getSimpleName(), "Facebook token available");
            final LoaderFragment loader = new LoaderFragment();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(loader, "loading_fragment");
            trans.commitAllowingStateLoss();

            GraphRequest request = GraphRequest.newGraphPathRequest(accessToken,
                    "/me/permissions",
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            // The loader is removed first, whatever the response holds.
                            if (loader != null && loader.isAdded()) {
                                loader.dismissAllowingStateLoss();
                            }

                            if (response.getError() == null) {
                                String publishPermissionsChecked = getSharedKey("prefs.key.publish.permissions.checked");

                                boolean isWriteAllowed = false;
                                boolean askWritePermissions = false;
                                // Permissions are read only while the publish check is not stored
                                // as "1". Once it is, the check always goes to redirectToMain.
                                if (!TextUtils.equals(publishPermissionsChecked, "1")) {
                                    // check write permission status
                                    askWritePermissions = true;
                                    if (response != null) {
                                        try {
                                            if (response.getError() == null) {
                                                JSONObject json = response.getJSONObject();
                                                // The "data" array lists permission entries, each
                                                // with a status. The loop stops at the
                                                // publish_actions entry and takes its status, and
                                                // any parse exception leaves isWriteAllowed false.
                                                // Example:
                                                // [{"permission":"email","status":"granted"},{"permission":"publish_actions","status":"declined"}]
                                                // gives isWriteAllowed false.
                                                JSONArray jar = JsonUtility.getJsonArray(json, "data", null);
                                                for (int i = 0; i < jar.length(); i++) {
                                                    json = jar.getJSONObject(i);
                                                    if (json.getString("permission").equalsIgnoreCase(
                                                            "publish_actions")) {
                                                        if (json.getString("status")
                                                                .equalsIgnoreCase("granted")) {
                                                            isWriteAllowed = true;
                                                        } else {
                                                            isWriteAllowed = false;
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                                // Example: with the check not yet stored and publish_actions
                                // declined or absent, the login button is clicked in code and runs
                                // the full login flow set up in onStart. With "1" stored, or with
                                // the permission granted, redirectToMain signs in with the current
                                // token.
                                if (askWritePermissions && !isWriteAllowed) {
                                    facebookView.performClick();
                                } else {
                                    redirectToMain();
                                }
                            } else {
                                showFacebookLoginError();
                                showLoginView(true);
                            }
                        }
                    });
            request.executeAsync();
        } else {
            showFacebookLoginError();
            showLoginView(true);
        }
    }

    /**
     * Sign-in after an interactive login. It fetches /me to confirm the token works, then sends
     * the sign payload to SignUtility. The profile object is not sent; only whether it is null
     * decides the branch. Nothing happens at all when accessToken is null.
     */
    private void redirectToMainWithLogin() {
        if (accessToken != null) {
            // The payload is built once, from the token held at call time, before the Graph
            // request starts.
            JSONObject jsonData = getSignData(accessToken);
            final LoaderFragment loader = new LoaderFragment();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(loader, "loading_fragment");
            trans.commitAllowingStateLoss();
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            if (object != null) {
                                SignUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<SignResponse>() {
                                    @Override
                                    public void onJobDone(int jobState, SignResponse signResponse) {
                                        // On success, the user and token go to LetsGoApplication
                                        // and are saved as JSON strings under "token" and "user".
                                        // The saved "token" is what onCreate tests on the next
                                        // start to arm the automatic check.
                                        if (signResponse != null && !signResponse.getHasErrors()) {
                                            LetsGoApplication.setUser(signResponse.getUser());
                                            Token token = signResponse.getToken();
                                            JSONObject object;
                                            if (token != null) {
                                                LetsGoApplication.setToken(token.getToken());
                                                object = token.toJson();
                                                saveStringObject("token", object == null ? null : object.toString());
                                            }
                                            User user = signResponse.getUser();
                                            if (user != null) {
                                                object = user.toJson();
                                                saveStringObject("user", object == null ? null : object.toString());
                                            }
                                            countLogin();
                                            // UI work from the sign callback goes through
                                            // runOnUiThread: it dismisses the loader, opens
                                            // MainActivity and finishes this screen, so Back does
                                            // not return here.
                                            StartUpActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loader != null && loader.isAdded()) {
                                                        loader.dismissAllowingStateLoss();
                                                    }

                                                    Intent intent = new Intent(StartUpActivity.this, MainActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                    overridePendingTransition(R.anim.translate_x_in, R.anim.translate_x_out);
                                                }
                                            });

                                        } else {
                                            String errorText = SignUtility.sharedInstance().getResponseText();
                                            // The sign service's response text picks the dialog.
                                            // "FBFRIENDCOUNT", compared ignoring case, gets the
                                            // friend-count message, and any other text gets the
                                            // generic Facebook error.
                                            if ("FBFRIENDCOUNT".equalsIgnoreCase(errorText)) {
                                                StartUpActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (loader != null && loader.isAdded()) {
                                                            loader.dismissAllowingStateLoss();
                                                        }
                                                        SystemDialog dialog = new SystemDialog();
                                                        dialog.setTitleText("Oops! Sorry :(");
                                                        dialog.setContentText("Facebook log in failed. But we want you to try back again later. Make sure you have 50 friends or more.");
                                                        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                                                        trans.add(dialog, "system_fb_friend_error");
                                                        trans.commitAllowingStateLoss();
                                                    }
                                                });
                                            } else {
                                                StartUpActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (loader != null && loader.isAdded()) {
                                                            loader.dismissAllowingStateLoss();
                                                        }
                                                        showFacebookLoginError();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }, jsonData);
                            } else {
                                // When Graph returns no profile object, the same error dialog is
                                // shown and the sign service is never called.
                                StartUpActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loader != null && loader.isAdded()) {
                                            loader.dismissAllowingStateLoss();
                                        }
                                        showFacebookLoginError();
                                    }
                                });
                            }
                        }
                    });
            request.executeAsync();
        }
    }

    /**
     * Sign-in for the automatic check, run without a loader. A response with errors still opens
     * MainActivity, without storing a user or token. Only a null response shows the generic
     * dialog.
     */
    private void redirectToMain() {
        if (accessToken != null) {
            JSONObject jsonData = getSignData(accessToken);
            SignUtility.sharedInstance().fetchDataSet(new OnJobDoneListener<SignResponse>() {
                @Override
                public void onJobDone(int jobState, SignResponse signResponse) {
                    if (signResponse != null) {
                        if (!signResponse.getHasErrors()) {
                            LetsGoApplication.setUser(signResponse.getUser());
                            Token token = signResponse.getToken();
                            JSONObject object;
                            if (token != null) {
                                LetsGoApplication.setToken(token.getToken());
                                object = token.toJson();
                                saveStringObject("token", object == null ? null : object.toString());
                            }
                            User user = signResponse.getUser();
                            if (user != null) {
                                object = user.toJson();
                                saveStringObject("user", object == null ? null : object.toString());
                            }
                            countLogin();
                        }
                        // UI work is posted through the button's view queue, which runs it on the
                        // main thread.
                        facebookView.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(StartUpActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.translate_x_in, R.anim.translate_x_out);
                            }
                        });
                    } else {
                        facebookView.post(new Runnable() {
                            @Override
                            public void run() {
                                SystemDialog dialog = new SystemDialog();
                                dialog.setTitleText("Oops! Sorry :(");
                                dialog.setContentText("Something went wrong. Please try again later.");
                                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                                trans.add(dialog, "system_generic_error");
                                trans.commitAllowingStateLoss();
                            }
                        });
                    }
                }
            }, jsonData);
        }
    }

    /**
     * Counts the sign-ins in "rate.prefs"; MainActivity offers the rating dialog from the fifth on.
     */
    private void countLogin() {
        // The count is read, incremented and written back with commit(). A missing count starts at
        // 0, so the first sign-in stores 1.
        SharedPreferences rate = getSharedPreferences("rate.prefs", Context.MODE_PRIVATE);
        rate.edit().putInt(RateApplicationFragment.KEY_LOGIN_COUNT,
                rate.getInt(RateApplicationFragment.KEY_LOGIN_COUNT, 0) + 1).commit();
    }

    /**
     * This writes one string synchronously with commit(). On Android, putString with a null value
     * removes the key.
     */
    void putSharedeKey(String key, String value) {
        SharedPreferences preferences = getSharedPreferece();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Returns null both when the key is absent and when it holds null, so callers treat both as
     * "not set yet".
     */
    String getSharedKey(String key) {
        SharedPreferences preferences = getSharedPreferece();
        if (preferences != null && preferences.contains(key)) {
            return preferences.getString(key, null);
        }
        return null;
    }

    /**
     * This is the same package-named file as getSharedPref(), so both helper pairs share one
     * store. A "token" written by saveStringObject is therefore visible to getPrefString and
     * getSharedKey alike.
     */
    SharedPreferences getSharedPreferece() {
        return getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    }

    private void showFacebookLoginError() {
        showFacebookLoginError(null);
    }

    /**
     * A null or empty message falls back to the generic account text, and the dialog's cancel
     * control is hidden. commitAllowingStateLoss lets async callbacks add the dialog even after
     * state has been saved.
     */
    private void showFacebookLoginError(String errorMessage) {
        SystemDialog dialog = new SystemDialog();
        dialog.setTitleText("Oops, sorry!");
        if (TextUtils.isEmpty(errorMessage)) {
            dialog.setContentText("There is a Facebook error related to your account. Please try again later.");
        } else {
            dialog.setContentText(errorMessage);
        }
        dialog.setCancelInvisible(true);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.add(dialog, "system_generic_error");
        trans.commitAllowingStateLoss();
    }

    void saveStringObject(String key, String value) {
        SharedPreferences preferences = getSharedPref();
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(key, value);
        editor.commit();
    }

    String getPrefString(String key) {

        SharedPreferences preferences = getSharedPref();
        if (preferences.contains(key)) {
            return preferences.getString(key, null);
        }
        return null;
    }

    SharedPreferences getSharedPref() {
        return getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Builds the payload for the app sync request, with the device fields taken from AppUtil. The
     * object is created before the puts, so if a put throws, the part built so far is still
     * returned.
     */
    JSONObject getSyncData() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("t", 1);
            jsonObject.put("device_version", AppUtil.getDeviceOSVersion());
            jsonObject.put("app_version", AppUtil.getVersionName(this));
            jsonObject.put("device_type", AppUtil.getDeviceModel());
            jsonObject.put("device_udid", AppUtil.getAndroidID(this));
            jsonObject.put("dvt", 2);
        } catch (Exception ex) {
        }

        return jsonObject;
    }

    /**
     * Builds the sign payload: the Facebook token string plus the device id. It differs from the
     * sync payload in its "t" value and in carrying the token. As in getSyncData, a failed put
     * still returns the partly built object.
     */
    JSONObject getSignData(AccessToken token) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("t", 2);
            jsonObject.put("token", token.getToken());
            jsonObject.put("device_udid", AppUtil.getAndroidID(this));
            jsonObject.put("dvt", 2);
        } catch (Exception ex) {
        }

        return jsonObject;
    }

    /**
     * Switches between the login panel and the logo, so that exactly one of the two is visible.
     */
    private void showLoginView(boolean show) {
        if (show) {
            loginView.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.GONE);
        } else {
            loginView.setVisibility(View.GONE);
            logoView.setVisibility(View.VISIBLE);
        }
    }

    void setFacebookView(Button view) {
        this.facebookView = view;
    }

    View getFacebookView() {
        return this.facebookView;
    }

    void setHowitworksView(View view) {
        this.howitworksView = view;
    }

    View getHowitworksView() {
        return this.howitworksView;
    }

    void setInfoView(View view) {
        this.infoView = view;
    }

    View getInfoView() {
        return this.infoView;
    }

    public void setViewPager(ViewPager view) {
        // A null view clears the reference instead of wrapping null, so the getter returns null in
        // both cases.
        this.viewPager = view == null ? null : new WeakReference<ViewPager>(view);
    }

    public ViewPager getViewPager() {
        return this.viewPager == null ? null : this.viewPager.get();
    }

    public void setCirclePagerIndicator(CirclePageIndicator view) {
        this.circlePagerIndicator = view == null ? null : new WeakReference<CirclePageIndicator>(view);
    }

    public CirclePageIndicator getCirclePageIndicator() {
        return this.circlePagerIndicator == null ? null : this.circlePagerIndicator.get();
    }

    @Override
    protected String getLogTag() {
        return StartUpActivity.class.getSimpleName();
    }

    @Override
    protected boolean isLogEnalbled() {
        return true;
    }

    /**
     * setTheme only affects views inflated after it is called, so this theme reaches the layout
     * only if it runs before setContentView in onCreate.
     */
    @Override
    protected void initialize() {
        setTheme(R.style.ActivityStartUpTheme);
    }
}
