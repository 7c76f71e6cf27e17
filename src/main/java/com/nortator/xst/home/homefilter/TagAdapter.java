/*
 * Binds a list of TagsBean into selectable grid cells and flips a tag's subscribed flag when its
 * cell is tapped. Each cell's selected state mirrors the flag, and each cell carries its adapter
 * position as a view tag for the one shared click handler. Every toggle is reported to the
 * registered listener with CHANGED_CODE. When attached to a grid, tags with long full names get a
 * double-width cell.
 */
package com.nortator.xst.home.homefilter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.adapter.BaseRecyclerAdapter;
import com.nortator.baselib.adapter.BaseViewHolder;
import com.nortator.baselib.listener.ItemListener;
import com.nortator.procalendar.customview.StateLinearLayout;
import com.nortator.procalendar.databean.TagsBean;
import com.nortator.xst.R;

public class TagAdapter extends BaseRecyclerAdapter implements View.OnClickListener {

    /**
     * The only code this adapter passes to its listener, sent after every toggle.
     */
    public static final int CHANGED_CODE = 662;
    private Context context;
    private ItemListener listener;

    public void setOnChangeListener(ItemListener listener) {
        this.listener = listener;
    }

    public TagAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((TagViewHolder) holder, position);
    }

    public TagViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        View returnedView = LayoutInflater.from(context).inflate(R.layout.adapter_item_filter_tag, parent, false);
        return new TagViewHolder(returnedView);
    }

    public void bindItem(@NonNull TagViewHolder holder, int position) {
        holder.nameView.setText(((TagsBean) getItems().get(position)).getName());
        if (((TagsBean) getItems().get(position)).getSubscribed() == 1) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }

        // The position is stored again on every bind, so a reused holder always reports the item
        // it currently shows.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only clicks on a view with id base_linear count, and that view is cast to
        // StateLinearLayout. A flag of 1 becomes 0 and any other value becomes 1, and the cell's
        // selected state is set directly, without rebinding.
        if (R.id.base_linear == view.getId()) {
            int position = (int) view.getTag();
            StateLinearLayout linearLayout = (StateLinearLayout) view;
            if (((TagsBean) getItems().get(position)).getSubscribed() == 1) {
                linearLayout.setSelected(false);
                ((TagsBean) getItems().get(position)).setSubscribed(0);
            } else {
                linearLayout.setSelected(true);
                ((TagsBean) getItems().get(position)).setSubscribed(1);
            }
            if (listener != null) {
                listener.perform(CHANGED_CODE);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // The lookup is installed only when the layout manager is a GridLayoutManager at
            // attach time. A full name longer than 10 characters takes 2 spans and anything else
            // takes 1, so a 12-character full name gets 2 while a null or empty one gets 1; the
            // width follows full_name even though the cell shows getName.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    String fullName = ((TagsBean) getItems().get(position)).getFull_name();
                    if (!TextUtils.isEmpty(fullName) && fullName.length() > 10) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    static class TagViewHolder extends BaseViewHolder {

        AppCompatTextView nameView;
        StateLinearLayout itemLayout;

        TagViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.adapter_item_textview);
            itemLayout = itemView.findViewById(R.id.base_linear);
        }
    }
}
