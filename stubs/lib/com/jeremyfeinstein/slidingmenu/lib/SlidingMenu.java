/* Stand-in for the SlidingMenu library's SlidingMenu: a small FrameLayout holding the menu
 * (behind) view under the content (above) view. The menu shows when the content is moved to the
 * right, leaving behindOffset px of it in view; no dragging, no shadow or fade drawing. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View behindView;
	private View aboveView;
	private boolean menuShowing;
	private int behindOffset;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int shadowWidth;
	private int shadowDrawableRes;
	private float fadeDegree;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Replaces the content view; used by SlidingActivity.setContentView. */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		if (aboveView != null) {
			removeView(aboveView);
		}
		aboveView = view;
		addView(view, params);
		showState();
	}

	/** Replaces the menu view; used by SlidingActivity.setBehindContentView. */
	public void setMenu(View view) {
		if (behindView != null) {
			removeView(behindView);
		}
		behindView = view;
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		showState();
	}

	public void toggle() {
		menuShowing = !menuShowing;
		showState();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadowDrawableRes = resId;
	}

	public void setBehindOffset(int px) {
		behindOffset = px;
		showState();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		showState();
	}

	private void showState() {
		if (behindView != null) {
			behindView.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
		}
		if (aboveView != null) {
			aboveView.setTranslationX(menuShowing ? Math.max(0, getWidth() - behindOffset) : 0);
		}
	}
}
