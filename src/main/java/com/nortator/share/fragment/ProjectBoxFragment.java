/*
 * Shows the user's project box: subjects fetched from the server and filtered by subjectStatus,
 * with an empty state, a count in the title bar and a footer row after the list. tryLazyLoad sets
 * up the adapter and layout manager, and every refresh then goes through loadData, which sends
 * subjectStatus and, in its callback, rebuilds the adapter items, the title text and which of the
 * empty layout and list is visible. Reloads come from the lazy-load hooks, the status popup in
 * onClick, updateEmptyState and two EventBus subscriptions. The loading flag links lazyLoad2 to
 * the callbacks, so another lazyLoad2 is ignored until a response or failure arrives.
 */
package com.nortator.share.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.ActivityStack;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.utils.CacheUtils;
import com.nortator.baselib.utils.DoubleUtils;
import com.nortator.procalendar.event.HomeTabChange;
import com.nortator.procalendar.event.UserStateChangeEvent;
import com.nortator.procalendar.mutitype.MultiTypeAdapter;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.MyProjectBoxActivity;
import com.nortator.share.databean.ProjectBoxBean;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.event.JoinOrCancelEvent;
import com.nortator.xst.itemview.box.BoxItemProjectView;
import com.nortator.xst.itemview.box.SearchBottomItemView;
import com.nortator.xst.minebox.BoxBaseFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课题箱
 */
public class ProjectBoxFragment extends BoxBaseFragment {
    public static final int REQUEST_CODE_PROJECT_BOX = 2222;
    /**
     * Maps each item's class to a row view: SubjectsBean items become project rows and Integer
     * items become the footer, as registered in tryLazyLoad.
     */
    private MultiTypeAdapter adapter = new MultiTypeAdapter();
    /**
     * Set only by lazyLoad2 and cleared by both response callbacks; while it is true, lazyLoad2
     * does nothing.
     */
    private boolean loading = false;
    /**
     * Parsed from the last successful reply and read again only within that same callback.
     */
    private ProjectBoxBean project;
    /**
     * Sent as subject_status on each request and changed only by the popup items in onClick.
     */
    private int subjectStatus = 0; // 课题状态: 0 申报中, 1 已结束

    /**
     * Returns true whatever subjectStatus holds.
     */
    @Override
    public boolean isApplying() {
        return true;
    }

