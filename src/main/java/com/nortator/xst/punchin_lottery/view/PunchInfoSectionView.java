/*
 * Provides the "hot posts" block of the check-in center as a PunchSection. The constructor starts
 * fetching recommended posts, and createViewHolder later builds the list with a MultiTypeAdapter.
 * The response may arrive before or after the view exists, so both paths check the shared
 * latestPosts, adapter and sectionView fields. Retry and "more" clicks come back through onClick.
 * The mission callbacks and item listener are left empty.
 */
package com.nortator.xst.punchin_lottery.view;

import android.app.Activity;
import android.content.Context;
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
import com.nortator.baselib.ActivityStack;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.adapter.OnItemClickListener;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.procalendar.event.HomeTabChange;
import com.nortator.procalendar.mutitype.MultiTypeAdapter;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.xst.R;
import com.nortator.xst.databean.HomeIndexBean;
import com.nortator.xst.itemview.homepage.InfoItemView;
import com.nortator.xst.punchin_lottery.PunchItem;
import com.nortator.xst.punchin_lottery.entity.PunchAndMission;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 签到中心热门资讯区块
 */

public class PunchInfoSectionView implements View.OnClickListener, PunchSection {

    /**
     * Used for request parameters, which need it to be a BaseActivity, and for click tracking.
     */
    private Context context;
    private MultiTypeAdapter adapter;
    /**
     * Null until the first successful non-empty response; createViewHolder reads it to fill a list
     * built after the data arrived.
     */
    private List<HomeIndexBean.LatestPostListsBean> latestPosts;
    /**
     * Null until createViewHolder runs; showError does nothing while it is null.
     */
    private View sectionView;
    /**
     * Tracking source passed to each InfoItemView, and compared in onClick to choose the event
     * name.
     */
    private String source;

    /**
     * 构造器
     *
     * @param context 上下文
     * @param source  打点
     */
    public PunchInfoSectionView(Context context, String source) {
        // Only a BaseActivity context starts the load, since loadLatestPosts casts the context for
        // createRequestParams; other contexts leave the block empty until retry.
        this.context=context;
        this.source=source;

        // 加载推荐资讯
        if (context instanceof BaseActivity) {
            loadLatestPosts();
        }

    }

