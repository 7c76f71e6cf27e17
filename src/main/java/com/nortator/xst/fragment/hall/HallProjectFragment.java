/*
 * Shows the project hall tab. On lazy load it builds a HallProjectAdapter, fetches the subject
 * list over HTTP in loadData, and sends item clicks to the project detail screen. The fragment
 * registers with EventBus in onCreate and unregisters in onDestroy; in between, user-state,
 * tag-filter and join events each trigger a reload. loadData shows either the skeleton (refresh)
 * or the pull-to-refresh spinner (no refresh), and both response callbacks undo the same one. A
 * successful reply fills the adapter or shows the hall empty view, while a failed request shows
 * the base empty view.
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
import com.nortator.procalendar.databean.ProjectHallBean;
import com.nortator.procalendar.event.TagFilterChanged;
import com.nortator.procalendar.event.UserStateChangeEvent;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.ProjectDetailShareActivity;
import com.nortator.xst.R;
import com.nortator.xst.event.JoinOrCancelEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HallProjectFragment extends HallBaseTabFragment {

    HallBaseAdapter adapter;
    ProjectHallBean hallData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void tryLazyLoad() {
        // Builds a fresh adapter on each lazy load; its listener forwards item clicks to
        // onItemClicked.
        adapter = new HallProjectAdapter(activity, new PerformItemListener<String>() {
            @Override
            public void onItem(int which, String data) {
                onItemClicked(which, data);
            }
        });
        // The scroll listener is created only once and kept in the inherited field for later
        // loads.
        if (scrollListener == null) {
            scrollListener = new LoadMoreScrollListener();
        }
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
        // Rewords the shared hall empty view's title and button for the project hall.
        AppCompatTextView titleEmptyProject = ((AppCompatTextView) hallEmptyView.findViewById(R.id.base_title));
        titleEmptyProject.setText(R.string.search_project_empty_tip);
        AppCompatButton buttonEmptyProject = ((AppCompatButton) hallEmptyView.findViewById(R.id.hall_empty_button));
        buttonEmptyProject.setText(R.string.serach_project_empty_uploadbtn);
    }

    @Override
    void onItemClicked(int which, String data) {
        // ITEM_CLICK_CODE comes from the adapter's onClick and data is the clicked subject's id;
        // nothing happens when activity is null.
        if (which == HallBaseAdapter.ITEM_CLICK_CODE && activity != null){
            Intent intent = new Intent(activity, ProjectDetailShareActivity.class);
            intent.putExtra("project_id", data);
            intent.putExtra("activity_type", "home");
            activity.startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Wraps unregister so that an exception thrown by it is only printed.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    HallBaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    void loadData(final boolean refresh) {
        // Returns early when the inherited refreshLayout is not set, so no request is sent.
        if (refreshLayout == null)
            return;
        if (refresh) {
            showSkeleton();
        }
        RequestParams params = ConstantApi.createRequestParams(activity);
        ConstantApi.withCacheControl(params, 36000);
        // A non-refresh load shows the spinner; a refresh relies on the skeleton shown above
        // instead.
        if (!refresh && refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        HttpRequest.get(ConstantApi.SUBJECTS_URL, params, new ApiResponseCallback("拉取课题大厅的数据") {
            @Override
            public void handleJson(JSONObject json) {
                // Each callback undoes whichever indicator this call showed, and a non-refresh
                // load also clears loaded.
                if (!refresh && refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                    loaded = false;
                }
                if (refresh) {
                    hideSkeleton();
                }
                if (ConstantApi.isSuccess(json)) {
                    // A data object that cannot be mapped to ProjectHallBean shows the hall empty
                    // view instead of the list.
                    try {
                        JSONObject data = json.getJSONObject("data");
                        hallData = data.toJavaObject(ProjectHallBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showHallEmptyView();
                        return;
                    }
                    // An empty subject list also shows the hall empty view, not the base one.
                    if (hallData.getSubjects().size() == 0) {
                        showHallEmptyView();
                        return;
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    baseEmptyView.setVisibility(View.GONE);
                    hallEmptyView.setVisibility(View.GONE);

                    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_alpha);
                    recyclerView.setLayoutAnimation(controller);
                    // With two or fewer subjects, the footer switches to the upload state before
                    // setItems so it renders with the upload button. With more subjects the state
                    // stays as it was.
                    if (hallData.getSubjects().size() <= 2) {
                        adapter.setState(HallBaseAdapter.STATE_UPLOAD);
                    }
                    adapter.setItems(hallData.getSubjects());
                    // The alpha layout animation set above runs on the next layout pass, after the
                    // new items are applied.
                    recyclerView.scheduleLayoutAnimation();
                } else {
                    // A reply that is not a success shows the server's message in a failure toast
                    // and leaves the current views unchanged.
                    activity.showIconToast(json.getString("message"), R.drawable.ic_toast_failed);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                super.onFailure(statusCode, responseBody);
                if (!refresh && refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                    loaded = false;
                }
                if (refresh) {
                    hideSkeleton();
                }
                // A network or server failure shows the base empty view, unlike the hall empty
                // view used when there is no data.
                showBaseEmptyView();
                activity.showIconToast(activity.getString(R.string.network_server_failure), R.drawable.ic_toast_failed);
            }
        });
    }

    /**
     * Runs on the posting thread and reloads with the spinner rather than the skeleton, as do the
     * two handlers below.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUserStateChanged(UserStateChangeEvent event) {
        loadData(false);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onTagFilterChanged(TagFilterChanged event) {
        loadData(false);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onJoinOrCancelEvent(JoinOrCancelEvent event) {
        // Only join events of type 1 reload the list; other types are ignored.
        if (event.getType() == 1)
            loadData(false);
    }
}
