/*
 * Shows the user's conferences in a list, filtered by an ongoing or ended status that the user
 * picks from a popup. tryLazyLoad first binds the item views to the adapter and recycler view.
 * lazyLoad and lazyLoad2 then call loadData, which requests the list for the current status.
 * loadData either fills the adapter with the conferences plus a trailing footer marker, or shows
 * an empty layout with status-specific text. The loading flag blocks overlapping manual refreshes
 * and is cleared in both callback paths. EventBus subscriptions, active from onCreate until
 * onDestroy, trigger reloads when the login state changes or a join or cancel event of type 2
 * arrives.
 */
package com.nortator.xst.minebox;

import android.app.Activity;
import android.os.Bundle;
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
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.databean.BoxConferenceBean;
import com.nortator.xst.event.JoinOrCancelEvent;
import com.nortator.xst.itemview.box.BoxItemConferenceView;
import com.nortator.xst.itemview.box.SearchBottomItemView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


public class BoxConferenceFragment extends BoxBaseFragment {


    /**
     * 数据适配
     */
    private MultiTypeAdapter adapter = new MultiTypeAdapter();

    /**
     * 加载中
     */
    private boolean loading = false;

    /**
     * Last parsed response. It is replaced on each successful load and read only inside the
     * response callback.
     */
    private BoxConferenceBean conferenceData;

    /**
     * 会议状态，0：进行中；1：已结束
     */
    private int conferenceStatus = 0;

