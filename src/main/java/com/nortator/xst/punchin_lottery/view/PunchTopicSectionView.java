/*
 * Builds the random-topic section of the punch-in list: the constructor starts the topic request
 * at once, and the answer may come before or after createViewHolder inflates the view. Both paths
 * feed the adapter: the callback fills it if it already exists, and createViewHolder fills it from
 * the topics already loaded. showError switches between the topic row and a retry button, and does
 * nothing until rootView exists. Title clicks open the full topic list and log an event chosen by
 * source. The retry button requests topics again.
 */
package com.nortator.xst.punchin_lottery.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.adapter.OnItemClickListener;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.xst.R;
import com.nortator.xst.activity.TopicDiscussListActivity;
import com.nortator.xst.databean.HomeIndexBean;
import com.nortator.xst.punchin_lottery.PunchItem;
import com.nortator.xst.punchin_lottery.adapter.LatestTopicAdapter;
import com.nortator.xst.punchin_lottery.entity.PunchAndMission;

import java.util.ArrayList;
import java.util.List;

/**
 * 随机话题，排序300
 */
public class PunchTopicSectionView implements View.OnClickListener, PunchSection {
    private Context context;

    private View rootView;
    private String source;
    private LatestTopicAdapter adapter;
    /**
     * Stays null until the first successful response with a non-empty array, and is replaced by a
     * new list on each later success.
     */
    private List<HomeIndexBean.LatestTopicBean> topics;

    public PunchTopicSectionView(Context context, String source) {
        this.context = context;
        this.source = source;
        loadTopics(context);
    }

    private void loadTopics(Context context) {
        // Only a BaseActivity can build the request params, so with any other context no request
        // is made and the section keeps its inflated layout.
        if (context instanceof BaseActivity) {
            RequestParams params = ConstantApi.createRequestParams((BaseActivity) context);
            HttpRequest.get(ConstantApi.RANDOM_TOPIC_URL, params, new ApiResponseCallback("随机话题(PunchTopicSectionView)") {
                @Override
                public void handleJson(JSONObject json) {
                    if (ConstantApi.isSuccess(json)) {
                        JSONArray dataArray = json.getJSONArray("data");
                        // A missing or empty array returns without calling showError, so the
                        // previous topics and visibility stay as they were.
                        if (dataArray == null || dataArray.size() == 0) {
                            return;
                        }
                        topics = new ArrayList<>();
                        for (Object object : dataArray) {
                            topics.add(JSON.toJavaObject((JSONObject) object, HomeIndexBean.LatestTopicBean.class));
                        }
                        // The adapter is null when the response arrives before createViewHolder;
                        // in that case createViewHolder picks up the stored topics instead.
                        if (adapter != null) {
                            adapter.setItems(topics);
                        }
                        showError(false);
                    } else {
                        showError(true);
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    showError(true);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        rootView = inflater.inflate(R.layout.punch_topic_section, parent, false);
        rootView.findViewById(R.id.title_arrow).setOnClickListener(this);
        rootView.findViewById(R.id.title_more).setOnClickListener(this);
        RecyclerView recyclerView = rootView.findViewById(R.id.topic_recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Together with the next line, this keeps the nested horizontal list from taking focus.
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(false);
        adapter = new LatestTopicAdapter(parent.getContext(), source);
        // If topics are not loaded yet, the layout keeps its default visibility until the callback
        // calls showError.
        if (topics != null && topics.size() > 0) {
            showError(false);
            adapter.setItems(topics);
        }
        recyclerView.setAdapter(adapter);
        rootView.findViewById(R.id.error_btn).setOnClickListener(this);
        return new RecyclerView.ViewHolder(rootView){};
    }

    @Override
    public void onMissionLoaded(PunchAndMission punchAndMission) {
    }

    @Override
    public void onMissionPunched(PunchAndMission punchAndMission, boolean isPunchSucc) {
    }

    @Override
    public void onMissionLotteryChanged(PunchAndMission punchAndMission, boolean isOpened) {
    }

    /**
     * Before inflation there is no view to change, so a success or failure reported earlier leaves
     * no trace; createViewHolder then sets the state from topics.
     */
    private void showError(boolean show) {
        if (rootView == null) return;
        if (show) {
            rootView.findViewById(R.id.rl_item).setVisibility(View.GONE);
            rootView.findViewById(R.id.error_btn).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.rl_item).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.error_btn).setVisibility(View.GONE);
        }
    }

    @Override
    public void setItemListener(OnItemClickListener<PunchItem> listener) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_arrow || view.getId() == R.id.title_more) {
            context.startActivity(new Intent(context, TopicDiscussListActivity.class));
            // Only the source "topic_detail_info_expand_punchin" logs the punch-in event; any
            // other source, including null, logs the lottery event.
            LoggerUtils.trackEvent(context,"topic_detail_info_expand_punchin".equals(source)?"topic_list_expand_punchin":"topic_list_expand_lottery");
        } else if (view.getId() == R.id.error_btn) {
            // Retries with the context kept from the constructor, so the BaseActivity check
            // applies again.
            loadTopics(context);
        }
    }

    @Override
    public int getSortOrder() {
        return 300;
    }
}
