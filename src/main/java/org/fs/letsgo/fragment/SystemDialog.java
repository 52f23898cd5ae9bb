/*
 * A reusable confirmation dialog with a title, a message, an OK button and a cancel button that
 * can be hidden. Callers set texts, the cancel visibility and an optional listener through setters
 * before showing it. A button click reports Selection.OK or Selection.CANCEL to the listener and
 * then dismisses the dialog. onSaveInstanceState and onCreate carry the texts and flag across a
 * rebuild under matching bundle keys.
 */
package org.fs.letsgo.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.fs.letsgo.R;
import org.fs.letsgo.core.BaseDialogFragment;

/**
 * Two-button confirmation dialog. Texts and the hidden-cancel flag are read only in onCreateView,
 * so they must be set before the dialog is shown; they are kept across a rebuild by the system.
 */
public class SystemDialog extends BaseDialogFragment
{
    private TextView titleView;
    private TextView descriptionView;
    private TextView okView;
    private TextView cancelView;
    private String contentText;
    private String cancelText;
    private String okText;
    private String titleText;
    /**
     * When true, the cancel button is removed and OK spans the row.
     */
    private boolean isCancelDisabled;
    private OnSelectOptionListener listener;

    /**
     * Values passed to onSelect: OK is 1 and CANCEL is 2.
     */
    public class Selection
    {
        public static final int OK = 1;
        public static final int CANCEL = 2;
    }

    public interface OnSelectOptionListener
    {
        public void onSelect(int selection);
    }

    public void setTitleText(String text)
    {
        titleText = text;
    }
    public void setContentText(String text)
    {
        contentText = text;
    }
    public void setCancelText(String text)
    {
        cancelText = text;
    }
    public void setOKText(String text)
    {
        okText = text;
    }

    public void setCancelInvisible(boolean disabled)
    {
        isCancelDisabled = disabled;
    }

    public void setOnSelectListener(OnSelectOptionListener listener)
    {
        this.listener = listener;
    }

    /**
     * The listener is called before the dismissal. A click from any other view id reaches no
     * listener but still closes the dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.okView:
                   if (listener != null)
                   {
                       listener.onSelect(Selection.OK);
                   }
                   break;
                case R.id.cancelView:
                    if (listener != null)
                    {
                        listener.onSelect(Selection.CANCEL);
                    }
                    break;
            }

            dismissAllowingStateLoss();
        }
    };

    public SystemDialog()
    {
        setStyle(STYLE_NO_TITLE, R.style.CustomDialogTheme);
        // Not cancelable, so the dialog closes only through its buttons or the restore path in
        // onCreate.
        setCancelable(false);
    }

    /**
     * A dialog rebuilt by the system gets its texts back from the saved state. Its listener cannot
     * be saved, so one that had a listener closes instead of offering a choice nobody hears.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            titleText = savedInstanceState.getString("titleText");
            contentText = savedInstanceState.getString("contentText");
            cancelText = savedInstanceState.getString("cancelText");
            okText = savedInstanceState.getString("okText");
            isCancelDisabled = savedInstanceState.getBoolean("isCancelDisabled");
            if (savedInstanceState.getBoolean("hasListener"))
            {
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("titleText", titleText);
        outState.putString("contentText", contentText);
        outState.putString("cancelText", cancelText);
        outState.putString("okText", okText);
        outState.putBoolean("isCancelDisabled", isCancelDisabled);
        // Only the presence of a listener is saved; onCreate uses it to close a rebuilt dialog,
        // and each key here must match the one read there.
        outState.putBoolean("hasListener", listener != null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_system_dialog, null);
        titleView = (TextView) rootView.findViewById(R.id.titleView);
        descriptionView = (TextView) rootView.findViewById(R.id.descriptionView);
        okView = (TextView) rootView.findViewById(R.id.okView);
        cancelView = (TextView) rootView.findViewById(R.id.cancelView);
        okView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
        // Title and message are set even when null, which leaves them blank.
        titleView.setText(titleText);
        descriptionView.setText(contentText);
        // Empty or null button texts keep the labels defined in the layout.
        if (!TextUtils.isEmpty(cancelText))
        {
            cancelView.setText(cancelText);
        }
        if (!TextUtils.isEmpty(okText))
        {
            okView.setText(okText);
        }
        if (isCancelDisabled)
        {
            // Let the OK button take the full width once cancel is hidden
            cancelView.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) okView.getLayoutParams()).weight = 100.0f;
            okView.requestLayout();
        }
        return rootView;
    }

    @Override
    protected void initialize()
    {
    }

    @Override
    protected String getLogTag()
    {
        // No log tag is supplied, and isLogEnabled below returns false.
        return null;
    }

    @Override
    protected boolean isLogEnabled()
    {
        return false;
    }
}
