/*
 * Shows a dialog that cannot be cancelled, with a title, a message and accept, deny and cancel
 * buttons. It reports the pressed button to an optional listener as a Selection code and then
 * closes. Callers set the texts and the listener before the view is built, because onCreateView
 * copies the texts into the views only once. Saved state carries the texts and whether a listener
 * was set.
 */
package org.fs.letsgo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.fs.letsgo.R;
import org.fs.letsgo.core.BaseDialogFragment;

public class ReplyDialog extends BaseDialogFragment {
	private TextView titleView, descriptionView, acceptView, denyView,
			cancelView;

	private String titleText;
	private String contentText;
	private OnSelectOptionListener listener;

	/**
	 * Codes passed to onSelect, one for each button.
	 */
	public class Selection {
		public static final int ACCEPT = 1;
		public static final int DENY = 2;
		public static final int CANCEL = 3;
	}

	public static interface OnSelectOptionListener {
		void onSelect(int option);
	}

	public void setTitleText(String text) {
		titleText = text;
	}

	public void setContentText(String text) {
		contentText = text;
	}

	public void setOnSelectListener(OnSelectOptionListener listener) {
		this.listener = listener;
	}

	public ReplyDialog() {
		super();
		setStyle(STYLE_NO_TITLE, R.style.CustomDialogTheme);
		setCancelable(false);
	}

	/**
	 * A dialog rebuilt by the system gets its texts back from the saved state. Its listener cannot
	 * be saved, so one that had a listener closes instead of offering a choice nobody hears.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			titleText = savedInstanceState.getString("titleText");
			contentText = savedInstanceState.getString("contentText");
			if (savedInstanceState.getBoolean("hasListener")) {
				dismissAllowingStateLoss();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("titleText", titleText);
		outState.putString("contentText", contentText);
		// Only whether a listener exists is saved, not the listener object itself; onCreate reads
		// this flag after a rebuild.
		outState.putBoolean("hasListener", listener != null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout parameters on the layout's root element are not
		// applied.
		View rootView = inflater.inflate(R.layout.fragment_reply_dialog, null);
		titleView = (TextView) rootView.findViewById(R.id.titleView);
		descriptionView = (TextView) rootView
				.findViewById(R.id.descriptionView);
		acceptView = (TextView) rootView.findViewById(R.id.acceptView);
		denyView = (TextView) rootView.findViewById(R.id.denyView);
		cancelView = (TextView) rootView.findViewById(R.id.cancelView);

		acceptView.setOnClickListener(clickListener);
		denyView.setOnClickListener(clickListener);
		cancelView.setOnClickListener(clickListener);

		titleView.setText(titleText);
		descriptionView.setText(contentText);

		return rootView;
	}

	/**
	 * Base-class hooks: this dialog supplies no log tag and no extra setup, and reports logging as
	 * off.
	 */
	@Override
	protected String getLogTag() {
		return null;
	}

	@Override
	protected void initialize() {

	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.denyView:
				// With no listener set, a press only closes the dialog.
				if (listener != null) {
					listener.onSelect(Selection.DENY);
				}
				break;
			case R.id.acceptView:
				if (listener != null) {
					listener.onSelect(Selection.ACCEPT);
				}
				break;
			case R.id.cancelView:
				if (listener != null) {
					listener.onSelect(Selection.CANCEL);
				}
				break;
			}
			// Every click closes the dialog, handled or not; the state-loss variant avoids failing
			// if the activity has already saved its state.
			dismissAllowingStateLoss();
		}
	};

}
