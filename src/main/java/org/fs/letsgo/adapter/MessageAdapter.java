/*
 * Renders a chat conversation as list rows of three kinds. A message whose text equals
 * "SERVER_FIRST_MESSAGE" (ignoring case) becomes an info row built from a template and eventTitle.
 * Other messages become a left bubble when they are not the user's own and a right bubble when
 * they are. Each kind caches its child views in its own holder class, and a recycled view is
 * reused only when its tag is that kind's holder. changeMessageGroupVisibility compares each
 * message with its list neighbours to merge same-side, same-day runs into groups. The info row
 * records its conversation id in shared preferences so that later renders show a tick.
 */
package org.fs.letsgo.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.fs.letsgo.LetsGoApplication;
import org.fs.letsgo.R;
import org.fs.letsgo.core.BaseArrayAdapter;
import org.fs.letsgo.model.Message;
import org.fs.letsgo.model.User;
import org.fs.letsgo.util.AppUtil;
import org.fs.letsgo.util.StringUtility;
import org.fs.letsgo.view.CircleNetworkImageView;

public class MessageAdapter extends BaseArrayAdapter<Message>{

	/**
	 * Inserted into both templates as the activity name; until setEventTitle is called it is null,
	 * which String.format prints as "null".
	 */
	private String eventTitle;
	/**
	 * Placeholders are the user's name, the event title, then "her" when the gender is FEMALE
	 * (ignoring case) and "him" otherwise.
	 */
	private static final String ME_TEMPLATE = "You invited %s to your activity \"%s\". Send %s a message to start communicating.";
	private static final String OTHER_TEMPLATE = "Congratulations! %s invited you to \"%s\". Send %s a message and start communicating now.";	

	public MessageAdapter(Context context, List<Message> objects) {
		super(context, objects);
		// Kept so that getView and the neighbour lookups in changeMessageGroupVisibility can read
		// messages by position.
		dataSet = objects;
	}

	public void setEventTitle(String eventTitle) {
		this.eventTitle = eventTitle;
	}

	private List<Message> dataSet;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The server marker is tested before isMine, so a marker message always gets the info row
		// whichever side it belongs to.
		Message message = dataSet.get(position);

