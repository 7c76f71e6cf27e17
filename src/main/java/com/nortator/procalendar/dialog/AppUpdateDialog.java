/*
 * Shows a centered, fixed-width update prompt and reports the choice through dismissWithResult:
 * the left button cancels with -10000 and the right one confirms with -20000. The message must be
 * set before the view is created, because onCreateView is the only place it is read.
 */
package com.nortator.procalendar.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.procalendar.ProApplication;
import com.nortator.procalendar.R;

public class AppUpdateDialog extends BaseDialog implements View.OnClickListener {

    private String message;
    private String title;

    public AppUpdateDialog() {
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window is made transparent and outside taps no longer close it; a
        // NullPointerException from a missing dialog or window is printed and inflation continues,
        // so a view is still returned.
        try {
            //设置全透明背景
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(false);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        View rootView = inflater.inflate(R.layout.dialog_app_update, container, false);
        rootView.findViewById(R.id.dialog_left).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_right).setOnClickListener(this);

        AppCompatTextView centerText = rootView.findViewById(R.id.dialog_center);
        // A null or empty message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(message)) {
            centerText.setText(message);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        if (R.id.dialog_close == view.getId()) {
            //取消
            dismissWithResult(-10000);
        } else if (R.id.dialog_left == view.getId()) {
            //取消
            dismissWithResult(-10000);
        } else if (R.id.dialog_right == view.getId()) {
            //确定
            dismissWithResult(-20000);
        }
    }

    @Override
    public int getWindowWidth() {
        // 300 dp converted to pixels, so the dialog keeps the same physical width across screen
        // densities.
        return CharUtils.dpToPx(ProApplication.getContext(), 300.0F);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }
}
