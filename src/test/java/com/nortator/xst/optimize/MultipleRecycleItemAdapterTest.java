/*
 * Checks that MultipleRecycleItemAdapter shows each item through the delegate registered for the
 * key the item returns. It does this across replaceAll, insertItems and setItem. It also checks
 * that an action a delegate dispatches reaches its listener. Item supplies the key and compares by
 * text. NamedDelegate writes its own name before the text, so the shown string tells which
 * delegate bound a position. bind creates and binds a fresh holder for one position.
 */
package com.nortator.xst.optimize;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultipleRecycleItemAdapterTest {

    /**
     * The key selects the delegate, while isEqualsTo compares only text. Two items with the same
     * text but different keys therefore count as equal.
     */
    private static class Item implements MultipleItem {
        final String key;
        final String text;

        Item(String key, String text) {
            this.key = key;
            this.text = text;
        }

        @Override
        public String getMultipleKeys() {
            return key;
        }

        @Override
        public boolean isEqualsTo(MultipleItem other) {
            return other instanceof Item && ((Item) other).text.equals(text);
        }
    }

    /** Shows "name:text" and reports a tap as action 7 with the item. */
    private static class NamedDelegate extends BaseItemDelegate {
        final String name;

        NamedDelegate(String name, ItemActionListener<Operations> listener) {
            super(listener);
            this.name = name;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            // The delegate is itself the click listener, so a tap on any cell it created goes to
            // its onClick.
            view.setOnClickListener(this);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder, MultipleItem item) {
            ((TextView) holder.itemView).setText(name + ":" + ((Item) item).text);
            // The bound item is kept as the view's tag, which is how onClick knows which item a
            // tap came from.
            holder.itemView.setTag(item);
        }

        @Override
        public void onClick(View v) {
            // dispatchChange hands the action to the listener passed to super in the constructor.
            dispatchChange(7, new Operations(v.getTag()));
        }
    }

    /**
     * Creates a holder for the position's view type, binds it, and returns the text it shows. The
     * parent only supplies a context.
     */
    private static String bind(MultipleRecycleItemAdapter adapter, int position) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView).getText().toString();
    }

    @Test
    public void eachItemIsShownByTheViewRegisteredForItsKey() {
        List<String> actions = new ArrayList<>();
        ItemActionListener<Operations> listener = (action, data) -> actions.add(action + ":" + ((Item) data.getData()).text);
        MultipleRecycleItemAdapter adapter = new MultipleRecycleItemAdapter();
        adapter.addDelegate("message", new NamedDelegate("message", listener));
        adapter.addDelegate("loading", new NamedDelegate("loading", listener));

        // Trace: replaceAll gives [a, …], inserting b at 1 gives [a, b, …], and setting position 2
        // replaces … with end. That leaves three items.
        adapter.replaceAll(Arrays.asList(new Item("message", "a"), new Item("loading", "…")));
        adapter.insertItems(1, Arrays.asList(new Item("message", "b")));
        adapter.setItem(2, new Item("loading", "end"));

        assertEquals(3, adapter.getItemCount());
        assertEquals("message:a", bind(adapter, 0));
        assertEquals("message:b", bind(adapter, 1));
        assertEquals("loading:end", bind(adapter, 2));

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        // A tap on the holder bound at position 1 must report b. This proves the tag set while
        // binding travels with the click.
        holder.itemView.performClick();
        assertEquals("[7:b]", actions.toString());
    }
}
