/*
 * Builds one row of cash red-packet history in the shared asset row layout. The title and time
 * come from the bean. The float amount is printed with two decimals, and the operation type
 * decides the colour and whether a plus sign is added. Type 1 counts as income and every other
 * value goes to the second branch.
 */
package com.nortator.xst.itemview.mine.assets;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.xst.R;
import com.nortator.xst.databean.MineAssetsRedpackBean;

/**
 * @description: 现金红包详情
 */
public class RedpackItemView extends MultiItemView<MineAssetsRedpackBean.BillDetailBean.DataBean> {
    private Context context;

    public RedpackItemView(Context context) {
        this.context = context;
    }

    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull MineAssetsRedpackBean.BillDetailBean.DataBean dataBean, int position) {
        holder.setText(R.id.adapter_item_title, dataBean.getType_name());
        holder.setText(R.id.adapter_item_time, dataBean.getCreated());
        String amount;
        // The amount is a float, so it is formatted with %.2f and the default locale, for example
        // 12.5 becomes "12.50".
        float bills = dataBean.getAction_bills();
        // Example: 12.5 with type 1 gives "+12.50元". The other branch adds no sign of its own, so
        // the text carries only the value's own sign, and -12.5 gives "-12.50元".
        if (dataBean.getOperation_type() == 1) {//收入
            holder.setTextColor(R.id.adapter_item_right, Color.parseColor("#FD5B4E"));
            amount = "+" + String.format("%.2f", bills) + "元";
        } else {//支出
            holder.setTextColor(R.id.adapter_item_right, Color.parseColor("#333333"));
            amount = String.format("%.2f", bills) + "元";
        }
        holder.setText(R.id.adapter_item_right, amount);
    }

    @Override
    @NonNull
    public int getLayoutId() {
        return R.layout.adapter_item_assets_view;
    }
}
