/*
 * Shows the end-user agreement as a fixed HTML page in a web view, and reports the user's choice
 * back to the launching activity through the result code. Tapping the close view returns
 * RESULT_CANCELED; tapping the custom text view that initialize() places in the action bar returns
 * RESULT_OK. onCreate inflates the layout, stores the close, web and progress views behind weak
 * references, and reads an optional hide-action-bar flag from the intent extras. onStart then,
 * only on its first successful pass for this instance, configures the web view and installs a
 * client that toggles the progress bar and sends link taps to another app. It then loads the HTML.
 * The flag read in onCreate is applied in onStart, which the Android lifecycle calls after
 * onCreate.
 */
package org.fs.letsgo;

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
 * Activity that ends in one of two ways, RESULT_OK or RESULT_CANCELED, and both ways finish it
 * with the same pair of transition animations. After onCreate, the three widgets are reached only
 * through the weak-reference getters at the bottom, so every later use has to cope with a null
 * result.
 */
public class EndUserAgreementActivity extends BaseActivity {

    // Keys ///////////////////////////////////////////////////////////////////
    /**
     * Bundle key to indicate whether hide the action bar or not
     */
    public static final String KEY_HIDE_ACTION_BAR = "bundle.key.boolean.hide.action.bar";

    // Members ///////////////////////////////////////////////////////////////////
    boolean hidActionBar;

    // Widgets in View ///////////////////////////////////////////////////////////////////
    private WeakReference<ImageView> closeView = null;
    /**
     * Weak reference to the web view stored in onCreate. It stays null until setWebView runs, and
     * getWebView returns null both then and after the referent is cleared, which is why onStart
     * checks for null before touching it.
     */
    private WeakReference<BaseWebView> webView = null;
    /**
     * Progress indicator for page loads. The web view client reads it through getProgressView on
     * every start and finish event, so an unset or cleared reference makes those callbacks skip
     * the visibility change instead of failing.
     */
    private WeakReference<ProgressBar> progressView = null;

    /**
     * True until onStart has configured and loaded the web view once. As an instance field it
     * starts as true again in a recreated activity, for example after rotation, so the agreement
     * is loaded anew there. A plain stop and restart of the same instance skips the reload.
     */
    boolean isFirstLaunch = true;

    /**
     * Inflates the layout and wires up the widgets, but leaves all web view configuration to
     * onStart. The views must be found before the setters run, because each setter wraps whatever
     * it receives, and a null from findViewById leaves the matching reference null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires the call to the superclass; an Activity whose onCreate never reaches it
        // fails with SuperNotCalledException.
        super.onCreate(savedInstanceState);
        // Inflates activity_terms, which must contain views with the ids closeView, webView and
        // progressView. The casts below expect an ImageView, a BaseWebView and a ProgressBar, and
        // any other widget type under those ids throws ClassCastException.
        setContentView(R.layout.activity_terms);

        // The dollar-prefixed locals are strong references used only while onCreate runs.
        // Afterwards the activity reaches these widgets through the weak-reference getters, while
        // the view hierarchy itself keeps them alive.
        ImageView $closeView = (ImageView) findViewById(R.id.closeView);
        // Cast to BaseWebView rather than WebView so that the same object can be stored through
        // setWebView and returned by getWebView in onStart.
        BaseWebView $webView = (BaseWebView) findViewById(R.id.webView);
        // Looked up now so that its visibility can be reset before any page starts loading. The
        // web view client later switches it between VISIBLE and GONE.
        ProgressBar $progressView = (ProgressBar) findViewById(R.id.progressView);

        // Hide the loading image initially
        $progressView.setVisibility(View.GONE);

        // Update the WeakReference so we can operate on it
        setWebView($webView);
        // Stored here, before onStart installs the web view client, so the first onPageStarted
        // callback already finds a non-null progress bar through getProgressView.
        setProgressView($progressView);
        // Wrapped like the other two widgets. The click listener below is attached through the
        // local variable, so it works regardless of what this weak reference later holds.
        setCloseView($closeView);

        // Close button handling
        $closeView.setOnClickListener(new View.OnClickListener() {
            // Cancel path: the caller sees RESULT_CANCELED in onActivityResult. setResult comes
            // before finish so the code is in place when the activity closes. The
            // overridePendingTransition call right after finish replaces the default exit
            // animation, using scale_x_y_in for the screen being revealed and translate_y_out for
            // this one.
            @Override
            public void onClick(View v) {
                // Inform in activity result that the user is returning back
                setResult(RESULT_CANCELED);

                // Just finish this activity
                finish();

                // Add transition animation on finishing
                overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_y_out);
            }
        });

        // Handling inner parameters
        Bundle args = getIntent().getExtras();
        // getExtras returns null when the launching intent carried no extras. In that case the
        // flag keeps its default of false and the action bar stays visible.
        if (args != null) {
            // getBoolean yields false when the key is absent, so only an explicit true hides the
            // action bar. The value is only recorded here; onStart is where it takes effect.
            hidActionBar = args.getBoolean(KEY_HIDE_ACTION_BAR);
        }
    }

    /**
     * Runs every time the activity comes to the foreground, including after returning from an app
     * opened by a link in the agreement. The screen name is therefore reported once per resume,
     * not once per launch.
     */
    @Override
    public void onResume() {
        // Android requires the superclass call in onResume as well, or the activity fails with
        // SuperNotCalledException.
        super.onResume();
        // Passes the fixed screen name UserAgreement to the analytics helper. Because it is a
        // literal, the same name is sent whether the activity was opened with or without the
        // hide-action-bar flag.
        GoogleAnalyticsUtil.trackView("UserAgreement");
    }

