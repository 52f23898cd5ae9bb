/*
 * Shows an array of strings, one per row, each in the title view of the view_help_cell layout.
 */
package org.fs.letsgo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.fs.letsgo.R;

public class HelpAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;

	View viewHolder;

	public HelpAdapter(Context context, String[] values) {
		super(context, R.layout.view_help_cell, values);
		this.context = context;
		this.values = values;
	}

	/**
	 * Inflates a new row on every call instead of reusing convertView. The text is the string at
	 * the same index of the array given to the constructor.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.view_help_cell, parent, false);
		TextView titleView = (TextView) rowView.findViewById(R.id.titleView);
		titleView.setText(this.values[position]);
		return rowView;
	}
}
