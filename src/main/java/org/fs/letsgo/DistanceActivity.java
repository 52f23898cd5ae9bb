/*
 * Lets the user pick a distance in miles on a circular seek arc and keeps it under
 * "prefs.key.distance" in preferences named after the package. onCreate restores the stored value
 * onto the arc, or 100 when none is stored or it is blank. Every progress change updates the label
 * and writes the new value back at once. So the update label, back and any options item only need
 * to finish the screen with the same transition.
 */
package org.fs.letsgo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.triggertrap.seekarc.SeekArc;

import org.fs.letsgo.core.BaseActivity;
import org.fs.letsgo.util.Dips;
import org.fs.letsgo.util.GoogleAnalyticsUtil;
import org.fs.letsgo.util.StringUtility;

public class DistanceActivity extends BaseActivity {


    int percent;

    TextView progressTextView;

    SeekArc seekArc;

    TextView updateTextView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distance);

        seekArc = (SeekArc) findViewById(R.id.seekArc);
        // The arc fills clockwise from a start angle of 0.
        seekArc.setClockwise(true);
        seekArc.setStartAngle(0);
        seekArc.setOnSeekArcChangeListener(onSeekArcChangeListener);

        progressTextView = (TextView) findViewById(R.id.progressTextView);

        updateTextView = (TextView) findViewById(R.id.updateTextView);

        // This is null when the key was never written; see getSharedKey.
        String currentDistance = getSharedKey("prefs.key.distance");
        // The value is trimmed before the emptiness check, so a whitespace-only value also falls
        // back to 100. A null value is passed through without trimming.
        if (StringUtility.isNullOrEmpty(currentDistance != null ? currentDistance.trim() : currentDistance)) {
            currentDistance = "100";
        }
        // The stored value is parsed as a plain integer, the form onProgressChanged writes with
        // String.valueOf.
        int currentDistanceValue = Integer.parseInt(currentDistance);
        seekArc.setProgress(currentDistanceValue);

        updateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                DistanceActivity.this.overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_y_out);
            }
        });

        progressTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch unconsumed, so the view handles it as usual.
                return false;
            }
        });


    }


    private SeekArc.OnSeekArcChangeListener onSeekArcChangeListener = new SeekArc.OnSeekArcChangeListener() {
        @Override
        public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
            // The number is shown above the unit on two lines; progress 25 becomes "25\nmiles".
            progressTextView.setText(progress + "\nmiles");
            // This is written on every progress step while dragging, not only when the drag stops,
            // and commit writes it synchronously.
            putSharedeKey("prefs.key.distance", String.valueOf(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekArc seekArc) {

        }

        @Override
        public void onStopTrackingTouch(SeekArc seekArc) {

        }
    };

    /**
     * Nothing is stored when no preferences object is returned.
     */
    void putSharedeKey(String key, String value) {
        SharedPreferences prefs = getSharedPreferece();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    String getSharedKey(String key) {
        String value = null;
        SharedPreferences prefs = getSharedPreferece();
        if (prefs != null) {
            // The contains check means an absent key returns null rather than a default.
            if (prefs.contains(key)) {
                value = prefs.getString(key, null);
            }
        }

        return value;
    }

    SharedPreferences getSharedPreferece() {
        // Reads and writes both go through this one private file, so the two helpers always see
        // the same value.
        return getSharedPreferences(getPackageName(), MODE_PRIVATE);
    }


    @Override
    public void onResume() {
        super.onResume();

        GoogleAnalyticsUtil.trackView("ChangeDistance");
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onBackPressed() {
        finish();
        DistanceActivity.this.overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_y_out);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item, not only home, closes the screen.
        finish();
        DistanceActivity.this.overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_y_out);
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void initialize() {
        setTheme(R.style.AppThemeWithActionBarLightGreen);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setHomeButtonEnabled(true);


        // The home icon, when found, is resized to a square: its height comes from
        // Dips.asIntPixels(32.0F) and its width is set equal to it.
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
        return DistanceActivity.class.getSimpleName();
    }

    @Override
    protected boolean isLogEnalbled() {
        return true;
    }
}
