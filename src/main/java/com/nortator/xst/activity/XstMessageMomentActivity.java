/*
 * Shows moment notification messages as a paged list, optionally filtered by a status taken from
 * the launching intent. loadMessages fetches page 1 and replaces the whole list, while the scroll
 * listener calls loadNextPage to add later pages. Both share page, finished and canLoadMore, so
 * only one page request runs from scrolling at a time and loading stops after a short page. When
 * the list is not empty its last item is a loading footer whose finish flag mirrors finished.
 * Tapping a message opens its moment in XstMessageMomentItemActivity and posts status 1 for it,
 * and finishing the screen starts MomentsMessageService.
 */
package com.nortator.xst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.nortator.procalendar.dialog.DefaultProgressDialog;
import com.nortator.share.ConstantApi;
import com.nortator.share.callback.JsonObjectCallback;
import com.nortator.xst.R;
import com.nortator.xst.databean.MomentsMessageBean;
import com.nortator.xst.itemview.ListDividerDecoration;
import com.nortator.xst.itemview.message.DisabledMomentsItemView;
import com.nortator.xst.itemview.message.MomentsItemView;
import com.nortator.xst.moments.TimelineLoadingFactory;
import com.nortator.xst.moments.TimelineMomentStatusLoading;
import com.nortator.xst.optimize.ItemActionListener;
import com.nortator.xst.optimize.MultipleRecycleItemAdapter;
import com.nortator.xst.optimize.Operations;
import com.nortator.xst.service.MomentsMessageService;

import java.util.ArrayList;
import java.util.List;

public class XstMessageMomentActivity extends XstTitlebarActivity implements ItemActionListener<Operations> {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MultipleRecycleItemAdapter adapter;
    private MomentsItemView messageItemView;
    private LinearLayout emptyView;

