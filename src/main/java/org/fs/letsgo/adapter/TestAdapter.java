/*
 * Shows a list of strings, one per row, in a cell with a single text view. Item ids are the
 * positions. When the parent list is a SwipeListView, each bound row goes through its recycle call
 * before the text is set.
 */
package org.fs.letsgo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.List;

import org.fs.letsgo.R;

public class TestAdapter extends BaseAdapter {
    private Context context;
    private List<String> dataSet = null;
    private boolean allowSwipe = false;

    public TestAdapter(Context context, List<String> objects) {
        this.context = context;
        this.dataSet = objects;
    }

    public TestAdapter(Context context, List<String> objects, boolean allowSwipe) {
        this.context = context;
        this.dataSet = objects;
        this.allowSwipe = allowSwipe;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public String getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holderView;

        if (convertView == null) {
            convertView = allowSwipe ? LayoutInflater.from(context).inflate(R.layout.view_test_cell, parent, false)
                    : LayoutInflater.from(context).inflate(R.layout.view_test_cell, parent, false);

            holderView = new ViewHolder();
            holderView.actionTextView = (TextView) convertView.findViewById(R.id.actionTextView);
            convertView.setTag(holderView);
        }

        // Runs on every bind, for fresh and reused rows alike, with the current position; any
        // other parent skips this step.
        if (parent instanceof SwipeListView)
            ((SwipeListView)parent).recycle(convertView, position);

        String message = dataSet.get(position);

        // Read back from the tag on every bind, which covers both new and recycled rows.
        holderView = (ViewHolder) convertView.getTag();
        holderView.actionTextView.setText(message);

        return convertView;
    }

    /**
     * View holder
     */
    private class ViewHolder {
        TextView actionTextView;
    }
}
