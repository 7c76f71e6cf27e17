/*
 * Holds a list of items for a RecyclerView adapter; subclasses supply the views and read rows with
 * getItem.
 */
package com.nortator.xst.optimize;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a plain list of items.
 */
public abstract class SimpleRecycleAdapter<D, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final List<D> items = new ArrayList<>();

    /**
     * Returns the live backing list, so changes made through it appear only after the caller
     * notifies the adapter.
     */
    public List<D> getItems() {
        return items;
    }

    public D getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces all items; null leaves the list empty.
     */
    public void replaceAll(List<D> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // With no diffing, every row is redrawn even if most items are unchanged.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
