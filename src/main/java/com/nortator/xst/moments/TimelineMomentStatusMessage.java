/*
 * Represents a message-status row holding the latest moments message and a count, keyed "message"
 * among MultipleItem entries.
 */
package com.nortator.xst.moments;

import android.support.annotation.Keep;

import com.nortator.xst.databean.MomentsMessageBean;
import com.nortator.xst.optimize.MultipleItem;

@Keep
public class TimelineMomentStatusMessage implements MultipleItem {

    public MomentsMessageBean.MomentsMessageItem latest_message;
    public int count;

    @Override
    public boolean isEqualsTo(MultipleItem another) {
        // Equality checks only type and count, so rows with different latest_message values but
        // equal counts match.
        return another instanceof TimelineMomentStatusMessage &&
                count == ((TimelineMomentStatusMessage) another).count;

    }

    @Override
    public String getMultipleKeys() {
        return "message";
    }
}
