/*
 * Declares one boolean hook, interceptBackPress, for implementers to answer on back presses.
 */
package com.nortator.baselib.fragment;

public interface BackPressInterceptor {
    boolean interceptBackPress();
}
