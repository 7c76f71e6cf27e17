/*
 * Wraps one activity entry of the home feed: a type string and its
 * HallCompetitionBean.CompetitionsBean data, as plain fields with accessors. Nothing checks that
 * type matches the data, and either can be null. @Keep preserves the names through shrinking.
 */
package com.nortator.xst.itemview.homepage;

import android.support.annotation.Keep;
import com.nortator.xst.databean.HallCompetitionBean;

/**
 * A competition in the home feed's activity list ("type":"competition").
 */
@Keep
public class ItemCompetitionBean {

    private String type;
    private HallCompetitionBean.CompetitionsBean data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public HallCompetitionBean.CompetitionsBean getData() {
        return data;
    }

    public void setData(HallCompetitionBean.CompetitionsBean data) {
        this.data = data;
    }
}
