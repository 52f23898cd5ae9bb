/*
 * Draws menu entries with an icon, a name and an optional count badge, reusing rows through a
 * cached view holder.
 */
package org.fs.letsgo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import org.fs.letsgo.R;
import org.fs.letsgo.core.BaseArrayAdapter;
import org.fs.letsgo.model.MenuItem;

public class MenuAdapter extends BaseArrayAdapter<MenuItem> {
	private List<MenuItem> menuItems = null;

	/**
	 * Keeps its own reference to the list passed to the base adapter, and getView reads items from
	 * it by position.
	 */
	public MenuAdapter(Context context, List<MenuItem> objects) {
		super(context, objects);
		this.menuItems = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.view_menu_cell, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.viewMenuIcon = (ImageView) convertView.findViewById(R.id.viewMenuIcon);
			holder.viewMenuText = (TextView) convertView.findViewById(R.id.viewMenuText);
			holder.viewMenuCount = (TextView) convertView.findViewById(R.id.viewMenuCount);
			convertView.setTag(holder);
		}

		MenuItem menuItem = this.menuItems.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The item's id is used directly as the drawable resource for the icon.
		if (menuItem != null) {
			holder.viewMenuIcon.setImageResource(menuItem.getId());
			holder.viewMenuText.setText(menuItem.getName());

			// A count above zero is shown as plain digits formatted with Locale.ENGLISH, so 5
			// shows '5'. Zero or less clears the text and uses GONE, so a recycled row drops its
			// old badge and frees the space.
			if (menuItem.getCount() > 0) {
				holder.viewMenuCount.setText(String.format(Locale.ENGLISH, "%d", menuItem.getCount()));
				holder.viewMenuCount.setVisibility(View.VISIBLE);
			} else {
				holder.viewMenuCount.setText("");
				holder.viewMenuCount.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}

	@Override
	protected String getLogTag() {
		return null;
	}

	private class ViewHolder {
		ImageView viewMenuIcon;
		TextView viewMenuText;
		TextView viewMenuCount;
	}
}
