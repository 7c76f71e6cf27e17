/*
 * Callback interface with one method that reports a page number.
 */
package com.nortator.xst.listener;

public interface PageChangeListener {
    void onPageChanged(int page);
}
