/* Stand-in for the SwipeListView library's SwipeListView: a plain ListView; rows are not
 * swiped, so a recycled row has no swipe state to reset. */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class SwipeListView extends ListView {

	public SwipeListView(Context context) {
		super(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void recycle(View convertView, int position) {
	}
}