    /**
     * Both row types are registered before the adapter is attached, so the first setItems can bind
     * subjects and the footer; the switch label starts on the state that matches subjectStatus 0.
     */
    @Override
    public void tryLazyLoad() {
        BoxItemProjectView itemProjectView = new BoxItemProjectView();
        itemProjectView.setActivity((BaseMenuActivity) getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.register(ProjectBoxBean.SubjectsBean.class, itemProjectView);
        adapter.register(Integer.class, new SearchBottomItemView((BaseMenuActivity) getActivity()));
        recyclerView.setAdapter(adapter);
        statusSwitch.setTextOnly("申报中");
    }

    /**
     * With true, clears the list and shows the empty layout without a request; with false, fetches
     * the list again.
     */
    public void updateEmptyState(boolean applying) {
        // Returns quietly if the adapter, empty layout or list is null.
        if (adapter == null || emptyLayout == null || recyclerView == null) {
            return;
        }
        if (applying) {
            adapter.setItems((List) null).notifyDataSetChanged();
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            loadData(false);
        }
    }

    @Override
    public void loadData(final boolean pullRefresh) {
        if (refreshLayout == null) {
            return;
        }
        // When pullRefresh is true, only the skeleton is shown, so the callbacks hide it only in
        // that case.
        if (!pullRefresh) {
            // pullRefresh 为 false 时显示刷新 loading, 否则显示 skeleton
            refreshLayout.setRefreshing(true);
        } else {
            showSkeleton();
        }
        // The status filter is added last, so the request always reflects the subjectStatus
        // current at call time.
        RequestParams params = ConstantApi.createRequestParams(this);
        ConstantApi.withCacheControl(params, 36000);
        params.addFormDataPart("subject_status", subjectStatus);
        HttpRequest.get(ConstantApi.MY_SUBJECT_URL, params, new ApiResponseCallback("课题箱:") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                if (pullRefresh) {
                    hideSkeleton();
                }
                loading = false;
                refreshLayout.setRefreshing(false);
                if (ConstantApi.isSuccess(jsonObject)) {
                    // Rows are cleared before parsing, so a reply that fails to parse leaves no
                    // stale rows behind the empty layout.
                    adapter.setItems((List) null).notifyDataSetChanged();
                    try {
                        JSONObject data = jsonObject.getJSONObject("data");
                        project = JSON.toJavaObject(data, ProjectBoxBean.class);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        return;
                    }
                    // The list is empty here: the join button and tip depend on subjectStatus, and
                    // the title count is set to 0.
                    if (project.getSubjects().size() == 0) {
                        // The reply can arrive after the fragment's view or activity is gone, so
                        // nothing is touched then.
                        if (getView() == null || getActivity() == null) {
                            return;
                        }
                        emptyLayout.setVisibility(View.VISIBLE);
                        AppCompatTextView appCompatTextView = getView().findViewById(R.id.empty_tip);
                        if (subjectStatus == 0) {
                            getView().findViewById(R.id.box_empty_join).setVisibility(View.VISIBLE);
                            appCompatTextView.setText("还没有课题，快去参加吧!");
                        } else {
                            getView().findViewById(R.id.box_empty_join).setVisibility(View.GONE);
                            appCompatTextView.setText("没有已结束的课题");
                        }
                        recyclerView.setVisibility(View.GONE);
                        if (subjectStatus == 0) {
                            titleBar.setText(String.format(getString(R.string.box_project_going_num), 0));
                        } else {
                            titleBar.setText(String.format(getString(R.string.box_project_end_num), 0));
                        }
                    } else {
                        // Without an activity, the layout animation and string resources are
                        // unavailable, so the list stays as cleared above.
                        if (getActivity() != null) {
                            emptyLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_alpha);
                            recyclerView.setLayoutAnimation(animation);
                            if (subjectStatus == 0) {
                                titleBar.setText(String.format(getString(R.string.box_project_going_num), project.getSubjects().size()));
                            } else {
                                titleBar.setText(String.format(getString(R.string.box_project_end_num), project.getSubjects().size()));
                            }
                            // Each subject is stamped with the status it was fetched under, so its
                            // row can tell ongoing from ended.
                            for (ProjectBoxBean.SubjectsBean subjectsBean : project.getSubjects()) {
                                subjectsBean.setIsGoing(subjectStatus);
                            }
                            // The Integer 1 appended after the subjects is drawn by
                            // SearchBottomItemView; for example, 3 subjects give 4 items while the
                            // title shows 3.
                            List items = new ArrayList();
                            items.addAll(project.getSubjects());
                            items.add(1);
                            adapter.setItems(items).notifyDataSetChanged();
                            recyclerView.scheduleLayoutAnimation();
                        }
                    }

                } else {
                    // A non-success reply acts only when the session has expired and
                    // DoubleUtils.isDoubleClick() returns false; the host must be a
                    // BaseMenuActivity for the logout cast.
                    if (ConstantApi.isSessionExpired(jsonObject) && !DoubleUtils.isDoubleClick()) {
                        if (getActivity() != null) {
                            ((BaseMenuActivity) getActivity()).logout();
                            showToast(R.string.login_state_expire);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                // Like handleJson, this clears loading and the refresh spinner, so a failed
                // request never leaves lazyLoad2 blocked.
                if (pullRefresh) {
                    hideSkeleton();
                }
                loading = false;
                refreshLayout.setRefreshing(false);
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).showIconToast(getString(R.string.network_server_failure), R.drawable.ic_toast_failed);
                }
            }
        });
    }


    /**
     * Forced reload: clears the cache through CacheUtils, then fetches with the refresh spinner
     * instead of the skeleton.
     */
    @Override
    public void lazyLoad2() {
        if (!loading) {
            loading = true;
            if (getActivity() != null) {
                CacheUtils.clearCache(getActivity(), null);
            }
            loadData(false);
        }
    }

    /**
     * The first lazy load shows the skeleton instead of the spinner.
     */
    @Override
    public void lazyLoad() {
        super.lazyLoad();
        loadData(true);
    }

    @Override
    public void onClick(View v) {
        if (R.id.box_empty_join == v.getId()) {
            // Nothing happens unless requireLogin returns true for the host activity.
            if (getActivity() != null && MemberManager.getInstance().requireLogin((BaseMenuActivity) getActivity(), "")) {
                // Inside MyProjectBoxActivity, a tab change is posted and every stacked activity
                // that is not HomePageActivity is finished.
                if (getActivity() != null && getActivity() instanceof MyProjectBoxActivity) {
                    HomeTabChange tabChange = new HomeTabChange();
                    tabChange.setIndex("3");
                    EventBus.getDefault().post(tabChange);
                    Iterator<Activity> iterator = ActivityStack.getActivities().iterator();
                    // Removal goes through the iterator, so the stack can shrink while it is being
                    // walked.
                    while (iterator.hasNext()) {
                        Activity activity = iterator.next();
                        if (activity != null && !(activity instanceof HomePageActivity)) {
                            iterator.remove();
                            activity.finish(); //结束Activity内容
                        }
                    }
                } else {
                    // In any other host, only the tab change, with a child tab, is posted.
                    HomeTabChange tabChange = new HomeTabChange();
                    tabChange.setIndex("1");
                    tabChange.setChildTab("0");
                    EventBus.getDefault().post(tabChange);
                }

            }
        } else if (R.id.popup_top == v.getId()) {
            // Reloads only if the status really changes; the popup is dismissed either way.
            if (subjectStatus != 0) {
                subjectStatus = 0;
                statusSwitch.setTextOnly("申报中");
                loadData(false);
            }
            if (popupWindow != null) popupWindow.dismiss();
        } else if (R.id.popup_bottom == v.getId()) {
            if (subjectStatus != 1) {
                subjectStatus = 1;
                statusSwitch.setTextOnly("已结束");
                loadData(false);
            }
            if (popupWindow != null) popupWindow.dismiss();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach the fragment for its
        // whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // A failure to unregister is only printed and does not stop the destroy.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTING mode runs the handler on the thread that posted the event; it reloads only while the
     * member is valid.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUserStateChanged(UserStateChangeEvent userStateChangeEvent) {
        if (MemberManager.getInstance().isMemberValid()) {
            loadData(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onJoinOrCancelEvent(JoinOrCancelEvent event) {
        // Only events whose type is 1 trigger a reload.
        if (event.getType() == 1) {
            loadData(false);
        }
    }
}
