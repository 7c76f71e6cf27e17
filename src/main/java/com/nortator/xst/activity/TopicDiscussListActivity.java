/*
 * Shows all discussion topics in a vertical list, loading them once from TOPIC_LISTS_URL when the
 * content view is created. Each row shows the title, cover picture and participant count from the
 * topic's JSON object. Tapping the cover opens TopicDiscussActivity for that topic's id and
 * records a tracking event.
 */
package com.nortator.xst.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.procalendar.customview.SpaceItemDecoration;
import com.nortator.procalendar.dialog.DefaultProgressDialog;
import com.nortator.procalendar.mutitype.SingleTypeAdapter;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.xst.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有话题列表
 */
public class TopicDiscussListActivity extends XstTitlebarActivity {

    /**
     * Image options with no placeholder for loading, empty or failed images, and with caching in
     * memory and on disk; they are shared by every row.
     */
    private DisplayImageOptions imageOptions;
    private SingleTypeAdapter<JSONObject> adapter;

    @Override
    protected String getTitleText() {
        return getString(R.string.academe_topic);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.activity_msg_box, container,false);
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(null)
                .showImageForEmptyUri((Drawable) null)
                .showImageOnLoading((Drawable)null)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
        RecyclerView recyclerView = contentView.findViewById(R.id.base_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SingleTypeAdapter<JSONObject>(this, JSONObject.class, R.layout.adapter_xst_info_header) {
            @Override
            protected void convert(MultiTypeViewHolder holder, JSONObject object, int position) {
                holder.setText(R.id.info_head_title, object.getString("title"));
                holder.loadImageWithOptions(R.id.info_head_pic, object.getString("cover"), imageOptions);
                holder.setText(R.id.info_head_right, String.format(holder.itemView.getResources().getString(R.string.people_are_discussing), object.getIntValue("join_count")));
                // Both "more" views in the reused header layout are hidden for every row.
                holder.setVisible(R.id.info_head_more, false);
                holder.setVisible(R.id.info_head_more_arrow, false);
                // Only the cover picture is clickable. It passes the topic id as the string extra
                // "topic_id".
                holder.setOnClickListener(R.id.info_head_pic, view -> {
                    Intent intent = new Intent(TopicDiscussListActivity.this, TopicDiscussActivity.class);
                    intent.putExtra("topic_id", object.getString("id"));
                    startActivity(intent);
                    LoggerUtils.trackEvent(TopicDiscussListActivity.this, "topic_detail_info_expand_list");
                });
            }
        };
        // Rows are separated by 11dp converted to pixels for this device.
        recyclerView.addItemDecoration(new SpaceItemDecoration(1, CharUtils.dp2px(this, 11), false, 0));
        recyclerView.setAdapter(adapter);
        loadTopics();
        return contentView;
    }

    private void loadTopics() {
        DefaultProgressDialog progress = new DefaultProgressDialog();
        // The progress dialog is shown until either callback dismisses it.
        showDialog(progress);
        RequestParams params = ConstantApi.createRequestParams(this);
        HttpRequest.get(ConstantApi.TOPIC_LISTS_URL, params, new ApiResponseCallback("(TopicDiscussListActivity)话题列表") {
            @Override
            public void onSuccess(JSONObject object) {
                dismissDialog();
                if(ConstantApi.isSuccess(object)) {
                    // The topic array is nested under data.data in the response.
                    JSONArray array = object.getJSONObject("data").getJSONArray("data");
                    List<JSONObject> lists = new ArrayList<>();
                    // The raw cast lets the loop treat each element as a JSONObject; a non-object
                    // element would fail with a ClassCastException here.
                    for (JSONObject obj : (Iterable<JSONObject>) (Iterable) array) {
                        lists.add(obj);
                    }
                    // The whole list is replaced and redrawn, so loading again would not duplicate
                    // rows.
                    adapter.setItems(lists);
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(object.getString("message"));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissDialog();
                showIconToastResource(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });
    }
}
