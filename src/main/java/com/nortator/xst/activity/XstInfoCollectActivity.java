/*
 * Lists the user's collected items in a paged RecyclerView. Page 1 loads under a progress dialog
 * on create, and later pages load through an EndlessScrollListener as the user scrolls. Both loads
 * call the same collections endpoint and parse its "data" object into InfoCollectBean; the first
 * load replaces the adapter's items and later loads append to them. An InfoItemRefreshEvent from
 * EventBus removes a row when its item comes back with no data or with is_collected "0", and the
 * empty layout appears once no rows are left.
 */
package com.nortator.xst.activity;

import android.app.Activity;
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
import com.nortator.baselib.ActivityStack;
import com.nortator.procalendar.dialog.DefaultProgressDialog;
import com.nortator.procalendar.event.HomeTabChange;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.share.activity.HomePageActivity;
import com.nortator.xst.R;
import com.nortator.xst.databean.InfoCollectBean;
import com.nortator.xst.event.InfoItemRefreshEvent;
import com.nortator.xst.fragment.infomation.InfoItemBean;
import com.nortator.xst.fragment.mine.CollectAdapter;
import com.nortator.xst.listener.EndlessScrollListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XstInfoCollectActivity extends XstTitlebarActivity {

    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private CollectAdapter adapter;
    /**
     * Kept as a field so loadMoreCollections can report an empty page back to the listener through
     * onLoadFailed.
     */
    private EndlessScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        loadCollections();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A failure while unregistering is only printed, so onDestroy still completes.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.mine_favorite_title);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.activity_base_single_list_view, container, false);

        recyclerView = view.findViewById(R.id.base_recycler);
        emptyView = view.findViewById(R.id.base_empty);
        view.findViewById(R.id.detail_empty_btn).setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CollectAdapter(this);
        recyclerView.setAdapter(adapter);

        // The listener decides when to load and which page number to ask for. This subclass only
        // forwards that number to loadMoreCollections.
        scrollListener = new EndlessScrollListener(layoutManager, adapter) {
            @Override
            public void loadPage(int nextPage) {
                loadMoreCollections(nextPage);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (R.id.detail_empty_btn == v.getId()) {
            HomeTabChange change = new HomeTabChange();
            // Posts a HomeTabChange with index "2" to whatever subscribes on the home side before
            // the other activities are closed.
            change.setIndex("2");

            EventBus.getDefault().post(change);

            // Return to the home page by closing every other activity
            for (Activity act : ActivityStack.getActivities()) {
                // HomePageActivity instances are left open, so the user lands on the home page
                // after the change event has been posted.
                if (!(act instanceof HomePageActivity)) {
                    act.finish();
                }
            }

            return;
        }

        super.onClick(v);
    }

    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void loadCollections() {
        DefaultProgressDialog progressDialog = new DefaultProgressDialog();
        progressDialog.setMessage(getString(R.string.progress_loading_data));
        showDialog(progressDialog);

        RequestParams params = ConstantApi.createRequestParams(this);
        // The first load always asks for page 1, sent as the string "1"; later pages pass the int
        // from the scroll listener.
        params.addFormDataPart("page", "1");
        HttpRequest.get(ConstantApi.URL_USER_COLLECTIONS, params, new ApiResponseCallback("XstInfoCollectActivity(收藏列表)") {
            @Override
            public void handleJson(JSONObject rootObject) {
                // The dialog is closed before the success check, so it also goes away for an
                // unsuccessful response.
                dismissDialog();

                if (!ConstantApi.isSuccess(rootObject)) {
                    return;
                }

                InfoCollectBean bean = JSON.toJavaObject(rootObject.getJSONObject("data"), InfoCollectBean.class);

                // A null or empty list shows the empty layout and leaves the adapter untouched.
                if (bean.getUser_collection_lists().getData() == null || bean.getUser_collection_lists().getData().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    return;
                }

                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // The whole list is replaced and fully rebound, because this is the first page.
                adapter.setItems(bean.getUser_collection_lists().getData());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                dismissDialog();
                showToastResource(R.string.network_server_failure);
            }
        });
    }

    private void loadMoreCollections(int nextPage) {
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("page", nextPage);
        HttpRequest.get(ConstantApi.URL_USER_COLLECTIONS, params, new ApiResponseCallback("XstInfoCollectActivity(收藏列表)") {
            @Override
            public void handleJson(JSONObject rootObject) {
                if (!ConstantApi.isSuccess(rootObject)) {
                    return;
                }

                InfoCollectBean bean = JSON.toJavaObject(rootObject.getJSONObject("data"), InfoCollectBean.class);

                // Takes the adapter's last row. setLoadMoreEnabled(false) then changes that row,
                // and new items are inserted starting from the same index. With 10 rows, position
                // is 9, and 5 new items give notifyItemRangeInserted(9, 5).
                int position = adapter.getItemCount() - 1;
                // This runs before the empty check, so load-more is switched off on both the empty
                // path and the append path.
                adapter.setLoadMoreEnabled(false);
                adapter.notifyItemChanged(position);

                if (bean.getUser_collection_lists().getData() == null || bean.getUser_collection_lists().getData().size() == 0) {
                    // An empty page is reported to the scroll listener through onLoadFailed, and
                    // nothing is appended.
                    scrollListener.onLoadFailed();
                    return;
                }

                adapter.getItems().addAll(bean.getUser_collection_lists().getData());
                adapter.notifyItemRangeInserted(position, bean.getUser_collection_lists().getData().size());
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Only a toast is shown here; the adapter and the scroll listener are left as they
                // were.
                showToastResource(R.string.network_server_failure);
            }
        });
    }

    /**
     * POSTING mode runs this handler on the poster's thread, so the adapter changes in removeItem
     * happen on whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onInfoItemRefresh(InfoItemRefreshEvent event) {
        int position = event.getPosition();

        // Empty event data means the item is removed outright, without parsing.
        if (TextUtils.isEmpty(event.getData())) {
            removeItem(position);
            return;
        }

        // The event data is JSON text parsed into a DataBean. Only an is_collected value of "0"
        // removes the row; any other value keeps it.
        InfoItemBean.PostListsBean.DataBean dataBean = JSON.toJavaObject((JSONObject) JSON.parse(event.getData()), InfoItemBean.PostListsBean.DataBean.class);
        if ("0".equals(dataBean.getIs_collected())) {
            removeItem(position);
        }
    }

    private void removeItem(int position) {
        // Removes the row, then rebinds the rows after it so their positions stay current.
        // Removing index 2 from 5 items leaves 4 items and calls notifyItemRangeChanged(2, 4).
        adapter.getItems().remove(position);
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(position, adapter.getItems().size());
        // Once the last row is gone, the list is swapped for the empty layout.
        if (adapter.getItems().size() == 0) {
            showEmptyState();
        }
    }
}