    /**
     * Also called by the retry button. Each successful call replaces latestPosts with a new list.
     */
    private void loadLatestPosts() {
        RequestParams params=ConstantApi.createRequestParams((BaseActivity) context);
        // Asks the recommend endpoint for 5 posts through the "num" form field.
        params.addFormDataPart("num", 5);

        //请求
        HttpRequest.get(ConstantApi.POST_RECOMMEND_LISTS_URL, params, new ApiResponseCallback("随机资讯(PunchInfoSectionView)") {
            @Override
            public void handleJson(JSONObject dataJson) {
                // A success with a missing or empty "data" array returns early, leaving both the
                // list and the error state unchanged.
                if (ConstantApi.isSuccess(dataJson)) {
                    JSONArray infoArray=dataJson.getJSONArray("data");
                    if ((infoArray == null) || (infoArray.size() == 0)) {
                        return;
                    }

                    // Each element is cast to JSONObject and mapped to LatestPostListsBean in
                    // response order.
                    latestPosts=new ArrayList<>();
                    for (Object info : infoArray) {
                        latestPosts.add(JSON.toJavaObject((JSONObject) info, HomeIndexBean.LatestPostListsBean.class));
                    }

                    // 刷新数据集
                    if (adapter != null) {
                        // The adapter exists only after createViewHolder; before that the data
                        // waits in latestPosts.
                        adapter.setItems(latestPosts);
                        adapter.notifyDataSetChanged();
                    }
                    // Hides the retry button and shows the list; this has no effect before the
                    // view is inflated.
                    showError(false);
                }
                else {
                    // A non-success response and a network failure both show the retry button in
                    // place of the list.
                    showError(true);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showError(true);
            }
        });
    }

    /**
     * Builds the section view and its post list, and wires the "more" arrow, "more" text and retry
     * button to this object.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {

        // ==========初始化视图==========
        this.sectionView=inflater.inflate(R.layout.punch_info_section, container, false);

        // 更多
        sectionView.findViewById(R.id.title_arrow).setOnClickListener(this);
        // The arrow and the "more" text are handled identically in onClick.
        sectionView.findViewById(R.id.title_more).setOnClickListener(this);
        // 重试
        sectionView.findViewById(R.id.error_btn).setOnClickListener(this);

        // 列表
        RecyclerView mSubjectView=sectionView.findViewById(R.id.topic_recycle);
        mSubjectView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        // The nested RecyclerView is made non-focusable and non-focusable-in-touch-mode.
        mSubjectView.setFocusableInTouchMode(false);
        mSubjectView.setFocusable(false);
        adapter=new MultiTypeAdapter();
        // Posts are registered by class, so only LatestPostListsBean items render, each through an
        // InfoItemView that gets this block's source.
        this.adapter.register(HomeIndexBean.LatestPostListsBean.class, new InfoItemView(this.context, source));

        // Covers the case where the request finished before the view was built; otherwise the
        // adapter is filled later by the callback.
        if (this.latestPosts != null) {
            showError(false);
            adapter.setItems(this.latestPosts);
        }

        mSubjectView.setAdapter(adapter);

        return new RecyclerView.ViewHolder(this.sectionView) {
        };

    }

    /**
     * Toggles between the post container and the retry button; exactly one of them is visible
     * after any call.
     */
    private void showError(boolean isError) {
        if (sectionView == null) {
            return;
        }

        if (isError) {
            sectionView.findViewById(R.id.rl_item).setVisibility(View.GONE);
            sectionView.findViewById(R.id.error_btn).setVisibility(View.VISIBLE);
        }
        else {
            sectionView.findViewById(R.id.rl_item).setVisibility(View.VISIBLE);
            sectionView.findViewById(R.id.error_btn).setVisibility(View.GONE);
        }
    }

    @Override
    public int getSortOrder() {
        // Sort key 400, against 500 for PunchLotterySpanView.
        return 400;
    }

    /**
     * Item clicks are not forwarded; post clicks are left to InfoItemView.
     */
    @Override
    public void setItemListener(OnItemClickListener<PunchItem> itemListener) {
    }

    /**
     * "More" finishes every stacked activity that is not a HomePageActivity, logs one of two
     * events by source, and posts a HomeTabChange with index "2" on the default EventBus.
     */
    @Override
    public void onClick(View v) {
        if ((v.getId() == R.id.title_arrow) || (v.getId() == R.id.title_more)) {
            List<Activity> activities=ActivityStack.getActivities();
            for (Activity activity : activities) {
                if (!(activity instanceof HomePageActivity)) {
                    activity.finish();
                }
            }
            // Only the exact source "post_detail_info_expand_punchin" logs the punch-in event; any
            // other value, including null, logs the lottery event.
            if ("post_detail_info_expand_punchin".equals(source)) {
                LoggerUtils.trackEvent(context, "post_list_expand_punchin");
            }
            else {
                LoggerUtils.trackEvent(context, "post_list_expand_lottery");
            }

            HomeTabChange tabChange=new HomeTabChange();
            tabChange.setIndex("2");
            EventBus.getDefault().post(tabChange);
        }
        else if (v.getId() == R.id.error_btn) {
            // Retry repeats the request with the same context rules.
            loadLatestPosts();
        }
    }

    /**
     * Mission updates do not affect this block.
     */
    @Override
    public void onMissionLoaded(PunchAndMission data) {
    }

    @Override
    public void onMissionPunched(PunchAndMission data, boolean needToast) {
    }

    @Override
    public void onMissionLotteryChanged(PunchAndMission data, boolean needToast) {
    }
}
