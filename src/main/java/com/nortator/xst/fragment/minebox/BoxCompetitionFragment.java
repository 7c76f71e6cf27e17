/*
 * Fetches competitions from ConstantApi.URL_BOX_COMPETITION filtered by a status of 0 or 1. It
 * shows them in the inherited RecyclerView, or shows an empty view with a tip and a zero count
 * when the list comes back empty. Loads are started by loadOnce, pull-to-refresh, the status popup
 * in onClick and two EventBus events, and every one of them goes through loadData. The response
 * callback parses the reply into box and feeds the adapter. The status field is shared by the
 * request, the adapter and the empty-state text, and it is saved with box across instance state.
 * initList must run before loadData, because loadData uses the adapter that initList creates.
 */
package com.nortator.xst.fragment.minebox;

import android.app.Activity;
import android.content.Intent;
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
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.ActivityCollector;
import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.listener.RequestCallback;
import com.nortator.baselib.utils.CacheUtils;
import com.nortator.baselib.utils.DoubleUtils;
import com.nortator.procalendar.event.HomeTabChange;
import com.nortator.procalendar.event.UserStateChangeEvent;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.MyProjectBoxActivity;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.activity.CompetitionDetailShareActivity;
import com.nortator.xst.databean.BoxCompetitionBean;
import com.nortator.xst.event.JoinOrCancelEvent;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 活动盒子
 */
public class BoxCompetitionFragment extends BoxBaseFragment {
    /**
     * Created in initList; loadData and onViewStateRestored push the current status and list into
     * it.
     */
    private BoxCompetitionAdapter adapter;
    /**
     * Set by loadOnce and cleared by both request callbacks, so a second loadOnce while a request
     * is pending does nothing; loadData called directly neither checks nor sets it.
     */
    private boolean loading = false;
    /**
     * Sent as competition_status. onClick only ever sets 0 or 1: 0 selects the going_num count
     * string and shows the join button when the list is empty, and 1 selects the end_num string.
     */
    private int status = 0;
    /**
     * Last parsed response; null until a parse succeeds.
     */
    private BoxCompetitionBean box;

