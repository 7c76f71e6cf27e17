/*
 * Base RecyclerView adapter that keeps a list of items and inflates each row using its view type
 * as the layout id. It can add a load-more footer row after the data. Subclasses supply the row
 * layout through getItemType, build holders with createViewHolder and bind rows with
 * bindItemViewHolder. The footer row exists only if getExtraItemCount is overridden to count it,
 * since the default adds none.
 */
package com.nortator.xst.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.xst.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<D> extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;

    private ArrayList<D> items;

    public BaseRecyclerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.context = context;
    }

    public List<D> getItems(){
        return items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is also the layout resource id, so it is inflated directly.
        // getItemViewType returns either the subclass layout or the footer layout.
        View view = inflateItemView(viewType, parent, false);
        if (viewType == R.layout.adapter_item_loadmore) {
            return new LoadMoreViewHolder(view);
        }
        return createViewHolder(view);
    }

    private boolean loadMoreEnabled;

    public abstract RecyclerView.ViewHolder createViewHolder(View view);

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Position items.size() is the slot just past the data, which is the footer. With 3 items,
        // position 3 only shows or hides the footer according to loadMoreEnabled.
        if (position != getItems().size()) {
            bindItemViewHolder(holder, position);
        }else{
            holder.itemView.setVisibility(loadMoreEnabled?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + getExtraItemCount();
    }

    public int getExtraItemCount() {
        return 0;
    }
    /**
     * Replaces the contents with a copy instead of keeping the caller's list. Null or empty input
     * leaves the adapter empty, and the whole list is redrawn.
     */
    public void setItems(List<D> posts) {
        items.clear();
        if (posts != null && !posts.isEmpty()) {
            items.addAll(posts);
        }
        super.notifyDataSetChanged();
    }

    public abstract int getItemType();

    @Override
    public int getItemViewType(int position) {
        if (position != getItems().size()){
            return getItemType();
        }else{
            return R.layout.adapter_item_loadmore;
        }
    }

    public View inflateItemView(int resId, ViewGroup parent, boolean attached) {
        return inflater.inflate(resId, parent, attached);
    }

    public Context getContext() {
        return context;
    }

    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }
}
