/*
 * Models the message box response in two parts: top_message, a summary row for moments, and
 * message_lists, which wraps the list of message rows. top_message is a public field read
 * directly, while the rows are reached through getMessage_lists().getData(). Rows keep every value
 * as text except the int status.
 */
package com.nortator.xst.databean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Message box page: the moments summary and the message list.
 */
@Keep
public class MsgBoxItemBean {

    /**
     * Public and without accessors, unlike message_lists, so callers reach it as a field.
     */
    public MessageTop top_message;
    private MessageListsBean message_lists;

    public MessageListsBean getMessage_lists() {
        return message_lists;
    }

    public void setMessage_lists(MessageListsBean message_lists) {
        this.message_lists = message_lists;
    }

    @Keep
    public static class MessageListsBean {

        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * status 0 is unread.
         */
        @Keep
        public static class DataBean {

            private String id;
            private String type;
            private String title;
            private String summary;
            private String time;
            private String object_id;
            /**
             * An int, so a status that is never set is 0 and reads as unread.
             */
            private int status;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getSummary() {
                return summary;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getObject_id() {
                return object_id;
            }

            public void setObject_id(String object_id) {
                this.object_id = object_id;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }

    /**
     * Moments summary row on top of the message box.
     */
    @Keep
    public static class MessageTop {

        public String title;
        /**
         * An int count that stays 0 until it is set.
         */
        public int unread_moment_message_count;
        /**
         * Reuses the moments item type from MomentsMessageBean, so the summary row can show the
         * newest moment message with that type's own fields.
         */
        public MomentsMessageBean.MomentsMessageItem latest_message;
    }
}
