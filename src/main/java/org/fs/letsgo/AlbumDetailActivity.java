/*
 * Shows the photos passed in the launching intent as swipeable pages, starting at a given index,
 * and closes with a scale and slide transition when Done or back is pressed. onCreate reads the
 * photo list and start index from the extras into fields, and onStart uses them to build the pager
 * adapter once. Done is made visible on reaching the last page, or at once when there is exactly
 * one photo.
 */
package org.fs.letsgo;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.fs.letsgo.adapter.AlbumStatePager;
import org.fs.letsgo.core.BaseActivity;
import org.fs.letsgo.model.Photo;

public class AlbumDetailActivity extends BaseActivity {

    /**
     * Extras keys: the photos are read as a parcelable array list and the index as an int.
     */
    public static final String KEY_PHOTO = "bundle.state.photo";
    public static final String KEY_INDEX = "bundle.state.index";


    /* ****
     * Layout
     **** */
    private TextView doneView;
    private ViewPager viewPager;

    /* ****
     * Data
     **** */
    private List<Photo> photos;
    private int index;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        /* ****
         * Layout Binding
         **** */
        doneView = (TextView) findViewById(R.id.doneView);
        viewPager = (ViewPager) findViewById(R.id.viewPager);


        /* ****
       * Argument Check
       **** */
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            photos = extras.getParcelableArrayList(KEY_PHOTO);
            // getInt gives 0 when the key is absent, so a missing index opens the first page.
            index = extras.getInt(KEY_INDEX);

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Without extras, photos stays null, so no adapter is set and only the Done listener is
        // attached. The adapter is set once, so coming back keeps the page the user was on.
        if (!isFinishing()) {
            if (photos != null && viewPager.getAdapter() == null) {
                AlbumStatePager pagerAdapter = new AlbumStatePager(getSupportFragmentManager(), photos);
                viewPager.setAdapter(pagerAdapter);

                //Check Done textbox
                if (photos.size() - 1 == 0) {
                    // size - 1 == 0 means exactly one photo, so no page change will ever reach the
                    // last page; Done is shown at once. An empty list gives -1 and changes
                    // nothing.
                    doneView.setVisibility(View.VISIBLE);
                }

                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // Done is shown on reaching the last index and nothing hides it again, so
                        // swiping back keeps it visible. With 5 photos, selecting page 4 shows it.
                        if (i == (photos.size() - 1)) //last item
                        {
                            doneView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });

                // Page 0 is already the pager's starting page, so only a positive index is
                // applied.
                if (index > 0) {
                    viewPager.setCurrentItem(index);
                }
            }
        }

        // This is set on every onStart, even when there are no photos, and replaces any earlier
        // listener.
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                AlbumDetailActivity.this.overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_y_out);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back closes the screen with the same transition as Done.
        finish();
        AlbumDetailActivity.this.overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_y_out);
    }


    @Override
    protected void initialize() {
        setTheme(R.style.AppThemeWithoutActionBar);
    }

    @Override
    protected String getLogTag() {
        return null;
    }

    @Override
    protected boolean isLogEnalbled() {
        return false;
    }
}
