/* Stand-in for the SlidingUpPanelLayout library's SlidingUpPanelLayout (the fork with
 * expandPane/collapsePane/isExpanded/setScrollableView(View,int)): a layout of two children, the
 * main view and a panel. Collapsed, the panel shows panelHeight px at the bottom; expanded, it
 * covers the layout. It is opened and closed only through expandPane/collapsePane (no dragging). */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SlidingUpPanelLayout extends ViewGroup {

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		void onPanelAnchored(View panel);
	}

	private int panelHeight;
	private boolean expanded;
	private boolean dragViewTouchEvents;
	private View scrollableView;
	private int scrollableViewOffset;
	private PanelSlideListener panelSlideListener;

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		panelHeight = (int) (68 * context.getResources().getDisplayMetrics().density);
	}

	public void setPanelHeight(int px) {
		panelHeight = px;
		requestLayout();
	}

	public void setEnableDragViewTouchEvents(boolean enabled) {
		dragViewTouchEvents = enabled;
	}

	public void setScrollableView(View scrollableView, int offset) {
		this.scrollableView = scrollableView;
		this.scrollableViewOffset = offset;
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		panelSlideListener = listener;
	}

	public boolean isExpanded() {
		return expanded;
	}

	/** Returns false when the panel was already expanded. */
	public boolean expandPane() {
		return setExpanded(true);
	}

	/** Returns false when the panel was already collapsed. */
	public boolean collapsePane() {
		return setExpanded(false);
	}

	private boolean setExpanded(boolean expand) {
		if (expanded == expand) {
			return false;
		}
		expanded = expand;
		requestLayout();
		View panel = getChildCount() > 1 ? getChildAt(1) : null;
		if (panelSlideListener != null) {
			panelSlideListener.onPanelSlide(panel, expand ? 1f : 0f);
			if (expand) {
				panelSlideListener.onPanelExpanded(panel);
			} else {
				panelSlideListener.onPanelCollapsed(panel);
			}
		}
		return true;
	}

	/** The main view fills the space above the collapsed panel; the panel gets the full height. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeight = i == 0 ? Math.max(0, height - panelHeight) : height;
			LayoutParams lp = child.getLayoutParams();
			int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(Math.min(lp.height, childHeight), MeasureSpec.EXACTLY)
					: lp.height == LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST)
					: MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int top = i == 0 ? 0 : expanded ? height - child.getMeasuredHeight() : height - panelHeight;
			child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
