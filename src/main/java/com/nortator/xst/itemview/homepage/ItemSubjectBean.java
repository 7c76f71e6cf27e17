/*
 * Wraps one activity entry of the home feed: a type string and its ProjectHallBean.SubjectsBean
 * data, as plain fields with accessors. Nothing checks that type matches the data, and either can
 * be null. @Keep preserves the names through shrinking.
 */
package com.nortator.xst.itemview.homepage;

import android.support.annotation.Keep;
import com.nortator.procalendar.databean.ProjectHallBean;

/**
 * A project in the home feed's activity list ("type":"subject"). subject_level "2" marks a key
 * project.
 */
@Keep
public class ItemSubjectBean {

    private String type;
    private ProjectHallBean.SubjectsBean data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ProjectHallBean.SubjectsBean getData() {
        return data;
    }

    public void setData(ProjectHallBean.SubjectsBean data) {
        this.data = data;
    }
}
