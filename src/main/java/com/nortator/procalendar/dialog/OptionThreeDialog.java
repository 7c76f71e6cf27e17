/*
 * Bottom sheet with three tappable rows, top, centre and bottom, which dismiss with -30000, -20000
 * and -10000. The top row's text can be replaced with a string resource via setTitleRes before the
 * view is built.
 */
package com.nortator.procalendar.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.fragment.BaseDialogLarge;
import com.nortator.procalendar.R;

public class OptionThreeDialog extends BaseDialogLarge implements View.OnClickListener {

    /**
     * -1 means no resource was set, so the layout's own text stays.
     */
    private int titleRes = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_option_three, container, false);

        AppCompatTextView textView = view.findViewById(R.id.dialog_top);
        if(titleRes != -1) {
            textView.setText(titleRes);
        }

        // The title row is also a button and yields -30000.
        textView.setOnClickListener(this);
        view.findViewById(R.id.dialog_center).setOnClickListener(this);
        view.findViewById(R.id.dialog_bottom).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Ids other than these three fall through without dismissing.
        switch (v.getId()) {
            case R.id.dialog_top:
                dismissWithResult(-30000);
                break;
            case R.id.dialog_center:
                dismissWithResult(-20000);
                break;
            case R.id.dialog_bottom:
                dismissWithResult(-10000);
                break;
        }
    }

    /**
     * Must be called before the view is created to have any effect.
     */
    public void setTitleRes(@StringRes int titleRes) {
        this.titleRes = titleRes;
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
