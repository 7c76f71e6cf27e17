/*
 * Blank trailing row for the course settings list: it inflates an empty layout and does nothing on
 * refresh, bind or collect, so it adds no fields to the collected day settings.
 */
package com.nortator.xst.course;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.nortator.xst.R;

/**
 * 空白区域
 */

public class CourseCreateSettingEmptyView implements SettingSection {
    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.course_create_setting_empty, parent, false);
        // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void refresh() {

    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void collect(JSONObject parameter) {

    }
}
