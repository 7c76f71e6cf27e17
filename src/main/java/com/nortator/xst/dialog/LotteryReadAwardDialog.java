/*
 * Shows the result of a reading lottery with the amount given through setAmount, using the same
 * layout, star fade and click routing as the invite reward dialog. setAmount must be called before
 * the view is created, because the amount is formatted into the title and the amount text only
 * once, in onCreateView. Close and the bottom button just dismiss; the tip view opens the assets
 * screen first, and both paths return -10000.
 */
package com.nortator.xst.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.xst.R;
import com.nortator.xst.activity.XstMineAssetsActivity;

/**
 * 读抽奖的结果提示对话框
 */
public class LotteryReadAwardDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Kept as display text rather than a number, so it appears exactly as the caller formats it;
     * for example '0.50' shows as '0.50元'.
     */
    private String amount;

    /**
     * 左边的彩星
     */
    private AppCompatImageView leftSprinkle;

    /**
     * 右边的彩星
     */
    private AppCompatImageView rightSprinkle;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lottery_read_award, container, false);

        // Outside taps do not cancel, and the transparent window background leaves only the
        // layout's drawing visible.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        view.findViewById(R.id.dialog_bottom).setOnClickListener(this);
        view.findViewById(R.id.dialog_tip).setOnClickListener(this);

        AppCompatTextView tvTitle = view.findViewById(R.id.dialog_title);
        AppCompatTextView tvAmount = view.findViewById(R.id.adapter_item_desc);
        leftSprinkle = view.findViewById(R.id.dialog_left_sprinkle);
        rightSprinkle = view.findViewById(R.id.dialog_right_sprinkle);
        // Both stars start invisible so the delayed fade below can take them from 0 to 1.
        leftSprinkle.setAlpha(0F);
        rightSprinkle.setAlpha(0F);

        // The title resource is a format string whose single placeholder receives the amount.
        tvTitle.setText(String.format(getString(R.string.dialog_lottery_read_title), amount));
        tvAmount.setText(String.format("%s元", amount));

        // Runs about 100 ms after posting, on the UI thread, fading both stars to full opacity
        // over 300 ms.
        rightSprinkle.postDelayed(() -> {
            ViewCompat.animate(leftSprinkle).alpha(1F).setDuration(300L).start();
            ViewCompat.animate(rightSprinkle).alpha(1F).setDuration(300L).start();
        }, 100);

        return view;
    }

    @Override
    public int getWindowWidth() {
        // Fixed 300 dp width, converted to pixels for the screen density.
        return CharUtils.dip2px(getActivity(), 300);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Every exit returns -10000, so a result listener sees the same code for close, the bottom
        // button and the tip.
        if (i == R.id.dialog_bottom || i == R.id.dialog_close) {
            dismissWithResult(-10000);
        } else if (i == R.id.dialog_tip) {
            startActivity(new Intent(getActivity(), XstMineAssetsActivity.class));
            dismissWithResult(-10000);
        }
    }
}
