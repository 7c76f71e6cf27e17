/*
 * Keeps a list of data items for a RecyclerView adapter and maps adapter positions to data indexes
 * by subtracting getHeaderCount, which is 0 here, with getFooterCount also 0. Mutators change the
 * list and then send the narrowest change notice they can, offset by the header count; bulk adds
 * fall back to notifyDataSetChanged. Subclasses supply view holders and may override bindItem,
 * canMove and the header and footer counts.
 */
package com.nortator.baselib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseRecyclerAdapter<D, H extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<H> {

    private LayoutInflater inflater;
    private ArrayList<D> items;
    private Context context;
    private int headerCount;//头部的个数，默认是0

    public BaseRecyclerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        this.context = context;
    }

    public List<D> getItems() {
        return items;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public int getFooterCount() {
        return 0;
    }

    /**
     * 将adapter的位置转化为数据data的位置
     * */
    public int toDataPosition(int position) {
        // E.g. with 1 header, adapter position 3 is data index 2; a position inside the header
        // gives a negative index.
        return position - getHeaderCount();
    }

    public D getItem(int position) {
        // Takes an adapter position, not a data index; throws IndexOutOfBoundsException when it
        // maps outside the list.
        return items.get(toDataPosition(position));
    }

    public void setItem(D item) {
        items.clear();
        // Null empties the list rather than adding a null entry.
        if (item != null) {
            items.add(item);
        }
        notifyDataSetChanged();
    }

    public void setItems(List<D> imgs) {
        items.clear();
        if (imgs != null && !imgs.isEmpty()) {
            items.addAll(imgs);
        }
        notifyDataSetChanged();
    }

    public void addItem(D item) {
        items.add(item);
        // Notified index is the new item's data index plus headers; e.g. 0 headers,
        // list grows to 3, position 2 is notified.
        notifyItemInserted(items.size() - 1 + getHeaderCount());
    }

    public void insertItem(int index, D item) {
        if (item != null){
            // index is a data index, so the notice adds the header count; a null item is ignored.
            items.add(index, item);
            notifyItemInserted(index + getHeaderCount());
        }

    }

    public void addItems(List<D> imgs) {
        if (imgs != null && !imgs.isEmpty()) {
            items.addAll(imgs);
            notifyDataSetChanged();
        }
    }

    public void insertItems(int index, List<D> imgs) {
        if (imgs != null && !imgs.isEmpty()) {
            // Throws when index is outside 0 to size.
            items.addAll(index, imgs);
            notifyDataSetChanged();
        }
    }

    /**
     * 删除一个item，并返回被删除的item的值
     * */
    public D removeItem(int position) {
        // Takes an adapter position; a null entry removed from the list is returned but sends no
        // notice.
        D item = items.remove(toDataPosition(position));
        if (item != null) {
            notifyItemRemoved(position);
        }
        return item;
    }

    public void removeItem(D item) {
        if (item == null) {
            return;
        }
        // indexOf uses equals, so the first equal item is removed, and the notice is offset by the
        // header count.
        int index = items.indexOf(item);
        if (index == -1) {
            return;
        }
        items.remove(index);
        notifyItemRemoved(index + getHeaderCount());
    }

    public void refreshItem(D item) {
        if (item == null) {
            return;
        }
        int index = items.indexOf(item);
        if (index == -1) {
            return;
        }
        // Only the first equal item's row is redrawn; items not in the list are ignored.
        notifyItemChanged(index + getHeaderCount());
    }

    @Override
    public int getItemCount() {
        // E.g. 2 headers, 5 items and 0 footers give 7 rows.
        return getHeaderCount() + items.size() + getFooterCount();
    }

    /**
     * 移动item的位置
     * */
    public void moveItem(int fromPosition, int toPosition){
        // Compares data indexes to the item count and checks no lower bound; the move throws if a
        // data index is negative.
        if(items.size()<=toDataPosition(fromPosition) || toDataPosition(toPosition)>=items.size()){
            return;
        }
        // Shifts the item and those between, matching what notifyItemMoved describes.
        items.add(toDataPosition(toPosition), items.remove(toDataPosition(fromPosition)));
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * 绑定数据到holder，子类实现
     */
    public void bindItem(RecyclerView.ViewHolder holder, final int position) {}

    /**
     * 加载view
     */
    public View inflateView(int layout, ViewGroup container, boolean attachToRoot) {
        return inflater.inflate(layout, container, attachToRoot);
    }

    /**
     * 是否可以移动，子类实现，表明给定的item是否可以移动
     * */
    public boolean canMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target){
        return true;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public Context getContext() {
        return context;
    }
}
