/*
 * Supplies a wheel's items as strings, plus their count and a maximum length value.
 */
package com.google.wheel;

public interface WheelAdapter {
    String getItem(int index);

    int getItemsCount();

    int getMaximumLength();
}
