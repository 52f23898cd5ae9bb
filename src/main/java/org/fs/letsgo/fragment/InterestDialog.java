/*
 * Lets the user review a list of categories in a grid and report them back through a listener. The
 * caller supplies the list with setCategory and a callback with setCategoryListener before the
 * dialog builds its view. onCreateView hands the list to InterestAdapter in circle mode, and
 * onStart wires both buttons. The list survives recreation through the saved-state bundle, but the
 * listener does not and must be set again.
 */
package org.fs.letsgo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.fs.letsgo.R;
import org.fs.letsgo.adapter.InterestAdapter;
import org.fs.letsgo.core.BaseDialogFragment;
import org.fs.letsgo.core.OverGridView;
import org.fs.letsgo.model.Category;

public class InterestDialog extends BaseDialogFragment {

    public InterestDialog() {
        // With no title and cancelable turned off, a back press or an outside tap does not dismiss
        // the dialog, so the two buttons are the only way out.
        setStyle(STYLE_NO_TITLE, R.style.CustomDialogTheme1);
        setCancelable(false);
    }

    private TextView closeView;
    private TextView saveView;
    private OverGridView listView;

    private static final String KEY_CATEGORIES = "out.state.categories";

    private OnCategorySelectListener listener;
    private List<Category> categories;

    public static interface OnCategorySelectListener {
        public void onSelectCategory(List<Category> category);
    }

    /**
     * Must be called before onCreateView, since the adapter is built from this list there. A
     * dialog the system recreates takes the list back from its saved state.
     */
    public void setCategory(List<Category> category) {
        this.categories = category;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            categories = savedInstanceState.getParcelableArrayList(KEY_CATEGORIES);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putParcelableArrayList needs an ArrayList, so the list is copied into one. categories
        // must be non-null by this point, because copying a null list throws.
        outState.putParcelableArrayList(KEY_CATEGORIES, new ArrayList<Category>(categories));
    }

    public void setCategoryListener(OnCategorySelectListener listener) {
        this.listener = listener;
    }

    // both buttons close the dialog; only save reports the selection
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.saveView:
                    if (listener != null) {
                        // Reports the categories field itself, the same list object given to the
                        // adapter, not a copy. After recreation the listener is null unless it is
                        // set again, so save then reports nothing.
                        listener.onSelectCategory(categories);
                    }
                    break;
            }
            // dismissAllowingStateLoss lets a click dismiss the dialog even after its state has
            // been saved.
            dismissAllowingStateLoss();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_interest_dialog, null);
        closeView = (TextView) rootView.findViewById(R.id.closeView);
        saveView = (TextView) rootView.findViewById(R.id.saveView);
        listView = (OverGridView) rootView.findViewById(R.id.listView);
        final InterestAdapter adapter = new InterestAdapter(getActivity(), categories, InterestAdapter.ViewMode.Circle);
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The button fields are assigned in onCreateView, which runs before onStart. Clicks are
        // wired only when BaseFragment's isFragmentReady() returns true.
        if (isFragmentReady()) {
            closeView.setOnClickListener(clickListener);
            saveView.setOnClickListener(clickListener);
        }
    }


    @Override
    protected void initialize() {

    }

    @Override
    protected String getLogTag() {
        // No log tag is supplied, in line with isLogEnabled returning false.
        return null;
    }

    @Override
    protected boolean isLogEnabled() {
        return false;
    }

}
