/*
 * Builds a date-picker dialog entirely in code: a vertical layout with a DatePicker on top and a
 * row of Cancel and Save buttons below. The owner sets an OnDateSelectedListener before showing
 * it. Save turns the picker's current date into text and passes it to that listener. The
 * constructor fixes the style and turns off cancelling, so the buttons are the only way to close
 * the dialog.
 */
package org.fs.letsgo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Locale;

import org.fs.letsgo.R;
import org.fs.letsgo.core.BaseDialogFragment;

/**
 * Date picker dialog. Save reports the picked date as "MM/dd/yyyy" (for example "03/07/2015"), the
 * form MakePostFragment.getEventDate reads; both buttons dismiss the dialog.
 */
public class DateDialog extends BaseDialogFragment {

	private DatePicker datePicker;
	private OnDateSelectedListener listener;

	public DateDialog() {
		// No title bar, and the app's own dialog theme.
		setStyle(BaseDialogFragment.STYLE_NO_TITLE, R.style.CustomDialogTheme);
		// Back presses and touches outside the dialog do not close it, so the dialog always ends
		// through one of its two buttons.
		setCancelable(false);
	}

	/**
	 * The listener may stay null; Save then only closes the dialog.
	 */
	public void setDateListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rootView = new LinearLayout(getActivity());
		rootView.setOrientation(LinearLayout.VERTICAL);

		// Starts on today's date.
		datePicker = new DatePicker(getActivity());
		rootView.addView(datePicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(getActivity());
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button closeView = new Button(getActivity());
		closeView.setText("Cancel");
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismissAllowingStateLoss lets the dismiss go through even after the host has
				// saved its state, instead of throwing.
				dismissAllowingStateLoss();
			}
		});
		Button saveView = new Button(getActivity());
		saveView.setText("Save");
		saveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// DatePicker months run 0 to 11, so 1 is added, and month and day are padded
					// to two digits. For example, month index 11, day 25, year 2014 gives
					// "12/25/2014". Locale.ENGLISH keeps ASCII digits whatever the device locale
					// is.
					listener.onDateSelect(String.format(Locale.ENGLISH, "%02d/%02d/%d",
							datePicker.getMonth() + 1, datePicker.getDayOfMonth(), datePicker.getYear()));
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
		return DateDialog.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}

	public interface OnDateSelectedListener {
		void onDateSelect(String date);
	}
}