    /**
     * Sets up and loads the web view on the first successful start of this instance, then applies
     * the hide-action-bar flag on every start. Doing the setup here relies on onCreate having
     * already stored the web view and the progress bar, which the lifecycle order guarantees.
     */
    @Override
    public void onStart() {
        // Superclass call first, as Android requires for onStart.
        super.onStart();
        // Read through the weak reference. A null result skips all configuration and loading and
        // leaves isFirstLaunch true, so a later onStart can try again.
        BaseWebView $webView = getWebView();
        // Example: on the first start the web view is present and isFirstLaunch is true, so the
        // block runs and clears the flag. When the user comes back from a browser opened by a
        // link, onStart runs again with isFirstLaunch false. The page already shown stays as it
        // is, with no second loadData and no second client.
        if (null != $webView && true == isFirstLaunch) {
            // Cleared at the start of the block rather than at its end, so the guard is already
            // closed even if a later step inside the block throws.
            isFirstLaunch = false;

            // Enable the javascript support
            $webView.getSettings().setJavaScriptEnabled(true);

            // Disable the wide viewport
            $webView.getSettings().setUseWideViewPort(false);

            // Handling web view behaviors
            $webView.setWebViewClient(new WebViewClient() {
                // Hides the progress bar when a load completes, undoing what onPageStarted showed.
                // Without this override the indicator would remain visible over the finished
                // agreement.
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Hide the loading image
                    ProgressBar $progressView = getProgressView();
                    // A null result means the weak reference was never set or has been cleared;
                    // the callback then leaves the view alone and returns.
                    if (null != $progressView) {
                        // GONE rather than INVISIBLE, so the bar also stops taking layout space
                        // once the page is shown.
                        $progressView.setVisibility(View.GONE);
                    }
                }

                // Called for navigations the page itself starts, such as a tap on one of the links
                // inside the agreement. The initial loadData call does not come through here. Each
                // such URL is parsed and handed to the system in an ACTION_VIEW intent, so another
                // app (typically a browser) opens it, with its own enter and exit animation pair.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Load the url in external browser
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                    // Add transition animation
                    overridePendingTransition(R.anim.translate_y_in, R.anim.scale_x_y_out);

                    // Returning true tells the WebView that the host has handled the URL, so the
                    // agreement stays on screen and the link target never loads inside this
                    // activity. Returning false would let the web view navigate away from the
                    // agreement.
                    return true;
                }

                // Shows the progress bar when any load begins. onCreate set it to GONE, so nothing
                // is shown before this first fires.
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Start loading, we should show the loading icon
                    ProgressBar $progressView = getProgressView();
                    // Same guard as in onPageFinished: with no progress bar available, the load
                    // simply proceeds without an indicator.
                    if (null != $progressView) {
                        // VISIBLE here pairs with GONE in onPageFinished, so the bar is shown only
                        // between the start and the end of a load.
                        $progressView.setVisibility(View.VISIBLE);
                    }
                }
            });

            // The whole agreement as one HTML page built from concatenated string literals, with
            // bold headings, nested ordered lists using decimal numbering and two anchor links.
            // Those anchors are the page's navigation targets, so tapping them is what reaches
            // shouldOverrideUrlLoading. When editing the text, keep the escaped double quotes and
            // the balanced paragraph and list tags, because the web view renders whatever markup
            // results. The string is then passed to loadData as text/html with UTF-8 encoding and
            // no base URL.
            final String htmlContent =
                    "<html><head></head><body>" +
                            "<p><strong>LET'S GO END-USER LICENSE AGREEMENT</strong></p>\n" +
                            "<p>READ CAREFULLY. THIS LET'S GO END-USER LICENSE AGREEMENT (\"AGREEMENT\") IS A LEGAL AND BINDING AGREEMENT BETWEEN YOU (\"YOU\" AND \"YOUR\") AND EXAMPLE HOLDINGS CORP., A DELAWARE CORPORATION, (\"LET'S GO,\" \"WE,\" \"US,\" OR \"OUR\"). BY EITHER CLICKING ON THE \"ACCEPT\" BUTTON OR BY INSTALLING, COPYING OR USING THE LET'S GO MOBILE SOFTWARE APPLICATION (THE \"SOFTWARE\"), YOU EXPRESSLY ACKNOWLEDGE THAT YOU HAVE READ THIS AGREEMENT AND AGREE TO ALL OF ITS TERMS AND CONDITIONS. THIS AGREEMENT SETS FORTH YOUR RIGHTS AND OBLIGATIONS WITH RESPECT TO YOUR USE OF ANY VERSION (INCLUDING BETA AND PRE-RELEASE VERSIONS) OF THE SOFTWARE AND ANY INFORMATION AND/OR DATA OF ANY KIND, INCLUDING WITHOUT LIMITATION ANY ARTWORK, TEXT, VIDEO, AUDIO, OR IMAGES SERVED THROUGH THE SOFTWARE (COLLECTIVELY THE \"CONTENT\" AND TOGETHER WITH THE SOFTWARE REFERRED TO, COLLECTIVELY, AS THE \"APPLICATION\"). <strong>IF YOU DO NOT AGREE TO THE TERMS OF THIS AGREEMENT, YOU ARE NOT AUTHORIZED TO USE THE APPLICATION AND YOU MUST PROMPTLY CEASE USING THE SOFTWARE AND YOU MUST DESTROY ANY COPIES OF THE SOFTWARE IN YOUR POSSESSION. FAILURE TO ABIDE BY THE TERMS OF THIS AGREEMENT MAY RESULT IN TERMINATION OF YOUR ACCESS TO THE APPLICATION, THE RELATED LET'S GO SERVICES, AND/OR ANY PART THEREOF.</strong></p>\n" +
                            "<p>You hereby waive any rights or requirements under any laws or regulations in any jurisdiction which require an original (non-electronic) signature or delivery or retention of non-electronic records, to the extent permitted under applicable law.</p>\n" +
                            "<p>You and Let's Go acknowledge that this Agreement is entered into between you and Let's Go, and not with Apple Inc. (\"Apple\") or Google, Inc. (\"Google\" and Apple, each an \"App Provider\" and , collectively, the \"App Providers\").</p>\n" +
                            "<p>For purposes of this Agreement, \"Use\" means installing and operating the Application on a mobile iOS product or mobile Android product that you own or control, as permitted by the Usage Rules for iTunes products set forth in the Apple App Store Terms of Service located at <a href=\"http://www.apple.com/legal/itunes/us/terms.html\" class=\"uri\">http://www.apple.com/legal/itunes/us/terms.html</a> or for Google set forth in the Google Play Terms of Service located at <a href=\"https://play.google.com/intl/en_us/about/play-terms.html\" class=\"uri\">https://play.google.com/intl/en_us/about/play-terms.html</a>, respectively. The App Providers are not responsible for the Application. You and Let's Go acknowledge that no App Provider has any obligation whatsoever to furnish any maintenance and support services with respect to the Application.</p>\n" +
                            "<p>By downloading the Software, registering to use the Application or otherwise accessing the Application on a local device or remote device or server, you may be eligible to use any of our services (the \"Services\") which may include a software application that permits a user to post online invitations to other users to engage in offline activities and to send messages to selected users.</p>\n" +
                            "<p>Any information that you supply to us will be governed by the terms and conditions of Let's Go's Privacy Policy as it may be updated from time to time by us. You agree to abide by the rules and policies established from time to time by us. Such rules and policies will be applied generally in a nondiscriminatory manner to all users of the Application.</p>\n" +
                            "<ol style=\"list-style-type: decimal\">\n" +
                            "<li><p><strong>RIGHTS AND LIMITATIONS</strong></p>\n" +
                            "<ol style=\"list-style-type: decimal\">\n" +
                            "<li><p><em>License Grant</em>. Let's Go hereby grants to you, subject to all of the terms and conditions of this Agreement, and you agree to accept, a limited non-exclusive, non-transferable and non-assignable license to Use the Application and to use the Services solely for personal, non-commercial purposes. Any unauthorized Use of the Application shall be deemed a material breach of this Agreement and may also be a violation of intellectual property laws including, without limitation, copyright and trademark laws.</p></li>\n" +
                            "<li><p><em>Restrictions</em>.</p>\n" +
                            "<ol style=\"list-style-type: decimal\">\n" +
                            "<li><p>Grant of Rights to Third Parties. You shall not distribute, sell, offer for sale, assign, export, act as an intermediary or provider, or otherwise grant rights to any third party with regard to the Application.</p></li>\n" +
                            "<li><p>Reproduction and Copying. You shall not reproduce or copy the Application in whole or in part, except for your backup or archival purposes. All copies made in accordance with this Section 1.2.2 must retain the copyright and other notices appearing in the Application. You shall not circumvent any technological measures employed to control access to, or protect Let's Go's rights in, the Application.</p></li>\n" +
                            "<li><p>No Removal of Notices. You shall not remove, obscure, make illegible or alter any proprietary notices or labels or other indications of Let's Go's rights in the Application.</p></li>\n" +
                            "<li><p>Modifications. You shall not undertake, cause, permit or authorize the modification, creation of derivative works, translation, reverse engineering, decompiling, disassembling, tampering with or hacking of the Application or otherwise attempting to discover any software source code, file formats, interoperability interfaces or programming or its structure, sequence or organization (including, without limitation, any watermarks, security components and digital rights management), except to the limited extent expressly permitted by applicable law in order to achieve interoperability, in which case you shall first notify Let's Go and request interoperability information regarding the Application.</p></li>\n" +
                            "<li><p>Transfer. You shall not resell, distribute, publish, transfer, broadcast, or display any portion of the Application or sublicense, rent, loan or lease the Application to anyone.</p></li>\n" +
                            "<li><p>Use. You shall not Use the Application for any commercial or illegal purpose.</p></li>\n" +
                            "<li><p>Rights of Third Parties. You shall not Use the Application to invade the privacy of, or obtain personal information about, any Application account holder or user, or to obtain or create a list of Application account holders or users. You shall not Use the Application to violate any right of any third party, including any publicity or privacy right, copyright or other intellectual property right, or to take any action that is harassing, libelous, defamatory, abusive, tortious, threatening, harmful or otherwise objectionable; or use any data mining, robots, or similar data gathering and or extraction tools in connection with the Application.</p></li>\n" +
                            "<li><p>Let's Go Servers. You shall not use the Application to copy, modify, erase or damage any information contained on computer servers used or controlled by Let's Go or any third party used in connection with the Application or the services provided through the Application.</p></li>\n" +
                            "<li><p>Unsolicited Communications. You shall not Use the Application to post or transmit any unsolicited advertising or promotional materials.</p></li>\n" +
                            "<li><p>Security. You shall not Use the Application to access or use any password-protected, secure or non-public areas of the Application, except as specifically authorized in writing by Let's Go (unauthorized individuals attempting to access these areas of the Application may be subject to prosecution).</p></li>\n" +
                            "<li><p>Misrepresentation. You shall not Use the Application to impersonate or misrepresent your affiliation with any person or entity.</p></li>\n" +
                            "<li><p>Bots. You shall not use any automated means to access or Use the Application (including scripts, \"bots\" or similar software).</p></li>\n" +
                            "<li><p>Encrpytion. You shall not modify, translate, reverse engineer, decompile, reproduce, disassemble, or otherwise gain access to or attempt to gain access to any private key or \"code key\" (as that term is generally understood within the software industry) associated with the Application or the Services, or to use or attempt to use any private key in violation of this Agreement.</p></li>\n" +
                            "</ol></li>\n" +
                            "</ol></li>\n" +
                            "</ol>\n" +
                            "<p>Violation of any of the foregoing restrictions may result in the termination of your account. Let's Go reserves any and all rights or remedies that may be available in the event of your breach of this Agreement including, but not limited to, the right to obtain an injunction in order to enforce your compliance with Let's Go's exercise of its termination rights hereunder.</p>\n" +
                            "<ol style=\"list-style-type: decimal\">\n" +
                            "<li><p><em>Ownership</em>. No ownership interest in the Application is transferred to you, and nothing in this Agreement is intended to transfer any such interest to you. As between you and Let's Go, all right, title and interest in and to the Application, including all intellectual property rights throughout the world, are owned by Let's Go, except as expressly licensed under this Agreement, and are protected by applicable copyright and other intellectual property laws and treaties. You have no rights in connection with any of Let's Go's trademarks or service marks. All rights not specifically granted under this Agreement are reserved by Let's Go. You will not take any action to jeopardize, limit, or interfere with any of Let's Go's rights in the Application.</p></li>\n" +
                            "<li><p><em>New Versions</em>. Let's Go reserves the right to create, at its sole discretion, new versions of the Application. Let's Go has no obligation to make available to you new versions, releases or updates of the Application, unless Let's Go has otherwise agreed in writing to do so. Any such new versions, releases or updates of the Application shall be subject to the terms of a separate written end-user license agreement. For repair or improvement purposes, Let's Go, at its sole discretion and without any advance notice to you, may modify, discontinue or suspend your right to Use any version of the Application you may already have accessed or installed.</p></li>\n" +
                            "<li><p><em>Export Restrictions</em>. You shall not, directly or indirectly, export the Application to any country to which such export is prohibited by law. You agree to comply with all export laws and restrictions and regulations of the United States or foreign agencies or authorities, and not to export or re-export the Application or any direct product thereof in violation of any such restrictions, laws or regulations, or without all necessary approvals. The Application may not be downloaded or otherwise exported or re-exported (i) into Cuba, Iran, Iraq, Libya, North Korea, Sudan, Syria or any other country subject to U.S. Trade Sanctions covering the Application, to individuals or entities controlled by such countries, or to nationals or residents of such countries other than nationals who are citizens or lawfully admitted permanent residents of the United States and not currently domiciled in countries subject to such sanctions; or (ii) to anyone on the U.S. Department of the Treasury's list of specially designated nationals and blocked persons or the U.S. Department of Commerce's table of denial orders.</p></li>\n" +
                            "</ol>\n" +
                            "<ol style=\"list-style-type: decimal\">\n" +
                            "<li><p><strong>Accounts and Security. </strong></p>\n" +
                            "<ol style=\"list-style-type: decimal\">\n" +
                            "<li><p><em>Account</em>. To access certain aspects of the Services, you must have an account. You can create an account by logging in using your Facebook account. You may be required to provide information about yourself as part of the registration process or your continued use of the Services. You agree that any registration information that you submit to Let's Go and the information Let's Go received through Facebook will be correct, accurate and up to date. In the event that Let's Go discovers, or becomes aware, that any of your account information is not correct, accurate and up to date, Let's Go may request that you provide documentation verifying your account information. If you are unable to verify such information or if Let's Go determines that the information provide is not sufficient, Let's Go shall be entitled to terminate your account.</p></li>\n" +
                            "<li><p><em>Account Security</em>. Maintaining account security is very important. You are solely responsible for maintaining the confidentiality of your account password. You agree to notify Let's Go immediately if you become aware of any unauthorized use of your password or of your account.</p></li>\n" +
                            "<li><p><em>Account Sharing or Transfers</em>. Accounts are registered to you personally and may not be sold, traded, gifted or otherwise transferred at any time under any circumstances. You may not share your account. You may not disclose your password to anyone else.</p></li>\n" +
                            "<li><p><em>Cancellation by You</em>. You have the right to cancel your account at any time. You may cancel your account by choosing the \"Delete Profile\" option under the \"Profile Settings\" tab of the Application.</p></li>\n" +
                            "</ol></li>\n" +
                            "<li><p><strong>CONFIDENTIALITY</strong></p>\n" +
                            "<p>You acknowledge that the Application is proprietary to Let's Go and contains confidential information of Let's Go. You shall not make the Application, or any portion thereof, available in any form to any person other than to your contractors and agents having a need to Use the Application in conjunction with your licensed Use of the Application. You shall take all reasonable steps at all times to protect confidential information regarding Let's Go or the Application. You shall not disclose to any third party or use such confidential information, except as expressly permitted under this Agreement.</p></li>\n" +
                            "<li><p><strong>TERM AND TERMINATION</strong></p>\n" +
                            "<ol style=\"list-style-type: decimal\">\n" +
                            "<li><p><em>Term</em>. This Agreement shall remain in effect indefinitely, except that Let's Go, in its sole discretion, may terminate your account and this Agreement at any time including, but not limited to, if Let's Go determines that you are (i) in breach of or otherwise acting inconsistently with this Agreement or (ii) engaging in fraudulent, immoral or illegal activities or other conduct that may result in liability to Let's Go.</p></li>\n" +
                            "<li><p><em>Termination</em>. Let's Go may notify you of termination of this Agreement (and of your account and your license of the Application and the Services) by sending a written notice to the email address you have provided to Let's Go. Unless otherwise provided in the notice, termination shall be effective immediately upon receipt of the notice. Unless the notice provides otherwise, upon termination all licenses and rights to Use the Application and the Services shall terminate, and you shall immediately cease any and all Use of the Application and the Services and shall promptly return to Let's Go or destroy all copies of the Application and remove the Application from all devices and memory cards and other storage media in your possession or under your control.</p></li>\n" +
                            "<li><p>Survival: Your obligations under this Agreement and the provisions of Sections 1.3, 1.5, 3, 4.2, 4.3, 6, 7.4, 8, 9 and 10 shall survive and continue after termination and shall continue to bind you.</p></li>\n" +
                            "</ol></li>\n" +
                            "<li><p><strong>REPRESENTATIONS AND WARRANTIES.</strong></p>\n" +
                            "<p>You represent and warrant that (i) you have legal capacity and full power and authority to enter into this Agreement and comply with its terms; (ii) you are not located in a country that is subject to a U.S. Government embargo or that has been designated by the U.S. Government as a \"terrorist supporting\" country; (iii) you are not listed on any U.S. Government list of prohibited or restricted parties; and (iv) you will at any and all times meet your obligations hereunder and any and all laws, regulations and policies that may apply to the Use of the Application and/or use of the Services.</p></li>\n" +
                            "<li><p><strong>INDEMNIFICATION.</strong></p>\n" +
                            "<p>You shall indemnify, defend and hold Let's Go, and its subsidiaries, affiliates, service providers, officers, directors and employees, harmless from and against any and all claims, actions, proceedings, liabilities, losses, damages, judgments, settlements, costs and expenses (including, without limitation, reasonable attorneys' fees) in connection with or arising out of your (i) violation or breach of any term of this Agreement or any applicable law or regulation, whether or not referenced herein; (ii) violation of any rights of any third party; or (iii) Use or misuse of the Application or use or misuse use of the Services.</p></li>\n" +
                            "<li><p><strong>PRODUCT WARRANTY; WARRANTY DISCLAIMER</strong></p>\n" +
                            "<ol style=\"list-style-type: decimal\">\n" +
                            "<li><p><em>Product Warranty</em>. You and Let's Go acknowledge that Let's Go, not the App Providers, is solely responsible for the operation of the Application. Let's Go warrants to you that the Application will perform substantially in accordance with the documentation provided with the Application. If you modify the Application, notwithstanding the prohibition set forth above, Let's Go shall not be responsible for the performance of such modifications, or for the compatibility of the Application, as modified, with any hardware, future releases, enhancements, or other software.</p></li>\n" +
                            "<li><p><em>Beta Version</em>. In the event that the Software is a beta release or pre-release version, the terms of this Section 7.2 shall apply. The Software you are receiving may contain more features or fewer features than the commercial release of the Software we intend to distribute. While we intend to distribute a commercial release of the Software, we reserve the right at any time not to release a commercial release of the Software or, if released, to alter features, specifications, capabilities, functions, licensing terms, release dates, general availability or other characteristics of the commercial release. You agree that the beta release or pre-release versions are not suitable for production use and may contain errors affecting their proper operation.</p></li>\n" +
                            "<li><p><em>Limited Remedy</em>. To the extent not prohibited by applicable law, your sole right and remedy, and Let's Go's entire liability and sole obligation, with respect to any problem or defect with the Application or breach of the warranty in Section 7.1 above shall be the repair or replacement of the Application as determined by Let's Go in its sole discretion. To the maximum extent permitted by applicable law, the App Providers shall have no warranty obligation whatsoever with respect to the Application and, to the extent set forth in this Agreement, Let's Go shall be responsible for, any other claims, losses, liabilities, damages, costs or expenses attributable to any failure of the Application to conform to any warranty.</p></li>\n" +
                            "<li><p><em>Warranty Disclaimer</em>. OTHER THAN AS EXPRESSLY SET FORTH IN THIS AGREEMENT, THE APPLICATION AND THE SERVICES ARE PROVIDED \"AS IS\" AND \"AS AVAILABLE\" WITHOUT ANY REPRESENTATION OR WARRANTY OF ANY KIND, EXPRESS OR IMPLIED, AS TO THE APPLICATION OR ITS OPERATION OR TO THE SERVICES. TO THE MAXIMUM EXTENT PERMITTED BY APPLICABLE LAW, LET'S GO DISCLAIMS ALL WARRANTIES, INCLUDING WITHOUT LIMITATION, ANY IMPLIED WARRANTIES OF QUALITY, PERFORMANCE, NON-INFRINGEMENT, MERCHANTABILITY, OR FITNESS FOR A PARTICULAR PURPOSE, NOR ARE THERE ANY WARRANTIES CREATED BY A COURSE OF DEALING, COURSE OF PERFORMANCE OR TRADE USAGE. USE OF THE APPLICATION AND THE SERVICES ARE AT YOUR OWN RISK. LET'S GO MAKES NO WARRANTY THAT THE APPLICATION AND THE SERVICES WILL MEET YOUR REQUIREMENTS, THE APPLICATION AND THE SERVICES WILL BE UNINTERRUPTED, TIMELY, SECURE, FREE OF VIRUSES, OR ERROR FREE; NOR DOES LET'S GO MAKE ANY WARRANTY AS TO THE RESULTS THAT MAY BE OBTAINED FROM THE APPLICATION OR THE SERVICES OR AS TO THE ACCURACY OR RELIABILITY OF ANY CONTENT OBTAINED THROUGH THE APPLICATION OR THE SERVICES. LET'S GO MAKES NO WARRANTY REGARDING ANY GOODS OR SERVICES PURCHASED OR OBTAINED THROUGH THE APPLICATION OR THE SERVICES OR ANY TRANSACTIONS ENTERED INTO THROUGH THE APPLICATION OR THE SERVICES. Some jurisdictions do not allow the disclaimer of implied warranties, so the foregoing disclaimer may not apply to you.</p></li>\n" +
                            "</ol></li>\n" +
                            "<li><p><strong>INTELLECTUAL PROPERTY RIGHTS INFRINGEMENT</strong></p></li>\n" +
                            "</ol>\n" +
                            "<p>Let's Go and you acknowledge that, in the event of any third party claim that the Application or the Services, or your possession or Use of the Application or your use of the Services, infringes such third party's intellectual property rights, Let's Go, not the App Providers, shall be solely responsible for the investigation, defense, settlement and discharge of such claim. This shall not limit in any manner your indemnification obligations under Section 6 above.</p>\n" +
                            "<ol style=\"list-style-type: decimal\">\n" +
                            "<li><p><strong>LIMITATION OF LIABLITY</strong></p>\n" +
                            "<ol style=\"list-style-type: decimal\">\n" +
                            "<li><p>IN NO EVENT SHALL LET'S GO OR THE APP PROVIDERS BE LIABLE WHETHER IN CONTRACT, WARRANTY, TORT (INCLUDING NEGLIGENCE), PRODUCT LIABILITY, OR ANY OTHER FORM OF LIABILITY FOR (I) THE COST OF PROCURING SUBSTITUTE GOODS, SERVICES OR TECHNOLOGY OR (II) ANY INDIRECT, INCIDENTAL, SPECIAL, OR CONSEQUENTIAL DAMAGES INCLUDING, WITHOUT LIMITATION, DAMAGES FOR LOSS OF PROFITS, BUSINESS INTERRUPTION, DAMAGE TO OR LOSS OF PROGRAMS, DATA OR INFORMATION, COMPUTER FAILURE, AND THE LIKE, EVEN IF LET'S GO OR ANY OF ITS AUTHORIZED REPRESENTATIVES WERE ADVISED OF THE POSSIBILITY OF SUCH DAMAGES, ARISING OUT OF (A) THE USE OF OR INABILITY TO USE THE APPLICATION OR THE SERVICES OR NEW VERSIONS OF THE APPLICATION COVERED BY THIS AGREEMENT; (B) THE FAILURE TO PROVIDE NEW VERSIONS OF THE APPLICATION; (C) THE SUSPENSION OR TERMINATION OF THIS AGREEMENT BY LET'S GO; OR (D) ANY CLAIM ATTRIBUTABLE TO ERRORS, OMISSIONS, OR OTHER INACCURACIES IN, OR GENERATED BY, THE APPLICATION OR THE SERVICES, OR ANY CLAIM BY ANY THIRD PARTY. Some jurisdictions do not allow the limitation of liability, so the foregoing limitation may not apply to you.</p></li>\n" +
                            "<li><p><em>Your Interactions with Other Users</em>. You are solely responsible for your interactions with other users and Let's Go strongly advises you to use extreme caution before sharing personally identifiable information with other users. Let's Go does not conduct criminal background checks or screenings on its users, nor does Let's Go attempt to verify any statements made by its users. You acknowledge that Let's Go has the right to conduct any criminal background check or other screenings at any time and using public records, but no obligation to do so.</p></li>\n" +
                            "</ol></li>\n" +
                            "</ol>\n" +
                            "<p>Let's Go makes no representations or warranties regarding the conduct of its users. Let's Go is not responsible for the conduct of any user. To the maximum extent permitted by applicable law, in no event will Let's Go be liable for any losses or damages whatsoever, whether direct, indirect, general, special, compensatory, consequential and/or incidental, arising out of or relating to the conduct of you or another user, including for death, injury, emotional distress and/or other damages resulting from communications or meetings you may have with other users. You agree to take all necessary precautions in all your interactions with other users.</p>\n" +
                            "<p>You agree to use any personal information provided to you by other users in a lawful and responsible manner. You further agree that you will not use personal information about other users for any reason without the express prior consent of the user that has provided such information to you.</p>\n" +
                            "<ol style=\"list-style-type: decimal\">\n" +
                            "<li><p><em>Content Posted by You</em>. You are solely responsible for the content and information you submit or make available, whether by posting, uploading, transmitting, or otherwise, through your Use of the Application (collectively, \"Submitted Content\"). You agree that all Submitted Content may be viewed by other users and by any person using the Application.</p></li>\n" +
                            "</ol>\n" +
                            "<p>Let's Go does not claim ownership of any Submitted Content. With respect to your Submitted Content, you grant Let's Go a perpetual, irrevocable, non-terminable, transferrable, worldwide, royalty-free, fully paid-up and non-exclusive license to use, copy, distribute, publicly perform, display, modify and create derivative works of such Submitted Content or any part of such Submitted Content and to grant sublicenses of the foregoing rights. You hereby represent, warrant and covenant that any Submitted Content you provide does not include anything (including, but not limited to, text, images, music or video) to which you do not have the full right to grant the license specified in this Section 9.3. You hereby represent, warrant and covenant that any Submitted Content you provide does not include anything (including, but not limited to, text, images, music or video) to which you do not have the full right to grant the license specified in this Section 9.3.</p>\n" +
                            "<p>You represent and warrant that any of your Submitted Content will not contain any offensive, inaccurate, incomplete, abusive, obscene, profane, threatening, intimidating, harassing, racially offensive, or illegal material, or any material that infringes or violates another person's rights (including intellectual property rights, and rights of privacy and publicity). You represent and warrant that all information submitted upon creating your account, including information submitted from your Facebook account, is accurate and truthful and if any information provided by you subsequently becomes inaccurate, incomplete, misleading or false, you will promptly update such information with accurate information.</p>\n" +
                            "<p>You acknowledge that Let's Go has the right to pre-screen any Submitted Content, but has no obligation to do so. At Let's Go's sole discretion, any Submitted Content may be included in the Application in whole or in part in a modified form. In addition, Let's Go and its designees shall have the right (but not the obligation) in their sole discretion to refuse or remove any Submitted Content that is available via the Application that violates this Agreement or is otherwise objectionable including, but not limited to, being unlawful, offensive, threatening, libelous, defamatory, pornographic, obscene or violating any party's intellectual property.</p>\n" +
                            "<p>All Submitted Content must comply with all applicable laws and regulations. You agree that Let's Go may access, preserve and disclose your account information and any Submitted Content if required to do so by law or in a good faith belief that accessing, preserving and/or disclosing such information is reasonably necessary to comply with the legal process, to enforce this Agreement, to respond to claims that any Submitted Content violates the rights of third parties, to protect the rights, property or personal safety of Let's Go or any other person, to respond to your requests, or to allow you to use the Application in the future.</p>\n" +
                            "<p>Some of the Submitted Content available through the Application may be provided by brands, marketing companies, advertisers or other companies. You acknowledge that Let's Go is not affiliated with, and does not endorse, any such Submitted Content or any such companies. Furthermore, Let's Go hereby disclaims any liability, directly or indirectly, relating to or arising from any such Submitted Content or any activities of such organizations through the Application.</p>\n" +
                            "<p>You acknowledge that the Submitted Content is your sole responsibility. You are entirely responsible for the Submitted Content. You agree that under no circumstance will Let's Go be liable in any way for Submitted Content, including, but not limited to, for any errors or omissions in any Submitted Content, or any loss or damage of any kind incurred as a result of the use or distribution of any Submitted Content transmitted or otherwise made available via the Service.</p>\n" +
                            "<ol style=\"list-style-type: decimal\">\n" +
                            "<li><p><strong>MISCELLANEOUS</strong></p>\n" +
                            "<ol style=\"list-style-type: decimal\">\n" +
                            "<li><p><em>Third Party Beneficiary</em>. Let's Go and you acknowledge that the App Providers, and each of the App Providers' subsidiaries, are third party beneficiaries of this Agreement, and that, upon your acceptance of the terms and conditions of this Agreement, your App Provider will have the right (and will be deemed to have accepted the right) to enforce this Agreement against you as a third party beneficiary hereof.</p></li>\n" +
                            "<li><p><em>Entire Agreement</em>. This Agreement and Let's Go's Privacy Policy, which is incorporated herein by reference, together constitute the entire agreement between you and Let's Go with respect to the Application and your use thereof and supersede and replace all prior understandings and agreements, in whatever form, regarding the same subject matter.</p></li>\n" +
                            "<li><p><em>New Versions of this Agreement</em>. Let's Go reserves the right to modify this Agreement at any time by providing such revised Agreement to you. The revised Agreement shall become effective within thirty (30) days of such provision to you, unless you expressly accept the revised Agreement earlier. The express acceptance by you or your continued Use of the Application after expiration of the thirty (30)-day notice period constitutes your acceptance of the terms and conditions of the revised Agreement. If you do not agree to the terms of the revised Agreement, this Agreement will immediately terminate.</p></li>\n" +
                            "<li><p><em>No Waiver</em>. The failure of Let's Go at any time or times to require performance of any provisions hereof shall in no manner affect Let's Go's right at a later time to enforce the same.</p></li>\n" +
                            "<li><p><em>Partial Invalidity</em>. Should any term or provision hereof be deemed invalid, void or enforceable either in its entirety or in a particular application, the remainder of this Agreement shall nonetheless remain in full force and effect.</p></li>\n" +
                            "<li><p><em>Assignment</em>. Let's Go may assign or transfer to any company or person, or grant to any company or person a license or sublicense under all or part of its interest in any rights to the Application, the Services, this Agreement, or any license granted to Let's Go hereunder. You may not transfer or assign this Agreement or any rights or obligations hereunder without Let's Go's prior written consent. Any attempted assignment or transfer without such consent shall be null and void.</p></li>\n" +
                            "<li><p><em>Governing Law</em>. This Agreement shall be governed by and construed in accordance with the laws of the State of California applicable to agreements made and to be performed wholly therein without regard to its conflicts of laws rules. The parties agree that the United Nations Convention on Contracts for the International Sale of Goods shall not apply.</p></li>\n" +
                            "<li><p><em>Limitation of Actions</em>. You must bring any cause of action or claim you may have with respect to the Application, the Services or this Agreement within one (1) year after the claim or cause of action arises. Thereafter, any such claim or cause of action will be barred.</p></li>\n" +
                            "<li><p><em>Dispute Resolution</em>. You and Let's Go agree that, except as provided below, all disputes, controversies and claims related to the Application, the Services, this Agreement and/or the Privacy Policy (each a \"Claim\"), shall be finally and exclusively resolved by binding arbitration, which may be initiated by either party by sending a written notice requesting arbitration to the other party. Any election to arbitrate by one party shall be final and binding on the other. The arbitration will be conducted under the Streamlined Arbitration Rules and Procedures of JAMS that are in effect at the time the arbitration is initiated (the \"JAMS Rules\") and under the terms set forth in this Agreement. In the event of a conflict between the terms set forth in this Section 10.9 and the JAMS Rules, the terms in this Section 10.9 will control and prevail. You may seek any remedies available to you under federal, state or local laws in an arbitration action. As part of the arbitration, both you and Let's Go will have the opportunity for discovery of non-privileged information that is relevant to the Claim. The arbitrator will provide a written statement of the arbitrator's decision regarding the Claim, the award given and the arbitrator's findings and conclusions on which the arbitrator's decision is based. The determination of whether a Claim is subject to arbitration shall be governed by the Federal Arbitration Act and determined by a court rather than an arbitrator. Except as otherwise provided in this Agreement, (i) you and Let's Go may litigate in court to compel arbitration, stay proceedings pending arbitration, or confirm, modify, vacate or enter judgment on the award entered by the arbitrator; and (ii) the arbitrator's decision shall be final, binding on all parties and enforceable in any court that has jurisdiction, provided that any award may be challenged if the arbitrator fails to follow applicable law. The arbitration will take place in your hometown area if you so notify Let's Go in your notice of arbitration or within ten (10) days following receipt of Let's Go's arbitration notice. In the absence of a notice to conduct the arbitration in your hometown area, the arbitration will be conducted in Los Angeles County, California, unless the parties agree to video, phone and/or Internet connection appearances. You and Let's Go agree that any arbitration shall be limited to the Claim between Let's Go and you. YOU AND LET'S GO AGREE THAT: (A) THERE IS NO RIGHT OR AUTHORITY FOR ANY DISPUTE TO BE ARBITRATED ON A CLASS-ACTION BASIS OR TO UTILIZE CLASS ACTION PROCEDURES; (B) THERE IS NO RIGHT OR AUTHORITY FOR ANY DISPUTE TO BE BROUGHT IN A PURPORTED REPRESENTATIVE CAPACITY OR AS A PRIVATE ATTORNEY GENERAL; AND (C) NO ARBITRATION SHALL BE JO<span id=\"_Ref177017655\" class=\"anchor\"></span>INED WITH ANY OTHER ARBITRATION. You and Let's Go agree that the following Claims are not subject to the above provisions concerning negotiations and binding arbitration: (x) any Claim seeking to enforce or protect, or concerning the validity of, any of your or Let's Go's intellectual property rights; (y) any Claim related to, or arising from, allegations of theft, piracy, invasion of privacy or unauthorized use; and (z) any Claim for equitable relief. In addition to the foregoing, either party may assert an individual action in small claims court for Claims that are within the scope of such court's jurisdiction in lieu of arbitration.</p></li>\n" +
                            "</ol></li>\n" +
                            "</ol>\n" +
                            "<p>BY AGREEING TO THIS ARBITRATION PROVISION, YOU UNDERSTAND THAT YOU AND LET'S GO WAIVE THE RIGHT TO SUE IN COURT AND HAVE A JURY TRIAL.</p>\n" +
                            "<ol style=\"list-style-type: decimal\">\n" +
                            "<li><p><em>Inquiries</em>. Questions, complaints, or claims with respect to the Application or the Services should be directed to Example Holdings Corp. at support@company.example.</p></li>\n" +
                            "</ol>\n" +
                            "<p>Last Modified: July 19, 2014.</p>\n" +
                            "</body></html>";

            // Load the html content
            $webView.loadData(htmlContent, "text/html", "UTF-8");
        }

        // Handling on hiding action bar
        if (true == hidActionBar) {
            // Applied on every onStart, so the action bar is hidden again after each restart.
            // Hiding the bar also hides the custom view that initialize() put into it, which is
            // the tap target that returns RESULT_OK. The close view then remains the shown way to
            // leave the screen.
            getSupportActionBar().hide();
        }
    }

    /**
     * Customises the action bar: it applies a dark theme and replaces the title with a centered
     * text view that acts as the accept button. Android applies a theme only to views inflated
     * after setTheme, so the theme has full effect only if this runs before setContentView.
     */
    @Override
    protected void initialize() {
        // Apply the dark theme color
        setTheme(R.style.AppThemeWithActionBarDarkBlue);

        // Make it customized
        ActionBar actionBar = getSupportActionBar();

        // getSupportActionBar returns null when the current theme provides no action bar. The
        // whole customisation is then skipped, including the listener that holds the RESULT_OK
        // path.
        if (null != actionBar) {
            // Create the custom title view
            TextView logInWithFacebookView = new TextView(this);
            // MATCH_PARENT in both directions makes the text view fill the custom view area. The
            // centering below then works across the whole bar, and the tap target is as large as
            // the bar allows.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Layout params are set before the view is handed to the action bar, so they are
            // already in place when setCustomView attaches it.
            logInWithFacebookView.setLayoutParams(layoutParams);
            // ARGB 0xFFFFFFFF is fully opaque white.
            logInWithFacebookView.setTextColor(0xFFFFFFFF);
            // The label comes from the string resource log_in_with_facebook_text, so it can be
            // changed or translated without touching this code.
            logInWithFacebookView.setText(getResources().getString(
                    R.string.log_in_with_facebook_text));
            // Centers the label both horizontally and vertically within the view's full-size
            // bounds.
            logInWithFacebookView.setGravity(Gravity.CENTER);
            // The single-argument setTextSize treats 18 as scaled pixels, so the label follows the
            // user's system font size setting.
            logInWithFacebookView.setTextSize(18);

            // Show it out
            actionBar.setDisplayShowCustomEnabled(true);
            // The setDisplayShowCustomEnabled(true) call above is what makes this custom view
            // appear; setCustomView alone would leave the default title showing.
            actionBar.setCustomView(logInWithFacebookView);

            // Do NOT show the arrow button
            actionBar.setDisplayHomeAsUpEnabled(false);
            // With both flags false, the bar shows neither the up arrow nor the home icon. The
            // custom label then takes the space, and the bar offers no up-navigation shortcut.
            actionBar.setDisplayShowHomeEnabled(false);

            // The whole custom title works as the agree button, since the listener is attached to
            // the full-size text view.
            logInWithFacebookView.setOnClickListener(new View.OnClickListener() {
                // Mirrors the close listener in onCreate except for the result code. RESULT_OK
                // tells the caller the terms were accepted; it is set before finish so
                // onActivityResult receives it. The same exit animation pair follows.
                @Override
                public void onClick(View v) {
                    // Inform in activity result that the user is agree with the terms
                    setResult(RESULT_OK);

                    // Just finish this activity
                    finish();

                    // Add transition animation on finishing
                    overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_y_out);
                }
            });
        }
    }

    /**
     * Supplies the class's simple name, EndUserAgreementActivity, as the log tag. Because it is
     * derived from the class object, it follows any rename of the class.
     */
    @Override
    protected String getLogTag() {
        return EndUserAgreementActivity.class.getSimpleName();
    }

    /**
     * Answers the base class's logging switch for this screen.
     */
    @Override
    protected boolean isLogEnalbled() {
        // A constant true, so this screen reports logging as enabled in every build and state.
        return true;
    }

    /**
     * Stores the close view behind a WeakReference so this field does not keep the widget alive.
     * Passing null stores a null field rather than a WeakReference to null, and getCloseView
     * treats both cases alike.
     */
    public void setCloseView(ImageView closeView) {
        // Each call replaces the previous reference, so setting a new view drops the old one
        // entirely.
        this.closeView = (null == closeView ? null : new WeakReference<ImageView>(closeView));
    }

    /**
     * Returns the close view while it is still strongly reachable from elsewhere, such as the view
     * hierarchy.
     */
    public ImageView getCloseView() {
        // Yields null when no view was set or the referent has been garbage collected; callers
        // have to check before use.
        return (null == closeView ? null : closeView.get());
    }

    /**
     * Stores the progress bar that both web view client callbacks look up on every page start and
     * finish.
     */
    public void setProgressView(ProgressBar progressView) {
        // A null argument leaves the field null, which makes the client callbacks skip all
        // visibility changes.
        this.progressView = (null == progressView ? null : new WeakReference<ProgressBar>(progressView));
    }

    /**
     * Used by onPageStarted and onPageFinished, which run after onCreate has stored the bar.
     */
    public ProgressBar getProgressView() {
        // Null when the field was never set or the referent has been cleared. The two client
        // callbacks rely on this to decide whether to touch the bar.
        return (null == progressView ? null : progressView.get());
    }

    /**
     * Stores the web view that onStart configures and loads on its first successful pass.
     */
    public void setWebView(BaseWebView webView) {
        // Passing null here would make onStart skip the setup and keep isFirstLaunch true until a
        // non-null view is stored.
        this.webView = (null == webView ? null : new WeakReference<BaseWebView>(webView));
    }

    /**
     * Read once per onStart.
     */
    public BaseWebView getWebView() {
        // A null result here is the case in which onStart leaves the web view unconfigured and
        // keeps isFirstLaunch true.
        return (null == webView ? null : webView.get());
    }
}
