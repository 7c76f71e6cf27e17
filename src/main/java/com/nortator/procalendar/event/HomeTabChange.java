/*
 * Event payload asking for a switch of the bottom tab, optionally to a page inside it. Both values
 * are strings; a receiver has to parse them.
 */
package com.nortator.procalendar.event;

/**
 * description: 切换首页底部标签
 *
 * index is the bottom tab ("0" home to "4" mine); childTab is the page inside that tab, and "-1"
 * (the default) leaves the inner page as it is.
 */
public class HomeTabChange {

    private String index;
    /**
     * Starts as "-1", so senders that set only index keep the inner page unchanged.
     */
    private String childTab = "-1";

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getChildTab() {
        return childTab;
    }

    public void setChildTab(String childTab) {
        this.childTab = childTab;
    }
}
