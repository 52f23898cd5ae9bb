/*
 * Shows one album photo in a NetworkImageView. The caller hands over a Photo with setPhoto,
 * onStart loads that photo's biggest picture URL through the application-wide image loader, and
 * onDestroy calls clear, which looks up the matching entry in the application-wide image cache,
 * removes it and recycles its bitmap.
 */
package org.fs.letsgo.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.R;
import org.fs.letsgo.core.BaseFragment;
import org.fs.letsgo.model.Photo;

public class AlbumItemFragment extends BaseFragment {

    private ProgressBar progressBar;
    private NetworkImageView imageView;
    /**
     * Must be set before onStart for an image to load; while null, onStart requests nothing and
     * clear returns at once.
     */
    private Photo photo;

    public AlbumItemFragment() {
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected String getLogTag() {
        return null;
    }

    @Override
    protected boolean isLogEnabled() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the layout's root element are not
        // resolved against any container.
        View rootView = inflater.inflate(R.layout.fragment_album_item, null);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressView);
        imageView = (NetworkImageView) rootView.findViewById(R.id.imageView);
        // Stays visible until the URL loads, and permanently when no photo or URL is given.
        imageView.setDefaultImageResId(R.drawable.default_loader);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads only when isFragmentReady holds and a photo was set; otherwise the default image
        // remains.
        if (isFragmentReady() && photo != null) {
            imageView.setImageUrl(photo.getPictureBiggest(), LetsGoApplication.imageLoader);
        }
    }

    @Override
    public void onDestroy() {
        // The cache entry is freed before the base class tears the fragment down.
        clear();
        super.onDestroy();
    }

    // Removes this photo's bitmap from the shared image cache and recycles it
    void clear() {
        if (photo == null) {
            return;
        }
        String url = photo.getPictureBiggest();
        if (url == null) {
            return;
        }
        String key = null;
        // Keys are compared with contains rather than equals, so any key that embeds the URL
        // matches; the loop stops at the first hit, so at most one entry is removed per call.
        List<String> keys = LetsGoApplication.imageCache.getKeySet();
        if (keys != null) {
            for (int i = 0; i < keys.size(); i++) {
                String cachedKey = keys.get(i);
                if (cachedKey != null && cachedKey.contains(url)) {
                    key = cachedKey;
                    break;
                }
            }
        }
        if (key != null) {
            // Removal comes before recycle, so the cache never hands out the recycled bitmap
            // afterwards.
            Bitmap bitmap = LetsGoApplication.imageCache.remove(key);
            if (bitmap != null) {
                bitmap.recycle();
            }
            // Collection is only requested when a matching key was found.
            System.gc();
        }
    }
}
