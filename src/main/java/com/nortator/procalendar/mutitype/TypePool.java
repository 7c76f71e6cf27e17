/*
 * Registry linking item classes, MultiItemView instances and integer view types. register gives
 * each view a new type number and records the link in both directions. getViewType searches the
 * views listed for an item's exact class and returns the type of the first match. getItem maps a
 * type back to its view, and setupRecycledPool sizes RecyclerView's pool once per type.
 */
package com.nortator.procalendar.mutitype;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 注册池: 注册/存储/获取/复用的管理
 */
public class TypePool {

    /**
     * Stores and Gets the item by the clazz
     */
    @NonNull
    private final Map<Class<?>, CopyOnWriteArrayList<MultiItemView>> itemsByClass = new ConcurrentHashMap<>();
    /**
     * Stores and Gets viewType by item
     */
    final Map<MultiItemView, Integer> typesByItem = new ConcurrentHashMap<>();
    /**
     * Stores and Gets item by viewType
     */
    final Map<Integer, MultiItemView> itemsByType = new ConcurrentHashMap<>();
    /**
     * Stores and Gets the RecycledViews' count by viewType
     */
    final Map<Integer, Integer> recycledCounts = new ConcurrentHashMap<>();

    public <T> void register(@NonNull final Class<? extends T> clazz, @NonNull MultiItemView<T> item) {
        final CopyOnWriteArrayList<MultiItemView> items = itemsByClass.get(clazz);
        final CopyOnWriteArrayList<MultiItemView> newItems = items != null ? items : new CopyOnWriteArrayList<MultiItemView>();
        // Type numbers continue from the count already registered: with an empty pool, registering
        // a view with two children gives the children types 0 and 1 and the view itself 2, and the
        // next register starts at 3.
        int lastIndex = itemsByType.size();
        if (item.hasChildren()) {
            newItems.addAll(item.getChildren());
            for (final MultiItemView<T> child : item.getChildren()) {
                itemsByType.put(lastIndex, child);
                typesByItem.put(child, lastIndex);
                lastIndex++;
            }
            // The parent goes after its children in the class list, so getViewType tests every
            // child's matches before the parent's.
            newItems.add(item);
            itemsByType.put(lastIndex, item);
            typesByItem.put(item, lastIndex);
        } else {      //注册
            newItems.add(item);
            itemsByType.put(lastIndex, item);
            typesByItem.put(item, lastIndex);
        }
        //存储
        itemsByClass.put(clazz, newItems);
    }

    //获取指定的viewType
    public <T> int getViewType(@NonNull final T item, final int position) {
        // Lookup uses the item's exact runtime class, so an item of a subclass of a registered
        // class is not found and yields -1.
        final Class<?> clazz = item.getClass();
        final CopyOnWriteArrayList<MultiItemView> items = itemsByClass.get(clazz);
        if (items == null)
            return -1;
        for (final MultiItemView viewItem : items) {
            if (viewItem.matches(item, position))
                return typesByItem.get(viewItem);
        }
        return -1;
    }

    public MultiItemView getItem(final int viewType) {
        return itemsByType.get(viewType);
    }

    public void setupRecycledPool(final ViewGroup parent, final int viewType) {
        if (!recycledCounts.containsKey(viewType)) {
            final MultiItemView item = itemsByType.get(viewType);
            recycledCounts.put(viewType, item.getMaxRecycledViews());
            ((RecyclerView) parent).getRecycledViewPool().setMaxRecycledViews(viewType, item.getMaxRecycledViews());
        }
    }

}
