/*
 * Builds a time-picker dialog entirely in code: a 12-hour TimePicker on top and equal-width Cancel
 * and Save buttons below. The owner sets an OnTimeSelectedListener before showing it. Save reads
 * the picker's hour, which runs from 0 to 23, converts it to a 12-hour value with an AM or PM
 * suffix, and passes the text to the listener. The dialog cannot be cancelled from outside, so
 * only its buttons close it.
 */
package org.fs.letsgo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Locale;

import org.fs.letsgo.R;
import org.fs.letsgo.core.BaseDialogFragment;

/**
 * Time picker dialog. Save reports the picked time as "h:mm AM" or "h:mm PM" (for example
 * "3:05 PM"), the form MakePostFragment.getEventDate reads; both buttons dismiss the dialog.
 */
public class TimeDialog extends BaseDialogFragment {

	private TimePicker timePicker;
	private OnTimeSelectedListener listener;

	public TimeDialog() {
		setStyle(BaseDialogFragment.STYLE_NO_TITLE, R.style.CustomDialogTheme);
		// Back presses and touches outside the dialog do not close it.
		setCancelable(false);
	}

	public void setTimeListener(OnTimeSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rootView = new LinearLayout(getActivity());
		rootView.setOrientation(LinearLayout.VERTICAL);

		// Starts on the current time.
		timePicker = new TimePicker(getActivity());
		// The 12-hour setting changes only how the picker looks; getCurrentHour still returns 0 to
		// 23, which is why Save converts the hour.
		timePicker.setIs24HourView(false);
		rootView.addView(timePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(getActivity());
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button closeView = new Button(getActivity());
		closeView.setText("Cancel");
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		Button saveView = new Button(getActivity());
		saveView.setText("Save");
		saveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int hour = timePicker.getCurrentHour();
				int minute = timePicker.getCurrentMinute();
				// 0 and 12 show as 12; the suffix tells the half of the day.
				int hour12 = hour % 12 == 0 ? 12 : hour % 12;
				if (listener != null) {
					// The hour is not padded, while minutes are padded to two digits. For example,
					// hour 0 and minute 5 give "12:05 AM", hour 12 and minute 0 give "12:00 PM",
					// and hour 23 and minute 40 give "11:40 PM".
					listener.onTimeSelect(String.format(Locale.ENGLISH, "%d:%02d %s", hour12, minute,
							hour < 12 ? "AM" : "PM"));
				}
				dismissAllowingStateLoss();
			}
		});
		// Width 0 with weight 1 on both buttons splits the row evenly between them.
		buttons.addView(closeView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(saveView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		rootView.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return rootView;
	}

	@Override
	protected void initialize() {

	}

	@Override
	protected String getLogTag() {
		return TimeDialog.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}

	public interface OnTimeSelectedListener {
		void onTimeSelect(String time);
	}
}
