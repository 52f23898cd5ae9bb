/*
 * Shows one drawable, whose resource id arrives in the fragment arguments under
 * KEY_BUNDLE_RES_INT. onCreate reads the id, onCreateView inflates the layout and keeps its
 * ImageView only through a weak reference, and onStart puts the drawable into that view on each
 * start.
 */
package org.fs.letsgo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import org.fs.letsgo.R;
import org.fs.letsgo.core.BaseFragment;

public class InfoFragment extends BaseFragment {

    public static final String KEY_BUNDLE_RES_INT = "bundle.info.res.int";

    /**
     * Held weakly so that this field does not keep the inflated view alive. getImageView returns
     * null before onCreateView has run or once the view has been collected.
     */
    private WeakReference<ImageView> imageView = null;
    private int id;

    public InfoFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if(arguments == null) {
            // Creating the fragment with no arguments fails at once. Arguments that lack the key
            // still pass, and getInt then yields 0.
            throw new IllegalArgumentException("This fragment require valid drawable res id");
        }
        id = arguments.getInt(KEY_BUNDLE_RES_INT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_info, null);
        final ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
        setImageView(imageView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        final ImageView imageView = getImageView();
        // This is null when no view was created or the weak reference was cleared, and in either
        // case no image is set.
        if(imageView != null) {
            imageView.setImageResource(getIdRes());
        }
    }

    @Override
    protected void initialize() {
    }

    @Override
    protected String getLogTag() {
        return InfoFragment.class.getSimpleName();
    }

    @Override
    protected boolean isLogEnabled() {
        return true;
    }

    public void setImageView(ImageView view) {
        imageView = view == null ? null : new WeakReference<ImageView>(view);
    }

    @Nullable
    public ImageView getImageView() {
        return imageView == null ? null : imageView.get();
    }

    public int getIdRes() {
        return id;
    }

}
