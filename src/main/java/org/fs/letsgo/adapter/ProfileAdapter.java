/*
 * Shows a row of circular profile photos in which the last list entry is always drawn as a local
 * add tile and every other entry loads its mid-size photo remotely. Photo rows other than the
 * first show a cancel icon tagged with the row position, so one shared click listener can tell
 * which photo was tapped. Rows are recycled through a ViewHolder, and each bind resets the cancel
 * icon's visibility.
 */
package org.fs.letsgo.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.R;
import org.fs.letsgo.core.BaseArrayAdapter;
import org.fs.letsgo.model.Photo;
import org.fs.letsgo.view.CircleNetworkImageView;

public class ProfileAdapter extends BaseArrayAdapter<Photo> {

	private List<Photo> dataSet;
	// Click listener
	private View.OnClickListener listener;

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public ProfileAdapter(Context context, List<Photo> objects) {
		super(context, objects);
		dataSet = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflate view
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_profile_circle_image, null);
			// Create ViewHolder
			ViewHolder holder = new ViewHolder();
			// Initialize view
			holder.cancelView = (ImageView) convertView.findViewById(R.id.cancelView);
			holder.circleView = (CircleNetworkImageView) convertView.findViewById(R.id.circleImageView);
			// Tag view holder
			convertView.setTag(holder);
		}
		// Get url
		String url = dataSet.get(position).getPhotoMid();
		// Initialise view
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Check last index for image
		if (position == dataSet.size() - 1) {
			holder.cancelView.setVisibility(View.GONE);
			holder.circleView.setImageBitmap(BitmapFactory.decodeResource(
					getContext().getResources(), R.drawable.circle_add_plus));
		} else {
			// For a list of four entries, position 0 has no cancel icon, positions 1 and 2 show
			// it, and position 3 is the add tile.
			if (position == 0) {
				holder.cancelView.setVisibility(View.GONE);
			} else {
				holder.cancelView.setVisibility(View.VISIBLE);
			}
			// Set tag
			holder.cancelView.setTag(position);
			// Check listener
			if (listener != null) {
				// The listener is re-attached on every bind, so setting it later still reaches
				// rows when they are next drawn.
				holder.cancelView.setOnClickListener(listener);
			}
			// Set default image
			holder.circleView.setDefaultImageResId(R.drawable.default_loader);
			// Set remote image
			holder.circleView.setImageUrl(url, LetsGoApplication.imageLoader);
		}
		return convertView;
	}

	@Override
	protected String getLogTag() {
		// With logging turned off the tag is null.
		return null;
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}

	// ============================================================
	// View holder
	// ============================================================
	private class ViewHolder {
		CircleNetworkImageView circleView;
		ImageView cancelView;
	}
}
