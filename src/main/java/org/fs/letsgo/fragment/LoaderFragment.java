/*
 * A dialog that holds only an indeterminate spinner, centred in a frame and built in code with the
 * app's dialog theme and no title. It has no state and no listener. Callers add it through a
 * fragment transaction before a request and dismiss it from the request's callback.
 */
package org.fs.letsgo.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.fs.letsgo.R;
import org.fs.letsgo.core.BaseDialogFragment;

/**
 * Progress dialog shown while a request runs. Callers add it and dismiss it themselves.
 */
public class LoaderFragment extends BaseDialogFragment
{
    public LoaderFragment()
    {
        setStyle(STYLE_NO_TITLE, R.style.CustomDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ProgressBar progressBar = new ProgressBar(getActivity());
        // There is no progress value, so the spinner keeps turning until the caller dismisses the
        // dialog.
        progressBar.setIndeterminate(true);
        FrameLayout rootView = new FrameLayout(getActivity());
        // The frame sizes the spinner to its content and centres it with CENTER gravity.
        rootView.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return rootView;
    }

    @Override
    protected void initialize()
    {
    }

    @Override
    protected boolean isLogEnabled()
    {
        return false;
    }

    @Override
    protected String getLogTag()
    {
        return LoaderFragment.class.getSimpleName();
    }
}
