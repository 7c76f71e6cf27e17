/*
 * Loads the conference tag groups from the server, shows the first group's tags in a two-column
 * grid with a select-all toggle, and posts the chosen tag ids back when submit() is called.
 * lazyLoad() starts a GET whose response fills filterData. The adapter listener,
 * refreshSelectAll(), setAllSelected() and submit() then read or change that shared data through
 * each tag's subscribed flag. The toggle's view tag records whether all tags are subscribed and is
 * recomputed after flag changes. submit() reports to the host through the inherited callback: 1
 * after a successful save or when nothing was loaded, 0 when the page should stay.
 */
package com.nortator.xst.home.homefilter;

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
import com.nortator.procalendar.databean.TagsBean;
import com.nortator.procalendar.dialog.DefaultProgressDialog;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.ProjectFilterActivity;
import com.nortator.xst.R;
import com.nortator.xst.databean.FilterCompetitionBean;

import java.util.ArrayList;
import java.util.List;

public class FilterConferenceFragment extends FilterBaseFragment implements View.OnClickListener {

    private AppCompatTextView titleView;
    private AppCompatTextView selectAllView;

    private NestedScrollView scrollView;

    private TagAdapter adapter;

    /**
     * Set in onActivityCreated; the load-failure toast runs only when this is non-null.
     */
    private ProjectFilterActivity activity;

    /**
     * Null until the first successful tag request; refreshSelectAll and submit test for null, and
     * setAllSelected is reached only once the toggle's view tag exists, which requires this to be
     * filled.
     */
    private FilterCompetitionBean filterData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_others, container, false);
        scrollView = view.findViewById(R.id.base_top);
        titleView = view.findViewById(R.id.adapter_item_title);
        selectAllView = view.findViewById(R.id.base_right);
        selectAllView.setOnClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.base_recycler);
        adapter = new TagAdapter(getActivity());
        // 662: a tag's selection changed in the adapter
        adapter.setOnChangeListener(code -> {
            if (code == 662) {
                // Keeps the toggle's view tag null until data arrives; otherwise refreshSelectAll
                // would set it to false and a click could run setAllSelected on a null filterData.
                if (filterData == null) return;
                refreshSelectAll();
            }
        });
        // Two columns with vertical scrolling turned off, so every row is laid out and the outer
        // NestedScrollView scrolls the page.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (ProjectFilterActivity) getActivity();
    }

    @Override
    public void lazyLoad() {
        tryLazyLoad();
    }

    /**
     * Shows a progress dialog before the GET; success and failure both dismiss it first.
     */
    private void tryLazyLoad() {
        DefaultProgressDialog dialog = new DefaultProgressDialog();
        dialog.setMessage(getString(R.string.progress_loading_data));
        showDialog(dialog);
        RequestParams requestParams = ConstantApi.createRequestParams(this);
        HttpRequest.get(ConstantApi.CONFERENCE_GROUP_TAGS_URL, requestParams, new ApiResponseCallback("获取会议标签") {

            @Override
            public void handleJson(JSONObject jsonObject) {
                dismissDialog();
                if (ConstantApi.isSuccess(jsonObject)) {
                    // The content area is made visible only when the response reports success.
                    scrollView.setVisibility(View.VISIBLE);
                    JSONObject data = jsonObject.getJSONObject("data");
                    filterData = JSON.toJavaObject(data, FilterCompetitionBean.class);
                    // Only group 0 is read, so the response is assumed to contain at least one
                    // group; its label becomes the title and its tags fill the grid.
                    titleView.setText(filterData.getGroups().get(0).getLabel());
                    adapter.setItems(filterData.getGroups().get(0).getTags());
                    refreshSelectAll();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissDialog();
                if (activity != null)
                    activity.showToast(getString(R.string.network_server_failure));
            }
        });
    }

    /**
     * The toggle gets view tag false and "全选" if any tag has subscribed 0, otherwise view tag true
     * and "取消全选". Flags [0, 1] give false, [1, 1, 1] give true, and an empty tag list gives true
     * since no tag fails the check.
     */
    private void refreshSelectAll() {
        if (filterData == null) {
            selectAllView.setText("全选");
            selectAllView.setTag(false);
            return;
        }
        for (TagsBean tagsBean : filterData.getGroups().get(0).getTags()) {
            if (tagsBean.getSubscribed() == 0) {
                selectAllView.setText("全选");
                selectAllView.setTag(false);
                return;
            }
        }
        selectAllView.setTag(true);
        selectAllView.setText("取消全选");
    }

    /**
     * Receives the toggle's current view tag: true means all tags are subscribed, so every flag
     * becomes 0; false makes every flag 1. The label and view tag are flipped here directly, and
     * notifyDataSetChanged redraws all cells.
     */
    private void setAllSelected(boolean select) {
        if (select) {
            selectAllView.setTag(false);
            selectAllView.setText("全选");
            for (TagsBean tagsBean : filterData.getGroups().get(0).getTags()) {
                tagsBean.setSubscribed(0);
            }
        } else {
            selectAllView.setTag(true);
            selectAllView.setText("取消全选");
            for (TagsBean tagsBean : filterData.getGroups().get(0).getTags()) {
                tagsBean.setSubscribed(1);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (R.id.base_right == view.getId()) {
            // A null view tag means no successful load has run refreshSelectAll yet, so the click
            // is ignored.
            if (selectAllView.getTag() == null) {
                return;
            }
            setAllSelected((boolean) selectAllView.getTag());
        }
    }

    @Override
    public void submit() {
        // Nothing was loaded, so there is nothing to save and the host is told 1 immediately.
        if (filterData == null) {
            if (callback != null)
                callback.onPageChanged(1);
            return;
        }
        // Gathers ids whose flag equals 1; tags (id 2, flag 1), (id 4, flag 1), (id 9, flag 0)
        // give [2, 4], sent as the form field text "[2,4]".
        List<Integer> tags = new ArrayList<>();
        for (TagsBean tagsBean : filterData.getGroups().get(0).getTags()) {
            if (tagsBean.getSubscribed() == 1) {
                tags.add(tagsBean.getId());
            }
        }
        // The empty-selection check applies only when a callback is set; with no callback an empty
        // list is posted as "[]".
        if (tags.isEmpty() && callback != null) {
            showToast("至少需要选择一个会议来源分类");
            callback.onPageChanged(0);
            return;
        }
        RequestParams requestParams = ConstantApi.createRequestParams(this);
        requestParams.addFormDataPart("tags", JSON.toJSONString(tags));
        HttpRequest.post(ConstantApi.CONFERENCE_SUBSCRIBE_TAGS_URL, requestParams, new ApiResponseCallback("订阅会议标签") {
            @Override
            public void handleJson(JSONObject jsonObject) {
                // With no callback the response is dropped entirely, including any server message.
                if (callback == null) {
                    return;
                }
                if (ConstantApi.isSuccess(jsonObject)) {
                    callback.onPageChanged(1);
                    return;
                }
                // Any non-empty server message is shown, then the host is told 0 so the page
                // stays.
                String message = jsonObject.getString("message");
                if (!TextUtils.isEmpty(message)) showToast(message);
                callback.onPageChanged(0);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A network failure shows the generic server-failure text and answers 0 when a
                // callback exists.
                showToast(R.string.network_server_failure);
                if (callback != null)
                    callback.onPageChanged(0);
            }
        });
    }

}
