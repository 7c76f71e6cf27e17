/*
 * Holds one search section header: a title, an int count and a colour value whose default is set
 * in the constructor.
 */
package com.nortator.xst.databean;

import android.support.annotation.Keep;

/**
 * Section header of search results. color is a colour resource id, or -1 when the count decides.
 */
@Keep
public class SearchTitleBean {

    private String title;
    private int num;
    private int color;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public SearchTitleBean() {
        // Starts at -1 so that a header with no explicit colour falls back to the count rule.
        color = -1;
    }
}
