/*
 * Builds the rows of a nearby-activity feed. Each row shows an avatar and a coloured action line
 * made from a string resource and the event title. It also shows the event date ("Today" or
 * MM/dd/yy), a 12-hour event time, an optional category badge and an "Archived" label for closed
 * or deleted entries. The swipe constructor switches to a layout with a reply button. One shared
 * click listener serves every reply button and tells rows apart by the position stored in the
 * button's tag. The listener is attached only when a cell is inflated, so setReplyClickListener
 * must be called before the list creates its cells.
 */
package org.fs.letsgo.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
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
import org.fs.letsgo.model.Category;
import org.fs.letsgo.model.Event;
import org.fs.letsgo.model.NearbyEvent;
import org.fs.letsgo.model.User;
import org.fs.letsgo.util.AppUtil;
import org.fs.letsgo.util.StringUtility;
import org.fs.letsgo.view.CircleNetworkImageView;

public class NearbyEventAdapter extends BaseArrayAdapter<NearbyEvent>{

    /**
     * Values compared with NearbyEvent.getType() to decide whether the archived label is shown.
     */
    public static class Type {
        public static final int NORMAL = 0;
        public static final int DELETED = 1;
        public static final int CLOSED = 2;
    }

    /**
     * Fixed at construction; it picks the layout and decides whether the holder gets a reply
     * button.
     */
    private boolean allowSwipe = false;

    private View.OnClickListener replyClickListener;

    /**
     * Kept so getView can read entries by position.
     */
    private List<NearbyEvent> dataSet;

    public void setReplyClickListener(View.OnClickListener replyClickListener) {
        this.replyClickListener = replyClickListener;
    }

    public NearbyEventAdapter(Context context, List<NearbyEvent> objects) {
        super(context, objects);
        dataSet = objects;
    }

