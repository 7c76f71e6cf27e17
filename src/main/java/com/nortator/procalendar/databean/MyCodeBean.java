/*
 * Data holder for a code, its end time as a long and a separate text description of that time;
 * each is stored as given, with no conversion between them.
 */
package com.nortator.procalendar.databean;

import android.support.annotation.Keep;

@Keep
public class MyCodeBean {

    private String code;
    private long end_time;
    private String end_time_des;

    public String getEnd_time_des() {
        return end_time_des;
    }

    public void setEnd_time_des(String end_time_des) {
        this.end_time_des = end_time_des;
    }


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }
}
