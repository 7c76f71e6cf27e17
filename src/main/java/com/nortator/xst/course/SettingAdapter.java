/*
 * RecyclerView adapter for the course setting screen, where each SettingSection builds and binds
 * its own row. Row 0 is refreshed for week changes, and rows 1 to 7 are the weekday rows read by
 * collectSettings. The EVENT codes are the values that sections send to their listener.
 */
package com.nortator.xst.course;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.adapter.BaseRecyclerAdapter;

import java.util.List;

public class SettingAdapter extends BaseRecyclerAdapter<SettingSection, RecyclerView.ViewHolder> {

    public static final int EVENT_TOAST = 900;    //toast
    public static final int EVENT_REFRESH = 70;  //refresh

    public static final int EVENT_TERM = 10;
    public static final int EVENT_WEEKS = 20;
    public static final int EVENT_PERIOD = 30;

    public SettingAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SettingSection section = getItem(viewType);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return section.createViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        getItem(position).bindViewHolder(holder);
    }

    /**
     * Empty or null weeks with several rows call setItem with row 0; empty weeks with one row, or
     * any weeks with several rows, refresh row 0; otherwise it returns false.
     */
    boolean refreshForWeeks(List<Integer> weeks) {
        if ((weeks == null || weeks.size() == 0) && getItemCount() > 1) {
            setItem(getItem(0));
        } else if ((weeks == null || weeks.size() == 0) || getItemCount() > 1) {
            getItem(0).refresh();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    JSONObject collectSettings() {
        JSONObject params = new JSONObject();
        // Needs at least eight rows; each weekday row adds its own entry.
        for (int i = 1; i < 8; ++i) {
            getItem(i).collect(params);
        }
        return params;
    }

}
