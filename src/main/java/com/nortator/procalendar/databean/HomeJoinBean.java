/*
 * Plain data holder with a type code, a list position, a result string and a project id, exposed
 * through getters and setters. @Keep stops shrinking from removing or renaming it, which matters
 * to any code that reads or fills its fields by name.
 */
package com.nortator.procalendar.databean;

import android.support.annotation.Keep;

@Keep
public class HomeJoinBean {

    private int type;

    private int position;

    private String public_result;
    private String proId; //项目Id

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPublic_result() {
        return public_result;
    }

    public void setPublic_result(String public_result) {
        this.public_result = public_result;
    }

    public String getProId() {
        return proId;
    }

    public int getPosition() {
        return position;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
