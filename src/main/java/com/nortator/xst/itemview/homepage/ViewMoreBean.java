/*
 * Holds the text and the action string of a "view more" row as plain fields with accessors.
 * Nothing here checks the action, so any string, or null, is stored.
 */
package com.nortator.xst.itemview.homepage;

import android.support.annotation.Keep;

/**
 * "View more" row; action is ViewMoreItemView.TYPE_INFO or TYPE_ACTIVE.
 */
@Keep
public class ViewMoreBean {

    private String text;
    private String action;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
