/*
 * Shows a section title in the assets list by writing the String item straight into the row's root
 * view.
 */
package com.nortator.xst.itemview.mine.assets;

import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;

import com.nortator.procalendar.mutitype.MultiItemView;
import com.nortator.procalendar.mutitype.MultiTypeViewHolder;
import com.nortator.xst.R;

/**
 * @description: “我的资产”列表的标题
 */
public class MineAssetsListTitleView extends MultiItemView<String> {
    @Override
    public void convert(@NonNull MultiTypeViewHolder holder, @NonNull String string, int position) {
        // The cast needs the root of adapter_item_assets_title to be an AppCompatTextView; any
        // other root type throws ClassCastException when the row is bound.
        AppCompatTextView titleView = (AppCompatTextView) holder.itemView;
        titleView.setText(string);
    }

    @Override
    @NonNull
    public int getLayoutId() {
        return R.layout.adapter_item_assets_title;
    }
}
