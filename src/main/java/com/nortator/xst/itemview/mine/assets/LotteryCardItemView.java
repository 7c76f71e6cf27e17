/*
 * Builds one row of lottery card history, in the same shared row layout as the coin and red-packet
 * rows. The title and time are copied from the bean. The right-hand count gets a sign and colour
 * from the operation type: 1 means income and any other value means spending.
 */
package com.nortator.xst.itemview.mine.assets;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.xst.R;
import com.nortator.xst.databean.MineAssetsCardsBean;

/**
 * @description: 抽奖卡详情
 */
public class LotteryCardItemView extends MultiItemView<MineAssetsCardsBean.LotterycardDetailBean.DataBean> {
    private Context context;

    public LotteryCardItemView(Context context) {
        this.context = context;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull MineAssetsCardsBean.LotterycardDetailBean.DataBean dataBean, int position) {
        holder.setText(R.id.adapter_item_title, dataBean.getType_name());
        holder.setText(R.id.adapter_item_time, dataBean.getCreated());
        String amount;
        int cards = dataBean.getAction_lotterycard();
        // Example: 3 cards with type 1 gives "+3张" in the card colour, and with type 0 or 2 it
        // gives "-3张" in the neutral colour.
        if (dataBean.getOperation_type() == 1) {//收入
            holder.setTextColor(R.id.adapter_item_right, Color.parseColor("#A538E6"));
            amount = "+" + cards + "张";
        } else {//支出
            holder.setTextColor(R.id.adapter_item_right, Color.parseColor("#333333"));
            amount = "-" + cards + "张";
        }
        holder.setText(R.id.adapter_item_right, amount);
    }

    @Override
    @NonNull
    public int getLayoutId() {
        return R.layout.adapter_item_assets_view;
    }
}
