/*
 * Shows a dialog that cannot be cancelled and asks the user to rate the app. Its three buttons
 * each write a value under KEY_LOGIN_COUNT in the private "rate.prefs" preferences and then close
 * the dialog. onCreateView finds the buttons and keeps them through weak references. onStart runs
 * after the view exists, fetches the buttons back and attaches one shared click listener to each.
 * Voting also opens the app's store page.
 */
package org.fs.letsgo.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.ref.WeakReference;

import org.fs.letsgo.R;

public class RateApplicationFragment extends DialogFragment{
	/**
	 * Preference key under which each button choice is stored; it is public so the same name can
	 * be used outside this class.
	 */
	public static final String KEY_LOGIN_COUNT = "prefs.key.login.count";
	
	/**
	 * Weak references let the buttons be collected along with the view; a getter then returns
	 * null, which onStart checks before attaching the listener.
	 */
	private WeakReference<Button> voteView = null;
	
	private WeakReference<Button> remindView = null;
	
	private WeakReference<Button> notView = null;
	
	public RateApplicationFragment() {
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialogTheme);
		// With cancel turned off, back presses and outside taps do not close the dialog, so one of
		// the three buttons must be used.
		setCancelable(false);
	}
	
	
	public void onStart() {
		super.onStart();
		
		Button voteView = getVoteView();
		if (voteView != null) {
			voteView.setOnClickListener(clickListener);
		}
		Button remindView = getRemindView();
		if (remindView != null) {
			remindView.setOnClickListener(clickListener);
		}
		Button notView = getNotView();
		if (notView != null) {
			notView.setOnClickListener(clickListener);
		}
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_rate_app, container, false);
		Button voteView = (Button) rootView.findViewById(R.id.vote);
		Button remindView = (Button) rootView.findViewById(R.id.remind);
		Button notView = (Button) rootView.findViewById(R.id.not);
		
		setVoteView(voteView);
		setRemindView(remindView);
		setNotView(notView);
		
		return rootView;
	}
	
	public void setVoteView(Button view) {
		if (view == null) {
			voteView = null;
		} else {
			voteView = new WeakReference<Button>(view);
		}
	}

	/**
	 * Each call opens the activity's private file named "rate.prefs", so it needs the fragment to
	 * be attached.
	 */
	SharedPreferences getSharedPreferences() {
		return getActivity().getSharedPreferences("rate.prefs", Context.MODE_PRIVATE);
	}
	
	public void setRemindView(Button view) {
		if (view == null) {
			remindView = null;
		} else {
			remindView = new WeakReference<Button>(view);
		}
	}
	
	public void setNotView(Button view) {
		if (view == null) {
			notView = null;
		} else {
			notView = new WeakReference<Button>(view);
		}
	}
	
	public Button getVoteView() {
		return voteView == null ? null : voteView.get();
	}
	
	public Button getRemindView() {
		return remindView == null ? null : remindView.get();
	}
	
	public Button getNotView() {
		return notView == null ? null : notView.get();
	}
	
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		// Value written by "remind later", which resets the stored count to zero.
		private static final int REMIND_LATER_COUNT = 0;
		
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.vote:
				{
					SharedPreferences prefs = getSharedPreferences();
					if (prefs != null) {
						// Voting and declining both store Integer.MIN_VALUE, the lowest int, so
						// these two choices leave the same value behind.
						prefs.edit().putInt(KEY_LOGIN_COUNT, Integer.MIN_VALUE).commit();
					}
	
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse("market://details?id=org.fs.letsgo");
					intent.setData(uri);
					// Without an app store to open the link, the choice is still stored and the
					// dialog closes.
					try {
						getActivity().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				break;
				
			case R.id.remind:
				{
					SharedPreferences prefs = getSharedPreferences();
					if (prefs != null) {
						prefs.edit().putInt(KEY_LOGIN_COUNT, REMIND_LATER_COUNT).commit();
					}
				}
				break;
			case R.id.not:
				{
					SharedPreferences prefs = getSharedPreferences();
					if (prefs != null) {
						prefs.edit().putInt(KEY_LOGIN_COUNT, Integer.MIN_VALUE).commit();
					}
				}
				break;
			}
			
			// Runs for every click, including an id that matches no case and writes nothing; the
			// state-loss variant dismisses even after the activity has saved its state.
			dismissAllowingStateLoss();
		}
	};
}
