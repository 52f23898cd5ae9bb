/*
 * Shows a privacy policy page in a WebView and finishes with RESULT_OK or RESULT_CANCELED for the
 * activity that started it. onCreate looks up the close button, WebView and progress bar, keeps
 * them through weak-reference setters, and reads the hide-action-bar extra. onStart then sets up
 * the WebView and loads the inline HTML, but only on its first run, while the WebViewClient
 * toggles the progress bar and routes link taps. The agreement link opens EndUserAgreementActivity
 * for a result, and its RESULT_OK becomes this screen's RESULT_OK. Tapping the action bar title
 * also returns RESULT_OK.
 */
package org.fs.letsgo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import org.fs.letsgo.core.BaseActivity;
import org.fs.letsgo.core.BaseWebView;
import org.fs.letsgo.util.GoogleAnalyticsUtil;

/**
 * Three exit paths here, the close button, the action bar title and an OK from the agreement
 * screen, each call setResult before finish and then overridePendingTransition with scale_x_y_in
 * and translate_y_out. The caller therefore gets a result and the same exit animation each time.
 */
public class TermsActivity extends BaseActivity {

    private static final String KEY_TERMS_URL = "file://android_asset/terms/privacy.html";
    public static final int REQUEST_TERMS = 119;
    /**
     * Intent extra key for a boolean. When the starter puts true under it, onStart hides the
     * support action bar. A missing key reads as false.
     */
    public static final String KEY_HIDE_ACTION_BAR = "bundle.key.boolean.hide.action.bar";
    /**
     * Each view is held weakly. Each getter returns null if its field was never set, was set to
     * null, or its referent was cleared, so every caller here checks for null.
     */
    private WeakReference<ImageView> closeView = null;
    /**
     * Read back only in onStart, where a null result skips the whole WebView setup.
     */
    private WeakReference<BaseWebView> webView = null;
    private WeakReference<ProgressBar> progressView = null;
    /**
     * Guards the WebView setup and page load in onStart: only the first onStart configures the
     * WebView and loads the page, so coming back keeps the page and its scroll position.
     */
    boolean isFirstLaunch = true;
    /**
     * Read once in onCreate from the intent extras and applied in every onStart, so the bar is
     * hidden again after each restart.
     */
    boolean hideActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or every lookup would return
        // null.
        this.setContentView(R.layout.activity_terms);
        // These casts require activity_terms to contain views with these ids and types. A missing
        // id gives null and the setVisibility call below throws, and a wrong type throws
        // ClassCastException.
        final ImageView closeView = (ImageView) this.findViewById(R.id.closeView);
        final BaseWebView webView = (BaseWebView) this.findViewById(R.id.webView);
        final ProgressBar progressView = (ProgressBar) this.findViewById(R.id.progressView);
        // Starts hidden. The WebViewClient installed in onStart shows it when a page starts
        // loading and hides it again when loading finishes.
        progressView.setVisibility(View.GONE);
        this.setWebView(webView);
        this.setProgressView(progressView);
        this.setCloseView(closeView);
        // The close button is the cancelling exit, so the caller sees RESULT_CANCELED.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setResult comes before finish so the result is part of what finish hands back to
                // the caller.
                setResult(Activity.RESULT_CANCELED);
                finish();
                // Called right after finish so the exit uses these animations instead of the
                // default transition.
                overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_y_out);
            }
        });
        // getExtras() is null when the activity is started without extras. In that case
        // hideActionBar keeps its default of false and the action bar stays visible.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // getBoolean returns false when the bundle lacks the key, so only an explicit true
            // hides the bar.
            hideActionBar = bundle.getBoolean(KEY_HIDE_ACTION_BAR);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first display. Returning from the agreement screen or
        // from an external viewer calls trackView again with the same "PrivacyPolicy" name.
        GoogleAnalyticsUtil.trackView("PrivacyPolicy");
    }

    @Override
    public void onStart() {
        super.onStart();
        BaseWebView webView = this.getWebView();
        // The flag's initializer is true, so each new instance of this activity runs the setup and
        // loads the page once. Later onStart calls on the same instance skip it. If the WebView
        // reference is null, the block is skipped without clearing the flag, so setup is tried
        // again on the next onStart.
        if (webView != null && isFirstLaunch) {
            // This setting and the client set below stay on this WebView for all later loads,
            // which is why setting them once per instance is enough.
            webView.getSettings().setJavaScriptEnabled(true);
            // With wide viewport off, the page lays out at the WebView's own width, so the
            // paragraphs wrap to the screen instead of a wider desktop-style viewport.
            webView.getSettings().setUseWideViewPort(false);
            // The callbacks fetch the progress bar through getProgressView on each call rather
            // than capturing it. They follow whatever setProgressView last stored and do nothing
            // when it returns null.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs after the inline page, or any later load, finishes. A null progress
                    // view is simply skipped.
                    ProgressBar progressView = getProgressView();
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("enduseragreement")) {
                        Intent intent = new Intent(TermsActivity.this, EndUserAgreementActivity.class);
                        // Request code 153 is the value onActivityResult checks, so the two
                        // literals must stay equal. The forward transition uses translate_y_in and
                        // scale_x_y_out, the reverse of the exit pair.
                        startActivityForResult(intent, 153);
                        overridePendingTransition(R.anim.translate_y_in, R.anim.scale_x_y_out);
                    } else {
                        // Any other URL is sent to the system as an ACTION_VIEW intent. An app
                        // that handles that scheme opens it, and this WebView stays on the policy
                        // page underneath.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        overridePendingTransition(R.anim.translate_y_in, R.anim.scale_x_y_out);
                    }
                    // Returning true in both branches means the WebView itself never navigates
                    // away from the inline HTML.
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Shown at each page start, including the initial inline load, and hidden
                    // again in onPageFinished.
                    ProgressBar progressView = getProgressView();
                    if (progressView != null) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                }
            });
            String html = "<html><head></head><body><p><strong>Privacy Policy</strong></p>\n" +
                    "<p>Last Modified on July 19, 2014</p>\n" +
                    "<p><em><strong><em>Our Privacy Commitment</em></strong></em></p>\n" +
                    "<p>Northwind Apps, LLC (the \"<em><strong>Company</strong></em>,\" \"<em><strong>we</strong></em>,\" " +
                    "\"<em><strong>us</strong></em>\" or \"<em><strong>our</strong></em>\") is committed to respecting the privacy rights " +
                    "and concerns of all users of the Company's website located at www.company.example " +
                    "(the \"<em><strong>Site</strong></em>\"), whether through a mobile device, mobile application or computer, and of the Company's " +
                    "\"Wander\" mobile software application (the \"<em><strong>Mobile App</strong></em>\") " +
                    "www.partner.example(we refer to the services made available by the Company through use of the " +
                    "Site or the Mobile App, collectively, as the \"<em><strong>Company Features</strong></em>\"). As such, we have established and " +
                    "implemented this Privacy Policy to inform users of the Company Features how we use and protect the information we collect through the Company Features. " +
                    "By using any of the Company Features, you consent to the Company's collection, use, storage, deletion and disclosure of information relating to you as " +
                    "set forth in this Privacy Policy. This Privacy Policy is effective as of the date set forth above and is only applicable to the Company Features and not to " +
                    "any other application or any website that you may be able to access from the Company Features which may have its own data collection and use practices and policies." +
                    "</p>\n" +
                    "<p>This policy answers the following questions:</p>\n" +
                    "<blockquote>\n" +
                    "<p>* What information do we collect about you and how do we use it?</p>\n" +
                    "<p>* Will we share your personal information with third parties?</p>\n" +
                    "<p>* What choices do you have about the collection and use of your personal information?</p>\n" +
                    "<p>* What security measures do we take to safeguard your personal information?</p>\n" +
                    "</blockquote>\n" +
                    "<p><em><strong><em>What information do we collect about you and how do we use it?</em></strong></em></p>\n" +
                    "<p><strong>Types of Information We Collect</strong></p>\n" +
                    "<p>Personal information means information that can be used to identify and contact you. The Company may collect non-personal information such as your " +
                    "Internet Protocol (IP) address, the type of device used to access the Company Features, your browser type, the operating system used by your devices, " +
                    "the access times and geographic location while the Company Features are accessed.</p>\n" +
                    "<p>The Company allows you to register for an account through the Company Features by logging in using your Facebook account. Once you register using " +
                    "Facebook, you authorize the Company to access certain Facebook account information, including your name, gender and general location, a link to your " +
                    "Facebook profile and your time zone, profile picture, photo albums, \"likes\" and a list of your Facebook friends who are also users of the Mobile App, " +
                    "their information and photos. This information is collected by Facebook and is provided to us under the terms of Facebook's privacy policy. You can " +
                    "control the information that we receive from Facebook using the privacy settings in your Facebook account (such received information, the \"<em>" +
                    "<strong>Provided Facebook Information</strong></em>\").</p>\n" +
                    "<p>When using the Company Features, the Company will request to access your location information from your device. The Company may collect and store any " +
                    "personal information provided to us while using the Company Features, including information that may identify you, such as your name, address, email " +
                    "address, and telephone number. You provide the Company with the content of (i) your chat communications with other users made through the Company Features" +
                    " and (ii) communications with the Company, including any information you provide to the Company by contacting customer service or otherwise. By submitting " +
                    "personal information through the Company Features, you authorize the Company to share this personal information for the purposes identified, such as responding " +
                    "to user inquiries.</p>\n" +
                    "<p>Information regarding your use of the Company Features will be shared with Facebook and, as a default setting, will be published in your timeline and your " +
                    "Facebook friends' newsfeeds. If you do not wish to share information regarding your use of the Company Features with your Facebook friends, you can choose " +
                    "not to post activities onto Facebook by accessing the account interface provided through the Company Features.</p>\n" +
                    "<p><strong>How We Use Your Personal Information</strong></p>\n" +
                    "<p>The personal information you provide to us will allow us to improve our product, request feedback, respond to your inquiries, " +
                    "requests or questions and provide you with information regarding the Company Features. We also use your email address as part of the Company Features in sending " +
                    "you messages about the Company Features, make general announcements and contact you when necessary. We also keep track of your interactions with us including, but not " +
                    "limited to, your activity within the Company Features. Unless we have your consent or except as required by law, the Company will not share your personal " +
                    "information with any person or entity other than those affiliated with the Company, entities acting on behalf of the Company, and relevant third parties such as " +
                    "those needed to complete provide the Company Features, collect and maintain our information collection servers, and perform technology and related services.</p>\n" +
                    "<p>We may make your personal information non-personally identifiable by combining it with non-personal information about other users or removing characteristics " +
                    "(such as your name or email address) that make your information personally identifiable (such de-personalized information is referred to as \"<em><strong>Analytical " +
                    "Data</strong></em>\"). You grant us a royalty-free, worldwide, perpetual, irrevocable and fully transferable right and license to use your personal information to " +
                    "create Analytical Data and analytical and statistical analysis tools relating to the use of the customer data we collect in providing the Company Features. We are " +
                    "expressly authorized to make any commercial use of Analytical Data including, without limitation, sharing Analytical Data with third parties, provided that we do not " +
                    "sell, trade, or otherwise transfer any Analytical Data that personally identifies you.</p>\n" +
                    "<p>If the Company Features are accessed by you through a third party social platform, such as Facebook, we may share Analytical Data with that platform to the extent " +
                    "permitted by your agreement with that platform and its privacy settings.</p>\n" +
                    "<p><strong>Job applicants</strong></p>\n" +
                    "<p>If you submit personal information when applying for a position with the Company, such information will be used solely in connection with your application. Such " +
                    "information, which may include your name, postal address, email address, education and work experience, may be retained by the Company for the purpose of considering " +
                    "your application for current or future available positions and may be shared with third-party service providers the Company has retained to organize and analyze candidate " +
                    "submissions for Company job postings.</p>\n" +
                    "<p><strong>Cookies</strong></p>\n" +
                    "<p>\"Cookies\" are small bits of electronic information that a website sends to a visitor's browser and are stored on the visitor's hard drive. We do not employ cookies within the Company Features. " +
                    "Third parties whose websites are accessible through links within the Company Features may use their own cookies when you link to their Company Features or service. " +
                    "The Company does not control these third parties' use of cookies and cannot guarantee that they will uphold the same privacy standards as the Company. The Company expressly " +
                    "disclaims any and all liability related to the collection, use or disclosure of information by third parties. You should review the privacy policies of any third party websites " +
                    "that you visit through a link from the Company Features to understand how these third parties use cookies and the information they collect through cookies.</p>\n" +
                    "<p><strong>Do Not Track</strong></p>\n" +
                    "<p>The Company's practices in responding to \"do not track\" signals and collecting user information over time and across a network of websites when you use the " +
                    "Company Features are described below. We honor the request of \"do not track\" signals sent by your browser when you use the Company Features. Additionally, the " +
                    "Company does not collect user information about your online activities over time and across different websites, or\u00a0authorize third parties to do so.</p>\n" +
                    "<p><strong>Google Analytics</strong></p>\n" +
                    "<p>The Company Features uses Google Analytics to help us learn about who use the Company Features and what pages are being viewed.</p>\n" +
                    "<p>Children's Privacy</p>\n" +
                    "<p>We do not knowingly collect personal information from children under 13, or allow them to create an account for the Company Features. We take children's privacy " +
                    "seriously, and encourage parents to play an active role in their children's online experience at all times.</p>\n" +
                    "<p><em><strong><em>Will we share your personal information with third parties?</em></strong></em></p>\n" +
                    "<p>Sharing of Information</p>\n" +
                    "<p>We share the Provided Facebook Information with other users of the Mobile App.</p>\n" +
                    "<p>The Company uses your personal information to send communications to you about new services, features, or enhancements to the Company Features that may be of interest to " +
                    "you and to handle your customer service questions or issues. In addition, any information or content that you post using the Company Features is publicly available to other " +
                    "users of the Company Features. You can change the privacy settings for activities that will be posted to Facebook through the account interface provided through the Company " +
                    "Features. Once you have shared content or made it public, that content may be re-shared by other users of the Company Features. We will also share the personal information " +
                    "we collect from you under the following circumstances:</p>\n" +
                    "<blockquote>\n" +
                    "<p>* <em>Protection of rights.</em> We will share personal information if we have a good faith belief that (i) access, use, preservation or disclosure of such information is " +
                    "reasonably necessary to satisfy any applicable law, regulation, legal process, such as a court order or subpoena, or a request by law enforcement or governmental authorities, " +
                    "(ii) such action is appropriate to enforce our Terms of Use for the Site or End User License Agreement for the Mobile App, including any investigation of potential violations " +
                    "thereof, (iii) such action is necessary to detect, prevent, or otherwise address fraud, security or technical issues associated with the Company Features, or (iv) such action " +
                    "is appropriate to protect the rights, property or safety of the Company, its employees, users of the Company or others.</p>\n" +
                    "<p>* <em>Asset transfers.</em> If we become involved in a merger, acquisition or other transaction involving the sale of some or all of the Company's assets, user information, " +
                    "including personal information collected from you through your use of the Company Features, could be included in the transferred assets. Should such an event occur, we will use " +
                    "reasonable means to notify you through email.</p>" +
                    "\n<p>* <em>Service Providers.</em> We may share your personal information with service providers that we engage for the purpose of processing information on our and your behalf. " +
                    "For example, we may partner with other companies to process, analyze, and/or store data, including, but not limited to, Analytical Data. While providing services for us, these " +
                    "companies may access your personal information. To the extent applicable, we require these entities to comply with this Privacy Policy and appropriate confidentiality and " +
                    "security measures.</p>\n" +
                    "</blockquote>\n" +
                    "<p><strong>Additional Information You Should Know About Third Parties</strong></p>\n" +
                    "<p>The Company Features may contain direct links to websites operated by other entities. These third party websites may collect information about you when you visit them or otherwise communicate with them. This Privacy Policy does not cover the information practices of third party websites accessible through the " +
                    "Company Features. Although we encourage such third parties to adopt and follow their own privacy policies, we are not responsible for their collection and use of your personal information. You should refer to the privacy policies and statements of other websites or contact the respective webmasters of those websites to obtain information regarding their information collection, use and disclosure policies. When you have clicked on a third party logo or URL accessible through the Company Features which links you to a different websites, our Privacy Policy no longer applies and you must read the privacy policy of the third party to see how your personal information will be handled on their websites.</p>\n" +
                    "<blockquote>\n" +
                    "<p><em><strong><em>What choices do you have about the collection and use of your personal information?</em></strong></em></p>\n" +
                    "</blockquote>\n" +
                    "<p><strong>Control of Your Information</strong></p>\n" +
                    "<p>You may update or delete your personal information or modify your account preferences for the Company Features by accessing the account interface provided through the Company Features. Please note that when you delete " +
                    "your account, we may retain your account information for a reasonable period of time afterward for the purpose of internal account management and fraud prevention activities.</p>\n" +
                    "<p>If you wish to review personal information collected or request corrections, please <em>contact us</em>.</p>\n" +
                    "<p><strong>Opting Out of Receiving Communications from Us</strong></p>\n" +
                    "<p>The Company may send you emails from time to time. If you no longer want to receive our emails or other announcements, you may unsubscribe by following the instructions provided through the " +
                    "Company Features. Please note that you cannot unsubscribe from certain correspondence from us, including messages relating to your account transactions.</p>\n" +
                    "<p><strong>Mediation</strong></p>\n" +
                    "<p>You agree that, in the event any dispute or claim arises out of or relating to this Privacy Policy, you and the Company will attempt in good faith to negotiate a written resolution of the matter directly between the parties. You agree that if the matter remains unresolved for forty-five (45) days after notification (via certified mail or personal delivery) that a dispute exists, all parties shall join in mediation services in Los Angeles, California with a mutually agreed mediator in an attempt to resolve the dispute. Should you file any arbitration claims, or any administrative or legal actions without first having attempted to resolve the matter by mediation, then you agree that you will not be entitled to recover attorneys' fees, even if you would otherwise be entitled to them.</p>\n" +
                    "<p><strong>Dispute Resolution for Residents of the European Union</strong></p>\n" +
                    "<p>If you are a resident of the European Union, in the event that you have any dispute or claim arising out of or relating to this Privacy Policy, you may report your claim to the European Union Data Protection Authorities located in your jurisdiction.</p>\n" +
                    "<blockquote>\n" +
                    "<p><em><strong><em>What security measures do we take to safeguard your personal information?</em></strong></em></p>\n" +
                    "</blockquote>\n" +
                    "<p>The personal information that you provide to us is stored on servers, which are located in secured facilities and protected by protocols and procedures designed to ensure the security of such information. In addition, we restrict access to personal information to the Company's employees and agents who need to know this information in order to develop, operate and maintain the Company Features. However, no server, computer or communications network or system, or data transmission over the Internet can be guaranteed to be 100% secure. As a result, while we strive to protect user information, we cannot ensure or warrant the security of any information you transmit to us or through the use of any of the Company Features and you acknowledge and agree that you provide such information and engage in such transmissions at your own risk. Once we receive a transmission from you, we will endeavor to maintain its security on our systems.</p>\n" +
                    "<p><em><strong><em>European Union and Switzerland Directive on Data Protection - Safe Harbor</em></strong></em></p>\n" +
                    "<p>The Company complies with the U.S.-EU Safe Harbor Framework and the U.S.-Swiss Safe Harbor Framework as set forth by the U.S. Department of Commerce regarding the collection, use, and retention of personal information from European Union member countries and Switzerland. The Company has certified that it adheres to the Safe Harbor Privacy Principles of notice, choice, onward transfer, security, data integrity, access, and enforcement. To learn more about the Safe Harbor program, and to view the Company's certification, please visit http://www.export.gov/safeharbor/.</p>\n" +
                    "<p><em><strong><em>Notification of Changes</em></strong></em></p>\n" +
                    "<p>This Privacy Policy may change from time to time and the revised Privacy Policy will be made available through the Company Features.</p>\n" +
                    "<p><em><strong><em>Questions? Contact Us</em></strong></em></p>\n" +
                    "<p>If you have any questions about our privacy practices or this Privacy Policy, please contact us by email at support@company.example.</p>\n" +
                    "<p><strong><center><a style=\"color:#000000;\" href=\"enduseragreement://\">End-User License Agreement</a></center></strong></p>\n" +
                    "</body></html>";
            // loadDataWithBaseURL takes the HTML as it is; loadData would read its "#" and "%" as
            // URL syntax and drop the page from the first "#" on.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            // This line sits inside the guarded block, so the flag flips only after a load has
            // actually been issued. If the WebView was unavailable, the flag stays true.
            isFirstLaunch = false;
        }
        // Outside the first-launch guard, so the check runs on every onStart. Only the extra read
        // in onCreate can set the flag.
        if (hideActionBar) {
            // The custom title view added in initialize lives in this bar. While the bar is
            // hidden, the title tap that returns RESULT_OK is not reachable, and the close button
            // or the agreement link are the ways out.
            this.getSupportActionBar().hide();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls the superclass first, then looks only at the request code this class uses.
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the agreement screen launched in shouldOverrideUrlLoading are handled.
        // Any other request code is ignored here.
        if (requestCode == 153) {
            // Any other result code, such as RESULT_CANCELED, leaves this screen open on the page
            // already loaded, since onStart will not load it again for this instance.
            if (resultCode == Activity.RESULT_OK) {
                // pass the result to the caller activity
                setResult(Activity.RESULT_OK);
                // Chains the two screens: once the agreement screen returns RESULT_OK, this screen
                // finishes with RESULT_OK too, with no second tap needed here.
                finish();
                overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_y_out);
            }
        }
    }

    @Override
    protected void initialize() {
        // Applies the dark blue action-bar theme, then replaces the bar's title with a tappable
        // text view.
        this.setTheme(R.style.AppThemeWithActionBarDarkBlue);
        ActionBar actionBar = this.getSupportActionBar();
        // getSupportActionBar returns null when the current theme provides no action bar. No title
        // view is added then, and the title-tap exit does not exist.
        if (actionBar != null) {
            TextView textView = new TextView(this);
            // MATCH_PARENT on both axes lets the text view span the bar, so Gravity.CENTER centres
            // the text across the whole bar rather than at its start.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(android.graphics.Color.WHITE);
            textView.setText(getResources().getString(R.string.log_in_with_facebook_text));
            textView.setGravity(Gravity.CENTER);
            // setTextSize with a single argument uses scaled pixels, so 18 follows the user's
            // font-size preference.
            textView.setTextSize(18);
            // Custom view display is enabled, and both the home icon and the up arrow are turned
            // off, so the text view is the only thing shown in the bar.
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(textView);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            // Tapping the title is one of the two ways this screen returns RESULT_OK. The other is
            // the agreement screen's OK, handled in onActivityResult.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(Activity.RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_y_out);
                }
            });
        }
    }

    @Override
    protected String getLogTag() {
        // Returns "TermsActivity", the class's simple name, as the log tag.
        return TermsActivity.class.getSimpleName();
    }

    @Override
    protected boolean isLogEnalbled() {
        return true;
    }

    public void setCloseView(ImageView view) {
        // A null view stores a null field rather than a WeakReference to null. The getter checks
        // the field first, so both cases read back as null.
        this.closeView = view == null ? null : new WeakReference<ImageView>(view);
    }

    public ImageView getCloseView() {
        // Returns null when the view was never set, was set to null, or its reference has been
        // cleared.
        return this.closeView == null ? null : this.closeView.get();
    }

    public void setProgressView(ProgressBar view) {
        // Same scheme as setCloseView. The WebViewClient callbacks read this back through
        // getProgressView on every page event.
        this.progressView = view == null ? null : new WeakReference<ProgressBar>(view);
    }

    public android.widget.ProgressBar getProgressView() {
        // onPageStarted and onPageFinished both handle the null this may return.
        return this.progressView == null ? null : this.progressView.get();
    }

    public void setWebView(BaseWebView view) {
        // Stored once in onCreate. onStart reads it back and skips all WebView setup when the
        // getter yields null.
        this.webView = view == null ? null : new WeakReference<BaseWebView>(view);
    }

    public BaseWebView getWebView() {
        // Returns the BaseWebView or null, and onStart's guard depends on that null.
        return this.webView == null ? null : this.webView.get();
    }
}
