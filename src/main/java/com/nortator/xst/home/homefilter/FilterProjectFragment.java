/*
 * Shows three grids of filter tags fetched from the server, lets the user toggle single tags or a
 * whole group, and posts the chosen tag ids back. loadTagGroups parses the response into
 * filterTags, the one model every other method reads and changes: group 0 feeds countryAdapter,
 * group 1 provinceAdapter and group 2 otherAdapter. Item events with code 662 from the first two
 * grids recount that group's select-all state, while the select-all buttons rewrite the subscribed
 * flags of a whole group and rebind it. submit gathers the subscribed ids and reports the outcome
 * through callback.onPageChanged, with 1 to move on and 0 to stay.
 */
package com.nortator.xst.home.homefilter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.procalendar.adapter.FilterTagAdapter;
import com.nortator.procalendar.databean.ProjectFilterTagBean;
import com.nortator.procalendar.databean.TagsBean;
import com.nortator.procalendar.dialog.DefaultProgressDialog;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.ProjectFilterActivity;
import com.nortator.xst.R;

import java.util.ArrayList;
import java.util.List;

public class FilterProjectFragment extends FilterBaseFragment implements View.OnClickListener {

    /**
     * Select-all buttons for groups 0 and 1; their text switches between the select-all and
     * deselect-all labels, and their view tag holds the Boolean state that onClick reads.
     */
    private AppCompatTextView countryAllView;
    private AppCompatTextView provinceAllView;
    private FilterTagAdapter countryAdapter;
    private FilterTagAdapter provinceAdapter;
    private FilterTagAdapter otherAdapter;

    /**
     * Results of the last recount by updateCountrySelection and updateProvinceSelection; they
     * reach the buttons only when copied into the view tags, and onClick never changes them.
     */
    private boolean countryAllSelected;
    private boolean provinceAllSelected;

