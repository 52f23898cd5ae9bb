/*
 * Modal wheel picker for choosing one category. setCategory stores the list and copies the names
 * into the array the wheel shows, onStart binds a PickerAdapter and tracks the selected name as
 * the wheel turns, and save passes the matching category to the listener before the dialog closes.
 * setCategory must run before onStart and before any save, because both the adapter and the lookup
 * use its data.
 */
package org.fs.letsgo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.wheel.OnWheelChangedListener;
import com.google.wheel.WheelView;

import java.util.List;

import org.fs.letsgo.R;
import org.fs.letsgo.adapter.PickerAdapter;
import org.fs.letsgo.core.BaseDialogFragment;
import org.fs.letsgo.model.Category;

public class CategoryDialog extends BaseDialogFragment {

    private WheelView wheelView;
    private String[] data;
    private TextView closeView;
    private TextView saveView;
    /**
     * Used as is when the wheel never moves; save then looks for a category with this name, and
     * with no match the listener is not called.
     */
    private String selected = "All Categories";

    private OnCategorySelectListener listener;

    public CategoryDialog() {
        setStyle(BaseDialogFragment.STYLE_NO_TITLE, R.style.CustomDialogTheme);
        // Not cancelable, so only the close and save buttons dismiss the dialog.
        setCancelable(false);
    }

    public void setData(String[] data) {
        this.data = data;
    }

    private List<Category> categories;

    public void setCategory(List<Category> categories) {
        this.categories = categories;
        // Names are copied in list order, so a wheel index maps to the category at the same index;
        // categories must be non-null.
        String[] data = new String[categories.size()];
        int i = 0;
        for (Category c : categories) {
            data[i] = c.getName();
            i++;
        }
        setData(data);

    }

    public void setCategoryListener(OnCategorySelectListener listener) {
        this.listener = listener;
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
        View rootView = inflater.inflate(R.layout.fragment_category_dialog, null);
        wheelView = (WheelView) rootView.findViewById(R.id.wheelView);
        closeView = (TextView) rootView.findViewById(R.id.closeView);
        saveView = (TextView) rootView.findViewById(R.id.saveView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isFragmentReady()) {
            closeView.setOnClickListener(clickListener);
            saveView.setOnClickListener(clickListener);
            adapter = new PickerAdapter(getActivity(), data);
            wheelView.setViewAdapter(adapter);
            wheelView.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // The adapter is detached and reattached around setPosition so the wheel
                    // rebinds its items with the new position.
                    wheelView.setViewAdapter(null);
                    // newValue is an index into data, which has one entry per category.
                    selected = data[newValue];
                    adapter.setPosition(newValue);
                    wheelView.setViewAdapter(adapter);
                }
            });
        }
    }

    PickerAdapter adapter;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.saveView:
                    if (listener != null) {
                        // The first category whose name matches ignoring case wins, so duplicate
                        // names always resolve to the earlier one.
                        for (Category c : categories) {
                            if (selected.equalsIgnoreCase(c.getName())) {
                                listener.onSelectCategory(c);
                                break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Every click, save or close, ends with dismissal.
            dismissAllowingStateLoss();
        }
    };

    public interface OnCategorySelectListener {
        void onSelectCategory(Category category);
    }
}
