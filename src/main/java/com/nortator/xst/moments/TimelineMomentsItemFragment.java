/*
 * Shows one moment in a single-row list and handles the actions that row reports. onCreateView
 * builds the adapter with one delegate per moment style, keyed by a type string. lazyLoad fetches
 * the moment by the id kept in the arguments, and showEmpty swaps between the list and the empty
 * view. Row actions come back through onItemClick: a like calls the server and then updates the
 * item in place, and a comment opens a dialog whose send triggers a fresh load. Links and images
 * open other screens. Every request ends in a list update, the empty view or a toast.
 */
package com.nortator.xst.moments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.fragment.BaseFragment;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.xst.R;
import com.nortator.xst.optimize.ItemActionListener;
import com.nortator.xst.optimize.MultipleRecycleItemAdapter;
import com.nortator.xst.optimize.Operations;

import java.util.ArrayList;
import java.util.List;

/**
 * 单条学友圈动态（消息或推送打开）：按 id 取动态，用时间线的条目视图显示，
 * 可点赞、看大图、打开链接。
 */
public class TimelineMomentsItemFragment extends BaseFragment implements ItemActionListener<Operations>, View.OnClickListener {

    /**
     * The base URL is read once, when the class is first loaded, so all four addresses keep the
     * value it had at that moment.
     */
    private static final String MOMENT_DETAIL_URL = ConstantApi.API_BASE_URL + "/api/v1/inner/moment/app/detail";
    private static final String MOMENT_UPVOTE_URL = ConstantApi.API_BASE_URL + "/api/v1/inner/moment/app/upvote";
    private static final String MOMENT_CANCEL_UPVOTE_URL = ConstantApi.API_BASE_URL + "/api/v1/inner/moment/app/cancel_upvote";
    private static final String MOMENT_COMMENT_URL = ConstantApi.API_BASE_URL + "/api/v1/inner/moment/app/comment";

    private MultipleRecycleItemAdapter adapter;
    private View emptyView;
    private RecyclerView recyclerView;

    /**
     * 动态 id，放进参数里，重建后仍在。
     */
    public void init(String momentId) {
        // A new Bundle replaces any earlier arguments. setArguments is only allowed before the
        // fragment is added, so init belongs right after construction.
        Bundle args = new Bundle();
        args.putString("moment_id", momentId);
        setArguments(args);
    }

    private String getMomentId() {
        // Returns null when init was never called, and loadMoment treats that as an empty moment.
        return getArguments() == null ? null : getArguments().getString("moment_id");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.moments_timeline_item_fragment, container, false);
        recyclerView = root.findViewById(R.id.base_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MultipleRecycleItemAdapter();
        // Each delegate gets this fragment as its listener, so every row action ends in
        // onItemClick.
        adapter.addDelegate("text", new TimelineTextFactory(this));
        adapter.addDelegate("only_picture", new TimelinePictureFactory(this));
        adapter.addDelegate("complex_image", new TimelineImagesFactory(this));
        adapter.addDelegate("news_link", new TimelineLinkFactory(this));
        recyclerView.setAdapter(adapter);
        emptyView = root.findViewById(R.id.base_empty);
        // The empty view's button retries the same load through onClick.
        root.findViewById(R.id.detail_empty_btn).setOnClickListener(this);
        return root;
    }

    @Override
    public void lazyLoad() {
        // BaseFragment decides when lazyLoad runs, and each call sends a new request.
        loadMoment();
    }

