/*
 * Contract for a row that builds and fills its own view holder and writes its values into a shared
 * JSON object.
 */
package com.nortator.xst.course;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;

public interface CourseSection {
    RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent);

    void bindViewHolder(RecyclerView.ViewHolder holder);

    void collect(JSONObject value);
}
