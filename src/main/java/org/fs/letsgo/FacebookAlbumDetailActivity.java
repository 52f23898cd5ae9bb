/*
 * Shows the photos from the launching intent as a grid of thumbnails loaded over the network.
 * Tapping a photo opens CropImage with that picture and a 10 by 10 aspect ratio. When the crop
 * returns RESULT_OK, this activity sets RESULT_OK for its own caller and finishes, so a successful
 * crop passes back up the chain. dataSet is read from the extras in onCreate and then used by both
 * the click listener and the inner adapter.
 */
package org.fs.letsgo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.fs.letsgo.core.BaseActivity;
import org.fs.letsgo.core.BaseArrayAdapter;
import org.fs.letsgo.model.FPhoto;
import org.fs.letsgo.util.CropImage;
import org.fs.letsgo.util.Dips;
import org.fs.letsgo.util.GoogleAnalyticsUtil;

public class FacebookAlbumDetailActivity extends BaseActivity {

    /**
     * This request code lets onActivityResult pick out results that come from the crop screen.
     */
    public static final int REQUEST_CODE_CROP_IMAGE=3;


    public static final String KEY_DATA_SET = "bundle.foto.list.items";

    /* ****
   * Layout Variables
   **** */
    GridView gridView;

    /* ****
     * Variables
     **** */
    FacebookPhotoAdapter adapter;
    List<FPhoto> dataSet;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_album_detail);


        /* ****
         * Layout bindings
         **** */
        gridView = (GridView) findViewById(R.id.gridView);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // This stays null when the launching intent carries no list under KEY_DATA_SET.
            dataSet = bundle.getParcelableArrayList(KEY_DATA_SET);
        }


    }


    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsUtil.trackView("FacebookAlbumDetail");
    }


    @Override
    public void onStart() {
        super.onStart();

        // The adapter and click listener are set up only once, and later onStart calls reuse them.
        if(adapter == null){
            adapter = new FacebookPhotoAdapter(this,dataSet);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(itemClickListener);
        }

    }



    /* ****
     * Crop Action !
     **** */

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position is used directly as an index into dataSet.
            FPhoto item = dataSet.get(position);

            if(item != null)
            {
                Intent cropImage = new Intent(FacebookAlbumDetailActivity.this, CropImage.class);
                // CropImage receives the picture value under "image-path", scaling turned on, and
                // a 10 by 10 aspect ratio, which is square.
                cropImage.putExtra("image-path", item.getPicture());
                cropImage.putExtra("scale", true);
                cropImage.putExtra("aspectX", 10);
                cropImage.putExtra("aspectY", 10);
                startActivityForResult(cropImage, REQUEST_CODE_CROP_IMAGE);
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a crop that returns RESULT_OK closes this screen; a cancelled crop leaves the grid
        // open for another pick.
        if(requestCode==REQUEST_CODE_CROP_IMAGE && resultCode==RESULT_OK ){
            // RESULT_OK is forwarded so the activity that opened this grid also learns that a crop
            // succeeded.
            FacebookAlbumDetailActivity.this.setResult(RESULT_OK);
            FacebookAlbumDetailActivity.this.finish();
            FacebookAlbumDetailActivity.this.overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_x_out);
        }
    }



    /* ****
     * Adapter
     **** */

    public class FacebookPhotoAdapter extends BaseArrayAdapter<FPhoto> {


        public FacebookPhotoAdapter(Context context, List<FPhoto> dataSet) {
            super(context, dataSet);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // A new row inflates the layout and stores a holder in its tag. A recycled row already
            // carries one, so the lookup below works for both.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_facebook_photo_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (NetworkImageView) convertView.findViewById(R.id.imageView);
                convertView.setTag(viewHolder);
            }

            //update our view-holder clone
            viewHolder = (ViewHolder) convertView.getTag();

            //Get correspending item
            FPhoto item = dataSet.get(position);

            // The image is loaded through the shared LetsGoApplication.imageLoader, and the
            // default drawable is set as the placeholder.
            viewHolder.imageView.setImageUrl(item.getPicture(), LetsGoApplication.imageLoader);
            viewHolder.imageView.setDefaultImageResId(R.drawable.default_loader);

            return convertView;
        }

        @Override
        protected String getLogTag() {
            return null;
        }

        @Override
        protected boolean isLogEnabled() {
            return false;
        }
    }


    /* ****
     * Actions
     **** */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item closes the screen, with a horizontal slide-out rather than the vertical
        // one the other screens use.
        finish();
        FacebookAlbumDetailActivity.this.overridePendingTransition(R.anim.scale_x_y_in, R.anim.translate_x_out);
        return super.onOptionsItemSelected(item);
    }


    /* ****
     * ViewHolder
     **** */

    private class ViewHolder {
        /**
         * The holder keeps the image view so that recycled rows skip findViewById.
         */
        NetworkImageView imageView;
    }


    /* ****
   * Set-up current Activity!
   **** */
    @Override
    protected void initialize() {
        setTheme(R.style.AppThemeWithActionBarLightBlue);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setHomeButtonEnabled(true);


        // The home icon, when found, is made square, with its height from Dips.asIntPixels(32.0F).
        ImageView backButton = (ImageView) findViewById(android.R.id.home);
        if(backButton!=null){
            ViewGroup.LayoutParams backButtonParams = backButton.getLayoutParams();
            backButtonParams.height = Dips.asIntPixels(32.0F, this);
            backButtonParams.width = backButtonParams.height;
            backButton.requestLayout();
        }
    }

    @Override
    protected String getLogTag() {
        return FacebookAlbumDetailActivity.class.getSimpleName();
    }

    @Override
    protected boolean isLogEnalbled() {
        return true;
    }


}
