/*
 * Callback that receives a wheel along with its old and new values.
 */
package com.google.wheel;

public interface OnWheelChangedListener {
    public void onChanged(WheelView wheel, int oldValue, int newValue);
}
