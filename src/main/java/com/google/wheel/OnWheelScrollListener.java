/*
 * Pair of callbacks marking when scrolling on a wheel starts and when it finishes.
 */
package com.google.wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
