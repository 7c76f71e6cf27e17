/*
 * Shows a user's coin history as a paged list: a top lottery view, a section title, one row per
 * coin record and a trailing load-more row. items holds these as mixed objects, and
 * MultiTypeAdapter picks each item view by the object's class: Integer, String, the coin record
 * bean and Boolean. loadFirstPage rebuilds the list from page 1 and switches between the list and
 * the empty view; the scroll listener then fetches later pages through loadPage. The Boolean at
 * the end of items is a loading flag, true while a page request is in flight, and hasMore stops
 * paging once a page returns no records.
 */
package com.nortator.xst.fragment.mine.assets;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.fragment.BaseFragment;
import com.nortator.procalendar.dialog.DefaultProgressDialog;
import com.nortator.procalendar.mutitype.MultiTypeAdapter;
import com.nortator.share.ApiResponseCallback;
import com.nortator.share.ConstantApi;
import com.nortator.xst.R;
import com.nortator.xst.databean.MineAssetsCoinsBean;
import com.nortator.xst.itemview.LoadMoreView;
import com.nortator.xst.itemview.mine.CoinsLotteryTopView;
import com.nortator.xst.itemview.mine.assets.CoinItemView;
import com.nortator.xst.itemview.mine.assets.MineAssetsListTitleView;

import java.util.ArrayList;
import java.util.List;

public class AssetsCoinsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Cached so a repeated onCreateView returns the same hierarchy without redoing the adapter
     * setup.
     */
    private View rootView;

    private LinearLayoutManager layoutManager;
    private MultiTypeAdapter adapter;

    private List<Object> items;
    private boolean hasMore = true;
    /**
     * Last page requested; raised before each later-page request and lowered again when that
     * request fails, so a retry asks for the same page.
     */
    private int page = 1;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_xst_assets_single_page, container, false);
            RecyclerView recyclerView = rootView.findViewById(R.id.base_recycler);
            // The empty view's button retries the first page.
            rootView.findViewById(R.id.detail_empty_btn).setOnClickListener(this);

            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            adapter = new MultiTypeAdapter();
            // The class of each element in items selects its view: Integer for the top view,
            // String for the section title, coin records for rows, Boolean for the load-more row.
            adapter.register(Integer.class, new CoinsLotteryTopView(getActivity()));
            adapter.register(String.class, new MineAssetsListTitleView());
            adapter.register(MineAssetsCoinsBean.CoinDetailBean.DataBean.class, new CoinItemView(getActivity()));
            adapter.register(Boolean.class, new LoadMoreView());

            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new LoadMoreScrollListener());
        }
        return rootView;
    }

    @Override
    public void lazyLoad() {
        // Data is requested when BaseFragment calls lazyLoad, not during onCreateView.
        loadFirstPage();
    }

    @Override
    public void onClick(View view) {
        if (R.id.detail_empty_btn == view.getId()) {
            loadFirstPage();
        }
    }

    private void loadFirstPage() {
        // Only the first page shows a blocking progress dialog; later pages rely on the load-more
        // row.
        showDialog(new DefaultProgressDialog());
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("page", 1);
        HttpRequest.get(ConstantApi.USER_COIN_DETAIL_URL, params, new ApiResponseCallback("") {
            @Override
            public void handleJson(JSONObject data) {
                dismissDialog();
                // A response that is not a success shows the empty view in place of the list.
                if (!ConstantApi.isSuccess(data)) {
                    rootView.findViewById(R.id.base_recycler).setVisibility(View.GONE);
                    rootView.findViewById(R.id.base_empty).setVisibility(View.VISIBLE);
                    return;
                }

                // items is created once and cleared on each reload, so later pages keep appending
                // to the same list the adapter holds.
                if (items == null) {
                    items = new ArrayList<>();
                }
                items.clear();
                // This Integer element is rendered by CoinsLotteryTopView.
                items.add(2);
                MineAssetsCoinsBean itemBean = JSON.toJavaObject(data.getJSONObject("data"), MineAssetsCoinsBean.class);
                // Title and records are added only when the first page has records, so an empty
                // history shows just the top view and the footer.
                if (itemBean.getCoin_detail().getData() != null && itemBean.getCoin_detail().getData().size() > 0) {
                    items.add("金币明细");
                    items.addAll(itemBean.getCoin_detail().getData());
                }
                // The footer starts as false, meaning no request is in flight.
                items.add(false);

                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                rootView.findViewById(R.id.base_recycler).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.base_empty).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int i, String s) {
                rootView.findViewById(R.id.base_recycler).setVisibility(View.GONE);
                rootView.findViewById(R.id.base_empty).setVisibility(View.VISIBLE);
                dismissDialog();
                showPictureToast(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });
    }

    private void loadPage(int page) {
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("page", page);
        HttpRequest.get(ConstantApi.USER_COIN_DETAIL_URL, params, new ApiResponseCallback("") {
            @Override
            public void handleJson(JSONObject data) {
                if (!ConstantApi.isSuccess(data)) {
                    // A failed later page rolls back page and clears the loading flag, so
                    // scrolling to the end again retries it; hasMore stays as it was.
                    AssetsCoinsFragment.this.page--;
                    items.set(items.size() - 1, false);
                    adapter.notifyItemChanged(items.size() - 1);
                    return;
                }
                MineAssetsCoinsBean itemBean = JSON.toJavaObject(data.getJSONObject("data"), MineAssetsCoinsBean.class);
                // An empty page ends paging: hasMore becomes false and the footer returns to idle.
                if (itemBean.getCoin_detail().getData() == null || itemBean.getCoin_detail().getData().size() <= 0) {
                    hasMore = false;
                    items.set(items.size() - 1, false);
                    adapter.notifyItemChanged(items.size() - 1);
                    return;
                }

                // New records go in before the footer; e.g. with items [2, title, 10 records,
                // false] the footer is at 12, ten new records are inserted at 12 and the footer
                // moves to 22.
                int loadMorePosition = items.size() - 1;
                items.set(loadMorePosition, false);
                adapter.notifyItemChanged(loadMorePosition);
                items.addAll(loadMorePosition, itemBean.getCoin_detail().getData());
                adapter.setItems(items);
                adapter.notifyItemRangeInserted(loadMorePosition, itemBean.getCoin_detail().getData().size());
            }

            @Override
            public void onFailure(int i, String s) {
                showToast(R.string.network_server_failure);
                AssetsCoinsFragment.this.page--;
                items.set(items.size() - 1, false);
                adapter.notifyItemChanged(items.size() - 1);
            }
        });
    }

    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Tracks whether the last scroll step moved down, so coming to rest at the end after
         * scrolling up does not trigger a load.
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
            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolledDown) {
                // Loads only when the footer is visible, no request is in flight and hasMore is
                // true; marking the footer true first blocks duplicate requests until the response
                // resets it.
                if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    if (!((boolean) items.get(items.size() - 1)) && hasMore) {
                        items.set(items.size() - 1, true);
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                        page ++;
                        loadPage(page);
                    }
                }
            }
        }
    }
}