    /**
     * Registers one view for ConferenceBean rows and one for Integer items, which become the
     * footer row. This must run before loadData sets items, so the adapter can map each item class
     * to a view. Both casts expect the host activity to be a BaseMenuActivity.
     */
    @Override
    public void tryLazyLoad() {
        BoxItemConferenceView conferenceView = new BoxItemConferenceView();
        conferenceView.setActivity((BaseMenuActivity) getActivity());
        adapter.register(BoxConferenceBean.ConferenceBean.class, conferenceView);
        adapter.register(Integer.class, new SearchBottomItemView((BaseMenuActivity) getActivity()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadData(final boolean useSkeleton) {
        // Without the refresh layout the view is not ready, so no request is made.
        if (refreshLayout == null) {
            return;
        }

        // A skeleton load shows placeholder content; any other load shows the pull-to-refresh
        // spinner instead.
        if (!useSkeleton) {
            refreshLayout.setRefreshing(true);
        } else {
            showSkeleton();
        }

        RequestParams params = ConstantApi.createRequestParams(this);
        // Sets a cache lifetime of 3600 * 10 = 36000 seconds, that is ten hours; lazyLoad2 calls
        // CacheUtils.clearCache before its reload.
        ConstantApi.withCacheControl(params, 3600 * 10);
        // Status 0 requests ongoing conferences, and status 1 requests ended ones.
        params.addFormDataPart("conference_status", conferenceStatus);

        HttpRequest.get(ConstantApi.MY_CONFERENCE_URL, params, new ApiResponseCallback("活动箱total:") {
            @Override
            public void handleJson(JSONObject result) {
                if (useSkeleton) {
                    hideSkeleton();
                }
                // The flag and the refresh state are reset before the result is inspected, so
                // every response ends the spinner and allows the next manual refresh.
                loading = false;
                resetTopAndRefresh();
                if (ConstantApi.isSuccess(result)) {
                    // Old rows are cleared before parsing, so a failed parse or an empty result
                    // cannot leave the previous status's rows on screen.
                    adapter.setItems(null).notifyDataSetChanged();
                    try {
                        JSONObject data = result.getJSONObject("data");
                        conferenceData = JSON.toJavaObject(data, BoxConferenceBean.class);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        return;
                    }
                    if (conferenceData.getConferences().size() == 0) {
                        // The fragment may have been detached while the request was running;
                        // getView and getString need it attached, so the UI is left alone.
                        if (getActivity() == null || getView() == null) {
                            return;
                        }
                        emptyLayout.setVisibility(View.VISIBLE);
                        AppCompatTextView tipText = getView().findViewById(R.id.empty_tip);
                        AppCompatButton jumpToVideo = getView().findViewById(R.id.box_empty_join);
                        // Only the ongoing view offers the join button. The ended view hides it
                        // and shows a plain tip.
                        if (conferenceStatus == 0) {
                            getView().findViewById(R.id.box_empty_join).setVisibility(View.VISIBLE);
                            tipText.setText("还没有会议，快去参加吧!");
                            jumpToVideo.setText("去参加会议");
                        } else {
                            getView().findViewById(R.id.box_empty_join).setVisibility(View.GONE);
                            tipText.setText("没有已结束的会议");
                        }

                        recyclerView.setVisibility(View.GONE);
                        if (conferenceStatus == 0) {
                            // The title count is formatted as 0 to match the empty list.
                            titleBar.setText(String.format(getString(R.string.box_conference_going_num), 0));
                        } else {
                            titleBar.setText(String.format(getString(R.string.box_conference_end_num), 0));
                        }
                        return;
                    }
                    if (getActivity() != null) {
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        // The animation is attached before the items change, and
                        // scheduleLayoutAnimation below then plays it over the new rows.
                        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_alpha);
                        recyclerView.setLayoutAnimation(controller);

                        if (conferenceStatus == 0) {
                            titleBar.setText(String.format(getString(R.string.box_conference_going_num), conferenceData.getConferences().size()));
                        } else {
                            titleBar.setText(String.format(getString(R.string.box_conference_end_num), conferenceData.getConferences().size()));
                        }

                        // Copies the requested status into every bean through setIsGoing, so each
                        // row can read it.
                        for (BoxConferenceBean.ConferenceBean bean : conferenceData.getConferences()) {
                            bean.setIsGoing(conferenceStatus);
                        }
                        List<Object> items = new ArrayList<>();
                        items.addAll(conferenceData.getConferences());
                        // The Integer 2 is the footer marker and maps to SearchBottomItemView. For
                        // example, 3 conferences produce 4 adapter items, while the title still
                        // shows 3.
                        items.add(2);
                        adapter.setItems(items).notifyDataSetChanged();

                        recyclerView.scheduleLayoutAnimation();
                    }

                } else if (ConstantApi.isSessionExpired(result) && !DoubleUtils.isDoubleClick() &&
                        getActivity() != null) {
                    ((BaseMenuActivity) getActivity()).logout();
                    // Reached only for an expired-session response, when the DoubleUtils check
                    // passes and the fragment is attached. Any other unsuccessful response leaves
                    // the current list unchanged.
                    showToast(R.string.login_state_expire);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // Network or server failure; the same cleanup as the success path runs before the
                // failure toast.
                super.onFailure(errorCode, message);
                if (useSkeleton) {
                    hideSkeleton();
                }
                loading = false;
                resetTopAndRefresh();
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).showIconToast(getString(R.string.network_server_failure), R.drawable.ic_toast_failed);
                }
            }
        });
    }


    @Override
    public void lazyLoad2() {
        // Drops a manual refresh while one is still marked as loading; the flag is cleared in
        // handleJson or onFailure.
        if (loading) {
            return;
        }
        loading = true;
        if (getActivity() != null) {
            CacheUtils.clearCache(getActivity(), null);
        }
        loadData(false);
    }

    @Override
    public void lazyLoad() {
        // The first visible load uses the skeleton and does not set the loading flag.
        super.lazyLoad();
        loadData(true);
    }

    @Override
    public void onClick(View v) {
        // The empty-state join button navigates only when requireLogin returns true.
        if (R.id.box_empty_join == v.getId()) {
            if (getActivity() != null && MemberManager.getInstance().requireLogin(((BaseMenuActivity) getActivity()), "")) {
                // Inside MyProjectBoxActivity, this posts tab index "3" and finishes every stacked
                // activity except HomePageActivity. It uses iterator.remove so the list can be
                // changed while it is walked.
                if (getActivity() != null && getActivity() instanceof MyProjectBoxActivity) {
                    HomeTabChange homeTabChange = new HomeTabChange();
                    homeTabChange.setIndex("3");
                    EventBus.getDefault().post(homeTabChange);
                    Iterator<Activity> iterator = ActivityStack.getActivities().iterator();
                    while (iterator.hasNext()) {
                        Activity element = iterator.next();
                        if (element != null && !(element instanceof HomePageActivity)) {
                            iterator.remove();
                            element.finish();
                        }
                    }
                } else {
                    // From any other host, this posts tab "1" with child tab "1" and finishes no
                    // activities.
                    HomeTabChange change = new HomeTabChange();
                    change.setIndex("1");
                    change.setChildTab("1");
                    EventBus.getDefault().post(change);
                }
            }
        } else if (R.id.popup_top == v.getId()) {
            // The top popup entry selects ongoing. It reloads only if the status actually changes,
            // and the popup is dismissed either way.
            if (conferenceStatus != 0) {
                conferenceStatus = 0;
                statusSwitch.setTextOnly("进行中");

                loadData(false);
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } else if (R.id.popup_bottom == v.getId()) {
            // The bottom popup entry selects ended, following the same rules as the top entry.
            if (conferenceStatus != 1) {
                conferenceStatus = 1;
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregistering in onDestroy, so events reach the
        // fragment for its whole lifetime, not only while visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // Any exception from unregistering is printed and swallowed, so onDestroy always
            // completes.
            EventBus.getDefault().unregister(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * POSTING delivers the event on the thread that posted it. The list is reloaded only when
     * MemberManager reports a valid member.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUserStateChanged(UserStateChangeEvent e) {
        if (MemberManager.getInstance().isMemberValid()) {
            loadData(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onJoinOrCancelEvent(JoinOrCancelEvent e) {
        // Only events of type 2 reload the list; all other types are ignored.
        if (e.getType() == 2) {
            loadData(false);
        }
    }

}