		return  "SERVER_FIRST_MESSAGE".equalsIgnoreCase(message.getText()) ? 
				getTitleView(message, convertView, parent,position) : 
					!message.isMine() ? 
							getOtherView(message, convertView, parent,position) : 
								getMeView(message, convertView, parent,position);


	}

	private View getTitleView(Message message, View convertView, ViewGroup parent, int position) {
		ViewTitleHolder holder;
		// A view handed back by the list may have been built for another row kind; casting its tag
		// without this check would throw ClassCastException.
		if(convertView == null || !(convertView.getTag() instanceof ViewTitleHolder)) {
			convertView  = getLayoutInflater().inflate(R.layout.view_info_message_buble, null);
			holder = new ViewTitleHolder();
			holder.messageView = (TextView) convertView.findViewById(R.id.messageTextView);
			holder.timeView = (TextView) convertView.findViewById(R.id.timeTextView);	
			convertView.setTag(holder);	

		} 
		holder = (ViewTitleHolder) convertView.getTag();
		String date = null;
		// When the create date has no "T", date stays null and the time view shows "null ".
		try { date = getFormatedDate(message.getCreateDate());	} catch (ParseException pe) { pe.printStackTrace();	}

		User user = message.getUser();
		if(user != null) {
			String m = "";
			if(message.isMine()) {
				m = String.format(ME_TEMPLATE,user.getName(), eventTitle,"FEMALE".equalsIgnoreCase(user.getGender()) ? "her" : "him");
			} else {
				m = String.format(OTHER_TEMPLATE,user.getName(), eventTitle, "FEMALE".equalsIgnoreCase(user.getGender()) ? "her" : "him");
			}

			holder.messageView.setText(m);
		}        	

		// The stored value works as a seen-before flag. The first render of a conversation's info
		// row stores the id under its own key and sets no drawable. Every later render, including
		// after a restart because preferences persist, finds the key and adds the tick.
		if(!StringUtility.isNullOrEmpty(getPrefsKey(message.getConversationId()))) {
			holder.timeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.message_sent_tick , 0);
		} else {
			putPrefsKey(message.getConversationId(), message.getConversationId());
		}

		holder.timeView.setText(date+" ");

		return convertView;
	}

	private View getOtherView(Message message, View convertView, ViewGroup parent, int position) {
		ViewOtherHolder holder;
		if(convertView == null || !(convertView.getTag() instanceof ViewOtherHolder)) {
			convertView  = getLayoutInflater().inflate(R.layout.view_other_message_buble_left, null);
			holder = new ViewOtherHolder();
			holder.userImageView = (CircleNetworkImageView) convertView.findViewById(R.id.userImageView);
			holder.messageView = (TextView) convertView.findViewById(R.id.messageTextView);
			holder.timeView = (TextView) convertView.findViewById(R.id.timeTextView);
			holder.bubleArrowView = (ImageView) convertView.findViewById(R.id.bubleArrowView);
			convertView.setTag(holder);
		} 
		holder = (ViewOtherHolder) convertView.getTag();
		String date = null;
		try { date = getFormatedDate(message.getCreateDate());	} catch (ParseException pe) { pe.printStackTrace();	}

		String m = message.getText();

		// A seen message gets a tick and an unseen one a clock, drawn at the right end of the time
		// text; own bubbles draw it at the left instead.
		if(message.isSeen()) {
			holder.timeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.message_sent_tick , 0);
		} else {
			holder.timeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.message_waiting_clock , 0);
		}

		holder.messageView.setText(m);
		holder.timeView.setText(" "+date);

		// Unlike the info row, this path needs a non-null user and throws NullPointerException
		// without one.
		String photoUrl = message.getUser().getPictureMid();
		if( ! StringUtility.isNullOrEmpty(photoUrl)) {
			holder.userImageView.setDefaultImageResId(R.drawable.default_loader);
			holder.userImageView.setImageUrl(photoUrl, LetsGoApplication.imageLoader);
		}

		changeMessageGroupVisibility(position,message, holder.messageView, holder.timeView, holder.userImageView, holder.bubleArrowView);

		return convertView;
	}

	private class ViewOtherHolder {
		TextView messageView;
        TextView timeView;
        CircleNetworkImageView userImageView;
        ImageView bubleArrowView;
    }

	private View getMeView(Message message, View convertView, ViewGroup parent, int position) {
		ViewMeHolder holder;
		if(convertView == null || !(convertView.getTag() instanceof ViewMeHolder)) {
			convertView  = getLayoutInflater().inflate(R.layout.view_me_message_buble_right, null);
			holder = new ViewMeHolder();
			holder.userImageView = (CircleNetworkImageView) convertView.findViewById(R.id.userImageView);
			holder.messageView = (TextView) convertView.findViewById(R.id.messageTextView);
			holder.timeView = (TextView) convertView.findViewById(R.id.timeTextView);
			holder.bubleArrowView = (ImageView) convertView.findViewById(R.id.bubleArrowView);
			convertView.setTag(holder);

		} 
		holder = (ViewMeHolder) convertView.getTag();
		String date = null;
		try { date = getFormatedDate(message.getCreateDate());	} catch (ParseException pe) { pe.printStackTrace();	}

		String m = message.getText();

		if(message.isSeen()) {
			holder.timeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.message_sent_tick, 0, 0, 0 );
		} else {
			holder.timeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.message_waiting_clock, 0, 0, 0 );
		}

		holder.messageView.setText(m);
		holder.timeView.setText(date+" ");

		// Own bubbles always show the signed-in user's picture, not the picture of the message's
		// user.
		String photoUrl = LetsGoApplication.getCurrentUser().getPictureMid();
		if( ! StringUtility.isNullOrEmpty(photoUrl)) {
			holder.userImageView.setDefaultImageResId(R.drawable.default_loader);
			holder.userImageView.setImageUrl(photoUrl, LetsGoApplication.imageLoader);
		}
		changeMessageGroupVisibility(position, message, holder.messageView, holder.timeView, holder.userImageView, holder.bubleArrowView);

		return convertView;
	}

	private class ViewMeHolder {
		TextView messageView;
		TextView timeView;
		CircleNetworkImageView userImageView;
		ImageView bubleArrowView;
	}

	private class ViewTitleHolder {
		TextView messageView;
		TextView timeView;
	}

	public class MessageType {
        public static final int HEAD = 1;
        public static final int ME = 2;
    }

	/**
	 * Groups consecutive messages visually. All three views start VISIBLE, and others' margins
	 * start at 0, because holders are recycled and keep settings from earlier rows. A lone message
	 * shows everything. The first of a run hides its time. A middle one hides avatar, arrow and
	 * time. The last hides avatar and arrow but keeps the time. Example: three same-day messages
	 * from another user at positions 4, 5 and 6 are drawn as time hidden, all hidden and indented,
	 * then time shown and indented.
	 */
	void changeMessageGroupVisibility(int position,Message message, TextView messageView, TextView timeView, CircleNetworkImageView userImageView, ImageView bubleArrowView) {
		userImageView.setVisibility(View.VISIBLE);
		bubleArrowView.setVisibility(View.VISIBLE);
		timeView.setVisibility(View.VISIBLE);

		if(!message.isMine()) {
			AppUtil.setMargins(messageView, 0, 0, 0, 0);
			AppUtil.setMargins(timeView, 0, 0, 0, 0);
		}
		Message previousMessage = null;
		Message nextMessage = null;

		if(position > 0) {
			previousMessage = dataSet.get(position-1);
		}

		if(dataSet.size() > position+1) {
			nextMessage = dataSet.get(position+1);
		}

		boolean isFirst = isSingleMessage(message, previousMessage);
		boolean isLast = isSingleMessage(message, nextMessage);
		// 52 dp converted to pixels, e.g. 104 px at density 2.0. Non-first left bubbles are
		// indented by this to line up with the bubble that still shows the avatar.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getContext().getResources().getDisplayMetrics());
		if(isFirst) {
			if(isLast) {
				;//don't hide anything
			} else {
				timeView.setVisibility(View.GONE);
			}
		} else {
			if(isLast) {
				userImageView.setVisibility(View.GONE);
				bubleArrowView.setVisibility(View.GONE);

				if(!message.isMine()) {
					AppUtil.setMargins(timeView, margin, 0, 0, 0);
					AppUtil.setMargins(messageView, margin, 0, 0, 0);
				}

			} else {
				userImageView.setVisibility(View.GONE);
				bubleArrowView.setVisibility(View.GONE);
				timeView.setVisibility(View.GONE);

				if(!message.isMine()) {
					AppUtil.setMargins(timeView, margin, 0, 0, 0);
					AppUtil.setMargins(messageView, margin, 0, 0, 0);
				}
			}
		}
	}

	/**
	 * Returns true when the message starts or ends a group against its neighbour. That holds when
	 * the neighbour is null (list edge), is the server marker, is on the other side, or was
	 * created on a different day per AppUtil.isSameDay. It is false only for a same-side, same-day
	 * neighbour.
	 */
	boolean isSingleMessage(Message message, Message comparisonMessage){
		boolean singleMessage =false;
		if(comparisonMessage !=null && !"SERVER_FIRST_MESSAGE".equalsIgnoreCase(comparisonMessage.getText())  && comparisonMessage.isMine() == message.isMine()) {
			if(!AppUtil.isSameDay(comparisonMessage.getCreateDate(), message.getCreateDate(), getContext())) {
				singleMessage = true;
			} 
		} else {
			singleMessage = true;
		}				

		return singleMessage;

	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

	@Override
	protected String getLogTag() {
		return MessageAdapter.class.getSimpleName();
	}

	/**
	 * Input looks like "yyyy-MM-ddTHH:mm:ss". The output is the time alone when isToday is
	 * true, otherwise "MM/dd/yy, time". The result is null when there is no "T".
	 */
	String getFormatedDate(String date) throws ParseException {
		SimpleDateFormat formater = new SimpleDateFormat("d/M/yyyy");
		// The input must not be null. Splitting on "T" separates the date part from the time part,
		// e.g. a "...T14:05:00" value gives "2:05 PM" when today and "MM/dd/yy, 2:05 PM"
		// otherwise.
		String[] parts = date.split("T");

		if(parts != null && parts.length >= 2) {
			return isToday(parts[0]+" "+parts[1]) ? getTime(parts[1]) : getDate(parts[0])+", "+getTime(parts[1]);
		}

		return null;
	}

	/**
	 * Removes the GMT text from AppUtil.getGMTValue and parses the rest in the default time zone.
	 * SimpleDateFormat.parse reads from the start and ignores trailing text such as fractional
	 * seconds. The result is compared with the current year and day of year. A parse failure
	 * leaves d null, giving false, so the full date is shown.
	 */
	boolean isToday(String date) {
		boolean isSameDay = false;
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date d = null;
		try {
			String gmt = AppUtil.getGMTValue();

			d = formater.parse(date.replace("T"," ").replace(gmt, ""));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if(d!=null) {
			Date n = new Date();
			Calendar calendarNow = Calendar.getInstance(getContext().getResources().getConfiguration().locale);
			calendarNow.setTime(n);
			Calendar calendarDate = Calendar.getInstance(getContext().getResources().getConfiguration().locale);
			calendarDate.setTime(d);

			isSameDay = (calendarNow.get(Calendar.YEAR) == calendarDate.get(Calendar.YEAR))
							&&
						(calendarNow.get(Calendar.DAY_OF_YEAR) == calendarDate.get(Calendar.DAY_OF_YEAR)) ;
		}

		return isSameDay;
	}


	/**
	 * Reorders "yyyy-MM-dd" into "MM/dd/yy" by plain string slicing, keeping zero padding. The
	 * year keeps only its last two characters and throws StringIndexOutOfBoundsException if
	 * shorter. Fewer than three parts returns null.
	 */
	String getDate(String date) {
		String[] values = date.split("-");
		if(values != null && values.length >= 3) {
			String year = values[0];
			String month = values[1];
			String day = values[2];

			year = year.substring(year.length() -2);

			return month+"/"+day+"/"+year;
		}

		return null;
	}

	/**
	 * Converts 24-hour time to 12-hour, e.g. "14:05" gives "2:05 PM", "12:30" gives "12:30 PM" and
	 * "00:10" gives "12:10 AM".
	 * The hour is not zero-padded. A non-numeric hour throws NumberFormatException.
	 */
	String getTime(String time) {
		String gmt = AppUtil.getGMTValue();

		// The offset text is removed before splitting, so the minutes part carries no zone suffix
		// when there are no seconds.
		String[] values = time.replace(gmt,"").split(":");
		if(values != null && values.length >= 2) {
			String h = values[0];
			String m = values[1];
			String prefix = " AM";
			int hours = Integer.parseInt(h);

			if (hours >= 12) {
				if (hours > 12) {
					hours = hours - 12;
				}
				prefix = " PM";
			} else if (hours == 0) {
				hours = 12;
			}

			h = hours+"";

			return h+":"+m+prefix;
		}

		return null;
	}

	/**
	 * Returns the stored string for the key, or null when it is absent or no preferences are
	 * available.
	 */
	String getPrefsKey(String key) {
		SharedPreferences prefs = prefs();

		if(prefs!= null) {
			return prefs.getString(key, null);
		}

		return null;
	}

	void putPrefsKey(String key, String value) {
		SharedPreferences prefs = prefs();

		if(prefs!=null) {
			SharedPreferences.Editor editor = prefs.edit();
			// commit writes synchronously, so this disk write happens on the thread rendering the
			// row.
			editor.putString(key, value).commit();
		}
	}

	/**
	 * The preferences file is named after the package, private to this app.
	 */
	SharedPreferences prefs() {
		return getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
	}

	LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(getContext());
	}
}
