/* Stand-in for the SeekArc library's SeekArc: a circular seek bar. Progress runs from 0 to 100 as
 * the thumb goes once round the circle from the start angle (0 = top); a touch sets the progress
 * from its angle round the centre. */
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SeekArc extends View {

	public interface OnSeekArcChangeListener {
		void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekArc seekArc);

		void onStopTrackingTouch(SeekArc seekArc);
	}

	private final int max = 100;
	private int progress;
	private int startAngle;
	private boolean clockwise = true;
	private OnSeekArcChangeListener listener;

	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();

	public SeekArc(Context context) {
		this(context, null);
	}

	/**
	 * Only the context is used here: the SeekArc XML attributes (progress, colours, widths, sweep,
	 * rotation, thumb) are not read, unlike the library, which reads them. Stroke and colours are
	 * fixed.
	 */
	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		float stroke = 4 * getResources().getDisplayMetrics().density;
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(stroke);
		arcPaint.setColor(Color.LTGRAY);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(stroke);
		progressPaint.setColor(0xFF33B5E5);
	}

	public void setClockwise(boolean clockwise) {
		this.clockwise = clockwise;
		invalidate();
	}

	public void setStartAngle(int startAngle) {
		this.startAngle = startAngle;
		invalidate();
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
		this.listener = listener;
	}

	public void setProgress(int progress) {
		updateProgress(progress, false);
	}

	private void updateProgress(int progress, boolean fromUser) {
		this.progress = Math.max(0, Math.min(max, progress));
		if (listener != null) {
			listener.onProgressChanged(this, this.progress, fromUser);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			updateProgress(progressAt(event.getX(), event.getY()), true);
			return true;
		case MotionEvent.ACTION_MOVE:
			updateProgress(progressAt(event.getX(), event.getY()), true);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** Degrees from the top, clockwise, less the start angle, as a share of the full circle. */
	private int progressAt(float x, float y) {
		double angle = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
		angle = ((angle - startAngle) % 360 + 360) % 360;
		if (!clockwise) {
			angle = (360 - angle) % 360;
		}
		return (int) Math.round(angle * max / 360);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = arcPaint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight()) - 2 * inset;
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		arcRect.set(left, top, left + size, top + size);
		canvas.drawArc(arcRect, 0, 360, false, arcPaint);
		float sweep = 360f * progress / max;
		// No thumb is drawn, and the track is always a full circle, unlike the library, which
		// draws a thumb and takes a sweep angle.
		canvas.drawArc(arcRect, startAngle - 90, clockwise ? sweep : -sweep, false, progressPaint);
	}
}
