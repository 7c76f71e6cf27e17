/*
 * Plain data holder for a first-level category: its id, its cate_name and a list of ChildBean
 * second-level categories. The child list is stored as given and stays null until set.
 */
package com.nortator.xst.admin;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 资讯一级分类及其二级分类
 */
@Keep
public class ReviewInfoCategoryBean {

    private int id;
    private String cate_name;
    private List<ChildBean> child;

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

    public List<ChildBean> getChild() {
        return child;
    }

    public void setChild(List<ChildBean> child) {
        this.child = child;
    }
}
