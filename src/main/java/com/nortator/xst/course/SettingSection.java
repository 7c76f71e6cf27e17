/*
 * Contract for a setting row that builds and binds its own holder, redraws on refresh and writes
 * its values into the settings JSON.
 */
package com.nortator.xst.course;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;

public interface SettingSection {

    RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent);

    void refresh();

    void bindViewHolder(RecyclerView.ViewHolder holder);

    void collect(com.alibaba.fastjson.JSONObject value);

}
