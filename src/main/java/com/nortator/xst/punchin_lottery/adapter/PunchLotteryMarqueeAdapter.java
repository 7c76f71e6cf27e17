/*
 * Supplies one-line text pages to a TransformViewPager that loops and flips on its own. The
 * constructor passes true to turn looping on, attachToPager binds the pager and then starts
 * auto-play, and createView builds a fresh white 12sp TextView for each page from
 * getItem(position).
 */
package com.nortator.xst.punchin_lottery.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.baselib.transformPager.TransformAdapter;
import com.nortator.baselib.transformPager.TransformViewPager;

/**
 * 抽奖页的中奖跑马灯：每页一行文字，循环自动翻页
 */
public class PunchLotteryMarqueeAdapter extends TransformAdapter<CharSequence> {

    public PunchLotteryMarqueeAdapter(Context context) {
        super(context, true);
    }

    /**
     * 绑定到翻页视图并开始自动翻页；条目应在此之前放入 getItems()
     */
    public void attachToPager(TransformViewPager viewPager) {
        bindViewPager(viewPager);
        setAutoPlay(true);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, int position) {
        TextView textView = new TextView(container.getContext());
        textView.setSingleLine(true);
        // Long winner texts are cut with an ellipsis at the end instead of wrapping, which keeps
        // each page to one line.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setText(getItem(position));
        return textView;
    }
}
