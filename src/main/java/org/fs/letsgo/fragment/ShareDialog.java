/*
 * A dialog fragment that offers four ways to share an invitation: SMS, Gmail compose, Twitter and
 * Facebook. Each channel gets its text from string resources, and switches to a promo-code message
 * filled with promoCode once that is non-empty. onCreateView finds the buttons, but onStart
 * attaches their click handlers, and only when isFragmentReady() is true. For Facebook, onCreate
 * prepares the SDK, a callback manager and a token tracker. A click either checks the stored token
 * with a Graph request or starts a login, and both success paths post a LoginEvent that onLogin,
 * marked @Subscribe, turns into Facebook's own share dialog.
 */
package org.fs.letsgo.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.facebook.share.model.ShareLinkContent;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.fs.letsgo.R;
import org.fs.letsgo.TwitterActivity;
import org.fs.letsgo.core.BaseDialogFragment;
import org.fs.letsgo.event.LoginEvent;
import org.fs.letsgo.util.AppUtil;
import org.fs.letsgo.util.GoogleAnalyticsUtil;

public class ShareDialog extends BaseDialogFragment
{
    /**
     * The four share buttons, found in onCreateView and given click handlers in onStart.
     */
    private View facebookView;
    private View twitterView;
    private View messageView;
    private View emailView;
    /**
     * Last known Facebook token, or null until one appears; it is set from the current token in
     * onCreate, by the tracker, or by a successful login.
     */
    private AccessToken accessToken;
    private AccessTokenTracker accessTokenTracker;
    private CallbackManager callbackManager;
    private TextView mCancelView;
    /**
     * Starts empty, so the plain share strings are used until setPromoCode supplies a non-empty
     * value; null also counts as empty for TextUtils.isEmpty.
     */
    private String promoCode = "";

    public ShareDialog()
    {
        setStyle(STYLE_NO_TITLE, R.style.CustomDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with a null parent, so layout params declared on the layout's root are not
        // applied from a container.
        View rootView = inflater.inflate(R.layout.fragment_share, null);
        messageView = rootView.findViewById(R.id.messageView);
        emailView = rootView.findViewById(R.id.emailView);
        facebookView = rootView.findViewById(R.id.facebookView);
        twitterView = rootView.findViewById(R.id.twitterView);
        mCancelView = (TextView) rootView.findViewById(R.id.cancelView);
        mCancelView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Cancel closes without sharing; dismissAllowingStateLoss does not throw if the
                // state has already been saved.
                dismissAllowingStateLoss();
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the CallbackManager is created and before the current
        // token is read below.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();
        accessTokenTracker = new com.facebook.AccessTokenTracker()
        {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken newAccessToken)
            {
                // A change to a null token leaves the stored token in place, so a logout does not
                // clear it here.
                if (newAccessToken != null)
                {
                    accessToken = newAccessToken;
                }
            }
        };

        // Picks up a token left from an earlier login so the Facebook button can skip the login
        // step.
        if (AccessToken.getCurrentAccessToken() != null)
        {
            accessToken = AccessToken.getCurrentAccessToken();
        }
    }

    private String getShareText()
    {
        // With promoCode "ABC" this returns String.format(share_promo_code_message, "ABC"). The
        // SMS and email variants below build the same text, Facebook differs only when there is no
        // code, and Twitter only when there is one.
        return TextUtils.isEmpty(promoCode) ? getResources().getString(R.string.share_text) : String.format(getResources().getString(R.string.share_promo_code_message), promoCode);
    }

    private String getShareTextFacebook()
    {
        return TextUtils.isEmpty(promoCode) ? getResources().getString(R.string.share_text_facebook) : String.format(getResources().getString(R.string.share_promo_code_message), promoCode);
    }

    private String getShareTextTwitter()
    {
        return TextUtils.isEmpty(promoCode) ? getResources().getString(R.string.share_text) : String.format(getResources().getString(R.string.share_promo_code_twitter_message), promoCode);
    }

    private String getShareSMSText()
    {
        return TextUtils.isEmpty(promoCode) ? getResources().getString(R.string.share_text) : String.format(getResources().getString(R.string.share_promo_code_message), promoCode);
    }

    private String getShareEmailText()
    {
        return TextUtils.isEmpty(promoCode) ? getResources().getString(R.string.share_text) : String.format(getResources().getString(R.string.share_promo_code_message), promoCode);
    }

    public String getPromoCode()
    {
        return promoCode;
    }

