/*
 * Binds Notification entries to list rows that show a sender photo, a two-colour HTML line with
 * the name and title, a date label and a 12-hour time. Rows are recycled through a ViewHolder
 * stored as the view's tag. When the parent is a SwipeListView, each row is passed to its recycle
 * before it is bound. With swipe allowed, the reply button gets the shared click listener and
 * carries its row position as its tag.
 */
package org.fs.letsgo.adapter;

import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.R;
import org.fs.letsgo.core.BaseArrayAdapter;
import org.fs.letsgo.model.Notification;
import org.fs.letsgo.util.AppUtil;
import org.fs.letsgo.util.StringUtility;
import org.fs.letsgo.view.CircleNetworkImageView;

public class NotificationAdapter extends BaseArrayAdapter<Notification> {

	public static class Type {
		public static final int NORMAL = 0;
		public static final int DELETED = 1;
		public static final int CLOSED = 2;
	}

	/** Instance member */
	private boolean allowSwipe = false;

	/**
	 * getView indexes this same list reference that was handed to the superclass constructor.
	 */
	private List<Notification> dataSet = null;

	/** Constructor */
	public NotificationAdapter(Context context, List<Notification> objects) {
		super(context, objects);
		dataSet = objects;
	}

	/** Constructor */
	public NotificationAdapter(Context context, List<Notification> objects, boolean allowSwipe) {
		super(context, objects);
		dataSet = objects;
		// Fixed at construction, this flag decides whether rows look up the reply button and
		// whether the listener and position tag are applied to it.
		this.allowSwipe = allowSwipe;
	}

	/** Reply click listener */
	private View.OnClickListener replyClickListener;

	/**
	 * The listener is attached only when a row is first inflated, so it reaches only rows created
	 * after this call; set it before the list first draws.
	 */
	public void setReplyClickListener(View.OnClickListener replyClickListener) {
		this.replyClickListener = replyClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Check if null
		if (convertView == null) {
			// Inflate view
			if (allowSwipe) {
				// The parent is passed so the row gets its layout params, but false keeps it from
				// being attached, which the adapter's caller does itself.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_notification_cell, parent, false);
			} else {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_notification_cell, parent, false);
			}
			// Create ViewHolder
			ViewHolder holder = new ViewHolder();
			// Initialize view
			holder.profileView = (CircleNetworkImageView) convertView.findViewById(R.id.profileView);
			holder.actionTextView = (TextView) convertView.findViewById(R.id.actionTextView);
			holder.eventDateView = (TextView) convertView.findViewById(R.id.eventDateView);
			holder.eventTimeView = (TextView) convertView.findViewById(R.id.eventTimeView);
			// Check if allow swipe
			if (allowSwipe) {
				// replyView is only looked up for swipe rows, so it stays null otherwise. Its
				// listener is set only when the row is first inflated, its tag on every bind.
				holder.replyView = (Button) convertView.findViewById(R.id.replyView);
				// Check if click listener not null
				if (replyClickListener != null) {
					holder.replyView.setOnClickListener(replyClickListener);
				}
			}
			// Tag view holder
			convertView.setTag(holder);
		}
		// Check parent to cast and recycle
		if (parent instanceof SwipeListView) {
			((SwipeListView) parent).recycle(convertView, position);
		}

