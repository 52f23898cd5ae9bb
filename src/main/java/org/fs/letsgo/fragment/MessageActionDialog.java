/*
 * Shows a dialog with three fixed message actions in a list plus a cancel row, and reports the
 * chosen action to a listener. onCreateView inflates the layout and keeps the list and cancel
 * views as weak references. onStart then builds the adapter and attaches click handlers to those
 * views, so it depends on onCreateView having run first. Tapping a row passes position + 1 to the
 * listener and dismisses the dialog. The adapter gives the first, last and middle rows different
 * layouts.
 */
package org.fs.letsgo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.fs.letsgo.R;
import org.fs.letsgo.core.BaseArrayAdapter;
import org.fs.letsgo.core.BaseDialogFragment;

public class MessageActionDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    public interface OnMessageActionListener {
        void onAction(int key);
    }

    /**
     * Each key equals a row position plus one, so these values must stay in step with the label
     * order in loadData.
     */
    public static final int KEY_COPY = 1;
    public static final int KEY_DELETE = 2;
    public static final int KEY_REPORT = 3;

    /**
     * Held weakly: the getters return null once a view is collected or was never set, and every
     * caller checks for null.
     */
    private WeakReference<ListView> listView = null;
    private WeakReference<View> cancelView = null;
    private QueueActionsAdapter queueAdapter = null;
    /**
     * May be null; item clicks then still dismiss the dialog but report nothing.
     */
    private OnMessageActionListener listener;

    public void setListener(OnMessageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the adapter is rebuilt and the click handlers reattached each
        // time the dialog becomes visible again.
        this.loadData();
    }

    private void loadData() {
        // The label order fixes the key mapping: "Copy" at position 0 yields 1 (KEY_COPY),
        // "Delete" at 1 yields 2, and "Report Abuse" at 2 yields 3 (KEY_REPORT).
        List<String> dataSet = new ArrayList<>(Arrays.asList("Copy", "Delete", "Report Abuse"));
        this.queueAdapter = new QueueActionsAdapter(getActivity(), dataSet);
        ListView listView = this.getListView();
        if (listView != null) {
            listView.setAdapter(this.queueAdapter);
            listView.setOnItemClickListener(this);
        }

        View cancelView = this.getCancelView();
        if (cancelView != null) {
            // The cancel label and its click handler are set only if the cancel view contains a
            // TextView with id textView.
            TextView cancelText = (TextView)cancelView.findViewById(R.id.textView);
            if (cancelText != null) {
                cancelText.setText("Cancel");
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing while allowing state loss means a tap after the host has
                        // saved its state does not throw.
                        dismissAllowingStateLoss();
                    }
                });
            }
        }

    }


    public MessageActionDialog() {
        super();
        // The style is set in the constructor so that it is in place before the dialog is created.
        this.setStyle(STYLE_NO_TITLE, R.style.CustomDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the list and cancel views stored below are held weakly, so
        // the returned hierarchy is what keeps them alive.
        View view = inflater.inflate(R.layout.view_queue_actions, null);

        View cancelView = view.findViewById(R.id.cancelView);
        ListView listView = (ListView) view.findViewById(R.id.listView);

        this.setCancelView(cancelView);
        this.setListView(listView);
        return view;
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

    /**
     * 设置List视图
     *
     * @param listView ListView
     */
    public void setListView(ListView listView) {
        this.listView = listView == null ? null : new WeakReference<>(listView);
    }

    /**
     * 获取List视图
     *
     * @return ListView
     */
    public ListView getListView() {
        return this.listView == null ? null : this.listView.get();
    }

    /**
     * 设置Cancel视图
     *
     * @param cancelView Cancel视图
     */
    public void setCancelView(View cancelView) {
        this.cancelView = cancelView == null ? null : new WeakReference<>(cancelView);
    }

    /**
     * 获取Cancel视图
     *
     * @return Cancel视图
     */
    public View getCancelView() {
        return this.cancelView == null ? null : this.cancelView.get();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.listener != null) {
            // For example, tapping "Delete" at position 1 sends 2, which matches KEY_DELETE.
            this.listener.onAction(position + 1);
        }

        // The dialog closes after every item click, whether or not a listener is set.
        this.dismissAllowingStateLoss();
    }


    /**
     * The three holder types let getView tell which row layout a recycled view came from.
     */
    protected class ViewHeaderHolder {
        /**
         * 标题
         */
        public TextView textView;
    }

    protected class ViewFooterHolder {
        /**
         * 标题
         */
        public TextView textView;
    }

    protected class ViewHolder {
        /**
         * 标题
         */
        public TextView textView;
    }


    protected class QueueActionsAdapter extends BaseArrayAdapter<String> {

        /**
         * This is the same list that is given to the base adapter; it supplies both the row count
         * used for the footer test and the row labels.
         */
        private List<String> dataSet;

        public QueueActionsAdapter(Context context, List<String> dataSet) {
            super(context, dataSet);
            this.dataSet = dataSet;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = null;
            // With the three labels, position 0 gets the header, position 2 the footer and
            // position 1 the center layout. A one-item list takes the header branch, because the
            // position 0 check comes first.
            if (position == 0) {
                result = this.getHeaderView(position, convertView, parent);
            } else if (position == (this.dataSet.size() - 1)) {
                result = this.getFooterView(position, convertView, parent);
            } else {
                result = this.getCenterView(position, convertView, parent);
            }

            return result;
        }

        @Override
        protected boolean isLogEnabled() {
            return false;
        }

        @Override
        protected String getLogTag() {
            return null;
        }

        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled view is reused only if its tag is a header holder; a view from another
            // row type is replaced by a fresh inflation.
            if (view == null || !(view.getTag() instanceof ViewHeaderHolder)) {
                view = LayoutInflater.from(this.getContext()).inflate(R.layout.view_queue_action_top_item, parent, false);
                ViewHeaderHolder viewHolder = new ViewHeaderHolder();
                viewHolder.textView = (TextView) view.findViewById(R.id.textView);
                view.setTag(viewHolder);
            }

            // The holder's text is refreshed on every call, so reused views show the current
            // position's label.
            String object = this.dataSet.get(position);
            ViewHeaderHolder viewHolder = (ViewHeaderHolder) view.getTag();
            viewHolder.textView.setText(object);
            return view;
        }

        public View getFooterView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null || !(view.getTag() instanceof ViewFooterHolder)) {
                view = LayoutInflater.from(this.getContext()).inflate(R.layout.view_queue_action_bottom_item, parent, false);
                ViewFooterHolder viewHolder = new ViewFooterHolder();
                viewHolder.textView = (TextView) view.findViewById(R.id.textView);
                view.setTag(viewHolder);
            }

            String object = this.dataSet.get(position);
            ViewFooterHolder viewHolder = (ViewFooterHolder)view.getTag();
            viewHolder.textView.setText(object);
            return view;
        }

        public View getCenterView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if(view == null || !(view.getTag() instanceof ViewHolder)) {
                view = LayoutInflater.from(this.getContext()).inflate(R.layout.view_queue_action_item, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) view.findViewById(R.id.textView);
                view.setTag(viewHolder);
            }

            String object = this.dataSet.get(position);
            ViewHolder viewHolder = (ViewHolder)view.getTag();
            viewHolder.textView.setText(object);
            return view;
        }

        /**
         * Converts density-independent pixels to device pixels using the fragment's display
         * metrics, rounding to the nearest whole pixel.
         */
        private int dipsToPixels(int dips) {
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, MessageActionDialog.this.getResources().getDisplayMetrics()));
        }

    }

}
