/*
 * Plain holder for a single name string, with no checks on the value set.
 */
package com.nortator.procalendar.databean;

import android.support.annotation.Keep;

/**
 * 工作单位
 */
@Keep
public class EditWorkSiteBean {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
