/*
 * Plain data holder for one second-level category, an int id and its cate_name; @Keep keeps the
 * shrinker from renaming or removing it.
 */
package com.nortator.xst.admin;

import android.support.annotation.Keep;

/**
 * 二级分类
 */
@Keep
public class ChildBean {

    private int id;
    private String cate_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCate_name() {
        return cate_name;
    }

    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }
}
