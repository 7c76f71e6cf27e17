/*
 * Loads the competition tag groups from the server, shows the tags of the first group in a
 * two-column grid, and sends the ids of the subscribed tags back when subscribe() is called.
 * requestTags fills filterData. refreshSelectAllState, selectAll and subscribe() all read the
 * subscribed flags of the TagsBean objects in groups.get(0). The select-all button's view tag
 * holds a Boolean meaning "every tag is subscribed now". It is recomputed whenever the adapter
 * reports action 662. subscribe() tells the listener 1 for success and 0 for failure.
 */
package com.nortator.xst.fragment.homefilter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.listener.RequestCallback;
import com.nortator.procalendar.databean.TagsBean;
import com.nortator.procalendar.dialog.DefaultProgressDialog;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.ProjectFilterActivity;
import com.nortator.xst.R;
import com.nortator.xst.databean.FilterCompetitionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞赛标签 - 过滤界面的 Fragment
 */

public class FilterCompetitionFragment extends FilterBaseFragment implements View.OnClickListener {

    /**
     * Set in onActivityCreated and used only by the load-failure callback, which skips the toast
     * while this is still null.
     */
    private ProjectFilterActivity projectActivity;

    private NestedScrollView scrollView;
    private AppCompatTextView titleView;
    private AppCompatTextView selectAllView;

    private TagAdapter adapter;
    /**
     * Null until the first successful load; only groups.get(0) is ever read, and selectAll changes
     * its subscribed flags in place.
     */
    private FilterCompetitionBean filterData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter_others, container, false);
        scrollView = rootView.findViewById(R.id.base_top);
        titleView = rootView.findViewById(R.id.adapter_item_title);
        selectAllView = rootView.findViewById(R.id.base_right);
        selectAllView.setOnClickListener(this);
        RecyclerView recycler = rootView.findViewById(R.id.base_recycler);
        adapter = new TagAdapter(getActivity());
        // Code 662 means a tag's subscription changed. The filterData check keeps the button from
        // being recomputed before any data exists.
        adapter.setOnActionListener(i -> {
            // 662: 标签的订阅状态有变化
            if (i == 662) {
                if (null == filterData) return;
                refreshSelectAllState();
            }
        });
        // Vertical scrolling is disabled here, and nested scrolling is turned off below, so
        // scrolling is left to the outer NestedScrollView holding the grid.
        recycler.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recycler.setNestedScrollingEnabled(false);
        recycler.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        projectActivity = (ProjectFilterActivity) getActivity();
    }

    @Override
    protected void loadData() {
        requestTags();
    }

    private void requestTags() {
        // The dialog is dismissed in both callbacks, so it closes whether the request succeeds or
        // fails.
        DefaultProgressDialog dialog = new DefaultProgressDialog();
        dialog.setMessage(getString(R.string.progress_loading_data));
        showDialog(dialog);

        RequestParams params = ConstantApi.buildRequestParams(this);
        HttpRequest.get(ConstantApi.URL_COMPETITION_TAGS, params, new RequestCallback("获取竞赛标签") {

            @Override
            public void onSuccess(JSONObject responseObj) {
                dismissDialog();

                // A response that is not OK stops here, so filterData, the title and the grid keep
                // their previous state.
                if (!ConstantApi.isResponseOk(responseObj)) return;

                scrollView.setVisibility(View.VISIBLE);
                JSONObject data = responseObj.getJSONObject("data");
                filterData = JSON.toJavaObject(data, FilterCompetitionBean.class);
                // Only the first group feeds the title and the grid; any further groups in the
                // response are ignored.
                titleView.setText(filterData.getGroups().
                        get(0).getLabel());
                adapter.setData(filterData.getGroups().
                        get(0).getTags());
                // Sets the button for the freshly loaded flags; for example, flags 1,1,0 give the
                // text "全选" with tag false.
                refreshSelectAllState();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissDialog();
                if (projectActivity != null) {
                    projectActivity.showToast(getString(R.string.network_server_failure));
                }
            }
        });
    }

    /**
     * 更新全选的状态
     */
    private void refreshSelectAllState() {
        // Without data the button offers select-all and its tag is false.
        if (null == filterData) {
            selectAllView.setText("全选");
            selectAllView.setTag(false);
            return;
        }

        // A single tag with flag 0 means not all are selected. An empty tag list finds none and
        // ends as "all selected".
        for (TagsBean tag : filterData.getGroups().get(0).getTags()) {
            if (0 == tag.getSubscribed()) {
                selectAllView.setText("全选");
                selectAllView.setTag(false);
                return;
            }
        }
        selectAllView.setTag(true);
        selectAllView.setText("取消全选");
    }

    /**
     * isAll is the button's current tag. true means every tag is subscribed, so the click clears
     * all flags to 0; false sets all flags to 1. The tag and label are flipped to match.
     * filterData must already be loaded.
     */
    private void selectAll(boolean isAll) {
        if (isAll) {
            selectAllView.setTag(false);
            selectAllView.setText("全选");
            for (TagsBean tag : filterData.getGroups().get(0).getTags()) {
                tag.setSubscribed(0);
            }
        } else {
            selectAllView.setTag(true);
            selectAllView.setText("取消全选");
            for (TagsBean tag : filterData.getGroups().get(0).getTags()) {
                tag.setSubscribed(1);
            }
        }
        // Redraws every cell so the grid shows the flags just changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The tag stays null until refreshSelectAllState first runs after data arrives, so clicks
        // before that are ignored.
        if (R.id.base_right != v.getId() || null == selectAllView.getTag()) return;
        selectAll((Boolean)selectAllView.getTag());
    }

    @Override
    public void subscribe() {
        // With nothing loaded there is nothing to send, so the caller is told 1 and no request is
        // made.
        if (filterData == null) {
            if (listener != null) {
                listener.onSubscribeResult(1);
            }
            return;
        }

        List<Integer> groupTagId = new ArrayList<>();

        // Keeps only tags whose flag is exactly 1; for example, flags 1,0,1 on ids 4,5,6 give
        // [4,6].
        for (TagsBean tag : filterData.getGroups().get(0).getTags()) {
            if (1 == tag.getSubscribed()) {
                groupTagId.add(tag.getId());
            }
        }
        // An empty selection is refused with a toast and result 0 when a listener is present.
        if (groupTagId.isEmpty() && listener != null) {
            showToast("至少需要选择一个竞赛来源分类");
            listener.onSubscribeResult(0);
            return;
        }

        RequestParams params = ConstantApi.buildRequestParams(this);
        // The ids go in one form field as a JSON array string, for example "[4,6]".
        params.addFormDataPart("tags", JSON.toJSONString(groupTagId));
        HttpRequest.post(ConstantApi.URL_COMPETITION_SUBSCRIBE, params, new RequestCallback("订阅竞赛标签") {

            @Override
            public void onSuccess(JSONObject responseObj) {
                // With no listener the response is dropped, since there is no one to tell.
                if (listener == null) {
                    return;
                }
                if (ConstantApi.isResponseOk(responseObj)) {
                    listener.onSubscribeResult(1);
                    return;
                }
                // For a response that is not OK, the server's message is shown if present, and
                // then 0 is reported.
                String message = responseObj.getString("message");
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
                listener.onSubscribeResult(0);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A transport or server failure shows the generic failure text and reports 0.
                showToast(R.string.network_server_failure);
                if (listener != null) {
                    listener.onSubscribeResult(0);
                }
            }
        });
    }
}
