/*
 * Holds one integer count, set in the constructor and read back unchanged.
 */
package com.nortator.xst.event;

import android.support.annotation.Keep;

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
public class MomentsEvent {

    private int mCount;

    public MomentsEvent(int count) {
        this.mCount = count;
    }

    public int getCount() {
        return mCount;
    }
}
