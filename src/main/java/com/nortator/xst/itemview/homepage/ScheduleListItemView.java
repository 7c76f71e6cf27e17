/*
 * Shows a whole schedule JSON array as one row of the home list by hosting a nested horizontal
 * RecyclerView. convert sets up snapping, a horizontal layout manager and a fresh
 * ScheduleListAdapter, then hands the adapter the array's elements as JSONObjects.
 */
package com.nortator.xst.itemview.homepage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.xst.R;

import java.util.List;

/**
 * 日程item
 */
public class ScheduleListItemView extends MultiItemView<JSONArray>{
    private Context context;

    public ScheduleListItemView(Context context) {
        this.context = context;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull JSONArray bean, int position) {

        RecyclerView view = holder.getView(R.id.base_recycle);
        // A recycled row still holds the fling listener from its last bind, so it is cleared
        // before a new snap helper is attached, leaving one handler for flings.
        view.setOnFlingListener(null);
        new StartSnapHelper().attachToRecyclerView(view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        view.setLayoutManager(layoutManager);
        // A new adapter is made on every bind, so nothing from the row's previous data carries
        // over.
        ScheduleListAdapter adapter = new ScheduleListAdapter(context);
        view.setAdapter(adapter);

        // Each element is converted to a JSONObject, the form that ScheduleListAdapter casts its
        // items to when binding.
        List<JSONObject> array= bean.toJavaList(JSONObject.class);
        adapter.setItems(array);
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.adapter_schedule_list;
    }
}
