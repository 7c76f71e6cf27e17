/*
 * Routes each item of a mixed list to a delegate. The item's getMultipleKeys value is looked up in
 * the registered keys, and its index there becomes the view type, which then picks the delegate
 * that creates and binds the holder. replaceAll diffs the old and new lists so only changed rows
 * are rebound, while insertItems and setItem notify just the affected range. A delegate must be
 * registered before any item using its key is shown, or getItemViewType throws.
 */
package com.nortator.xst.optimize;

import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 多类型列表：条目的 getMultipleKeys() 选择 addDelegate 登记的视图，视图类型就是登记的顺序
 */
public class MultipleRecycleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * keys and delegates are parallel lists, so the same index in both describes one view type.
     */
    private final List<String> keys = new ArrayList<>();
    private final List<BaseItemDelegate> delegates = new ArrayList<>();
    private final List<Object> items = new ArrayList<>();

    /**
     * 登记一种条目视图；同一个 key 再次登记时替换原来的视图
     */
    public void addDelegate(String key, BaseItemDelegate delegate) {
        // Replacing in place keeps the index, so existing view types stay valid. For example, with
        // keys [a, b], registering b again replaces delegates[1] and b remains type 1.
        int index = keys.indexOf(key);
        if (index >= 0) {
            delegates.set(index, delegate);
        } else {
            keys.add(key);
            delegates.add(delegate);
        }
    }

    public List<Object> getItems() {
        return items;
    }

    /**
     * 替换全部条目，只刷新发生变化的条目
     */
    public void replaceAll(List<Object> newItems) {
        // Snapshots let the diff callback compare fixed lists while items is replaced below.
        final List<Object> oldItems = new ArrayList<>(items);
        final List<Object> target = newItems == null ? new ArrayList<>() : new ArrayList<>(newItems);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return target.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return isSame(oldItems.get(oldPosition), target.get(newPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                // Contents use the same test as identity, so any pair that matches is treated as
                // unchanged and is not rebound.
                return isSame(oldItems.get(oldPosition), target.get(newPosition));
            }
        });
        // items must hold the new list before dispatchUpdatesTo, because the notified positions
        // refer to the new list.
        items.clear();
        items.addAll(target);
        result.dispatchUpdatesTo(this);
    }

    /**
     * Pairs of MultipleItem are compared with isEqualsTo. Anything else falls back to equals,
     * where two nulls count as the same.
     */
    private static boolean isSame(Object oldItem, Object newItem) {
        if (oldItem instanceof MultipleItem && newItem instanceof MultipleItem) {
            return ((MultipleItem) oldItem).isEqualsTo((MultipleItem) newItem);
        }
        return oldItem == null ? newItem == null : oldItem.equals(newItem);
    }

    /**
     * index follows the bounds of List.addAll, from 0 to size inclusive; any other value throws
     * IndexOutOfBoundsException.
     */
    public void insertItems(int index, List<Object> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        items.addAll(index, newItems);
        notifyItemRangeInserted(index, newItems.size());
    }

    public void setItem(int index, Object item) {
        items.set(index, item);
        notifyItemChanged(index);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // An entry that is not a MultipleItem gets a null key. The lookup then fails unless a
        // delegate was registered under null, and the exception names the missing key.
        String key = item instanceof MultipleItem ? ((MultipleItem) item).getMultipleKeys() : null;
        int index = keys.indexOf(key);
        if (index < 0) {
            throw new IllegalStateException("no delegate for item type " + key);
        }
        return index;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return delegates.get(viewType).createViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's view type, not the position, picks the delegate, so the holder is always
        // bound by the delegate that created it.
        delegates.get(holder.getItemViewType()).bindViewHolder(holder, (MultipleItem) items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
