package org.fs.letsgo.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that lets the content be pulled past its ends by a short distance, then springs back.
 */
public class OverGridView extends GridView {

	private static final int MAX_OVER_SCROLL_DP = 50;

	private int maxOverScroll;

	public OverGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxOverScroll = (int) (MAX_OVER_SCROLL_DP * context.getResources().getDisplayMetrics().density);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
				maxOverScroll, isTouchEvent);
	}
}
