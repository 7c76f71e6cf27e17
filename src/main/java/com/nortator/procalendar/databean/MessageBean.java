/*
 * Data holder for a project's unread-message state: a count, a has-unread flag and the project id.
 * The flag and the count are set separately, so nothing here keeps them consistent.
 */
package com.nortator.procalendar.databean;

import android.support.annotation.Keep;

@Keep
public class MessageBean {
    private int messageNum; //未读数量
    private boolean hasMessage; //是否有未读

    private String proId; //所属项目id

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    public boolean isHasMessage() {
        return hasMessage;
    }

    public void setHasMessage(boolean hasMessage) {
        this.hasMessage = hasMessage;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }
}
