/*
 * Shows the user's activity box as one mixed list of subjects, conferences, competitions and
 * courses, fetched from the server and filtered by a status of 0 or 1. tryLazyLoad builds the
 * adapter and binds a view to each bean class. loadData fetches the raw JSON array into boxData,
 * and fillItems turns that array into beans for the adapter and sets the title count. The status
 * field is shared by the request, the beans and the title, and the popup choices switch it and
 * reload. boxData and status are saved with the instance state so the list can be rebuilt without
 * a request, and EventBus events trigger reloads.
 */
package com.nortator.xst.minebox;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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
import com.nortator.xst.databean.BoxCompetitionBean;
import com.nortator.xst.databean.BoxConferenceBean;
import com.nortator.xst.databean.BoxCourseBean;
import com.nortator.xst.event.JoinOrCancelEvent;
import com.nortator.xst.itemview.box.BoxTotalsItemCompetitionView;
import com.nortator.xst.itemview.box.BoxTotalsItemConferenceView;
import com.nortator.xst.itemview.box.BoxTotalsItemCourseView;
import com.nortator.xst.itemview.box.BoxTotalsItemProjectView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BoxTotalFragment extends BoxBaseFragment {
    /**
     * Created in tryLazyLoad; fillItems does nothing until it exists.
     */
    private MultiTypeAdapter adapter;
    /**
     * Raw array from the last successful response, kept so fillItems and the saved state can
     * rebuild the list.
     */
    private JSONArray boxData;
    /**
     * Reused between fills: it is cleared, then refilled with one bean per recognised entry.
     */
    private List<Object> items;
    /**
     * Guards lazyLoad2 so that a second call while a request is pending is ignored; both response
     * callbacks clear it.
     */
    private boolean   loading = false;
    /**
     * 0 or 1. It is sent as the request's status parameter, copied into each bean, and picks the
     * title format and the empty-state text.
     */
    private int status = 0;

    @Override
    public void tryLazyLoad() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MultiTypeAdapter();
        BoxTotalsItemProjectView boxTotalItemProjectView = new BoxTotalsItemProjectView();
        BoxTotalsItemCompetitionView             boxTotalsItemCompetitionView             = new BoxTotalsItemCompetitionView();
        BoxTotalsItemConferenceView             boxTotalsItemConferenceView             = new BoxTotalsItemConferenceView();
        BoxTotalsItemCourseView CoursesInfoBoxView =
            new BoxTotalsItemCourseView();
        // Each item view gets the host activity cast to BaseMenuActivity, so the fragment must sit
        // in such an activity or the cast throws.
        boxTotalItemProjectView.attach((BaseMenuActivity) getActivity(), adapter);
        boxTotalsItemConferenceView.setup((BaseMenuActivity) getActivity(), adapter);
        boxTotalsItemCompetitionView.setup((BaseMenuActivity) getActivity(), adapter);
        CoursesInfoBoxView.attach((BaseMenuActivity) getActivity(), adapter);
        // The adapter picks a view by the item's class, so each of the four bean classes fillItems
        // can add is registered here.
        adapter.register(ProjectBoxBean.SubjectsBean.class, boxTotalItemProjectView);
        adapter.register(BoxConferenceBean.ConferenceBean.class, boxTotalsItemConferenceView);
        adapter.register(BoxCompetitionBean.CompetitionsBean.class, boxTotalsItemCompetitionView);
        adapter.register(BoxCourseBean.CourseList.class,CoursesInfoBoxView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads, through the loading guard in lazyLoad2.
        lazyLoad2();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the raw array is saved, not the bean list; fillItems rebuilds the beans from it on
        // restore.
        outState.putString("boxbean", JSON.toJSONString(boxData));
        outState.putInt("status", status);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            String saveStatusBoxBean = savedInstanceState.getString("boxbean");
            status = savedInstanceState.getInt("status");
            boxData = JSON.parseArray(saveStatusBoxBean);
            // Needs the adapter from tryLazyLoad; if it does not exist yet, fillItems skips the
            // fill.
            fillItems();
        }
    }

    private void fillItems() {
        if (boxData != null && adapter != null) {
            if (items == null) {
                items = new ArrayList<>();
            }
            // Cleared before the refill so beans from an earlier fill or status do not stay.
            items.clear();

            for (int index = 0; index < boxData.size(); ++index) {
                JSONObject dataJson = (JSONObject) boxData.get(index);
                // Each entry carries a type, a data object and a time string; an entry whose type
                // matches none of the four is skipped and left out of the count.
                String     type     = dataJson.getString("type");
                if ("subject".equals(type)) {
                    ProjectBoxBean.SubjectsBean subjectsBean =
                        JSON.toJavaObject(dataJson.getJSONObject("data"), ProjectBoxBean.SubjectsBean.class);
                    // The entry-level time is copied into the field each type uses: deadline for
                    // subjects, begin_time for conferences, dead_time for competitions and
                    // start_date for courses.
                    subjectsBean.setDeadline(dataJson.getString("time"));
                    // isGoing on every bean mirrors the fragment's current status, so the item
                    // views see which list they belong to.
                    subjectsBean.setIsGoing(status);
                    items.add(subjectsBean);
                } else if ("conference".equals(type)) {
                    BoxConferenceBean.ConferenceBean boxConferenceBean =
                        JSON.toJavaObject(dataJson.getJSONObject("data"), BoxConferenceBean.ConferenceBean.class);
                    boxConferenceBean.setBegin_time(dataJson.getString("time"));
                    boxConferenceBean.setIsGoing(status);
                    items.add(boxConferenceBean);
                } else if ("competition".equals(type)) {
                    BoxCompetitionBean.CompetitionsBean boxCompetitionBean =
                        JSON.toJavaObject(dataJson.getJSONObject("data"), BoxCompetitionBean.CompetitionsBean.class);
                    boxCompetitionBean.setDead_time(dataJson.getString("time"));
                    boxCompetitionBean.setIsGoing(status);
                    items.add(boxCompetitionBean);
                } else if ("course".equals(type)) {
                    BoxCourseBean.CourseList courseList =
                        JSON.toJavaObject(dataJson.getJSONObject("data"), BoxCourseBean.CourseList.class);
                    courseList.start_date = dataJson.getString("time");
                    courseList.isGoing = status;
                    items.add(courseList);
                }
            }

            // The count is items.size() after skipping: five entries with one unknown type give 4.
            if (status == 0) {
                titleBar.setText(String.format(getString(R.string.box_activity_going_num), items.size()));
            } else {
                titleBar.setText(String.format(getString(R.string.box_activity_end_num), items.size()));
            }

            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadData(boolean useSkeleton) {
        // With no refresh layout the view is not built yet, so nothing is requested.
        if (refreshLayout == null) {
            return;
        }

        // useSkeleton true (the first lazy load) shows a skeleton; otherwise the pull-to-refresh
        // spinner runs. Each is undone in the callbacks.
        if (!useSkeleton) {
            refreshLayout.setRefreshing(true);
        } else {
            showSkeleton();
        }

        RequestParams params = ConstantApi.createRequestParams(this);
        // Passes 36000 (60*60*10) to the cache helper. status is sent so the server returns only
        // that list.
        ConstantApi.withCacheControl(params, 60 * 60 * 10);
        params.addFormDataPart("status", status);
        HttpRequest.get(ConstantApi.ACTIVE_BOX_URL, params, new ApiResponseCallback("活动箱total:") {
            @Override
            public void handleJson(JSONObject respJson) {
                if (useSkeleton) {
                    hideSkeleton();
                }

                // The loading flag and the refresh state are reset first, so they are reset even
                // when the checks below return early.
                loading = false;
                resetTopAndRefresh();

                if (ConstantApi.isSuccess(respJson)) {

                    // Old items are dropped as soon as the response succeeds. boxData is stored
                    // before the view check, so it is kept even if the fragment has lost its view.
                    adapter.setItems((List) null);
                    boxData = respJson.getJSONArray("data");
                    if (getActivity() == null || getView() == null) {
                        return;
                    }

                    // An empty array shows the empty layout instead of the list. The join button
                    // appears only for status 0, and the title count is set to 0 here because
                    // fillItems is not run.
                    if (boxData.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        AppCompatTextView emptyTip = getView().findViewById(R.id.empty_tip);
                        AppCompatButton   join     = getView().findViewById(R.id.box_empty_join);

                        if (status == 0) {
                            getView().findViewById(R.id.box_empty_join).setVisibility(View.VISIBLE);
                            emptyTip.setText("还没有活动，快去参加吧!");
                            join.setText("去参加活动");
                        } else {
                            getView().findViewById(R.id.box_empty_join).setVisibility(View.GONE);
                            emptyTip.setText("没有已结束的活动");
                        }
                        if (status == 0) {
                            titleBar.setText(String.format(getString(R.string.box_activity_going_num), 0));
                        } else {
                            titleBar.setText(String.format(getString(R.string.box_activity_end_num), 0));
                        }

                        return;
                    }

                    if (getActivity() == null) {
                        return;
                    }
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The fade layout animation is set before fillItems and scheduled after it, so
                    // it plays on the new rows.
                    LayoutAnimationController lac = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim
                            .layout_animation_alpha);
                    recyclerView.setLayoutAnimation(lac);
                    fillItems();
                    recyclerView.scheduleLayoutAnimation();
                } else if (ConstantApi.isSessionExpired(respJson)) {
                    // session过期
                    if (!DoubleUtils.isDoubleClick() && getActivity() != null) {
                        ((BaseMenuActivity) getActivity()).logout();
                        showToast(R.string.login_state_expire);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, final String msg) {
                super.onFailure(errorCode, msg);
                if (useSkeleton) {
                    hideSkeleton();
                }

                // Failure resets the same state as success, so a later lazyLoad2 can load again.
                loading = false;
                resetTopAndRefresh();
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity) getActivity()).showIconToast(getString(R.string
                        .network_server_failure), R.drawable.ic_toast_failed);
            }
        });
    }

    @Override
    public void lazyLoad2() {
        // Only this path checks and sets loading; loadData called from clicks or events does not.
        if (!loading) {
            loading = true;
            if (getActivity() != null) {
                CacheUtils.clearCache(getActivity(), null);
            }
            loadData(false);
        }
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // The first load shows the skeleton instead of the refresh spinner.
        loadData(true);
    }

    @Override
    public void onClick(View v) {
        if (R.id.box_empty_join == v.getId()) {
            if (getActivity() == null) {
                return;
            }
            // Continues only when requireLogin returns true.
            if (MemberManager.getInstance().requireLogin(((BaseMenuActivity) getActivity()), "")) {
                // From MyProjectBoxActivity it posts tab index 3 and finishes every stacked
                // activity except HomePageActivity; from anywhere else it posts tab 1 with child
                // tab 0.
                if (getActivity() != null && getActivity() instanceof MyProjectBoxActivity) {
                    HomeTabChange tabChange = new HomeTabChange();
                    tabChange.setIndex("3");
                    EventBus.getDefault().post(tabChange);
                    // Removing through the iterator keeps the walk valid while entries are dropped
                    // from the stack.
                    Iterator<Activity> it = ActivityStack.getActivities().iterator();
                    while (it.hasNext()) {
                        Activity activity = it.next();
                        if (activity != null && !(activity instanceof HomePageActivity)) {
                            it.remove();
                            activity.finish();
                        }
                    }
                } else {
                    HomeTabChange tabChange = new HomeTabChange();
                    tabChange.setIndex("1");
                    tabChange.setChildTab("0");
                    EventBus.getDefault().post(tabChange);
                }
            }
        } else if (R.id.popup_top == v.getId()) {
            // Switches to status 0 and reloads only when the status changes; the popup closes
            // either way.
            if (status != 0) {
                status = 0;
                statusSwitch.setTextOnly("进行中");
                loadData(false);
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } else if (R.id.popup_bottom == v.getId()) {
            // Same as above for status 1.
            if (status != 1) {
                status = 1;
                statusSwitch.setTextOnly("已结束");
                loadData(false);
            }

            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Registers for EventBus in onCreate and unregisters in onDestroy, so event reloads can arrive
     * while the fragment has no view; the refreshLayout null check in loadData covers that case.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册事件
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped in try so that a failed unregister only prints its trace.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTING delivers the event on the thread that posted it.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUserStateChanged(UserStateChangeEvent event) {
        // Reloads only when the member is valid.
        if (MemberManager.getInstance().isMemberValid()) {
            loadData(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onJoinOrCancelEvent(JoinOrCancelEvent event) {
        // Any join or cancel reloads the current status list, bypassing the loading guard.
        loadData(false);
    }
}
