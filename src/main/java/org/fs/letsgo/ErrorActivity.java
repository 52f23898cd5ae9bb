/*
 * Shows an error screen whose text arrives in the intent extra "KEY_ERROR_DESCRIPTION". It logs
 * that text to Crashlytics at error level each time the activity starts. The continue button, back
 * and any options item all close the screen with the same transition.
 */
package org.fs.letsgo;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import org.fs.letsgo.core.BaseActivity;
import org.fs.letsgo.util.Dips;
import org.fs.letsgo.util.GoogleAnalyticsUtil;

public class ErrorActivity extends BaseActivity {

    /**
     * This is the fully qualified class name, used as the Crashlytics tag, unlike the simple name
     * from getLogTag.
     */
    private static final String TAG = ErrorActivity.class.getName();
    
    /* ****
     * Layout
     **** */
    Button continueButtonView;

    /* ****
     * Data
     **** */
    String errorDescription;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);


        /* ****
       * Argument Check
       **** */
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // This stays null when the extra is missing, and onStart then skips logging.
            errorDescription = extras.getString("KEY_ERROR_DESCRIPTION");
        }



        /* ****
        * Layout Binding
        **** */
        continueButtonView = (Button) findViewById(R.id.continueButtonView);
        continueButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue is routed through onBackPressed so that it shares the finish and
                // transition.
                ErrorActivity.this.onBackPressed();
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsUtil.trackView("Error");
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs again whenever the screen returns to the foreground, so a non-empty
        // description is logged once per start.
        if(!TextUtils.isEmpty(errorDescription))
        {
            Crashlytics.log(Log.ERROR,TAG,errorDescription);
        }

    }


    @Override
    public void onBackPressed() {
        finish();
        ErrorActivity.this.overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_y_out);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        ErrorActivity.this.overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_y_out);
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void initialize() {
        setTheme(R.style.AppThemeWithActionBarLightGreen);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setHomeButtonEnabled(true);


        // The home icon, when found, is made square, with its height from Dips.asIntPixels(32.0F).
        ImageView backButton = (ImageView) findViewById(android.R.id.home);
        if (backButton != null) {
            ViewGroup.LayoutParams backButtonParams = backButton.getLayoutParams();
            backButtonParams.height = Dips.asIntPixels(32.0F, this);
            backButtonParams.width = backButtonParams.height;
            backButton.requestLayout();
        }

    }

    @Override
    protected String getLogTag() {
        return ErrorActivity.class.getSimpleName();
    }

    @Override
    protected boolean isLogEnalbled() {
        return true;
    }
}