    private void loadMoment() {
        // With no id, the empty view shows and no request is sent.
        if (TextUtils.isEmpty(getMomentId())) {
            showEmpty(true);
            return;
        }
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("id", getMomentId());
        HttpRequest.get(MOMENT_DETAIL_URL, params, new ApiResponseCallback("(TimelineMomentsItemFragment)动态详情") {
            @Override
            public void handleJson(JSONObject json) {
                // A success whose data object is null is handled like a failure and shows the
                // empty view.
                if (ConstantApi.isSuccess(json) && json.getJSONObject("data") != null) {
                    TimelineMomentStatus.TimelineItem item =
                            JSON.toJavaObject(json.getJSONObject("data"), TimelineMomentStatus.TimelineItem.class);
                    // Any other count, including 0 on the first load, replaces the list with just
                    // this item.
                    if (adapter.getItems().size() == 1) {
                        // 同一条动态重新取回（如评论后），按位置刷新，列表差异比较只看 id
                        adapter.setItem(0, item);
                    } else {
                        List<Object> items = new ArrayList<>();
                        items.add(item);
                        adapter.replaceAll(items);
                    }
                    showEmpty(false);
                } else {
                    showEmpty(true);
                    // The server message is toasted only when present; otherwise the empty view
                    // shows without a toast.
                    if (json.getString("message") != null) {
                        showToast(json.getString("message"));
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // The parent's failure handling runs first, then the empty view shows along with a
                // generic network toast.
                super.onFailure(errorCode, msg);
                showEmpty(true);
                showToast(R.string.network_server_failure);
            }
        });
    }

    private void showEmpty(boolean empty) {
        // Before onCreateView the views are null, so a response that arrives that early changes
        // nothing.
        if (emptyView == null) {
            return;
        }
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (R.id.detail_empty_btn == v.getId()) {
            loadMoment();
        }
    }

    /**
     * 条目视图的操作：点赞（-20）、评论（-30）、打开链接（-40）、看图（0 及以上是图片序号）。
     */
    @Override
    public void onItemClick(int action, Operations data) {
        // Actions for other data types, and actions that arrive after the fragment has lost its
        // activity, are ignored, since the branches need the activity for intents and dialogs.
        if (!(data.getData() instanceof TimelineMomentStatus.TimelineItem) || getActivity() == null) {
            return;
        }
        TimelineMomentStatus.TimelineItem item = (TimelineMomentStatus.TimelineItem) data.getData();
        if (action == TimelineViewFactory.ACTION_UPVOTE) {
            toggleUpvote(item);
        } else if (action == TimelineViewFactory.ACTION_OPERATE) {
            showCommentsDialog(item);
        } else if (action == -40) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra(WebViewActivity.EXTRA_DISPLAY_URL, item.link_url);
            startActivity(intent);
        } else if (action >= 0 && item.images != null && action < item.images.size()) {
            Intent intent = new Intent(getActivity(), MomentsImagePreviewActivity.class);
            intent.putExtra("data", JSON.toJSONString(item.images));
            intent.putExtra("index", action);
            startActivity(intent);
        }
    }

    /**
     * 评论输入框，发送后重新取这条动态，显示新评论。
     */
    private void showCommentsDialog(final TimelineMomentStatus.TimelineItem item) {
        TimelineCommentsDialog dialog = new TimelineCommentsDialog();
        dialog.setListener(new PerformItemListener<String>() {
            @Override
            public void onItem(int position, String content) {
                // Only the callback with position -20000 sends the text; other positions reported
                // by the dialog are ignored.
                if (-20000 == position) {
                    sendComment(item, content);
                }
            }
        });
        showDialog(dialog);
    }

    private void sendComment(TimelineMomentStatus.TimelineItem item, String content) {
        RequestParams params = ConstantApi.createRequestParams(this);
        // The content is sent as given, and this code does not check for empty text.
        params.addFormDataPart("id", item.id);
        params.addFormDataPart("content", content);
        HttpRequest.post(MOMENT_COMMENT_URL, params, new ApiResponseCallback("(TimelineMomentsItemFragment)评论") {
            @Override
            public void handleJson(JSONObject json) {
                if (ConstantApi.isSuccess(json)) {
                    // A success reloads the whole moment instead of appending the comment locally,
                    // so the new comment appears as the server returns it.
                    loadMoment();
                } else if (json.getString("message") != null) {
                    showToast(json.getString("message"));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                showToast(R.string.network_server_failure);
            }
        });
    }

    /**
     * 点赞或取消点赞；服务器确认后才改数字和状态。
     */
    private void toggleUpvote(final TimelineMomentStatus.TimelineItem item) {
        // The state is read once, before the request. The response flips it from the value seen at
        // tap time, not from a value read later.
        final boolean upvoted = item.is_upvoted == 1;
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("id", item.id);
        HttpRequest.post(upvoted ? MOMENT_CANCEL_UPVOTE_URL : MOMENT_UPVOTE_URL, params, new ApiResponseCallback("(TimelineMomentsItemFragment)点赞") {
            @Override
            public void handleJson(JSONObject json) {
                if (ConstantApi.isSuccess(json)) {
                    // For example, is_upvoted 1 with a count of 5 becomes 0 and 4, and is_upvoted
                    // 0 with 5 becomes 1 and 6. Math.max stops a count of 0 from going to -1.
                    item.is_upvoted = upvoted ? 0 : 1;
                    item.upvote_count = Math.max(0, item.upvote_count + (upvoted ? -1 : 1));
                    // The row is refreshed only if this item is still in the adapter; otherwise
                    // only the fields of the detached object change.
                    int index = adapter.getItems().indexOf(item);
                    if (index >= 0) {
                        adapter.setItem(index, item);
                    }
                } else if (json.getString("message") != null) {
                    showToast(json.getString("message"));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                showToast(R.string.network_server_failure);
            }
        });
    }
}