    /**
     * Last page number that loaded successfully; every refresh resets it to 1 and it only advances
     * when a next page arrives, so a failed next-page request is retried with the same number.
     */
    private int page = 1;
    /**
     * True once a response held fewer messages than per_page, which stops the scroll listener from
     * asking for more.
     */
    private boolean finished = false;
    /**
     * Starts false, so no scroll paging can happen before the first refresh finishes; it is
     * cleared just before each next-page request and set again in each onFinish, so at most one
     * page request from scrolling is in flight.
     */
    private boolean canLoadMore = false;
    /**
     * Optional filter from the intent; when non-empty it is sent as the status form field on every
     * list request, and it becomes null after the show-all button is tapped.
     */
    private String status;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.activity_msg_box,parent,false);
        recyclerView = view.findViewById(R.id.base_recycler);
        emptyView = view.findViewById(R.id.base_empty);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MultipleRecycleItemAdapter();
        // Kept in a field so onCreate can hand it the status keyword; this works because the base
        // onCreate builds the content view before this class reads the intent.
        messageItemView = new MomentsItemView(this);
        adapter.addDelegate("loading",new TimelineLoadingFactory(null));
        adapter.addDelegate("message",messageItemView);
        adapter.addDelegate("disable",new DisabledMomentsItemView(this));
        recyclerView.setAdapter(adapter);
        // Drives paging from the scroll position; see ScrollLoadListener.
        recyclerView.addOnScrollListener(new ScrollLoadListener());
        recyclerView.addItemDecoration(new ListDividerDecoration(10,0));
        return view;
    }

    @Override
    public void onItemClick(int action, Operations value) {
        // Action 200 opens the moment detail, action 1 only warns with a toast, and any other
        // action is ignored.
        if (action == 200){
            MomentsMessageBean.MomentsMessageItem item = (MomentsMessageBean.MomentsMessageItem) value.getData();
            Intent intent = new Intent(this, XstMessageMomentItemActivity.class);
            // Passes the moment id, not the message id, under the data key that
            // XstMessageMomentItemActivity.createFragment reads.
            intent.putExtra("data",item.moment.id);
            startActivity(intent);
            RequestParams setStatusParam = ConstantApi.createRequestParams(this);
            setStatusParam.addFormDataPart("id",item.id);
            setStatusParam.addFormDataPart("status",1);
            // Posts status 1 for this message id with no callback, so the result is not checked
            // and the list is not refreshed here.
            HttpRequest.post(ConstantApi.SET_MESSAGE_STATUS_URL,setStatusParam);
        }else if (action == 1){
            showIconToast("此动态已删除",R.drawable.ic_toast_warning);
        }
    }

    @Override
    public void finish() {
        // Starts MomentsMessageService each time the screen is finished, before the base finish
        // runs.
        startService(new Intent(this,MomentsMessageService.class));
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = getIntent().getStringExtra("status");
        // With a filter present, the title bar text becomes a show-all button that drops the
        // filter, hides itself and reloads page 1; without a filter that view is left untouched.
        if (!TextUtils.isEmpty(status)){
            TextView right = findViewById(R.id.titlebar_text);
            right.setOnClickListener(v -> {
                status = null;
                v.setVisibility(View.GONE);
                loadMessages();
            });
            right.setText("查看全部");
            right.setVisibility(View.VISIBLE);
        }
        // The item view gets the starting status here, which may be null.
        messageItemView.setKeyword(status);
        loadMessages();
    }

    private void loadMessages(){
        // Only the refresh shows a progress dialog; next-page requests show none.
        DefaultProgressDialog dialog = new DefaultProgressDialog();
        dialog.setMessage(getString(R.string.progress_loading_data));
        showDialog(dialog);
        RequestParams params = ConstantApi.createRequestParams(this);
        if (!TextUtils.isEmpty(status)){
            params.addFormDataPart("status",status);
        }
        // a refresh always starts again from the first page
        params.addFormDataPart("page",1);
        HttpRequest.get(ConstantApi.API_BASE_URL+"/api/v1/inner/moment/app/message_lists", params, new JsonObjectCallback("XstMessageMomentActivity(刷新列表)") {
            @Override
            public void onError(int status, String errorMessage) {
                if (TextUtils.isEmpty(errorMessage)){
                    showToastResource(R.string.network_server_failure);
                }else {
                    showToast(errorMessage);
                }
                // On failure the list is hidden and the empty view shown, even if items were
                // loaded before.
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onDataObject(JSONObject data) {
                MomentsMessageBean bean = data.toJavaObject(MomentsMessageBean.class);
                List<Object> temp = new ArrayList<>();
                if (bean.message_lists != null && bean.message_lists.data != null){
                    temp.addAll(bean.message_lists.data);
                }
                // The footer is added only when messages arrived, so an empty result leaves zero
                // items and the empty view is shown.
                if (temp.size() > 0) {
                    TimelineMomentStatusLoading loading = new TimelineMomentStatusLoading();
                    // Fewer items than a full page means there are no more pages: with per_page 20
                    // and 20 items, finish is false and scrolling may ask for page 2; with 13
                    // items it is true.
                    loading.finish = temp.size() < bean.message_lists.per_page;
                    finished = loading.finish;
                    temp.add(loading);
                }
                adapter.replaceAll(temp);
                // Resets the counter so the next scroll load asks for page 2.
                page = 1;
                emptyView.setVisibility(temp.size() > 0?View.GONE:View.VISIBLE);
                recyclerView.setVisibility(temp.size() > 0?View.VISIBLE:View.GONE);

            }

            @Override
            public void onFinish() {
                dismissDialog();
                // Enables scroll paging once the refresh ends, whether it succeeded or failed.
                canLoadMore = true;
            }
        });
    }

    /**
     * Asks for page nextPage with the same filter, adds its messages in front of the footer, then
     * replaces the footer with one that shows whether this page was short.
     */
    private void loadNextPage(int nextPage){
        RequestParams params = ConstantApi.createRequestParams(this);
        if (!TextUtils.isEmpty(status)){
            params.addFormDataPart("status",status);
        }
        params.addFormDataPart("page",nextPage);
        HttpRequest.get(ConstantApi.API_BASE_URL+"/api/v1/inner/moment/app/message_lists", params, new JsonObjectCallback("XstMessageMomentActivity(消息箱列表)") {
            @Override
            public void onDataObject(JSONObject data) {
                MomentsMessageBean bean = data.toJavaObject(MomentsMessageBean.class);
                List<Object> temp = new ArrayList<>();
                if (bean.message_lists.data != null){
                    temp.addAll(bean.message_lists.data);
                }
                // The footer is the last item, so inserting at size - 1 keeps it at the end: with
                // 10 messages plus the footer, new items go in from index 10 and the footer moves
                // behind them.
                adapter.insertItems(adapter.getItems().size() - 1,temp);
                TimelineMomentStatusLoading loading = new TimelineMomentStatusLoading();
                loading.finish = (bean.message_lists.data != null?bean.message_lists.data.size():0) < bean.message_lists.per_page;
                finished = loading.finish;
                // After the insert the footer is again at size - 1, so this replaces it with the
                // new status.
                adapter.setItem(adapter.getItems().size() - 1,loading);
                // Advanced only on success, so page stays equal to the last page actually shown.
                page ++;
            }

            @Override
            public void onFailure(int status, String errorMessage) {
                showToastResource(R.string.network_server_failure);
                TimelineMomentStatusLoading loading = new TimelineMomentStatusLoading();
                // A failed page leaves finished false, so a later scroll to the end retries the
                // same page.
                loading.finish = false;
                finished = false;
                adapter.setItem(adapter.getItems().size() - 1,loading);
            }

            @Override
            public void onFinish() {
                // Re-enables the scroll paging that the listener turned off before this request.
                canLoadMore = true;
            }
        });
    }

    /**
     * Asks for the next page when scrolling comes to rest at the end of the list.
     */
    private class ScrollLoadListener extends RecyclerView.OnScrollListener {

        private boolean scrolledDown;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Keeps only the direction of the most recent scroll step, so a final upward nudge
            // blocks loading.
            scrolledDown = dy > 0;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // All five must hold: scrolling has stopped, the last movement was downward, the last
            // position (the footer) is visible, more pages exist, and no request is in flight.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && scrolledDown
                    && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1
                    && !finished
                    && canLoadMore){
                // Cleared before the request starts so that further idle events cannot send the
                // same page twice.
                canLoadMore = false;
                loadNextPage(page + 1);
            }
        }
    }

    @Override
    protected String getTitleText() {
        return "学友圈消息";
    }
}