    public void setPromoCode(String promoCode)
    {
        this.promoCode = promoCode;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reports an "InvitePeople" view each time the dialog resumes, not only on first display.
        GoogleAnalyticsUtil.trackView("InvitePeople");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // When the fragment is not ready no share handler is attached, and only the cancel button,
        // wired in onCreateView, responds.
        if (isFragmentReady())
        {
            messageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // On KitKat and later a plain-text ACTION_SEND is aimed at the default SMS app
                    // when one is set; without one the intent goes to any app accepting it. Older
                    // versions open an sms: URI with the text in the "sms_body" extra.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    {
                        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getShareSMSText());
                        if (defaultSmsPackageName != null)
                        {
                            sendIntent.setPackage(defaultSmsPackageName);
                        }
                        getActivity().startActivity(sendIntent);
                    }
                    else
                    {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.setData(Uri.parse("sms:"));
                        sendIntent.putExtra("sms_body", getShareSMSText());
                        getActivity().startActivity(sendIntent);
                    }
                    // The dialog closes right after the SMS app is launched.
                    dismissAllowingStateLoss();
                }
            });

            emailView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent();
                    // Explicitly targets Gmail's compose activity; if it is not installed,
                    // ActivityNotFoundException is caught and printed, and the dialog still
                    // closes.
                    intent.setClassName("com.google.android.gm","com.google.android.gm.ComposeActivityGmail");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_email_subject));
                    intent.putExtra(Intent.EXTRA_TEXT, getShareEmailText());
                    try {
                        getActivity().startActivity(intent);
                        // The custom transition is applied only when the activity actually
                        // started.
                        getActivity().overridePendingTransition(R.anim.translate_y_in, R.anim.scale_x_y_out);
                    } catch(ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                    dismissAllowingStateLoss();
                }
            });

            facebookView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only a present, unexpired token goes to the server check; otherwise the user
                    // is sent straight to login().
                    if (accessToken != null && !accessToken.isExpired())
                    {
                        // A loader is shown as a child fragment while the request runs, and
                        // removed in the callback if it is still added.
                        final LoaderFragment loader = new LoaderFragment();
                        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                        trans.add(loader, "loading_fragment");
                        trans.commitAllowingStateLoss();

                        // Verify the stored token is still accepted before sharing
                        GraphRequest request = GraphRequest.newGraphPathRequest(
                                accessToken, "/me/permissions", new GraphRequest.Callback()
                                {
                                    @Override
                                    public void onCompleted(GraphResponse graphResponse)
                                    {
                                        if (loader != null && loader.isAdded())
                                        {
                                            loader.dismissAllowingStateLoss();
                                        }

                                        // A response without error means the token still works and
                                        // posts LoginEvent, which leads to onLogin; any error
                                        // falls back to a fresh login.
                                        if (graphResponse.getError() == null)
                                        {
                                            getBus().post(new LoginEvent());
                                        }
                                        else
                                        {
                                            login();
                                        }
                                    }
                                });

                        request.executeAsync();
                    }
                    else
                    {
                        login();
                    }
                }
            });

            twitterView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, getShareTextTwitter());
                        // Lists every activity accepting plain-text sends and picks those whose
                        // class name contains "twitter", case-sensitively. Each match is started.
                        // With no match the fallback below opens the web form (TwitterActivity).
                        List<ResolveInfo> activityList = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                        for (final ResolveInfo app : activityList)
                        {
                            if (app.activityInfo.name.contains("twitter"))
                            {
                                final ActivityInfo activityInfo = app.activityInfo;
                                final ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                                intent.setComponent(name);
                                // Starts through the fragment; the intent keeps the component of
                                // the last match, which the check after the loop relies on.
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.translate_y_in, R.anim.scale_x_y_out);
                            }
                        }
                        if (intent.getComponent() == null) throw new ActivityNotFoundException();
                    }
                    catch (Exception e)
                    {
                        // Reached both when no Twitter app matched and when any exception arises
                        // while starting one.
                        startActivity(new Intent(getActivity(), TwitterActivity.class));
                        getActivity().overridePendingTransition(R.anim.translate_y_in, R.anim.scale_x_y_out);
                    }
                    // The dialog closes whichever Twitter path was taken.
                    dismissAllowingStateLoss();
                }
            });
        }
    }

    @Override
    protected void initialize()
    {
        // Back press and outside touches cannot close the dialog, so it closes only through cancel
        // or a share path.
        setCancelable(false);
    }

    @Override
    protected String getLogTag()
    {
        return ShareDialog.class.getSimpleName();
    }

    @Override
    protected boolean isLogEnabled()
    {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The tracker built in onCreate listens until it is stopped; it goes with the dialog.
        accessTokenTracker.stopTracking();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the callback manager; without this the login callback registered in
        // login() would never see the result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void login()
    {
        // Login starts before the callback is registered, and a new callback is registered on the
        // shared manager at each call. Cancel and error do nothing, so the dialog stays open.
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), AppUtil.FacebookReadPermissions);
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                // A successful login stores its token and posts the same LoginEvent used by the
                // token check, so both paths end in onLogin.
                if (loginResult.getAccessToken() != null)
                {
                    accessToken = loginResult.getAccessToken();
                    getBus().post(new LoginEvent());
                }
            }

            @Override
            public void onCancel()
            {
            }

            @Override
            public void onError(FacebookException e)
            {
            }
        });
    }

    @Subscribe
    public void onLogin(LoginEvent event)
    {
        // Facebook's own share dialog, written fully qualified because this class has the same
        // simple name. It shares a link with the app name as title, the Facebook text as
        // description and the app URL, and then this dialog closes.
        com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(getActivity());
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentTitle(getResources().getString(R.string.share_facebook_application_name))
                .setContentDescription(getShareTextFacebook())
                .setContentUrl(Uri.parse(getResources().getString(R.string.share_application_url)))
                .build();

        shareDialog.show(linkContent);
        dismissAllowingStateLoss();
    }
}
