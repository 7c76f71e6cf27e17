/*
 * Adapter that renders only a loading footer: every position uses basic_recycle_item_loading, and
 * the count is the item total plus one when items exist, else zero. Binding shows a progress bar
 * and loading text until setLoadFinished(true), then hides the bar and shows the finished text.
 * canLoadMore needs items, no finish and setLoadMoreEnabled(true); insertAt and removeAt only
 * forward to the listener from setListener, with a null item marking removal.
 */
package com.nortator.baselib.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.baselib.R;
import com.nortator.baselib.listener.ItemListener2;

public class LoadMoreAdapter<D> extends BaseRecyclerAdapter<D, RecyclerView.ViewHolder> {
    /**
     * Footer views are found by these tags, so the layout has to set them.
     */
    private final static String LOADING_BAR = "loading_bar";
    private final static String LOADING_TEXT = "loading_text";

    private ItemListener2<D> data = null;
    private boolean loadFinished = false;
    private boolean loadMoreEnabled = false;

    public LoadMoreAdapter(Context context) {
        super(context);
    }

    public void setListener(ItemListener2<D> data){
        this.data = data;
    }

    public ItemListener2<D> getListener(){
        return data;
    }

    /** 通知监听器添加一项 */
    public void insertAt(int index, D item){
        if(data != null){
            data.onItem(index, item);
        }
    }

    /** 通知监听器删除一项 */
    public void removeAt(int index){
        if(data != null){
            data.onItem(index, null);
        }
    }

    /**
     * 加载<p>
     * layout为子类指定的内容（同getItemViewType）
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = getInflater().inflate(viewType, parent, false);

        // The layout id doubles as the view type, so it is inflated directly; an empty anonymous
        // subclass is used because ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {};
    }

    /**
     * 根据加载状态更新底部的进度条和文字
     *
     * @param holder
     *         holder
     * @param position
     *         当前view的位置
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        holder.itemView.findViewWithTag(LOADING_BAR).setVisibility(loadFinished?View.GONE:View.VISIBLE);
        ((TextView)holder.itemView.findViewWithTag(LOADING_TEXT)).setText(loadFinished? R.string.recycle_loading_finish : R.string.recycle_loading_title);
    }

    /**
     * 所有位置都使用加载更多的layout
     *
     * @param position
     *         当前位置
     *
     * @return layout id
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.basic_recycle_item_loading;
    }

    /** 设置加载状态 */
    public void setLoadFinished(boolean loadFinished) {
        this.loadFinished = loadFinished;
        if (loadFinished){
            // Only the last row, the footer, is redrawn; setting false changes the flag without a
            // notice, so the footer updates on its next bind.
            notifyItemChanged(this.getItemCount() - 1);
        }
    }

    /** 设置加载状态，是否可加载更多数据 */
    public void setLoadMoreEnabled(boolean loadMoreEnabled){
        this.loadMoreEnabled = loadMoreEnabled;
    }
    
    @Override
    public int getItemCount() {
        int size = this.getItems().size();
        if (size > 0) {
            size++;  // 有数据的情况下，在最后显示加载更多的内容
        }
        return size;
    }

    public boolean canLoadMore() {
        return getItems().size() > 0 && !loadFinished && loadMoreEnabled;
    }
}
