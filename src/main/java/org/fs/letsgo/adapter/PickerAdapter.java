package org.fs.letsgo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.wheel.adapters.ArrayWheelAdapter;

import org.fs.letsgo.R;

/**
 * Wheel adapter over the given strings that shows the row at the set position in bold light blue
 * and the others in grey. The position starts at the first row.
 */
public class PickerAdapter extends ArrayWheelAdapter<String> {

	private Context context;
	private int position = 0;

	public PickerAdapter(Context context, String[] items) {
		super(context, items);
		this.context = context;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		TextView view = (TextView) super.getItem(index, cachedView, parent);
		if (index == position) {
			view.setTextColor(context.getResources().getColor(R.color.light_blue));
			view.setTypeface(null, Typeface.BOLD);
		} else {
			view.setTextColor(Color.GRAY);
			view.setTypeface(null, Typeface.NORMAL);
		}
		return view;
	}
}
