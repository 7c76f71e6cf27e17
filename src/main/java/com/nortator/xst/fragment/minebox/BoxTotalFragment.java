/*
 * Shows the activity box list for one status at a time (0 going, 1 ended). Each load requests the
 * list for the current status and keeps the server's JSON array in boxArray. refreshItems turns
 * that array into subject, conference and competition beans for a multi-type RecyclerView.
 * boxArray and status are the shared state: both are saved to and restored from the instance
 * Bundle, and the status popup changes status and reloads. refreshItems does nothing until
 * initRecyclerView has created the adapter. Login-state and join/cancel events arriving over
 * EventBus between onCreate and onDestroy also trigger a reload.
 */
package com.nortator.xst.fragment.minebox;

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
import com.nortator.baselib.listener.RequestCallback;
import com.nortator.baselib.utils.CacheUtils;
import com.nortator.baselib.utils.DoubleUtils;
import com.nortator.procalendar.event.HomeTabChange;
import com.nortator.procalendar.event.UserStateChangeEvent;
import com.nortator.procalendar.mutitype.MultiTypeAdapter;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.MyProjectBoxActivity;
import com.nortator.share.databean.ProjectBoxBean;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.databean.BoxCompetitionBean;
import com.nortator.xst.databean.BoxConferenceBean;
import com.nortator.xst.event.JoinOrCancelEvent;
import com.nortator.xst.itemview.box.BoxItemCompetitionView;
import com.nortator.xst.itemview.box.BoxItemConferenceView;
import com.nortator.xst.itemview.box.BoxItemProjectView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BoxTotalFragment extends BoxBaseFragment {

    /**
     * Created in initRecyclerView; refreshItems and the success callback both depend on it being
     * set first.
     */
    private MultiTypeAdapter adapter;

    /**
     * Rebuilt in place from boxArray by every refreshItems call; the same list instance is handed
     * to the adapter each time.
     */
    private List<Object> boxItems;

    /**
     * 对应的Json
     */
    private JSONArray boxArray;
    /**
     * Set only by lazyLoad and cleared by both request callbacks, so a second lazyLoad is ignored
     * until the pending request answers.
     */
    private boolean loading = false;

    @Override
    public void initRecyclerView() {
        // Each bean class is bound to one item view, so the adapter picks a row layout from the
        // runtime class of each item in boxItems.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MultiTypeAdapter();
        BoxItemProjectView projectView = new BoxItemProjectView();
        BoxItemConferenceView conferenceView = new BoxItemConferenceView();
        BoxItemCompetitionView competitionView = new BoxItemCompetitionView();
        // The cast throws ClassCastException if the host activity is not a BaseMenuActivity.
        projectView.setActivity((BaseMenuActivity) getActivity());
        conferenceView.setActivity((BaseMenuActivity) getActivity());
        competitionView.setActivity((BaseMenuActivity) getActivity());
        adapter.register(ProjectBoxBean.SubjectsBean.class, projectView);
        adapter.register(BoxConferenceBean.ConferenceBean.class, conferenceView);
        adapter.register(BoxCompetitionBean.CompetitionsBean.class, competitionView);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 0: 进行中, 1: 已结束
     */
    private int status = 0;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The raw array is saved rather than the beans, so restoring only needs to parse it and
        // rebuild the rows.
        outState.putString("boxbean", JSON.toJSONString(boxArray));
        outState.putInt("status", status);
    }
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState!=null){
            String json = savedInstanceState.getString("boxbean");
            // Status is restored before refreshItems so the beans and the count text use the saved
            // tab.
            status = savedInstanceState.getInt("status");
            boxArray = JSON.parseArray(json);
            refreshItems();
        }
    }

    /**
     * 根据Json重新刷新Items对象
     */
    private void refreshItems() {

        // A restore can arrive before any data was loaded, or before the adapter exists; either
        // case leaves the list untouched.
        if (boxArray == null || adapter == null) {
            return;
        }
        if (boxItems == null) boxItems = new ArrayList<>();
        boxItems.clear();

        /**解析活动箱json对象*/
        for (int i = 0; i < boxArray.size(); i++) {
            // Elements whose type is not one of the three handled values are skipped and produce
            // no row.
            JSONObject boxObject = (JSONObject) boxArray.get(i);
            String type = boxObject.getString("type");

            /**如果是课题*/
            if ("subject".equals(type)) {
                /**转换成实体类*/
                ProjectBoxBean.SubjectsBean subjects = JSON.toJavaObject(boxObject.getJSONObject("data"), ProjectBoxBean.SubjectsBean.class);
                subjects.setIsGoing(status);
                // The last flag checks the array index, not the item count. For example, with
                // [subject, conference, other], two rows are shown and neither is flagged last,
                // because the final element was skipped.
                if (i == boxArray.size() - 1) {
                    subjects.setTheLast(true);
                }
                /**实体类添加进activityitems*/
                boxItems.add(subjects);
            /**如果是会议*/
            } else if ("conference".equals(type)) {
                BoxConferenceBean.ConferenceBean conference = JSON.toJavaObject(boxObject.getJSONObject("data"), BoxConferenceBean.ConferenceBean.class);
                conference.setIsGoing(status);
                if (i == boxArray.size() - 1) {
                    conference.setTheLast(true);
                }
                /**实体类添加进activityitems*/
                boxItems.add(conference);
            /**如果是竞赛*/
            } else if ("competition".equals(type)) {
                BoxCompetitionBean.CompetitionsBean competitionsBean = JSON.toJavaObject(boxObject.getJSONObject("data"), BoxCompetitionBean.CompetitionsBean.class);
                competitionsBean.setIsGoing(status);
                if (i == boxArray.size() - 1) {
                    competitionsBean.setTheLast(true);
                }
                /**实体类添加进activityitems*/
                boxItems.add(competitionsBean);
            }
        }

        if (status == 0) {
            // The count shows the number of rows actually built, which can be smaller than the
            // array size when unknown types are skipped.
            countView.setText(String.format(getString(R.string.box_activity_going_num), boxItems.size()));
        } else {
            countView.setText(String.format(getString(R.string.box_activity_end_num), boxItems.size()));
        }
        adapter.setItems(boxItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadData(final boolean isRefresh) {
        if (refreshLayout == null) {
            return;
        }

        // A refresh (isRefresh true) shows the loading overlay; any other load shows the
        // pull-to-refresh spinner instead.
        if (!isRefresh) {
            refreshLayout.setRefreshing(true);
        } else {
            showLoading();
        }

        RequestParams requestParams = ConstantApi.createParams(this);
        ConstantApi.setCacheTime(requestParams, 36000);

        // The server filters by the current status, so each tab switch needs a new request.
        requestParams.addFormDataPart("status", status);

        HttpRequest.get(ConstantApi.URL_BOX_LIST, requestParams, new RequestCallback("活动箱total:") {
            @Override
            public void onSuccess(JSONObject object) {
                // The overlay is hidden only when this load opened it, mirroring the choice made
                // before the request.
                if (isRefresh) {
                    hideLoading();
                }
                loading = false;
                refreshLayout.setRefreshing(false);
                if (ConstantApi.isSuccess(object)) {
                    // The old rows are dropped before boxArray is replaced, so the adapter never
                    // shows items from the previous response.
                    adapter.setItems((List) null);
                    boxArray = object.getJSONArray("data");

                    if (boxArray.size() == 0) {
                        // The spinner has already been stopped above, so returning here when the
                        // view is gone still leaves the loading state reset.
                        if (getView() == null) return;
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);

                        AppCompatTextView emptytip = getView().findViewById(R.id.empty_tip);
                        AppCompatButton button = getView().findViewById(R.id.box_empty_join);

                        // Only the going tab offers the join button; the ended tab hides it and
                        // shows only a tip.
                        if (status == 0) {
                            getView().findViewById(R.id.box_empty_join).setVisibility(View.VISIBLE);
                            emptytip.setText("还没有活动，快去参加吧!");
                            button.setText("去参加活动");
                        } else {
                            getView().findViewById(R.id.box_empty_join).setVisibility(View.GONE);
                            emptytip.setText("没有已结束的活动");
                        }

                        if (status == 0) {
                            countView.setText(String.format(getString(R.string.box_activity_going_num), 0));
                        } else {
                            countView.setText(String.format(getString(R.string.box_activity_end_num), 0));
                        }
                        return;
                    }

                    /**防止使用后activity已经finish*/
                    if (getActivity() != null) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        // The layout animation is attached before the rows are rebuilt, then
                        // scheduled afterwards, so the new rows animate in together.
                        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(),
                                R.anim.layout_animation_alpha);
                        recyclerView.setLayoutAnimation(controller);

                        refreshItems();

                        recyclerView.scheduleLayoutAnimation();
                    }
                } else if (ConstantApi.isLoginExpired(object)) {
                    // Clears the login state, opens login and shows the toast only when
                    // DoubleUtils.isFastClick returns false and the activity still exists. Other
                    // unsuccessful responses change nothing except stopping the loaders.
                    if (!DoubleUtils.isFastClick() && getActivity() != null) {
                        BaseMenuActivity activity = (BaseMenuActivity) getActivity();
                        activity.clearLoginState();
                        activity.openLogin();
                        showToast(R.string.login_state_expire);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                if (isRefresh) {
                    hideLoading();
                }
                // The same resets as onSuccess, so a failed request still releases the lazyLoad
                // guard and the spinner.
                loading = false;
                refreshLayout.setRefreshing(false);
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).showToast(getString(R.string.network_server_failure),R.drawable.ic_toast_failed);
                }
            }
        });
    }


    @Override
    public void lazyLoad() {
        if (!loading) {
            loading = true;
            if (getActivity() != null) {
                // The cache is saved with null before each guarded lazy load.
                CacheUtils.save(getActivity(), null);
            }
            loadData(false);
        }
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Manual refresh takes the overlay path of loadData.
        loadData(true);
    }

    @Override
    public void onClick(View v) {
        if (R.id.box_empty_join == v.getId()) {
            /**跳转到主页*/
            if (getActivity() != null && MemberManager.getInstance().checkLogin((BaseMenuActivity) getActivity(), "")) {
                /**有可能是在HomePageActivity跳转过来, 那么只需要跳转Frg就行, 否则需要结束这个Activty的所有其他Activity*/
                if (getActivity() != null && getActivity() instanceof MyProjectBoxActivity) {
                    HomeTabChange tabChange = new HomeTabChange();
                    tabChange.setIndex(0);
                    EventBus.getDefault().post(tabChange);

                    Iterator<Activity> iterator = ActivityStack.getActivities().iterator();
                    while (iterator.hasNext()) {
                        Activity next = iterator.next();
                        if (next != null && !(next instanceof HomePageActivity)) {
                            iterator.remove();
                            next.finish();
                        }
                    }
                } else {
                    // Otherwise only the tab-change event is posted.
                    HomeTabChange tabChange = new HomeTabChange();
                    tabChange.setIndex(0);
                    EventBus.getDefault().post(tabChange);
                }
            }

        } else if (R.id.popup_top == v.getId()) {
            // Choosing the tab that is already shown does not reload, but the popup is dismissed
            // either way.
            if (status != 0) {
                status = 0;
                statusView.setTextOnly("进行中");
                loadData(false);
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } else if (R.id.popup_bottom == v.getId()) {
            // Same as the top entry, for status 1.
            if (status != 1) {
                status = 1;
                statusView.setTextOnly("已结束");
                loadData(false);
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**初始化EventBus*/
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Failures while unregistering are only printed, so onDestroy always completes.
            EventBus.getDefault().unregister(this);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 认证状态改变重新刷新
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUserStateChanged(UserStateChangeEvent event) {
        // POSTING mode runs the handler on the thread that posted the event, so loadData and its
        // view calls run there.
        loadData(false);
    }

    /**
     * 取消，参加课题事件
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onJoinOrCancelEvent(JoinOrCancelEvent event) {
        // Joining or cancelling may change which activities belong in the list, so the current
        // status is fetched again.
        loadData(false);
    }
}
