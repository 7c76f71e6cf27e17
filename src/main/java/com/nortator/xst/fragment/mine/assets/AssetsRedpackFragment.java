/*
 * Shows the user's red packet bill records as a paged list with a header row, an optional title
 * row, record rows and a load-more footer. The view and MultiTypeAdapter are built once, and each
 * element class in items is mapped to its own item view. loadFirstPage runs on lazyLoad or when
 * the empty-state button is clicked, and rebuilds items from page 1. Scrolling to the footer makes
 * loadPage fetch the next page and insert its records ahead of the footer. Once loaded, the last
 * element of items is a Boolean footer that is true while a request is running; this flag
 * serializes page requests.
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
import com.nortator.xst.databean.MineAssetsRedpackBean;
import com.nortator.xst.itemview.LoadMoreView;
import com.nortator.xst.itemview.mine.assets.MineAssetsListTitleView;
import com.nortator.xst.itemview.mine.assets.RedpackItemView;
import com.nortator.xst.itemview.mine.assets.RedpackTopView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件摘要：用户资产-红包
 */
public class AssetsRedpackFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Created once and reused, so recreating the view keeps the adapter and the loaded rows.
     */
    private View rootView;
    private LinearLayoutManager layoutManager;
    /**
     * Latest page requested. A failed later request decrements it back.
     */
    private int currentPage = 1;

    /**
     * Header Integer, optional String title, bill records, and the Boolean footer last. Null
     * before the first successful load.
     */
    private List<Object> items;
    private MultiTypeAdapter adapter;
    /**
     * Cleared when a later page returns no records, which ends further loading.
     */
    private boolean hasMore = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_xst_assets_single_page, container, false);
            RecyclerView recycler = rootView.findViewById(R.id.base_recycler);
            rootView.findViewById(R.id.detail_empty_btn).setOnClickListener(this);

            layoutManager = new LinearLayoutManager(getActivity());
            recycler.setLayoutManager(layoutManager);
            adapter = new MultiTypeAdapter();
            // Each element class maps to one row view, so the types placed into items decide how
            // each row is drawn.
            adapter.register(Integer.class, new RedpackTopView(getActivity()));
            adapter.register(String.class, new MineAssetsListTitleView());
            adapter.register(MineAssetsRedpackBean.BillDetailBean.DataBean.class,
                    new RedpackItemView(getActivity()));
            adapter.register(Boolean.class, new LoadMoreView());
            recycler.setAdapter(adapter);
            recycler.addOnScrollListener(new RedpackLoadMoreListener());
        }
        return rootView;
    }

    @Override
    public void lazyLoad() {
        loadFirstPage();
    }

    private class RedpackLoadMoreListener extends RecyclerView.OnScrollListener {

        /**
         * True only if the latest scroll moved down, so reaching the end by scrolling up does not
         * start a load.
         */
        private boolean scrolledDown;

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);
            scrolledDown = dy > 0;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Requires an idle scroll state, a downward last move, a visible footer, a footer that
            // is false and hasMore. For example, with 8 items the last visible position must be 7.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolledDown && (layoutManager.findLastVisibleItemPosition()
                    == adapter.getItemCount() - 1) && !(boolean) items.get(items.size() - 1) && hasMore) {
                // Marks the footer as loading before the request so a repeated idle event cannot
                // start a parallel request.
                items.set(items.size() - 1, true);
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                currentPage++;
                loadPage(currentPage);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.detail_empty_btn == id) {
            loadFirstPage();
        }
    }

    /**
     * Requests page 1 behind a progress dialog and rebuilds items from scratch.
     */
    private void loadFirstPage() {
        showDialog(new DefaultProgressDialog());
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("page", 1);
        HttpRequest.get(ConstantApi.USER_BILL_DETAIL_URL, params, new ApiResponseCallback("") {

            @Override
            public void handleJson(JSONObject json) {
                dismissDialog();
                if (ConstantApi.isSuccess(json)) {
                    if (items == null){
                        items = new ArrayList<>();
                    }
                    items.clear();
                    // Header element for the view registered under Integer.
                    items.add(1);
                    MineAssetsRedpackBean bean = JSON.toJavaObject(json.getJSONObject("data"), MineAssetsRedpackBean.class);
                    // An empty first page gets no title row, only the header and the footer.
                    if (bean.getBill_detail().getData() != null && bean.getBill_detail().getData().size() > 0) {
                        items.add("\u7ea2\u5305\u660e\u7ec6");
                        items.addAll(bean.getBill_detail().getData());
                    }
                    // trailing Boolean is the load-more footer, true while loading
                    items.add(false);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    // Success shows the list. Failure shows the empty view with its retry button.
                    rootView.findViewById(R.id.base_recycler).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.base_empty).setVisibility(View.GONE);
                }else{
                    rootView.findViewById(R.id.base_recycler).setVisibility(View.GONE);
                    rootView.findViewById(R.id.base_empty).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                rootView.findViewById(R.id.base_recycler).setVisibility(View.GONE);
                rootView.findViewById(R.id.base_empty).setVisibility(View.VISIBLE);
                dismissDialog();
                showPictureToast(R.string.network_server_failure, R.drawable.ic_toast_failed);
            }
        });
    }

    /**
     * Later pages load without a dialog, and the footer already shows loading.
     */
    private void loadPage(int page) {
        RequestParams params = ConstantApi.createRequestParams(this);
        params.addFormDataPart("page", page);
        HttpRequest.get(ConstantApi.USER_BILL_DETAIL_URL, params, new ApiResponseCallback("") {
            @Override
            public void handleJson(JSONObject json) {
                if (ConstantApi.isSuccess(json)) {
                    MineAssetsRedpackBean bean = JSON.toJavaObject(json.getJSONObject("data"), MineAssetsRedpackBean.class);
                    // No records means no further pages. The footer is reset and hasMore is
                    // cleared.
                    if (bean.getBill_detail().getData() == null ||
                            bean.getBill_detail().getData().size() <= 0) {
                        hasMore = false;
                        items.set(items.size() - 1, false);
                        adapter.notifyItemChanged(items.size() - 1);
                    } else {
                        // New records go in at the footer's index, so the footer ends up last. For
                        // example, size 8 plus 5 records puts the records at 7 to 11 and the
                        // footer at 12.
                        int startIndex = items.size() - 1;
                        items.set(startIndex, false);
                        adapter.notifyItemChanged(startIndex);
                        items.addAll(startIndex, bean.getBill_detail().getData());
                        adapter.setItems(items);
                        adapter.notifyItemRangeInserted(startIndex,
                                bean.getBill_detail().getData().size());
                    }
                } else {
                    // Undoes the page increment so the next qualifying scroll requests the same
                    // page, and frees the footer.
                    currentPage--;
                    items.set(items.size() - 1, false);
                    adapter.notifyItemChanged(items.size() - 1);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Network failure: shows a toast, undoes the page increment and resets the footer.
                showToast(R.string.network_server_failure);
                currentPage--;
                items.set(items.size() - 1, false);
                adapter.notifyItemChanged(items.size() - 1);
            }
        });
    }
}
