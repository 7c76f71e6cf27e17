/*
 * Triggers onLoadMore when a list laid out by the given LinearLayoutManager comes to rest near its
 * last item.
 */
package com.nortator.xst.fundamental;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * @description: 它只能用在LinearLayoutManager
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                if (recyclerView.getAdapter() != null) {
                    int last = layoutManager.findLastCompletelyVisibleItemPosition();
                    int adapterCount = recyclerView.getAdapter().getItemCount();
                    // Needs at least 5 items and the last fully visible position within 3 of the
                    // end: with 20 items, position 17 gives 20 >= 20 and loads. When no item is
                    // fully visible the position is -1, which never passes once 5 items exist.
                    if ((last + 3) >= adapterCount && adapterCount >= 5) {
                        onLoadMore();
                    }
                }
        }
    }

    public abstract void onLoadMore();
}
