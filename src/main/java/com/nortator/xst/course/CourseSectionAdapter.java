/*
 * RecyclerView adapter that hands holder creation and binding to the CourseSection at each
 * position.
 */
package com.nortator.xst.course;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.nortator.baselib.adapter.BaseRecyclerAdapter;

public class CourseSectionAdapter extends BaseRecyclerAdapter<CourseSection, RecyclerView.ViewHolder> {

    public CourseSectionAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CourseSection section = getItem(viewType);
        return section.createViewHolder(getInflater(), parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        getItem(position).bindViewHolder(holder);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
