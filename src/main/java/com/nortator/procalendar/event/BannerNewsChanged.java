/*
 * Mutable holder of a url and an index with plain getters and setters; until they are set, url is
 * null and index is 0.
 */
package com.nortator.procalendar.event;

/**
 * description: Banner广告数据更改
 */

public class BannerNewsChanged {

    private String url;
    private int index;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