    /**
     * Shown alternately: a successful load makes contentScrollView visible and hides emptyLayout,
     * while a failed one does the reverse, with the content set to INVISIBLE rather than GONE.
     */
    private RelativeLayout emptyLayout;
    private NestedScrollView contentScrollView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View returnedView = inflater.inflate(R.layout.fragment_xst_project_filter, container, false);
        initViews(returnedView);
        return returnedView;
    }

    /**
     * Null until onActivityCreated runs, so both network callbacks check it before showing an icon
     * toast.
     */
    private ProjectFilterActivity hostActivity;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hostActivity = (ProjectFilterActivity) getActivity();
    }

    @Override
    public void lazyLoad() {
        // Each lazy load fetches the whole tag set again and replaces filterTags.
        loadTagGroups();
    }

    /**
     * Starts at true and drops to false at the first tag in group 0 whose subscribed is exactly 0,
     * stopping there; for flags 1, 0, 1 the loop returns false at the second tag. An empty group
     * leaves true, so its button then offers deselect all.
     */
    private void updateCountrySelection(ProjectFilterTagBean bean) {
        List<TagsBean> countryTags = bean.getGroups().get(0).getTags();
        countryAllSelected = true;
        for (TagsBean childBean : countryTags) {
            if (childBean.getSubscribed() == 0) {
                countryAllSelected = false;
                return;
            }
        }
    }

    /**
     * Same recount for group 1, written to provinceAllSelected.
     */
    private void updateProvinceSelection(ProjectFilterTagBean bean) {
        List<TagsBean> provinceTags = bean.getGroups().get(1).getTags();
        provinceAllSelected = true;
        for (TagsBean childBean : provinceTags) {
            if (childBean.getSubscribed() == 0) {
                provinceAllSelected = false;
                return;
            }
        }
    }

    private void initViews(View returnedView) {
        countryAllView = returnedView.findViewById(R.id.country_all);
        // Seeds the tag with false so the Boolean cast in onClick has a value even before any data
        // has loaded.
        countryAllView.setTag(false);
        countryAllView.setOnClickListener(this);
        provinceAllView = returnedView.findViewById(R.id.province_all);
        provinceAllView.setTag(false);
        provinceAllView.setOnClickListener(this);
        emptyLayout = returnedView.findViewById(R.id.rl_network_empty);
        contentScrollView = returnedView.findViewById(R.id.base_top);
        //网络不佳
        returnedView.findViewById(R.id.filter_empty_btn).setOnClickListener(this);

        RecyclerView countryRecycler = returnedView.findViewById(R.id.recycler_country);
        // A 3-column vertical grid that refuses to scroll itself, so it lays out all of its rows
        // and the enclosing NestedScrollView scrolls the page as a whole.
        GridLayoutManager countryManager = new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        countryRecycler.setLayoutManager(countryManager);

        RecyclerView provinceRecycler = returnedView.findViewById(R.id.recycler_province);
        GridLayoutManager provinceManager = new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        provinceRecycler.setLayoutManager(provinceManager);

        RecyclerView otherRecycler = returnedView.findViewById(R.id.recycler_other);
        GridLayoutManager otherManager = new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        otherRecycler.setLayoutManager(otherManager);

        // With nested scrolling off, the inner lists do not take drag and fling events from the
        // outer scroll view.
        countryRecycler.setNestedScrollingEnabled(false);
        provinceRecycler.setNestedScrollingEnabled(false);
        otherRecycler.setNestedScrollingEnabled(false);

        countryAdapter = new FilterTagAdapter(getActivity());
        provinceAdapter = new FilterTagAdapter(getActivity());
        otherAdapter = new FilterTagAdapter(getActivity());

        // Only registers item listeners; despite its name it sends no request, and it runs before
        // the adapters are attached.
        tryLazyLoad();

        countryRecycler.setAdapter(countryAdapter);
        provinceRecycler.setAdapter(provinceAdapter);
        otherRecycler.setAdapter(otherAdapter);
    }

    /**
     * Only the country and province grids get listeners, since only those groups have a select-all
     * button. On code 662 the group is recounted from filterTags and the result is written to both
     * the button's tag and its text; before the first successful load filterTags is null and the
     * event is ignored.
     */
    private void tryLazyLoad() {
        // 662: a tag's subscription was toggled
        countryAdapter.setItemListener(code -> {
            if (code == 662) {
                if (filterTags == null) {
                    return;
                }
                updateCountrySelection(filterTags);
                countryAllView.setTag(countryAllSelected);
                setSelectAllText(countryAllView, countryAllSelected);
            }
        });

        provinceAdapter.setItemListener(code -> {
            if (code == 662) {
                if (filterTags == null) {
                    return;
                }
                updateProvinceSelection(filterTags);
                provinceAllView.setTag(provinceAllSelected);
                setSelectAllText(provinceAllView, provinceAllSelected);
            }
        });
    }

    /**
     * selected true means the whole group is subscribed, so the button offers deselecting all.
     */
    private void setSelectAllText(AppCompatTextView currView, boolean selected) {
        if (selected) {
            currView.setText("取消全选");
        } else {
            currView.setText("全选");
        }
    }

    /**
     * Brings both buttons in line with freshly loaded data, so their tags match the server's
     * subscribed flags before the user can tap them.
     */
    private void refreshSelectAll(ProjectFilterTagBean bean) {
        if (bean == null) {
            return;
        }
        updateCountrySelection(bean);
        updateProvinceSelection(bean);

        countryAllView.setTag(countryAllSelected);
        setSelectAllText(countryAllView, countryAllSelected);
        provinceAllView.setTag(provinceAllSelected);
        setSelectAllText(provinceAllView, provinceAllSelected);
    }

    @Override
    public void onClick(View v) {
        // Retry button inside the empty layout, shown after a failed load.
        if (R.id.filter_empty_btn == v.getId()) {
            loadTagGroups();
            return;
        }

        if (R.id.country_all == v.getId()) {
            // The view tag tells the current state: true means the group is fully selected, so
            // every flag is cleared to 0, while false sets every flag to 1. notifyDataSetChanged
            // then rebinds each cell so its selected look follows the new flags.
            List<TagsBean> tagGroups = filterTags.getGroups().get(0).getTags();
            if ((boolean) v.getTag()) {
                //取消全选
                v.setTag(false);
                setSelectAllText(countryAllView, false);
                for (TagsBean childBean : tagGroups) {
                    childBean.setSubscribed(0);
                }
            } else {
                //全选
                v.setTag(true);
                setSelectAllText(countryAllView, true);
                for (TagsBean childBean : tagGroups) {
                    childBean.setSubscribed(1);
                }
            }
            countryAdapter.notifyDataSetChanged();
            return;
        }

        if (R.id.province_all == v.getId()) {
            // Same toggle for group 1 and the province grid.
            List<TagsBean> tagGroups = filterTags.getGroups().get(1).getTags();
            if ((boolean) v.getTag()) {
                //取消全选
                v.setTag(false);
                setSelectAllText(provinceAllView, false);
                for (TagsBean childBean : tagGroups) {
                    childBean.setSubscribed(0);
                }
            } else {
                //全选
                v.setTag(true);
                setSelectAllText(provinceAllView, true);
                for (TagsBean childBean : tagGroups) {
                    childBean.setSubscribed(1);
                }
            }
            provinceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void submit() {
        // With no data loaded yet there is nothing to send, so the host is told 1 and no request
        // is made.
        if (filterTags == null && callback != null) {
            callback.onPageChanged(1);
            return;
        }

        // Ids are gathered in group order 0, 1, 2, taking only tags whose subscribed is exactly 1.
        List<Integer> tags = new ArrayList<>();
        List<TagsBean> tagGroups = filterTags.getGroups().get(0).getTags();
        for (TagsBean childBean : tagGroups) {
            if (childBean.getSubscribed() == 1) {
                tags.add(childBean.getId());
            }
        }
        tagGroups = filterTags.getGroups().get(1).getTags();
        for (TagsBean childBean : tagGroups) {
            if (childBean.getSubscribed() == 1) {
                tags.add(childBean.getId());
            }
        }
        tagGroups = filterTags.getGroups().get(2).getTags();
        for (TagsBean childBean : tagGroups) {
            if (childBean.getSubscribed() == 1) {
                tags.add(childBean.getId());
            }
        }

        // With nothing selected, report 0 so the page stays, show the at-least-one-category
        // warning and send nothing.
        if (tags.size() == 0 && callback != null) {
            callback.onPageChanged(0);
            showToast("至少需要选择一个课题来源分类");
            return;
        }

        final RequestParams params = ConstantApi.createRequestParams(this);

        // The ids go out as one JSON array string in form field tags; subscribed ids 3 and 7
        // become "[3,7]".
        String tagsStr = JSON.toJSONString(tags);
        params.addFormDataPart("tags", tagsStr);

        HttpRequest.post(ConstantApi.SUBJECT_SUBSCRIBE_TAGS_URL,
                params, new ApiResponseCallback("订阅课题提交按钮") {
                    @Override
                    public void handleJson(JSONObject jsonObject) {
                        // A response that arrives when no callback is set is dropped.
                        if (callback == null) {
                            return;
                        }
                        if (ConstantApi.isSuccess(jsonObject)) {
                            callback.onPageChanged(1);
                        } else {
                            // The server's message is shown only when it is non-empty; either way
                            // the page stays with 0.
                            String message = jsonObject.getString("message");
                            if (!TextUtils.isEmpty(message)) {
                                showToast(message);
                            }
                            callback.onPageChanged(0);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (callback != null) {
                            callback.onPageChanged(0);
                        }
                        // A transport failure keeps the page with 0 and shows the generic
                        // server-failure text.
                        showToast(R.string.network_server_failure);
                    }
                });
    }

    /**
     * Null until the first successful load and replaced on each reload; submit, onClick and the
     * recounts read the subscribed flags from this object.
     */
    private ProjectFilterTagBean filterTags;

    private void loadTagGroups() {
        // Each call shows a new progress dialog, and both the success and failure callbacks
        // dismiss it first.
        DefaultProgressDialog progressDialog = new DefaultProgressDialog();
        progressDialog.setMessage(getString(R.string.progress_loading_data));
        showDialog(progressDialog);

        RequestParams params = ConstantApi.createRequestParams(this);

        HttpRequest.post(ConstantApi.SUBJECT_GROUP_TAGS_URL, params,
                new ApiResponseCallback("所有课题分组标签") {
                    @Override
                    public void handleJson(JSONObject jsonObject) {
                        dismissDialog();
                        if (ConstantApi.isSuccess(jsonObject)) {
                            contentScrollView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            filterTags = JSON.toJavaObject(dataObj, ProjectFilterTagBean.class);
                            // Select-all state is recomputed before the adapters receive their
                            // lists, so labels and tags match the data being shown.
                            refreshSelectAll(filterTags);
                            countryAdapter.setItems(filterTags.getGroups().get(0).getTags());
                            provinceAdapter.setItems(filterTags.getGroups().get(1).getTags());
                            otherAdapter.setItems(filterTags.getGroups().get(2).getTags());
                        } else {
                            // On a server-side error the message from the response is shown as a
                            // failure toast through the host activity.
                            contentScrollView.setVisibility(View.INVISIBLE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            String message = jsonObject.getString("message");
                            if (hostActivity != null) {
                                hostActivity.showIconToast(message, R.drawable.ic_toast_failed);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        dismissDialog();
                        contentScrollView.setVisibility(View.INVISIBLE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        if (hostActivity != null) {
                            hostActivity.showIconToastResource(
                                    R.string.network_server_failure, R.drawable.ic_toast_failed);
                        }
                        super.onFailure(errorCode, msg);
                    }
                });
    }
}
