/*
 * Dialog fragment with a title, a detail line, one bottom button and a close view. The setters
 * only store text resources, colors, a detail CharSequence and a hide flag in fields. onCreateView
 * reads them once, so they must be set before the view is created; later calls do not change a
 * dialog already on screen. Each button click ends the dialog through dismissWithResult with a
 * fixed code, and tapping outside does not cancel it.
 */
package com.nortator.procalendar.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.procalendar.R;
import com.nortator.procalendar.customview.TitleTextView;

/**
 * 适用于标题+详情+底部按钮的对话框.
 *
 * 标题使用{@link com.nortator.procalendar.customview.TitleTextView}.
 */

public class SingleEnsureDialog extends BaseDialog implements View.OnClickListener {

    private TitleTextView titleView;
    private AppCompatTextView detailView;
    private AppCompatTextView bottomView;
    private CharSequence detailText;
    /**
     * In these int fields -1 means "not set", and applyTexts then keeps whatever the layout
     * defines for that text or color.
     */
    private int bottomTextRes = -1;
    private int detailTextRes = -1;
    private int titleTextRes = -1;
    private int bottomColor  = -1;
    private int titleColor   = -1;
    private boolean showDetail = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_single_ensure, container, false);
        titleView  = root.findViewById(R.id.dialog_title);
        detailView = root.findViewById(R.id.dialog_detail);
        bottomView = root.findViewById(R.id.dialog_bottom);
        // Runs only after all three views are found, because applyTexts writes into them directly.
        applyTexts();
        bottomView.setOnClickListener(this);
        getDialog().setCanceledOnTouchOutside(false);
        root.findViewById(R.id.dialog_close).setOnClickListener(this);
        return root;
    }

    private void applyTexts() {
        if(bottomTextRes != -1)
            bottomView.setText(bottomTextRes);
        if(detailTextRes != -1)
            detailView.setText(detailTextRes);
        if(titleTextRes != -1)
            titleView.setText(titleTextRes);
        if(bottomColor != -1)
            bottomView.setTextColor(bottomColor);
        if(titleColor != -1)
            titleView.setTextColor(titleColor);
        // Runs after the detail resource, so when both are present a non-empty detailText replaces
        // the text from detailTextRes; an empty or null detailText keeps the earlier text.
        if(!TextUtils.isEmpty(detailText))
            detailView.setText(detailText);
        if(!showDetail)
            detailView.setVisibility(View.GONE);
    }

    public void hideDetail(){
        this.showDetail = false;
    }

    public void setResourceStyle(int bottomTextRes, int detailTextRes, int titleTextRes, int bottomColor, int titleColor){
        this.bottomTextRes = bottomTextRes;
        this.detailTextRes = detailTextRes;
        this.titleTextRes = titleTextRes;
        this.bottomColor = bottomColor;
        this.titleColor = titleColor;
    }

    /**
     * Sets the same fields as setResourceStyle but takes the detail as text; any earlier
     * detailTextRes is kept and is then overridden by this text when it is non-empty.
     */
    public void setContentStyle(int bottomTextRes, CharSequence detailText, int titleTextRes, int bottomColor, int titleColor){
        this.bottomTextRes = bottomTextRes;
        this.detailText = detailText;
        this.titleTextRes = titleTextRes;
        this.bottomColor = bottomColor;
        this.titleColor = titleColor;
    }

    @Override
    public void onClick(View v) {
        // Close passes -10000 and the bottom button -20000; clicks on any other view do nothing.
        if(R.id.dialog_close == v.getId()){
            dismissWithResult(-10000);
        } else if(R.id.dialog_bottom == v.getId()){
            dismissWithResult(-20000);
        }
    }

}