    @Override
    public void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the status at creation; later changes reach it through setStatus in
        // loadData.
        adapter = new BoxCompetitionAdapter(getActivity(), status, new PerformItemListener<String>() {
            @Override
            public void onPerformItem(int type, String content) {
                // Only item action type 127 is handled. Its content becomes the project_id extra,
                // and the detail screen is started for result on the host activity with request
                // code 2222, so the result goes to the activity rather than to this fragment.
                if (type == 127 && getActivity() != null) {
                    Intent intent = new Intent(getActivity(), CompetitionDetailShareActivity.class);
                    intent.putExtra("project_id", content);
                    getActivity().startActivityForResult(intent, 2222);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("boxbean", box);
        outState.putInt("status", status);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // The adapter is refilled only if initList has already created it; otherwise the
            // restored list shows nothing until the next load.
            box = savedInstanceState.getParcelable("boxbean");
            status = savedInstanceState.getInt("status");
            if (adapter != null && box != null) {
                adapter.setData(box.getCompetitions());
            }
        }
    }

    @Override
    public void loadData(final boolean refresh) {
        // Without the refresh layout no request is made; past this point the adapter from initList
        // must exist.
        if (refreshLayout == null) {
            return;
        }
        adapter.setStatus(status);
        // refresh false (loadOnce, status switch, events) shows the swipe spinner, and refresh
        // true (onRefresh) calls showLoading instead. The callbacks hide the loading indicator
        // only when refresh is true, but they always stop the spinner.
        if (!refresh) {
            refreshLayout.setRefreshing(true);
        } else {
            showLoading();
        }

        RequestParams requestParams = ConstantApi.createParams(this);
        ConstantApi.setCacheTime(requestParams, 36000);
        requestParams.addFormDataPart("competition_status", status);

        RequestCallback requestCallback = new RequestCallback("\u6d3b\u52a8\u7bb1total:") {
            @Override
            public void onSuccess(JSONObject result) {
                if (refresh) {
                    hideLoading();
                }
                loading = false;
                refreshLayout.setRefreshing(false);
                if (ConstantApi.isSuccess(result)) {
                    // Old rows are cleared first, so a reply that fails to parse leaves no stale
                    // items.
                    adapter.setData(null);
                    try {
                        // getJSONObject throws ClassCastException when "data" is not an object;
                        // then only the empty view is shown, the tip and count stay unchanged, and
                        // box keeps its previous value.
                        JSONObject data = result.getJSONObject("data");
                        box = JSON.toJavaObject(data, BoxCompetitionBean.class);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        return;
                    }
                    // Example: status 1 with no items hides the join button, sets the tip text and
                    // formats the end_num string with 0.
                    if (box.getCompetitions().size() == 0) {
                        // findViewById needs getView, so a detached fragment stops here.
                        if (getActivity() == null || getView() == null) {
                            return;
                        }
                        emptyView.setVisibility(View.VISIBLE);
                        AppCompatTextView tipStr = getView().findViewById(R.id.empty_tip);
                        AppCompatButton joinButton = getView().findViewById(R.id.box_empty_join);
                        if (status == 0) {
                            getView().findViewById(R.id.box_empty_join).setVisibility(View.VISIBLE);
                            tipStr.setText("\u8fd8\u6ca1\u6709\u7ade\u8d5b\uff0c\u5feb\u53bb\u53c2\u52a0\u5427!");
                            joinButton.setText("\u53bb\u53c2\u52a0\u7ade\u8d5b");
                        } else {
                            getView().findViewById(R.id.box_empty_join).setVisibility(View.GONE);
                            tipStr.setText("\u6ca1\u6709\u5df2\u7ed3\u675f\u7684\u7ade\u8d5b");
                        }
                        recyclerView.setVisibility(View.GONE);

                        if (status == 0) {
                            countView.setText(String.format(getString(R.string.box_competition_going_num), 0));
                        } else {
                            countView.setText(String.format(getString(R.string.box_competition_end_num), 0));
                        }
                    } else {
                        // Example: three items with status 0 format the going_num string with 3.
                        // The fade animation is scheduled after setData so it plays over the new
                        // rows.
                        if (getActivity() != null) {
                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_alpha);
                            recyclerView.setLayoutAnimation(controller);

                            if (status == 0) {
                                countView.setText(String.format(getString(R.string.box_competition_going_num), box.getCompetitions().size()));
                            } else {
                                countView.setText(String.format(getString(R.string.box_competition_end_num), box.getCompetitions().size()));
                            }

                            adapter.setData(box.getCompetitions());
                            recyclerView.scheduleLayoutAnimation();
                        }
                    }
                } else if (ConstantApi.isLoginExpired(result) && !DoubleUtils.isFastDoubleClick() && getActivity() != null) {
                    BaseMenuActivity activity = (BaseMenuActivity) getActivity();
                    activity.logout();
                    activity.refreshUserState();
                    BoxCompetitionFragment.this.showToast(R.string.login_state_expire);
                }
            }

            @Override
            public void onFailure(int errType, String errMsg) {
                super.onFailure(errType, errMsg);
                if (refresh) {
                    hideLoading();
                }
                loading = false;
                // Clearing loading here as well keeps a failed request from blocking later
                // loadOnce calls.
                refreshLayout.setRefreshing(false);
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).showToast(getString(R.string.network_server_failure), R.drawable.ic_toast_failed);
                }
            }
        };
        HttpRequest.get(ConstantApi.URL_BOX_COMPETITION, requestParams, requestCallback);
    }

    @Override
    public void loadOnce() {
        if (!loading) {
            loading = true;
            if (getActivity() != null) {
                // The cache is cleared through CacheUtils only while the fragment is attached, but
                // the load runs either way.
                CacheUtils.clearCache(getActivity(), null);
            }
            loadData(false);
        }
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        loadData(true);
    }

    @Override
    public void onClick(View v) {
        // The empty-state join button does nothing unless MemberManager.checkLogin passes for the
        // host.
        if (R.id.box_empty_join == v.getId()) {
            if (getActivity() != null && MemberManager.getInstance().checkLogin((BaseMenuActivity) getActivity(), "")) {
                // Inside MyProjectBoxActivity this posts home tab 0, then finishes every non-null
                // activity from ActivityCollector other than HomePageActivity, removing each
                // through the iterator so the loop can continue; elsewhere only the tab event is
                // posted.
                if (getActivity() != null && getActivity() instanceof MyProjectBoxActivity) {
                    HomeTabChange event = new HomeTabChange();
                    event.setIndex(0);
                    EventBus.getDefault().post(event);

                    Iterator<Activity> ir = ActivityCollector.getActivities().iterator();
                    while (ir.hasNext()) {
                        Activity activity = ir.next();
                        if (activity != null && !(activity instanceof HomePageActivity)) {
                            ir.remove();
                            activity.finish();
                        }
                    }
                } else {
                    HomeTabChange even = new HomeTabChange();
                    even.setIndex(0);
                    EventBus.getDefault().post(even);
                }
            }
        } else if (R.id.popup_top == v.getId()) {
            // Reloads only when the status actually changes; the popup is dismissed either way.
            if (status != 0) {
                status = 0;
                statusView.setTextOnly("\u8fdb\u884c\u4e2d");
                loadData(false);
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } else if (R.id.popup_bottom == v.getId()) {
            if (status != 1) {
                status = 1;
                statusView.setTextOnly("\u5df2\u7ed3\u675f");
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
        // Registration lasts until onDestroy, so events can arrive while no view exists; in that
        // case loadData returns early on a null refreshLayout.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // An exception from unregister is only printed.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTING runs this on the posting thread, and loadData touches views on that same thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUserStateChanged(UserStateChangeEvent event) {
        loadData(false);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onJoinOrCancelEvent(JoinOrCancelEvent event) {
        // Only type 3 reloads this list.
        if (event.getType() == 3) {
            loadData(false);
        }
    }
}
