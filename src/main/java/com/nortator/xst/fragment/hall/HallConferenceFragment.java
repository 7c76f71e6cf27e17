/*
 * Conference tab of the hall: it loads the conference list over HTTP and shows it through the base
 * fragment's list, skeleton and empty panels. tryLazyLoad creates the adapter, the scroll listener
 * and the conference texts of the empty panel, and loadData performs the request and picks the
 * panel. Lazy loading, pull-to-refresh, the retry button and three EventBus events all lead to
 * loadData. EventBus registration lasts from onCreate to onDestroy, and each event runs on the
 * thread that posts it.
 */
package com.nortator.xst.fragment.hall;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.event.TagFilterChanged;
import com.nortator.procalendar.event.UserStateChangeEvent;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.xst.R;
import com.nortator.xst.activity.ConferenceDetailShareActivity;
import com.nortator.xst.databean.HallConferenceBean;
import com.nortator.xst.event.JoinOrCancelEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *  会议经历
 */
public class HallConferenceFragment extends HallBaseTabFragment {

    /**
     * Package-visible and typed as HallBaseAdapter; null until tryLazyLoad assigns it.
     */
    HallBaseAdapter adapter;
    /**
     * Holds the last converted response and is replaced on each successful fetch.
     */
    private HallConferenceBean data;

    @Override
    protected void tryLazyLoad() {

        // Clicks are forwarded to onItemClicked, with the string argument used as the project id.
        adapter = new HallConferenceAdapter(activity, new PerformItemListener<String>() {
            @Override
            public void onItem(int performType, String url) {
                HallConferenceFragment.this.onItemClicked(performType, url);
            }
        });
        // Kept across calls so that onCreateView and onDestroyView add and remove the same
        // instance.
        if (scrollListener == null) {
            scrollListener = new LoadMoreScrollListener();
        }
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
        // Replaces the empty panel's title and button texts with the conference wording.
        AppCompatTextView emptyTitle = hallEmptyView.findViewById(R.id
                .base_title);
        emptyTitle.setText(R.string.search_conference_empty_tip);
        AppCompatButton emptyBtn = hallEmptyView.findViewById(R.id
                .hall_empty_button);
        emptyBtn.setText(R.string.serach_conference_empty_uploadbtn);
    }

    /**
     * 点击item
     *
     * @param type 点击类型
     */
    @Override
    void onItemClicked(int type, String projectId) {
        // Only performType 123 starts the detail page; other types, or no activity, end here.
        if (type != 123 || activity == null) {
            return;
        }
        // 跳转到会议详情单独页面
        Intent intent = new Intent(activity, ConferenceDetailShareActivity.class);
        intent.putExtra("project_id", projectId);
        intent.putExtra("activity_type", "home");
        activity.startActivity(intent);
    }

    @Override
    void loadData(final boolean isFirstTime) {

        // Skips loading while onCreateView has not run yet, for example for an EventBus event
        // received right after onCreate.
        if (refreshLayout == null) {
            return;
        }

        // The first load uses the skeleton, and every later load uses the refresh spinner.
        if (isFirstTime) {
            showSkeleton();
        }

        RequestParams params = ConstantApi.createRequestParams(activity);
        // Adds a cache-control setting of 36000 to the parameters through ConstantApi.
        ConstantApi.withCacheControl(params, 36000);
        if (!isFirstTime && refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }

        HttpRequest.get(ConstantApi.CONFERENCES_URL, params, new ApiResponseCallback("拉取课题大厅的数据") {

            @Override
            public void handleJson(JSONObject json) {
                // Ending the spinner and clearing loaded lets onRefresh accept the next swipe.
                if (!isFirstTime && refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                    loaded = false;
                }

                if (isFirstTime) {
                    // 隐藏骨架屏
                    hideSkeleton();
                }

                if (ConstantApi.isSuccess(json)) {
                    // 请求成功
                    try {
                        // Any exception while reading or converting the data object shows the hall
                        // empty panel and stops here.
                        JSONObject jData = json.getJSONObject("data");
                        data = jData.toJavaObject(HallConferenceBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showHallEmptyView();
                        return;
                    }

                    if (data.getConferences().size() == 0) {
                        showHallEmptyView();
                        return;
                    }
                    // Makes the list visible and hides both empty panels in case a previous
                    // response showed one.
                    recyclerView.setVisibility(View.VISIBLE);
                    baseEmptyView.setVisibility(View.GONE);
                    hallEmptyView.setVisibility(View.GONE);
                    // recyclerview加载动画
                    LayoutAnimationController animationController = AnimationUtils
                            .loadLayoutAnimation(activity, R.anim.layout_animation_alpha);
                    recyclerView.setLayoutAnimation(animationController);

                    // 是否显示上传
                    if (data.getConferences().size() <= 2) {
                        adapter.setState("show_upload");
                    }
                    adapter.setItems(data.getConferences());
                    // Starts the alpha layout animation on the next layout, after setItems has
                    // supplied the data.
                    recyclerView.scheduleLayoutAnimation();
                } else {
                    // A response without success keeps the current panels and toasts the server
                    // message.
                    activity.showIconToast(json.getString("message"), R.drawable.ic_toast_failed);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                // 服务器挂掉
                if (!isFirstTime && refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                    loaded = false;
                }

                if (isFirstTime) {
                    // 隐藏骨架屏
                    hideSkeleton();
                }

                // On failure, the base empty panel replaces the list and its retry button calls
                // loadData(false).
                showBaseEmptyView();
                activity.showIconToast(activity.getString(R.string.network_server_failure),
                        R.drawable.ic_toast_failed);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions from unregistering are caught and printed so destruction continues.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    HallBaseAdapter getAdapter() {
        return adapter;
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUserStateChanged(UserStateChangeEvent event) {
        // Reloads as a refresh, with the spinner, whenever the user state changes.
        loadData(false);
    }

    /**
     * 改变标签过滤后刷新界面
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onTagFilterChanged(TagFilterChanged event) {
        loadData(false);
    }

    /**
     * 报名和取消报名后刷新界面
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onJoinOrCancelEvent(JoinOrCancelEvent event) {
        // Only TYPE_CONFERENCE (2) triggers a reload; project and competition events are ignored.
        if (event.getType() == JoinOrCancelEvent.TYPE_CONFERENCE) {
            loadData(false);
        }
    }
}
