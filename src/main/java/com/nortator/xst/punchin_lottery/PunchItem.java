/*
 * Click payload passed from section views to a page's onItemClick. The fixed type code picks the
 * action, and the optional title, subtitle and URL, which stay null unless set, carry what the
 * handler shows or opens.
 */
package com.nortator.xst.punchin_lottery;

/**
 * 签到抽奖页面的点击项：type 表明点击了什么，其余字段携带点击的内容
 */
public class PunchItem {

    private final int type;
    private String title;
    private String subtitle;
    private String url;

    public PunchItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
