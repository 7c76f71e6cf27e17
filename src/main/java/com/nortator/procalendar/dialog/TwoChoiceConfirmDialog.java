/*
 * Two-button choice dialog built from plain CharSequence values rather than resource ids. The
 * setters only store the title, the detail, the button texts and optional colors. onCreateView
 * copies them into the inflated layout, so they take effect only when set before the view is
 * built. Left, right and close clicks each dismiss with a distinct result code, and outside taps
 * do not cancel.
 */
package com.nortator.procalendar.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.procalendar.R;

/**
 * 选择对话框:
 *         _____________
 *        |   Title     |
 *        |__Detail_____|
 *        |   Left/Right|
 *        |_____________|
 */

public class TwoChoiceConfirmDialog extends BaseDialog implements View.OnClickListener {

    private CharSequence rightText;
    private CharSequence leftText;
    private CharSequence detailText;
    private CharSequence titleText;

    /**
     * Null means keep the layout's text color; any non-null value, including 0, is applied.
     */
    private Integer rightColor;
    private Integer leftColor;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Texts that were never set are still passed to setText, so a missing title or detail
        // clears any text the layout defines instead of keeping it.
        View root = inflater.inflate(R.layout.dialog_two_choice_ensure, container, false);
        ((TextView)root.findViewById(R.id.dialog_title)).setText(titleText);
        ((TextView)root.findViewById(R.id.dialog_detail)).setText(detailText);
        TextView tv = root.findViewById(R.id.dialog_left);
        tv.setOnClickListener(this);
        tv.setText(leftText);
        if(leftColor != null)
            tv.setTextColor(leftColor);

        tv = root.findViewById(R.id.dialog_right);
        tv.setOnClickListener(this);
        tv.setText(rightText);
        if(rightColor != null)
            tv.setTextColor(rightColor);

        root.findViewById(R.id.dialog_close).setOnClickListener(this);
        return root;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Outside-touch cancel is turned off on the Dialog itself as it is created, before any
        // view exists.
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    /**
     * 设置靠右按钮
     * @param rightText 字符
     * @param rightColor 颜色
     */
    public void setRightButton(CharSequence rightText, Integer rightColor){
        this.rightText = rightText;
        this.rightColor = rightColor;
    }

    public void setLeftButton(CharSequence leftText, Integer leftColor){
        this.leftText = leftText;
        this.leftColor = leftColor;
    }

    public void setDetail(CharSequence detailText){
        this.detailText = detailText;
    }

    public void setTitle(CharSequence titleText){
        this.titleText = titleText;
    }

    @Override
    public void onClick(View v) {
        // Close gives -10000, left -30000 and right -20000, the same codes TwoChoiceEnsureDialog
        // uses.
        if(R.id.dialog_close == v.getId()){
            dismissWithResult(-10000);
        } else if(R.id.dialog_left == v.getId()){
            dismissWithResult(-30000);
        } else if(R.id.dialog_right == v.getId()){
            dismissWithResult(-20000);
        }
    }

}
