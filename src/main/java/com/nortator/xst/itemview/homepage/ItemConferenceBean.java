/*
 * Wraps one activity entry of the home feed: a type string and its
 * HallConferenceBean.ConferencesBean data, as plain fields. ConferenceItemView reads only data, so
 * type plays no part in binding the card. @Keep preserves the names through shrinking.
 */
package com.nortator.xst.itemview.homepage;

import android.support.annotation.Keep;
import com.nortator.xst.databean.HallConferenceBean;

/**
 * A conference in the home feed's activity list ("type":"conference").
 */
@Keep
public class ItemConferenceBean {

    private String type;
    private HallConferenceBean.ConferencesBean data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public HallConferenceBean.ConferencesBean getData() {
        return data;
    }

    public void setData(HallConferenceBean.ConferencesBean data) {
        this.data = data;
    }
}
