/*
 * Checks that MultiTypeAdapter binds each item with the view registered for its class, and that
 * SingleTypeAdapter passes the bound item to its click listener. Holders are created and bound by
 * calling createViewHolder and bindViewHolder directly, with the type from getItemViewType, so no
 * layout pass is needed. The RecyclerView serves only as parent and context.
 */
package com.nortator.procalendar.mutitype;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiTypeAdapterTest {

    /**
     * Writes prefix, item and position into the platform's simple list layout. The bound text
     * therefore shows which view handled which item at which position.
     */
    private static class TextItemView<T> extends MultiItemView<T> {
        private final String prefix;

        TextItemView(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void convert(MultiTypeViewHolder holder, T item, int position) {
            holder.setText(android.R.id.text1, prefix + item + "@" + position);
        }
    }

    /**
     * Creates and binds a fresh holder for one position, using the type the adapter chose for that
     * item, and returns the holder's text.
     */
    private static String bind(MultiTypeAdapter adapter, RecyclerView parent, int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(android.R.id.text1)).getText().toString();
    }

    private static RecyclerView recyclerView() {
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        return parent;
    }

    @Test
    public void eachItemIsBoundByTheViewRegisteredForItsClass() {
        RecyclerView parent = recyclerView();
        MultiTypeAdapter adapter = new MultiTypeAdapter()
                .register(String.class, new TextItemView<String>("s:"))
                .register(Integer.class, new TextItemView<Integer>("i:"));
        // The list mixes classes, so the types alternate. "a", 7 and "b" must bind as s:a@0, i:7@1
        // and s:b@2.
        adapter.setItems(Arrays.asList("a", 7, "b"));

        assertEquals(3, adapter.getItemCount());
        assertEquals("s:a@0", bind(adapter, parent, 0));
        assertEquals("i:7@1", bind(adapter, parent, 1));
        assertEquals("s:b@2", bind(adapter, parent, 2));
    }

    @Test
    public void singleTypeAdapterClicksReportTheBoundItem() {
        RecyclerView parent = recyclerView();
        // Handles String items only, with a single layout. Its convert just shows the item.
        SingleTypeAdapter<String> adapter = new SingleTypeAdapter<String>(parent.getContext(), String.class, android.R.layout.simple_list_item_1) {
            @Override
            protected void convert(MultiTypeViewHolder holder, String item, int position) {
                holder.setText(android.R.id.text1, item);
            }
        };
        final List<String> clicked = new ArrayList<>();
        adapter.setItemListener(new ItemClickListener<String>() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, String item, int position) {
                clicked.add(item + position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, String item, int position) {
                // Returning false leaves long clicks unconsumed; only short clicks are checked.
                return false;
            }
        });
        adapter.setItems(Arrays.asList("x", "y"));

        // Only position 1 is bound and clicked, so the listener receives "y" with position 1.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        holder.itemView.performClick();
        assertEquals(Arrays.asList("y1"), clicked);
    }
}
