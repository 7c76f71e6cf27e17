/*
 * Shows the user's competitions in the box screen, filtered by a status of 0 or 1 that the popup
 * menu switches (0 ongoing, 1 ended). Each load sends that status to the competition endpoint; the
 * callback ends the skeleton or spinner, then fills the adapter with the competitions plus one
 * trailing Integer rendered by the bottom view, or shows an empty state with status-specific text.
 * Login changes and join or cancel events of type 3 trigger reloads through the event bus,
 * registered in onCreate and unregistered in onDestroy. The empty-state button routes to a home
 * tab that depends on whether the host is the project box activity.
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
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.BaseMenuActivity;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.share.activity.MyProjectBoxActivity;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;
import com.nortator.xst.databean.BoxCompetitionBean;
import com.nortator.xst.event.JoinOrCancelEvent;
import com.nortator.xst.itemview.box.BoxItemCompetitionView;
import com.nortator.xst.itemview.box.SearchBottomItemView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BoxCompetitionFragment extends BoxBaseFragment {

    /**
     * Holds competition beans and one trailing Integer; the adapter picks the registered view by
     * item class.
     */
    private com.nortator.procalendar.mutitype.MultiTypeAdapter adapter = new com.nortator.procalendar.mutitype.MultiTypeAdapter();

    /**
     * Last parsed response, replaced on each successful parse.
     */
    private BoxCompetitionBean competitionData;

    /**
     * Checked only by lazyLoad2, so a second pull during a running refresh does nothing; both
     * callbacks clear it, and other loadData callers ignore it.
     */
    private boolean loading = false;

    /**
     * Sent with each request and changed only through the popup items.
     */
    private int competitionStatus = 0;

    @Override
    public void tryLazyLoad() {
        // Registration happens once, because the base calls this only when the root view is first
        // inflated.
        BoxItemCompetitionView boxItemCompetitionView = new BoxItemCompetitionView();
        boxItemCompetitionView.setActivity((BaseMenuActivity) getActivity());
        adapter.register(BoxCompetitionBean.CompetitionsBean.class, boxItemCompetitionView);
        adapter.register(Integer.class, new SearchBottomItemView((BaseMenuActivity) getActivity()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        loadData(true);
    }

    @Override
    public void lazyLoad2() {
        if (!loading) {
            loading = true;
            if(getActivity()!=null) {
                CacheUtils.clearCache(getActivity(), null);
            }
            loadData(false);
        }
    }

    @Override
    public void loadData(boolean initLoad) {
        // refreshLayout is null before onCreateView, which can happen when a bus event arrives
        // early; the load is then skipped.
        if (refreshLayout == null) {
            return;
        }
        // A first load shows the skeleton; later loads show the refresh spinner instead.
        if (!initLoad) {
            refreshLayout.setRefreshing(true);
        } else {
            showSkeleton();
        }



        if (!initLoad && getActivity() != null) {
            CacheUtils.clearCache(getActivity(), null);
        }
        RequestParams params = ConstantApi.createRequestParams(this);
        ConstantApi.withCacheControl(params, 36000);
        params.addFormDataPart("competition_status", competitionStatus);
        HttpRequest.get(ConstantApi.MY_COMPETITION_URL, params, new ApiResponseCallback("活动箱total:") {

            @Override
            public void handleJson(JSONObject result) {
                // The skeleton, loading flag, top layout and spinner are reset before the result
                // is inspected, so no outcome leaves the screen in a loading state.
                if (initLoad) {
                    hideSkeleton();
                }
                loading = false;
                resetTopAndRefresh();
                if (ConstantApi.isSuccess(result)) {
                    // Empties the list before parsing so old rows do not stay visible after a bad
                    // or empty response.
                    adapter.setItems(null).notifyDataSetChanged();
                    try {
                        JSONObject jo = result.getJSONObject("data");
                        competitionData = JSON.toJavaObject(jo, BoxCompetitionBean.class);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);

                        return;
                    }

                    // Expects getCompetitions to be non-null; an empty list switches to the empty
                    // state.
                    if (competitionData.getCompetitions().size() == 0) {
                        // The lookups below need the fragment's view; without it the empty state
                        // is left unfilled.
                        if (getActivity() == null || getView() == null) {
                            return;
                        }
                        emptyLayout.setVisibility(View.VISIBLE);
                        final AppCompatTextView emptyTip = getView().findViewById(R.id.empty_tip);
                        final AppCompatButton emptyBtn = getView().findViewById(R.id.box_empty_join);

                        // Only status 0 offers the join button; status 1 hides it and changes only
                        // the tip.
                        if (competitionStatus == 0) { //0是进行中，1是已结束
                            getView().findViewById(R.id.box_empty_join).setVisibility(View.VISIBLE);
                            emptyTip.setText("还没有竞赛，快去参加吧!");
                            emptyBtn.setText("去参加竞赛");
                        } else {
                            getView().findViewById(R.id.box_empty_join).setVisibility(View.GONE);
                            emptyTip.setText("没有已结束的竞赛");
                        }

                        recyclerView.setVisibility(View.GONE);

                        // The title shows a count of 0 in the format for the current status.
                        if (competitionStatus == 0) { //0是进行中，1是已结束
                            titleBar.setText(String.format(getString(R.string.box_competition_going_num), 0));
                        } else {
                            titleBar.setText(String.format(getString(R.string.box_competition_end_num), 0));
                        }

                        return;
                    }

                    if (getActivity() != null) {

                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        // The layout animation plays once per load, started by
                        // scheduleLayoutAnimation after the items are set.
                        LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_alpha);
                        recyclerView.setLayoutAnimation(layoutAnimationController);

                        if (competitionStatus == 0) { //0是进行中，1是已结束
                            // The count covers competitions only, not the trailing bottom item.
                            titleBar.setText(String.format(getString(R.string.box_competition_going_num), competitionData.getCompetitions().size()));
                        } else {
                            titleBar.setText(String.format(getString(R.string.box_competition_end_num), competitionData.getCompetitions().size()));
                        }


                        for (BoxCompetitionBean.CompetitionsBean bean : competitionData.getCompetitions()) {
                            // Stamps each bean with the competitionStatus current when the
                            // response arrives.
                            bean.setIsGoing(competitionStatus);
                        }

                        List<Object> items = new ArrayList<>();
                        items.addAll(competitionData.getCompetitions());
                        // Example: 4 competitions give 5 adapter items, the Integer 3 last, while
                        // the title still reads 4.
                        items.add(3);
                        adapter.setItems(items).notifyDataSetChanged();
                        recyclerView.scheduleLayoutAnimation();
                    }

                } else if (ConstantApi.isSessionExpired(result)) {
                    // Skipped when isDoubleClick reports true or the fragment is detached;
                    // otherwise logs out and shows the expiry toast.
                    if (!DoubleUtils.isDoubleClick() && getActivity() != null) {
                        ((BaseMenuActivity) getActivity()).logout();
                        showToast(R.string.login_state_expire);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A network failure resets the same loading state as a response and then shows a
                // failure toast while attached.
                super.onFailure(errorCode, msg);
                if (initLoad) {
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
    public void onClick(View v) {
        if (R.id.box_empty_join == v.getId()) {
            // Continues only when requireLogin returns true.
            if (getActivity() != null && MemberManager.getInstance().requireLogin((BaseMenuActivity) getActivity(), "")) {
                // From the project box activity, posts tab index 3 and finishes every tracked
                // activity except the home page, removing each through the iterator so the
                // collection is not changed behind the loop.
                if (getActivity() != null && getActivity() instanceof MyProjectBoxActivity) {
                    HomeTabChange tabChange = new HomeTabChange();
                    tabChange.setIndex("3");
                    EventBus.getDefault().post(tabChange);
                    Collection<? extends Activity> acts = ActivityStack.getActivities();
                    Iterator<? extends Activity> it = acts.iterator();
                    while (it.hasNext()) {
                        Activity act = it.next();
                        if (act != null && !(act instanceof HomePageActivity)) {
                            it.remove();
                            act.finish();
                        }
                    }
                } else {
                    // From any other host, posts tab 1 with child tab 2 and leaves activities
                    // open.
                    HomeTabChange tabChange = new HomeTabChange();
                    tabChange.setIndex("1");
                    tabChange.setChildTab("2");
                    EventBus.getDefault().post(tabChange);
                }

            }
        } else if (R.id.popup_top == v.getId()) {
            // Reloads only when the status actually changes; choosing the current status just
            // closes the popup. Example: status 1, tap the top item, status becomes 0, the label
            // updates and loadData(false) shows the spinner.
            if (competitionStatus != 0) {
                competitionStatus = 0;
                statusSwitch.setTextOnly("进行中");
                loadData(false);
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }

        } else if (R.id.popup_bottom == v.getId()) {
            if (competitionStatus != 1) {
                competitionStatus = 1;
                statusSwitch.setTextOnly("已结束");
                loadData(false);
            }

            if (popupWindow != null) {
                popupWindow.dismiss();
            }

        } else {
            // Other ids, including the status switch and watch text, go to the base, which opens
            // the status menu.
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onCreateView, so events can arrive while there is no
        // view; loadData then returns early.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Errors while unregistering are printed and ignored.
            EventBus.getDefault().unregister(BoxCompetitionFragment.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTING runs the handler on the poster's thread; it reloads only when the member is valid
     * after the change.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUserStateChanged(UserStateChangeEvent o) {
        if (MemberManager.getInstance().isMemberValid()) {
            loadData(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onJoinOrCancelEvent(JoinOrCancelEvent o) {
        // Only type 3 events reload this list.
        if (o.getType() == 3) {
            loadData(false);
        }
    }
}
