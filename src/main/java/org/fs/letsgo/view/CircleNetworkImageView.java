/*
 * A Volley NetworkImageView that clips its normal drawing to a circle. The circle's diameter is
 * the smaller side of the view. For a 200x100 view, the circle is centred at (100,50) with radius
 * 50.
 */
package org.fs.letsgo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView that draws its image clipped to the largest circle centred in the view.
 */
public class CircleNetworkImageView extends NetworkImageView {

	/**
	 * Kept as a field and reset on each draw, so no new Path is made per frame.
	 */
	private final Path clipPath = new Path();

	public CircleNetworkImageView(Context context) {
		super(context);
	}

	public CircleNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		clipPath.reset();
		clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
		// Saving before clipping and restoring afterwards keeps the circular clip from affecting
		// anything drawn on this canvas later.
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
