/*
 * Single-method interface for handling selection of a model MenuItem.
 */
package org.fs.letsgo.listener;

import org.fs.letsgo.model.MenuItem;

public interface OnMenuOutterSelectedListener {
    public void onOutterSelect(MenuItem item);
}
