/*
 * Narrows AbsListView.OnScrollListener to one hook. onScroll position updates are dropped, and
 * each scroll-state change goes to onStateChanged, whose default only logs it, with logging turned
 * off.
 */
package org.fs.letsgo.listener;

import android.util.Log;
import android.widget.AbsListView;

import org.fs.letsgo.core.BaseObject;

/**
 * Scroll listener that reports only the changes of scroll state, through onStateChanged.
 * Subclasses override onStateChanged.
 */
public class ScrollStateListener extends BaseObject implements AbsListView.OnScrollListener {

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// scrollState is one of AbsListView's idle, touch-scroll or fling constants.
		onStateChanged(view, scrollState);
	}

	public void onStateChanged(AbsListView view, int state) {
		log(Log.DEBUG, "scroll state: " + state);
	}

	@Override
	protected String getLogTag() {
		return ScrollStateListener.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return false;
	}
}
