/*
 * Builds one row of coin history. The title and creation time come straight from the bean. The
 * right-hand amount is built from the action coin count, and its sign and colour depend on the
 * operation type. Type 1 is treated as income, and every other value, unknown ones included, falls
 * into the expense branch.
 */
package com.nortator.xst.itemview.mine.assets;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.xst.R;
import com.nortator.xst.databean.MineAssetsCoinsBean;

/**
 * @description: 金币详情
 */
public class CoinItemView extends MultiItemView<MineAssetsCoinsBean.CoinDetailBean.DataBean> {
    private Context context;

    public CoinItemView(Context context) {
        this.context = context;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull MineAssetsCoinsBean.CoinDetailBean.DataBean dataBean, int position) {
        holder.setText(R.id.adapter_item_title, dataBean.getType_name());
        holder.setText(R.id.adapter_item_time, dataBean.getCreated());
        String amount;
        int coins = dataBean.getAction_coins();
        // Example: 20 coins with type 1 gives "+20金币" in the highlight colour, and the same count
        // with type 2 gives "-20金币" in the neutral colour. The sign comes only from the branch, so
        // the count is expected to be non-negative.
        if (dataBean.getOperation_type() == 1) {//收入
            holder.setTextColor(R.id.adapter_item_right, Color.parseColor("#FFA403"));
            amount = "+" + coins + "金币";
        } else {//支出
            holder.setTextColor(R.id.adapter_item_right, Color.parseColor("#333333"));
            amount = "-" + coins + "金币";
        }
        holder.setText(R.id.adapter_item_right, amount);
    }

    @Override
    @NonNull
    public int getLayoutId() {
        return R.layout.adapter_item_assets_view;
    }
}
