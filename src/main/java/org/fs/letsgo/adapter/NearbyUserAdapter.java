package org.fs.letsgo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.R;
import org.fs.letsgo.core.BaseArrayAdapter;
import org.fs.letsgo.model.User;
import org.fs.letsgo.view.CircleNetworkImageView;

/**
 * Lists nearby users with photo, "name, age", interests and distance. Ages are cached per user id
 * in ageCalculations.
 */
public class NearbyUserAdapter extends 
		BaseArrayAdapter<User> {

	/** Instance member */
	volatile HashMap<String, Integer> ageCalculations = new HashMap<String, Integer>();
	private List<User> dataSet;

	public NearbyUserAdapter(Context context, List<User> objects) {
		super(context, objects);
		dataSet = objects;
	}
	
	/**
	 * Reads the list passed to the constructor directly, so positions follow that list.
	 */
	User getItemAt(int index) {
		return dataSet.get(index);
	}

	@Override
	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflate view
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.view_nearby_people_cell, null);
			// Create ViewHolder
			ViewHolder holder = new ViewHolder();
			// Initialise view
			holder.profileView = (CircleNetworkImageView) convertView.findViewById(R.id.profileView);
			holder.userProfileTextView = (TextView) convertView.findViewById(R.id.userProfileTextView);
			holder.interestView = (TextView) convertView.findViewById(R.id.interestView);
			holder.distanceView = (TextView) convertView.findViewById(R.id.distanceView);
			holder.interestSeparator = (ImageView) convertView.findViewById(R.id.interestSeparator);
			// Set ViewHolder
			convertView.setTag(holder);
		}
		// Set value here
		User user = getItemAt(position);
		// Initialise view
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// A null entry leaves the recycled row showing whatever it held before.
		if (user != null) {
			int age = getAge(user);
			// Set remote image
			holder.profileView.setImageUrl(user.getPictureMid(), LetsGoApplication.imageLoader);
			holder.profileView.setDefaultImageResId(R.drawable.default_loader);
			// An age of 0 or less, including a birthday that was never parsed, shows only the
			// name.
			holder.userProfileTextView.setText(user.getName() + ((age > 0) ? ", " + String.valueOf(age) : ""));
			holder.interestView.setText(user.getUserInterests());
			holder.distanceView.setText(user.getDistanceSummary());
			// Hide view if it is empty
			if (TextUtils.isEmpty(user.getUserInterests())) {
				// Both branches set visibility because a recycled row keeps the state of its
				// previous user.
				holder.interestView.setVisibility(View.GONE);
				holder.interestSeparator.setVisibility(View.GONE);
			} else {
				holder.interestView.setVisibility(View.VISIBLE);
				holder.interestSeparator.setVisibility(View.VISIBLE);
			}
		}
		// Return inflated and value set view
		return convertView;
	}

	/**
	 * Calculate the age of user by using the user's birthday.
	 * 
	 * @param user
	 *            The user object
	 * @return The age
	 */
	synchronized int getAge(User user) {
		int res = 0;
		if (user != null) {
			// A cached age is kept for the adapter's lifetime and is never recomputed for an id
			// already seen.
			if (ageCalculations.containsKey(user.getId())) {
				res = ageCalculations.get(user.getId());
			} else {
				// The birthday is expected as yyyy-MM-dd, optionally followed by "T" and a time.
				// Only the date part is used; a missing or other birthday leaves the age 0.
				String data[] = user.getBirthday() == null ? new String[0] : user.getBirthday().split("T");
				if (data != null && data.length > 0 && data[0].matches("\\d+-\\d+-\\d+")) {
					String coll[] = data[0].split("-");
					// Calendar months are zero based
					Calendar cal = new GregorianCalendar(Integer.parseInt(coll[0]), Integer.parseInt(coll[1]) - 1, Integer.parseInt(coll[2]));
					Calendar now = new GregorianCalendar();
					res = now.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
					// Subtracts one when this year's birthday is still ahead. For example, someone
					// born in May, checked in March, gets the year difference minus 1.
					if (cal.get(Calendar.MONTH) > now.get(Calendar.MONTH) || (cal.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
						cal.get(Calendar.DAY_OF_MONTH) > now.get(Calendar.DAY_OF_MONTH))) {
						res--;
					}
					ageCalculations.put(user.getId(), res);
				}
			}
		}
		return res;
	}

	@Override
	protected String getLogTag() {
		return NearbyUserAdapter.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

	protected static class ViewHolder {
		CircleNetworkImageView profileView;
		TextView userProfileTextView;
		TextView interestView;
		TextView distanceView;
		// Used for user interest
		ImageView interestSeparator;
	}
}
