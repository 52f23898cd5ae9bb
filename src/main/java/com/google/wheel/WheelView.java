package com.google.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.wheel.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel: shows the adapter's item views one under another with the current item in the
 * middle. Dragging moves the current item one row for every row height dragged, and a tap on a
 * row makes it current. Each change of the current item is reported to the changing listeners.
 */
public class WheelView extends View {

    /** Rows shown: the current one and two on each side. */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;

    /** Item views by index, measured and laid out at the wheel's width. */
    private SparseArray<View> itemViews = new SparseArray<View>();
    private int itemHeight = 0;

    private float scrollingOffset = 0;
    private float lastTouchY;
    private float downTouchY;
    private int touchSlop;

    private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The current item is kept across adapters; a null adapter shows nothing.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        itemViews.clear();
        itemHeight = 0;
        if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
            currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private View getItemView(int index, int width) {
        View view = itemViews.get(index);
        if (view == null) {
            view = viewAdapter.getItem(index, null, null);
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, width, view.getMeasuredHeight());
            itemViews.put(index, view);
        }
        return view;
    }

    /**
     * Height of one row, taken from the first item; 0 while there are no items.
     */
    private int getItemHeight(int width) {
        if (itemHeight == 0 && getItemsCount() > 0) {
            itemHeight = getItemView(0, width).getMeasuredHeight();
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        if (width != getMeasuredWidth()) {
            // Item views are laid out at the wheel's width, so a new width needs new views.
            itemViews.clear();
            itemHeight = 0;
        }
        int height = resolveSize(getItemHeight(width) * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int height = getItemHeight(getWidth());
        if (count == 0 || height == 0) {
            return;
        }
        float currentTop = (getHeight() - height) / 2f + scrollingOffset;
        int half = getHeight() / height / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            canvas.save();
            canvas.translate(0, currentTop + (i - currentItem) * height);
            getItemView(i, getWidth()).draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getItemsCount();
        int height = getItemHeight(getWidth());
        if (!isEnabled() || count == 0 || height == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTouchY = lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                scrollingOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                // Dragging down by a row shows the previous item, dragging up the next one.
                int rows = (int) (scrollingOffset / height);
                if (rows != 0) {
                    int target = Math.max(0, Math.min(count - 1, currentItem - rows));
                    scrollingOffset = target == currentItem - rows ? scrollingOffset - rows * height : 0;
                    changeCurrentItem(target);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getY() - downTouchY) < touchSlop) {
                    // A tap makes the touched row current.
                    int tapped = currentItem + Math.round((event.getY() - getHeight() / 2f) / height);
                    changeCurrentItem(Math.max(0, Math.min(count - 1, tapped)));
                }
                scrollingOffset = 0;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                scrollingOffset = 0;
                invalidate();
                break;
        }
        return true;
    }

    private void changeCurrentItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
        invalidate();
    }
}