    public NearbyEventAdapter(Context context, List<NearbyEvent> objects, boolean allowSwipe) {
        super(context, objects);
        dataSet = objects;
        this.allowSwipe = allowSwipe;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated. The layout depends only on allowSwipe, which never
        // changes, so every recycled view already carries a matching ViewHolder.
        if (convertView == null) {
            if (allowSwipe) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.view_nearby_feeds_swipe_cell, parent, false);
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_nearby_feeds_cell, parent, false);
            }
            ViewHolder holder = new ViewHolder();
            holder.profileView = (CircleNetworkImageView) convertView.findViewById(R.id.profileView);
            holder.actionTextView = (TextView) convertView.findViewById(R.id.actionTextView);
            holder.eventDateView = (TextView) convertView.findViewById(R.id.eventDateView);
            holder.eventTimeView = (TextView) convertView.findViewById(R.id.eventTimeView);
            holder.activityCloseOrDelete = (TextView) convertView.findViewById(R.id.activityCloseOrDelete);
            holder.eventCategory = (TextView) convertView.findViewById(R.id.eventCategory);
            holder.eventCategoryView = convertView.findViewById(R.id.eventCategoryView);
            if (allowSwipe) {
                holder.replyView = (Button) convertView.findViewById(R.id.replyView);
                if (replyClickListener != null) {
                    holder.replyView.setOnClickListener(replyClickListener);
                }
            }
            convertView.setTag(holder);
        }

        // Lets the swipe list prepare the reused cell for this position before its content is
        // filled in.
        if (parent instanceof SwipeListView) {
            ((SwipeListView) parent).recycle(convertView, position);
        }
        NearbyEvent nearbyEvent = dataSet.get(position);
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        // A reused cell's reply button is tagged with the row it shows now.
        if (allowSwipe && replyClickListener != null) {
            holder.replyView.setTag(position);
        }

        if (nearbyEvent != null) {
            // User data
            User user = nearbyEvent.getUser();
            if (user != null) {
                String photoUrl = user.getPictureMid();
                if (!StringUtility.isNullOrEmpty(photoUrl)) {
                    holder.profileView.setDefaultImageResId(R.drawable.default_loader);
                    holder.profileView.setImageUrl(photoUrl, LetsGoApplication.imageLoader);
                }
            }

            // Event data
            Event event = nearbyEvent.getEvent();
            if (event != null) {

                String title = "";

                // When "Let's Go" occurs more than once, the first occurrence is removed. For
                // example "Let's Go hiking, Let's Go!" becomes "hiking, Let's Go!" after trimming.
                // A single occurrence leaves the title unchanged.
                if(event.getTitle().contains("Let's Go") && occuranceOf(event.getTitle(), "Let's Go") > 1) {
                    title = event.getTitle().replaceFirst("Let's Go", "");
                }
                // The reference comparison with the literal is true only when the branch above did
                // not run, so the full title is used then.
                if(title=="") {
                    title = event.getTitle();
                }
                // The resource text is drawn in one colour and the title in black; escaping keeps
                // characters in the title from being read as markup.
                String text = String.format(
                        "<font color=\"%s\">%s</font> <font color=\"%s\">%s</font>",
                        "#38b9cc", getContext().getResources().getString(R.string.view_nearby_feed_cell), "#000000", Html.escapeHtml(title.trim()));
                holder.actionTextView.setText(Html.fromHtml(text));
            }

            // Event Date and Time
            String eventDate = nearbyEvent.getEventDate();

            String formatedDate = null;
            // An event on the current day shows "Today"; otherwise parseDate gives MM/dd/yy, and a
            // parse failure shows "null".
            if (AppUtil.isSameDay(eventDate, getContext())) {
            	formatedDate = "Today";
            } else {
            	formatedDate = String.format(Locale.ENGLISH, "%s",  parseDate(eventDate));
            }
            holder.eventDateView.setText(Html.fromHtml(formatedDate));

            // A null event date throws NullPointerException here. Time is shown only when the
            // value contains exactly one "T".
            String[] d = eventDate.split("T");
            if (d.length > 1 && d.length < 3) {
                String[] data = d[1].split(":");
                if (data != null && data.length > 0) {
                    String time = "";
                    String prefix = " AM";

                    int hours = Integer.parseInt(data[0].trim());
                    if (hours >= 12) {
                        if (hours > 12) {
                            hours = hours - 12;
                        }
                        prefix = " PM";
                    } else if (hours == 0) {
                        hours = 12;
                    }
                    // Unlike the chat adapter, both hours and minutes are zero-padded. For example
                    // "14:05:00" gives hours 2, "PM", then "02:05 PM", which becomes "02:05pm"
                    // below. A non-numeric part throws NumberFormatException.
                    time = String.format("%02d", hours)+":"+String.format("%02d", Integer.parseInt(data[1].trim()))+prefix;
                    if(time.contains("+0300 AM")) {
                        time = time.replace("+0300 AM","");
                    }
                    if(time.contains("+0300 PM")) {
                        time = time.replace("+0300 PM","");
                    }
                    time = time.replace(" AM","am");
                    time = time.replace(" PM","pm");

                	String formatedTime = String.format(Locale.ENGLISH, "%s", time);
                    holder.eventTimeView.setText(Html.fromHtml(formatedTime));
                }
            }

            // Post date

            String postDate = nearbyEvent.getCreateDate();
            if (!StringUtility.isNullOrEmpty(postDate)) {
                String[] data = postDate.split("T");
                if (data != null && data.length > 0) {
                    String date = data[0];
                    String[] dc = date.split("-");
                    if (dc != null && dc.length > 0) {
                        String year = dc[0];
                        String month = dc[1];
                        String day = dc[2];
                        int m = Integer.parseInt(month) - 1;
                        month = getMonthForInt(m);

                        formatedDate = String.format(Locale.ENGLISH, "Posted on %s %s, %s", month, day, year);
                    }
                }
            }
            String totalRespond = nearbyEvent.getTotalRespond();

            Category category = nearbyEvent.getCategory();

            // The badge container is hidden when there is no category or its name is empty, so a
            // recycled cell does not keep an old badge.
            if(category != null && !TextUtils.isEmpty(category.getName())) {
            	holder.eventCategoryView.setVisibility(View.VISIBLE);
            	holder.eventCategory.setText(category.getName());
            } else {
            	holder.eventCategoryView.setVisibility(View.GONE);
            }

            // close or deleted
            if (nearbyEvent.getType() != Type.NORMAL) {

                if (nearbyEvent.getType() == Type.CLOSED) {
                    holder.activityCloseOrDelete.setVisibility(View.VISIBLE);
                    holder.activityCloseOrDelete.setText("Archived");
                } else if (nearbyEvent.getType() == Type.DELETED) {
                    holder.activityCloseOrDelete.setVisibility(View.VISIBLE);
                    holder.activityCloseOrDelete.setText("Archived");
                }

            } else {
                holder.activityCloseOrDelete.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

	/**
	 * The search text is compiled as a regular expression, so metacharacters in it are
	 * interpreted; "Let's Go" contains none. Matches are counted without overlap.
	 */
	int occuranceOf(String data, String lookfor) {
        //initialize counter
    	int occurance = 0;

        //initialize a pattern
        Pattern pattern = Pattern.compile(lookfor);

        //initialize a matcher
        Matcher matcher = pattern.matcher(data);

        //count every match
        while(matcher.find()) {
            occurance++;
        }

        return occurance;
    };

	/**
	 * The pattern "yy" still reads a four-digit year literally, and parsing stops after the day,
	 * so a trailing "T..." part is ignored. The result is reformatted as MM/dd/yy, and null is
	 * returned on failure.
	 */
	String parseDate(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
		try {
			Date d = format.parse(date);
			Calendar calendar = GregorianCalendar.getInstance(getContext().getResources().getConfiguration().locale);
			calendar.setTime(d);
			SimpleDateFormat parser = new SimpleDateFormat("MM/dd/yy");

			return parser.format(calendar.getTime());

		} catch(ParseException pe) {
			pe.printStackTrace();
		}

		return null;
	}

    /**
     * replyView is set only in swipe mode and stays null otherwise.
     */
    private class ViewHolder {
        CircleNetworkImageView profileView;
        TextView actionTextView;

        TextView eventDateView;
        TextView eventTimeView;
        TextView eventCategory;

        TextView activityCloseOrDelete;

        Button replyView;

        View eventCategoryView;
    }

    DisplayMetrics getMetrics() {
        return getContext().getResources().getDisplayMetrics();
    }

    /**
     * Maps 0 to 11 to the full month name of the default locale; any other number returns "wrong".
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
    protected boolean isLogEnabled() {
        return true;
    }

    @Override
    protected String getLogTag() {
        return NearbyEventAdapter.class.getSimpleName();
    }
}
