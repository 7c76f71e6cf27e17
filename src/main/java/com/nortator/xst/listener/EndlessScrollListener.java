/*
 * Loads the next page when a RecyclerView that was scrolled downward comes to rest with its last
 * item visible. onScrolled records the direction; onScrollStateChanged checks the conditions,
 * turns on the adapter's load-more item and calls loadPage with the next page number. A subclass
 * fetches that page and calls onLoadFailed on error, which steps the page back and blocks further
 * loads until setLoadEnabled(true).
 */
package com.nortator.xst.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.nortator.xst.adapter.BaseRecyclerAdapter;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private LinearLayoutManager layoutManager;
    private BaseRecyclerAdapter adapter;
    boolean scrollingDown;
    /**
     * Page 1 counts as already shown, so the first load asks for page 2.
     */
    private int page = 1;
    private boolean loadEnabled = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager, BaseRecyclerAdapter adapter) {
        this.layoutManager = layoutManager;
        this.adapter = adapter;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        scrollingDown = dy > 0;
    }

    /**
     * @param enabled 是否还允许加载更多
     */
    public void setLoadEnabled(boolean enabled) {
        loadEnabled = enabled;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // 向下滑动停止在最后一项时加载下一页
        if (
                newState == RecyclerView.SCROLL_STATE_IDLE &&
                        scrollingDown &&
                        layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1 &&
                        !adapter.isLoadMoreEnabled() &&
                        loadEnabled
                ) {
            adapter.setLoadMoreEnabled(true);
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
            page++;
            loadPage(page);
        }
    }

    public abstract void loadPage(int page);

    public void onLoadFailed() {
        page--;
        loadEnabled = false;
    }
}
