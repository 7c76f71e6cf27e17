/*
 * Bottom sheet with two rows. The centre row, whose text setText can replace, dismisses with
 * -20000, and the bottom row dismisses with -10000. Taps outside the sheet close it.
 */
package com.nortator.procalendar.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.baselib.fragment.BaseDialogLarge;
import com.nortator.procalendar.R;

public class OptionTwoDialog extends BaseDialogLarge implements View.OnClickListener {

    private String text;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_option_two, container, false);

        TextView textView = view.findViewById(R.id.dialog_center);
        // Null or empty text keeps the layout's default.
        if(!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }

        textView.setOnClickListener(this);
        view.findViewById(R.id.dialog_bottom).setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Applied in onViewCreated, after the view exists; any exception, such as from a null
        // getDialog(), is caught and printed, so view setup continues.
        try {
            getDialog().setCanceledOnTouchOutside(true); // 点击边缘是否可以关闭
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_center:
                dismissWithResult(-20000);
                break;
            case R.id.dialog_bottom:
                dismissWithResult(-10000);
                break;
        }
    }

    /**
     * Takes effect only if called before the view is created.
     */
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getAnimStyle() {
        return R.style.DialogAnim_Bottom;
    }
}
