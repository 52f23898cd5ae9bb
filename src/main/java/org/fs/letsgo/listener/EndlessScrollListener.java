/*
 * Turns list scrolling into page requests: onScroll compares the adapter's item count with the
 * last count it saw, keeps a loading flag between calls, and calls onLoadMore when the end of the
 * list is in view.
 */
package org.fs.letsgo.listener;

import android.widget.AbsListView;

import org.fs.letsgo.core.BaseObject;

public abstract class EndlessScrollListener extends BaseObject implements AbsListView.OnScrollListener {

	private int currentPage = 0;
	private int previousTotalItemCount = 0;
	private int startingPageIndex = 0;
	protected boolean loading = false;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// A smaller count means the data was replaced, so paging restarts; if the list is empty,
		// loading is set so the first rows to arrive count as a loaded page.
		if (!loading && (totalItemCount < previousTotalItemCount)) {
			this.currentPage = this.startingPageIndex;
			this.previousTotalItemCount = totalItemCount;
			if (totalItemCount == 0) {
				this.loading = true;
			}
		}

		if (loading  && (totalItemCount > previousTotalItemCount)) {			
			loading = false;
			previousTotalItemCount = totalItemCount;
			currentPage++;
		}

		// For example, with total 20, visible 5 and first 15, 15 <= 15 holds, so page currentPage
		// + 1 is requested.
		if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem) && (totalItemCount > visibleItemCount)) {
			onLoadMore(currentPage + 1, totalItemCount);	
			loading = true;		   
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public abstract void onLoadMore(int page, int totalItemsCount);

	public abstract void setLoading(boolean loading);

	@Override
	protected String getLogTag() {
		return EndlessScrollListener.class.getSimpleName();
	}

	@Override
	protected boolean isLogEnabled() {
		return true;
	}

	public void clear()
	{
		currentPage = 0;
		previousTotalItemCount = 0;
		startingPageIndex = 0;
		loading =false;
	}

}
