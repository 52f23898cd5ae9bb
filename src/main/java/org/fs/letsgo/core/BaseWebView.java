/*
 * Provides a WebView with JavaScript enabled and built-in zoom controls off, whose page loads pass
 * through a BaseWebViewClient. Every constructor calls initialize, so the client exists before
 * setProgressBar forwards a ProgressBar to it.
 */
package org.fs.letsgo.core;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class BaseWebView extends WebView {
 
	BaseWebViewClient webViewClient;
	
    public BaseWebView(Context context) {
        super(context);
        initialize();
    }
 
    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }
 
    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }
 
    private void initialize() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setBuiltInZoomControls(false);
         
        webViewClient = new BaseWebViewClient();
        setWebViewClient(webViewClient);
    }
    
    /**
     * Delegates to the client created in initialize, which shows loading progress on the given
     * bar.
     */
    public void setProgressBar(ProgressBar progressBar){
        webViewClient.setProgressBar(progressBar);
    }
 
}
