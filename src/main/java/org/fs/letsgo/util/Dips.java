package org.fs.letsgo.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent pixels to pixels.
 */
public class Dips {

	/**
	 * Rounds to the nearest whole pixel for the context's screen density.
	 */
	public static int asIntPixels(float dips, Context context) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
				context.getResources().getDisplayMetrics()));
	}
}
