/*
 * Shows each TagsBean as a tag chip whose selected state mirrors its subscribed flag (1 means
 * selected). createHolder inflates the chip, and bindHolder stores the item's position in the
 * chip's tag and makes the adapter its click listener. onClick reads that position back, flips
 * both the flag and the selected state, then notifies the optional ItemListener. Items must be
 * TagsBean instances, and clicks only act when the clicked view's id is R.id.base_linear.
 */
package com.nortator.procalendar.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.adapter.BaseRecyclerAdapter;
import com.nortator.baselib.adapter.BaseViewHolder;
import com.nortator.baselib.listener.ItemListener;
import com.nortator.procalendar.R;
import com.nortator.procalendar.customview.StateLinearLayout;
import com.nortator.procalendar.databean.TagsBean;

public class FilterTagAdapter extends BaseRecyclerAdapter implements View.OnClickListener {

    /**
     * Kept here so that createHolder can inflate rows with this context.
     */
    private Context context2;
    private ItemListener itemListener;
    /**
     * Code passed to ItemListener.perform after each subscription toggle.
     */
    public static final int ITEM_CLICK_CODE = 0x296;

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }


    public FilterTagAdapter(Context context) {
        super(context);
        this.context2 = context;
    }

    public FilterTagHolder createHolder(ViewGroup parent, int viewType) {


        View itemView = LayoutInflater.from(context2).inflate(R.layout.adapter_item_filter_tag,parent,false);

        return new FilterTagHolder(itemView);
    }

    public void bindHolder(FilterTagHolder holder, int position) {

        // The cast assumes every item in getItems() is a TagsBean.
        holder.nameText.setText(((TagsBean) getItems().get(position)).getName());
        if (((TagsBean) getItems().get(position)).getSubscribed() == 1) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
        // The shared click listener reads this position back to find the item, so it must be
        // refreshed on every bind as holders are recycled.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder through onCreateViewHolder.
        bindHolder((FilterTagHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    static class FilterTagHolder extends BaseViewHolder{

        AppCompatTextView nameText;
        StateLinearLayout container;

        FilterTagHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.adapter_item_textview);
            container = itemView.findViewById(R.id.base_linear);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.base_linear == id) {
            // This is the position stored at bind time.
            int position = (int) v.getTag();
            // The cast requires the item's root view to be a StateLinearLayout.
            StateLinearLayout linearLayout = (StateLinearLayout) v;
            if (((TagsBean) getItems().get(position)).getSubscribed() == 1) {
                linearLayout.setSelected(false);
                ((TagsBean) getItems().get(position)).setSubscribed(0);
            } else {
                linearLayout.setSelected(true);
                ((TagsBean) getItems().get(position)).setSubscribed(1);
            }

            // The listener gets only the code, not the position, so it must read the changed flags
            // from the items itself.
            if (itemListener != null)
                itemListener.perform(ITEM_CLICK_CODE);
        }
    }
}
