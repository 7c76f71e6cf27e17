/*
 * Runs a message box list built on a MultiTypeAdapter over a single items list laid out as a
 * header, then message rows, then a Boolean footer. loadMessages fetches the page held in page and
 * builds that list. MessageScrollListener increments page and calls loadMoreMessages when the user
 * scrolls down to the last row, and new rows are inserted just before the footer. The footer is
 * true while a page load runs, hasMore stops further loads after an empty page, and page is
 * stepped back when a load fails. Tapping a message marks it read both locally and on the server,
 * and a MessageEvent replaces the header row.
 */
package com.nortator.xst.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.dialog.DefaultProgressDialog;
import com.nortator.procalendar.mutitype.MultiTypeAdapter;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.xst.R;
import com.nortator.xst.databean.MsgBoxItemBean;
import com.nortator.xst.event.MessageEvent;
import com.nortator.xst.itemview.LoadMoreView;
import com.nortator.xst.itemview.message.MessageInfoView;
import com.nortator.xst.itemview.message.MessageOthersView;
import com.nortator.xst.itemview.message.MomentsMessageCountsView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class XstMessageBoxActivity extends XstTitlebarActivity {
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private LinearLayoutManager layoutManager;
    private MultiTypeAdapter adapter;
    /**
     * Shared by all the loaders and handlers below. After a successful first load, index 0 holds a
     * MessageTop header, and a Boolean footer follows the messages when there are any.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * The next page number to request. It starts at 1, is incremented before each load-more, and
     * is decremented again when that load fails.
     */
    private int page = 1;
    /**
     * Cleared once a page comes back empty; from then on the scroll listener starts no more loads.
     */
    private boolean hasMore = true;

    @Override
    protected String getTitleText() {
        return getString(R.string.message);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_msg_box, container, false);

        recyclerView = view.findViewById(R.id.base_recycler);
        emptyView = view.findViewById(R.id.base_empty);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MultiTypeAdapter();
        MessageOthersView others = new MessageOthersView();
        // Both item views report the clicked row as an Integer, which onMessageClicked uses as an
        // index into items.
        others.setItemListener(new PerformItemListener<Integer>() {
            @Override
            public void onItem(int position, Integer item) {
                onMessageClicked(item);
            }
        });
        others.setActivity(this);

        MessageInfoView infoView = new MessageInfoView();
        infoView.setActivity(this);

        infoView.setItemListener(new PerformItemListener<Integer>() {
            @Override
            public void onItem(int position, Integer item) {
                onMessageClicked(item);
            }
        });

        infoView.setItemView(others);
        // Items are matched to views by class: a DataBean uses infoView, a Boolean uses
        // LoadMoreView and a MessageTop uses the counts view. This is why the footer flag is
        // stored as a Boolean.
        adapter.register(MsgBoxItemBean.MessageListsBean.DataBean.class, infoView);
        adapter.register(Boolean.class, new LoadMoreView());
        MomentsMessageCountsView momentsMessageCountsView = new MomentsMessageCountsView();
        momentsMessageCountsView.setActivity(this);
        adapter.register(MsgBoxItemBean.MessageTop.class, momentsMessageCountsView);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new MessageScrollListener());
        return view;
    }

    /**
     * Uses the default thread mode, so it runs on the posting thread.
     */
    @Subscribe
    public void onUpdateMessage(MessageEvent event) {
        int count = event.unread_moment_message_count;
        // Until the first load has added the header at index 0, there is nothing to replace, so
        // the event is dropped.
        if (items.isEmpty()) {
            return;
        }

        // A positive count builds a header with the count and the latest moment message. Otherwise
        // a header with only the empty-message title is built. In both cases index 0 is replaced
        // and the whole list is rebound.
        if (count > 0) {
            MsgBoxItemBean.MessageTop top = new MsgBoxItemBean.MessageTop();
            top.unread_moment_message_count = event.unread_moment_message_count;
            top.latest_message = event.latest_moment_message;

            items.set(0, top);
            adapter.setItems(items).notifyDataSetChanged();
        } else {
            MsgBoxItemBean.MessageTop top = new MsgBoxItemBean.MessageTop();
            top.title = getString(R.string.moment_message_empty);
            items.set(0, top);
            adapter.setItems(items).notifyDataSetChanged();
        }
    }

    private void onMessageClicked(Integer position) {
        // The cast expects the clicked index to hold a DataBean, not the header or the footer.
        MsgBoxItemBean.MessageListsBean.DataBean item = (MsgBoxItemBean.MessageListsBean.DataBean) items.get(position);
        // The row is redrawn as read straight away. The server request that follows has an empty
        // callback, so its response does not change anything locally.
        item.setStatus(1);
        adapter.notifyItemChanged(position);
        markMessageRead(item.getId());
    }

    private void markMessageRead(String id) {
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("id", id);
        params.addFormDataPart("status", 1);

        HttpRequest.post(ConstantApi.URL_MESSAGE_STATUS, params, new ApiResponseCallback("") {
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        loadMessages();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the parent teardown, so no event reaches this activity while it is
        // being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadMessages() {
        DefaultProgressDialog progressDialog = new DefaultProgressDialog();
        progressDialog.setMessage(getString(R.string.progress_loading_data));
        showDialog(progressDialog);

        RequestParams params = ConstantApi.createRequestParams(this);
        // Uses the current value of page, which is still 1 when called from onCreate.
        params.addFormDataPart("page", page);
        HttpRequest.get(ConstantApi.URL_MESSAGE_LIST, params, new ApiResponseCallback("XstMessageBoxActivity(消息箱列表)") {
            @Override
            public void handleJson(JSONObject rootObject) {
                // After an unsuccessful response, items stays empty, so onUpdateMessage keeps
                // ignoring events. The dialog is closed in onFinish rather than in each branch.
                if (!ConstantApi.isSuccess(rootObject)) {
                    return;
                }

                MsgBoxItemBean msgBoxItemBean = JSON.toJavaObject(rootObject.getJSONObject("data"), MsgBoxItemBean.class);

                // A header is added in both branches: the server's top_message, or a placeholder
                // when it is missing or has an empty title.
                if (msgBoxItemBean.top_message == null || TextUtils.isEmpty(msgBoxItemBean.top_message.title)) {
                    MsgBoxItemBean.MessageTop top = new MsgBoxItemBean.MessageTop();
                    top.title = getString(R.string.moment_message_empty);
                    items.add(top);
                } else {
                    items.add(msgBoxItemBean.top_message);
                }

                // The footer is added only when the first page has messages; without messages the
                // list holds just the header.
                if (msgBoxItemBean.getMessage_lists().getData() != null && msgBoxItemBean.getMessage_lists().getData().size() > 0) {
                    items.addAll(msgBoxItemBean.getMessage_lists().getData());
                    // Trailing flag item: true while the next page is loading
                    items.add(false);
                }

                adapter.setItems(items).notifyDataSetChanged();
                // The list is shown and the empty layout hidden even when only the header was
                // added.
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showToastResource(R.string.network_server_failure);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    private void loadMoreMessages(int nextPage) {
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("page", nextPage);
        HttpRequest.get(ConstantApi.URL_MESSAGE_LIST, params, new ApiResponseCallback("XstMessageBoxActivity(消息箱列表)") {
            @Override
            public void handleJson(JSONObject rootObject) {
                if (!ConstantApi.isSuccess(rootObject)) {
                    // Stepping page back undoes the increment made by the scroll listener, so the
                    // next scroll asks for the same page again.
                    page--;
                    items.set(items.size() - 1, false);
                    adapter.notifyItemChanged(items.size() - 1);
                    return;
                }

                MsgBoxItemBean bean = JSON.toJavaObject(rootObject.getJSONObject("data"), MsgBoxItemBean.class);
                // An empty page clears hasMore and resets the footer, so the scroll listener
                // starts no further loads.
                if (bean.getMessage_lists().getData() == null || bean.getMessage_lists().getData().size() <= 0) {
                    hasMore = false;
                    items.set(items.size() - 1, false);
                    adapter.notifyItemChanged(items.size() - 1);
                    return;
                }

                // start is the footer's index, so new rows go in before it and push it to the end.
                // With a header, 10 messages and the footer there are 12 items and start is 11; 10
                // new rows take 11 to 20 and the footer moves to 21.
                int start = items.size() - 1;
                items.set(start, false);
                adapter.notifyItemChanged(start);
                items.addAll(start, bean.getMessage_lists().getData());
                adapter.setItems(items);
                adapter.notifyItemRangeInserted(start, bean.getMessage_lists().getData().size());
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showToastResource(R.string.network_server_failure);
                // Resetting the footer to false lets the next scroll try the same page number
                // again, since page is stepped back here.
                page--;
                items.set(items.size() - 1, false);
                adapter.notifyItemChanged(items.size() - 1);
            }
        });
    }

    private class MessageScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Remembers whether the latest scroll delta was downward, so reaching the last row by
         * scrolling up does not start a load.
         */
        private boolean scrolledDown;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrolledDown = dy > 0;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Acts only when scrolling has stopped, the last movement was downward and the last
            // adapter row is visible.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolledDown && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {

                // A false footer means no load is running. Setting it to true before the request
                // blocks repeat loads until the callback resets it.
                if (!(Boolean) items.get(items.size() - 1) && hasMore) {
                    items.set(items.size() - 1, true);
                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    page++;
                    loadMoreMessages(page);
                }
            }
        }
    }
}