		// Item/data for the list
		Notification notification = dataSet.get(position);
		// Get view holder to initialize view
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The row position stored as the reply button's tag lets the one shared listener find
		// which notification was tapped; replyView is non-null here because allowSwipe is true.
		if (allowSwipe && replyClickListener != null) {
			holder.replyView.setTag(position);
		}
		// Check if entry not null
		if (notification != null) {
			// Set remote image
			if (!StringUtility.isNullOrEmpty(notification.getPhotoSmall())) {
				// Set default image
				holder.profileView.setDefaultImageResId(R.drawable.default_loader);
				// The default loader image and the remote image are only applied when the
				// notification has a small photo URL.
				holder.profileView.setImageUrl(notification.getPhotoSmall(), LetsGoApplication.imageLoader);
			}

			// Highlight user name, then append notification title
			String notificationText;
			// getType must be non-null or this throws NullPointerException. The name goes in as
			// raw markup, while titles pass through Html.escapeHtml so their markup characters
			// show as text. A DIRECT_INVITE row reads name, then "title: event title".
			if (notification.getType().equalsIgnoreCase("MESSAGE")) {
				notificationText = String.format("<font color=\"%s\">%s</font> <font color=\"%s\">%s</font>", "#38b9cc",
						notification.getName(), "#000000", Html.escapeHtml(notification.getTitle()));
			} else if (notification.getType().equalsIgnoreCase("DIRECT_INVITE")) {
				notificationText = String.format("<font color=\"%s\">%s</font> <font color=\"%s\">%s: %s</font>",
						"#38b9cc", notification.getName(), "#000000",
						Html.escapeHtml(notification.getTitle()),
						Html.escapeHtml(notification.getEventTitle()));
			} else {
				notificationText = String.format("<font color=\"%s\">%s</font> <font color=\"%s\">%s</font>", "#38b9cc",
						notification.getName(), "#000000", Html.escapeHtml(notification.getTitle()));
			}
			// Set action and text
			holder.actionTextView.setText(Html.fromHtml(notificationText));
			// Set date
			String eventDate = notification.getCreateDate();
			// Check if is today
			String formatedDate = "Today";
			// When AppUtil.isSameDay says the create date is not today, the label becomes the
			// MM/dd/yy text from parseDate.
			if (!AppUtil.isSameDay(eventDate, getContext())) {
				formatedDate = String.format(
						Locale.ENGLISH,
						"%s",
						parseDate(eventDate)
						);
			}
			
			holder.eventDateView.setText(Html.fromHtml(formatedDate));
			// Date time format
			String[] d = eventDate.split("T");
			// The create date needs exactly one "T", so that d[1] holds the time. The time split
			// needs at least an hour and a minute part, and a non-numeric hour or minute throws
			// NumberFormatException.
			if (d.length > 1 && d.length < 3) {
				String data[] = d[1].split(":");
				if (data != null && data.length > 0) {
					String prefix = " AM";
					// Convert 24 hour format to 12 hour
					int hours = Integer.parseInt(data[0].trim());
					// Converts 24-hour time to 12-hour time. 14:05 becomes "02:05pm", 12:30
					// becomes "12:30pm", and 09:15 stays "09:15am". Hour 0 reads 12 with am.
					if (hours >= 12) {
						if (hours > 12) {
							hours -= 12;
						}
						prefix = " PM";
					} else if (hours == 0) {
						hours = 12;
					}
					// AM/PM included
					String time = String.format("%02d", hours)
									+ ":" +
									String.format("%02d", Integer.parseInt(data[1].trim()))
									+ prefix;
					
					if (time.contains("+0300 AM"))
						time = time.replace("+0300 AM", "");
					if (time.contains("+0300 PM"))
						time = time.replace("+0300 PM", "");
					time = time.replace(" AM", "am");
					time = time.replace(" PM", "pm");
					
					String formatedTime = String.format(
							Locale.ENGLISH,
							"%s",
							time
							);
					// The finished time text, such as "02:05pm", has no markup, so Html.fromHtml
					// shows it as it is.
					holder.eventTimeView.setText(Html.fromHtml(formatedTime));
				}
			}
		}
		return convertView;
	}

	// ============================================================
	// View holder
	// ============================================================
	private class ViewHolder {
		CircleNetworkImageView profileView;
		TextView actionTextView;
		TextView eventDateView;
		TextView eventTimeView;
		Button replyView;
	}

	/**
	 * Compiles lookfor as a regular expression on every call. The result is the pattern's
	 * capture-group count when the whole of data matches, and 0 otherwise.
	 */
	int occuranceOf(String data, String lookfor) {
		Pattern p = Pattern.compile(lookfor);
		Matcher m = p.matcher(data);
		if (m.matches())
			return m.groupCount();
		return 0;
	}

	/**
	 * SimpleDateFormat.parse reads only the leading date and ignores the rest, such as "T14:05".
	 * Because the year has more than two digits it is taken literally, so "2015-03-07T14:05"
	 * becomes "03/07/15". A ParseException is printed and null is returned.
	 */
	String parseDate(String date) {
		String s = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
		try {
			Date d = formatter.parse(date);
			Calendar calendar = GregorianCalendar.getInstance(getContext().getResources().getConfiguration().locale);
			calendar.setTime(d);
			SimpleDateFormat postFormater = new SimpleDateFormat("MM/dd/yy");
			s = postFormater.format(calendar.getTime());
		} catch (ParseException pe) {
			pe.printStackTrace();
		}
		return s;
	}

	/** Get the screen dimension */
	DisplayMetrics getMetrics() {
		return getContext().getResources().getDisplayMetrics();
	}

	/**
	 * Indexes the default locale's month names with a zero-based month, so 0 gives the first
	 * month; anything outside 0 to 11 returns "wrong".
	 */
	String getMonthForInt(int num) {
		String month = "wrong";
		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] months = dfs.getMonths();
		if (num >= 0 && num <= 11) {
			month = months[num];
		}
		return month;
	}
	
	@Override
	protected String getLogTag() {
		// Supplies the simple class name as the log tag used by BaseArrayAdapter.
		return NotificationAdapter.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}
}
