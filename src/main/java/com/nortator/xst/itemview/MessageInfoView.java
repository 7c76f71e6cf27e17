/*
 * Binds a message-box row for items of type "5". It sets a fixed icon, the time and the selected
 * state, then builds the title line from the title, a space and the summary, with only the summary
 * drawn in a font loaded from the app's assets. Tapping the row opens ResearchInfoActivity with
 * the item's object id and then reports the tapped position to the listener. setActivity must be
 * called before binding, or the title and the click handler are skipped. isForViewType accepts
 * only type "5", the exact opposite of MessageOthersView's test, so every item matches exactly one
 * of the two.
 */
package com.nortator.xst.itemview;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.procalendar.mutitype.ItemViewHolder;
import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.util.CustomTypefaceSpan;
import com.nortator.share.activity.ResearchInfoActivity;
import com.nortator.xst.R;
import com.nortator.xst.databean.MsgBoxItemBean;

/**
 * 消息盒子：资讯类型
 */
public class MessageInfoView extends MultiItemView<MsgBoxItemBean.MessageListsBean.DataBean> {

    private PerformItemListener<Integer> listener;
    private BaseActivity activity;

    /**
     * Registers another row view as a child of this one through the base class's addChildItemView.
     */
    public void attachItemView(MultiItemView<MsgBoxItemBean.MessageListsBean.DataBean> itemView) {
        addChildItemView(itemView);
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setListener(PerformItemListener<Integer> listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, @NonNull final MsgBoxItemBean.MessageListsBean.DataBean data, final int position) {
        holder.setImageResource(R.id.adapter_item_left, R.drawable.ic_msg_thumbup);
        holder.setText(R.id.adapter_item_time, data.getTime());
        // A status of 0 selects the row and any other status clears it; both cases are set because
        // a recycled holder keeps its previous state.
        holder.itemView.setSelected(data.getStatus() == 0 ? true : false);
        // With no activity there are no assets to load the font from, so the row keeps only its
        // icon, time and state, with no title and no click handler.
        if (activity == null) {
            return;
        }
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "font/NotoMedium.ttf");

        SpannableString spannableString = new SpannableString(data.getTitle() + " " + data.getSummary());

        /** Use to set custom typeface to span text */
        CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan(typeface);

        // The span starts one character past the title so the joining space is skipped. For title
        // "Hi" and summary "News", the text "Hi News" has length 7 and the span covers indices 3
        // to 7, so only "News" gets the typeface.
        spannableString.setSpan(customTypefaceSpan, data.getTitle().length() + 1, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        holder.setText(R.id.adapter_item_title, spannableString);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is checked again at click time because setActivity can replace it
                // after binding.
                if (activity != null) {
                    Intent intent = new Intent(activity, ResearchInfoActivity.class);
                    intent.putExtra("news_info_id", data.getObject_id());
                    activity.startActivity(intent);
                }
                // The position is the one captured at bind time, and onPerformAction(1) always
                // follows onPerformItem.
                if (listener != null) {
                    listener.onPerformItem(position);
                    listener.onPerformAction(1);
                }
            }
        });
    }

    @Override
    public boolean isForViewType(MsgBoxItemBean.MessageListsBean.DataBean item, int position) {
        if ("5".equals(item.getType())) {
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    public int getLayoutId() {
        return R.layout.adapter_item_msg_info;
    }
}
