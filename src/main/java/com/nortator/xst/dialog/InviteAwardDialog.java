/*
 * Shows a fixed invite reward of 1.00 by reusing the lottery award layout, with the bottom button
 * restyled and relabelled. onCreateView sets up the window and routes the close view, the bottom
 * button and the tip view to the single onClick. It then fades the two star images in shortly
 * after creation. Close and the bottom button just dismiss; the tip opens the assets screen first,
 * and both paths return -10000.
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
import android.widget.TextView;

import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.xst.R;
import com.nortator.xst.activity.XstMineAssetsActivity;

/**
 * 获得邀请奖励对话框
 */
public class InviteAwardDialog extends BaseDialog implements View.OnClickListener{

    /**
     * 左边的彩星
     */
    private AppCompatImageView leftSprinkle;

    /**
     * 右边的彩星
     */
    private AppCompatImageView rightSprinkle;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lottery_read_award, container, false);

        // Outside taps do not cancel, and clearing the window background leaves only the layout's
        // own drawing visible.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view.findViewById(R.id.dialog_close).setOnClickListener(this);

        TextView btnBottom = view.findViewById(R.id.dialog_bottom);
        btnBottom.setOnClickListener(this);

        view.findViewById(R.id.dialog_tip).setOnClickListener(this);

        leftSprinkle = view.findViewById(R.id.dialog_left_sprinkle);
        rightSprinkle = view.findViewById(R.id.dialog_right_sprinkle);
        // The stars start fully transparent so the delayed animation below can fade them from 0 to
        // 1.
        leftSprinkle.setAlpha(0F);
        rightSprinkle.setAlpha(0F);

        //重新设置
        btnBottom.setBackgroundResource(R.drawable.pressed_gradient_ffe100_ffbf00_alpha_70_circle);
        btnBottom.setText("继续邀请");

        AppCompatTextView tvTitle = view.findViewById(R.id.dialog_title);
        AppCompatTextView tvAmount = view.findViewById(R.id.adapter_item_desc);

        tvTitle.setText("获得邀请启动红包");
        // The amount is fixed; String.format only appends the unit, giving '1.00元'.
        tvAmount.setText(String.format("%s元", "1.00"));

        // Posting on a view runs the fade on the UI thread about 100 ms later, after the view is
        // attached; both stars then reach full opacity together over 300 ms.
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
        // Every exit returns -10000, so a result listener cannot tell a close from a continue or
        // tip tap.
        if (i == R.id.dialog_bottom || i == R.id.dialog_close) {
            dismissWithResult(-10000);
        } else if (i == R.id.dialog_tip) {
            startActivity(new Intent(getActivity(), XstMineAssetsActivity.class));
            dismissWithResult(-10000);
        }
    }
}
