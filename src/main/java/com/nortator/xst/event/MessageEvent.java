/*
 * Event payload holding the latest moment message and two unread counts, both defaulting to -1.
 */
package com.nortator.xst.event;

import android.support.annotation.Keep;

import com.nortator.xst.databean.MomentsMessageBean;

@Keep
public class MessageEvent {

    public MomentsMessageBean.MomentsMessageItem latest_moment_message;
    public int unread_moment_message_count = -1;
    public int unread_message_count = -1;
}
