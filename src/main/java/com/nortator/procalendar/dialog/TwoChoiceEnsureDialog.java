/*
 * Two-button dialog with a title, a detail line, a left and a right button and a close view,
 * configured by resource ids and colors. The setters only store values in fields. onCreateView
 * finds the views and applyTexts copies the stored values into them, so all configuration must
 * come before the view is created. The setContent overloads and setOnChoiceListener are alternate
 * names that forward to the style setters and to BaseDialog's setResultListener. Clicks dismiss
 * with one code per button, and outside taps do not cancel.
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
import com.nortator.baselib.listener.ItemListener;
import com.nortator.procalendar.R;
import com.nortator.procalendar.customview.TitleTextView;

/**
 * 包括标题+详情+左右各一个按钮.
 *
 * 标题使用{@link com.nortator.procalendar.customview.TitleTextView},详情使用{@link android.support.v7.widget.AppCompatTextView}
 */

public class TwoChoiceEnsureDialog extends BaseDialog implements View.OnClickListener {

    private TitleTextView titleView;
    private AppCompatTextView detailView;
    private AppCompatTextView leftView;
    private AppCompatTextView rightView;
    private CharSequence detailText;
    /**
     * Each int field uses -1 as "not set"; applyTexts skips those fields and keeps the layout's
     * own text or color.
     */
    private int leftTextRes = -1;
    private int rightTextRes = -1;
    private int detailTextRes = -1;
    private int titleTextRes = -1;
    private int leftColor  = -1;
    private int rightColor = -1;
    private int titleColor = -1;
    private boolean showDetail = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_two_choice_ensure, container, false);
        titleView  = root.findViewById(R.id.dialog_title);
        detailView = root.findViewById(R.id.dialog_detail);
        leftView   = root.findViewById(R.id.dialog_left);
        rightView  = root.findViewById(R.id.dialog_right);
        // Called after every findViewById and before the listeners are attached, because it writes
        // into all four views.
        applyTexts();
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        getDialog().setCanceledOnTouchOutside(false);
        root.findViewById(R.id.dialog_close).setOnClickListener(this);
        return root;
    }

    private void applyTexts() {
        if(leftTextRes != -1)
            leftView.setText(leftTextRes);
        if(rightTextRes != -1)
            rightView.setText(rightTextRes);
        if(detailTextRes != -1)
            detailView.setText(detailTextRes);
        if(titleTextRes != -1)
            titleView.setText(titleTextRes);
        if(leftColor != -1)
            leftView.setTextColor(leftColor);
        if(rightColor != -1)
            rightView.setTextColor(rightColor);
        if(titleColor != -1)
            titleView.setTextColor(titleColor);
        // Comes after the detail resource, so a non-empty detailText replaces any text set from
        // detailTextRes.
        if(!TextUtils.isEmpty(detailText))
            detailView.setText(detailText);
        // hideDetail only flips the flag and the view is hidden here, so calling it after the view
        // is built has no visible effect.
        if(!showDetail)
            detailView.setVisibility(View.GONE);
    }

    public void hideDetail(){
        this.showDetail = false;
    }

    public void setResourceStyle(int leftTextRes, int rightTextRes, int detailTextRes, int titleTextRes, int leftColor, int rightColor, int titleColor){
        this.leftTextRes = leftTextRes;
        this.rightTextRes = rightTextRes;
        this.detailTextRes = detailTextRes;
        this.titleTextRes = titleTextRes;
        this.leftColor = leftColor;
        this.rightColor = rightColor;
        this.titleColor = titleColor;
    }

    /**
     * Leaves detailTextRes untouched; a value from an earlier setResourceStyle is still applied,
     * then replaced by this text when it is non-empty.
     */
    public void setContentStyle(int leftTextRes, int rightTextRes, CharSequence detailText, int titleTextRes, int leftColor, int rightColor, int titleColor){
        this.leftTextRes = leftTextRes;
        this.rightTextRes = rightTextRes;
        this.detailText = detailText;
        this.titleTextRes = titleTextRes;
        this.leftColor = leftColor;
        this.rightColor = rightColor;
        this.titleColor = titleColor;
    }

    /**
     * The name the screens call; same as setResourceStyle.
     */
    public void setContent(int leftTextRes, int rightTextRes, int detailTextRes, int titleTextRes, int leftColor, int rightColor, int titleColor){
        setResourceStyle(leftTextRes, rightTextRes, detailTextRes, titleTextRes, leftColor, rightColor, titleColor);
    }

    /**
     * The name the screens call with a detail text; same as setContentStyle.
     */
    public void setContent(int leftTextRes, int rightTextRes, CharSequence detailText, int titleTextRes, int leftColor, int rightColor, int titleColor){
        // Java picks this overload over the int one when the third argument is a CharSequence; for
        // example, setContent(a, b, "text", ...) lands here.
        setContentStyle(leftTextRes, rightTextRes, detailText, titleTextRes, leftColor, rightColor, titleColor);
    }

    /**
     * The name the screens call; same as setResultListener.
     */
    public void setOnChoiceListener(ItemListener listener){
        setResultListener(listener);
    }

    @Override
    public void onClick(View v) {
        // Close returns -10000, left -30000 and right -20000.
        if(R.id.dialog_close == v.getId()){
            dismissWithResult(-10000);
        } else if(R.id.dialog_left == v.getId()){
            dismissWithResult(-30000);
        } else if(R.id.dialog_right == v.getId()){
            dismissWithResult(-20000);
        }
    }

}
