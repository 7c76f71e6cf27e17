/*
 * One tag with a numeric id, a short name, a full name and an int subscription flag. Callers
 * toggle subscribed between 1 and 0 through the setter; nothing here limits it to those values.
 */
package com.nortator.procalendar.databean;

import android.support.annotation.Keep;

/**
 * One selectable tag of a filter or subscription group; subscribed is 1 when chosen, 0 otherwise.
 */
@Keep
public class TagsBean {

    /**
     * Int id, 0 when unset, so 0 cannot tell a missing tag from one whose id is 0.
     */
    private int id;
    private String name;
    private String full_name;
    private int subscribed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public int getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(int subscribed) {
        this.subscribed = subscribed;
    }
}
