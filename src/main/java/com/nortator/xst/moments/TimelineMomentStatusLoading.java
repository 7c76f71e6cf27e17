/*
 * Represents a loading-status row among MultipleItem entries, keyed "loading".
 */
package com.nortator.xst.moments;

import android.support.annotation.Keep;

import com.nortator.xst.optimize.MultipleItem;

@Keep
public class TimelineMomentStatusLoading implements MultipleItem {

    public boolean finish = false;

    @Override
    public boolean isEqualsTo(MultipleItem another) {
        // Any two loading rows compare equal, whatever their finish values.
        return another instanceof TimelineMomentStatusLoading;
    }

    @Override
    public String getMultipleKeys() {
        return "loading";
    }
}
