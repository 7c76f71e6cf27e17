/*
 * Holds a page of moments messages. getMultipleKeys picks how each item is shown: "disable" when
 * the item has no linked moment or its comment_status is "0", and "message" otherwise. isEqualsTo
 * treats two items as the same when their ids match, whatever their other fields are.
 */
package com.nortator.xst.databean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.nortator.xst.moments.TimelineMomentStatus;
import com.nortator.xst.optimize.MultipleItem;

import java.util.List;

@Keep
public class MomentsMessageBean {

    /**
     * 列表
     */
    public MomentsMessageData message_lists;

    @Keep
    public static class MomentsMessageData {
        /**
         * Page size as a raw int; nothing here checks it against the size of data.
         */
        public int per_page;
        public List<MomentsMessageItem> data;
    }

    @Keep
    public static class MomentsMessageItem implements MultipleItem {
        public String id;
        public String type;
        public String title;
        public String summary;
        public String from_user_nickname;
        public String from_user_avatar;
        public String action;
        public String object_id;
        public String status;
        public String comment_status;
        public TimelineMomentStatus.TimelineItem moment;
        public String comment_type;

        @Override
        public String getMultipleKeys() {
            // A missing moment, or one with a null or empty id, always yields "disable", before
            // comment_status is looked at.
            if (moment == null || TextUtils.isEmpty(moment.id)) {
                return "disable";
            }
            // For example, a moment with id "7" and comment_status "0" gives "disable", while
            // comment_status "1" or null gives "message".
            if ("0".equals(comment_status))
                return "disable";
            else
                return "message";
        }

        @Override
        public boolean isEqualsTo(MultipleItem other) {
            if (other instanceof MomentsMessageItem) {
                MomentsMessageItem otherItem = (MomentsMessageItem) other;
                // Compares ids only; TextUtils.equals treats two null ids as equal.
                return TextUtils.equals(id, otherItem.id);
            } else {
                return false;
            }
        }
    }
}
