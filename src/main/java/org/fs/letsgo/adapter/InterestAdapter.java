/*
 * Lists categories as toggleable titles in one of three layouts chosen at construction: a view
 * cell, an edit cell with a delete button, or a circle cell. A title tap flips the category's
 * selected flag and the view's selected state together. In edit mode the delete button reports the
 * category to the listener. Click handlers are attached once per inflated view and find their row
 * through the position stored as the title view's tag.
 */
package org.fs.letsgo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.fs.letsgo.R;
import org.fs.letsgo.model.Category;

public class InterestAdapter extends ArrayAdapter<Category> {
	public enum ViewMode {
		Circle, Edit, View
	};

	private final Context context;
	private ViewMode viewMode = ViewMode.View;
	private List<Category> values;

	private OnCategoryDeleteListener listener;

	public InterestAdapter(Context context, List<Category> values,
			ViewMode viewMode) {
		super(context, R.layout.view_help_cell, values);
		this.context = context;
		this.values = values;
		this.viewMode = viewMode;
	}

	/**
	 * Replaces the list that getView, getCount and both click handlers read.
	 */
	public void setValues(List<Category> values) {
		this.values = values;
	}

	public void setCategoryDeleteListener(OnCategoryDeleteListener l) {
		this.listener = l;
	}

	private class ViewHolder
	{
		TextView titleView;
		ImageView deleteView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holderView;
		if (convertView == null) {
			holderView = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The mode is fixed after construction, so a recycled view always has the layout this
			// mode inflates, and the holder in its tag matches it.
			switch (this.viewMode) {
			case View:
				convertView = inflater.inflate(R.layout.view_interest_view_cell, null);
				holderView.titleView = (TextView) convertView.findViewById(R.id.titleView);
				break;
			case Edit:
				convertView = inflater.inflate(R.layout.view_interest_edit_cell, null);
				holderView.titleView = (TextView) convertView.findViewById(R.id.titleView);
				holderView.deleteView = (ImageView) convertView.findViewById(R.id.deleteView);
				holderView.deleteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							// The position tag is read at click time, so a recycled view reports
							// the category of the row it currently shows.
							int pos = (Integer) holderView.titleView.getTag();
							listener.onDeleteCategory(values.get(pos));
						}
					}
				});
				break;
			case Circle:
				convertView = inflater.inflate(R.layout.view_interest_cell, null);
				holderView.titleView = (TextView) convertView.findViewById(R.id.titleView);
				break;
			}

			holderView.titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For example, a category with selected false becomes true and its title is
					// drawn selected. A second tap reverses both.
					int pos = (Integer) holderView.titleView.getTag();
					boolean isSelected = values.get(pos).isSelected();
					values.get(pos).setSelected(!isSelected);
					holderView.titleView.setSelected(!isSelected);
				}
			});

			convertView.setTag(holderView);
			convertView.setTag(R.id.titleView, holderView.titleView);
		} else {
			holderView = (ViewHolder)convertView.getTag();
		}

		// Rebinding on every call keeps the position tag, selection and text in step with the
		// current row, whether the view is new or recycled.
		holderView.titleView.setTag(position);
		holderView.titleView.setSelected(values.get(position).isSelected());
		holderView.titleView.setText(values.get(position).getName());		
		return convertView;
	}

	@Override
	public int getCount() {
		return this.values.size();
	}

	public interface OnCategoryDeleteListener {
		public void onDeleteCategory(Category category);
	}
}
