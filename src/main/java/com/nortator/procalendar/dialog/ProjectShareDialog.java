/*
 * Bottom sheet with five share buttons, a bottom row and an optional title. Each share button
 * dismisses with its own SHARE_* code from 1001 to 1005. Any other clicked view, here only the
 * bottom row, dismisses with -10000.
 */
package com.nortator.procalendar.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.fragment.BaseDialogLarge;
import com.nortator.procalendar.R;

public class ProjectShareDialog extends BaseDialogLarge implements View.OnClickListener {

    /**
     * Positive codes 1001–1005 stay apart from the -10000 cancel code, so one result int tells the
     * caller which target was picked.
     */
    public static final int SHARE_WECHAT = 1001;
    public static final int SHARE_WECHAT_CIRCLE = 1002;
    public static final int SHARE_QQ = 1003;
    public static final int SHARE_WEIBO = 1004;
    public static final int SHARE_MORE = 1005;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share_project, container, false);

        view.findViewById(R.id.share_wechat).setOnClickListener(this);
        view.findViewById(R.id.share_wechat_circle).setOnClickListener(this);
        view.findViewById(R.id.share_qq).setOnClickListener(this);
        view.findViewById(R.id.share_weibo).setOnClickListener(this);
        view.findViewById(R.id.share_more).setOnClickListener(this);

        view.findViewById(R.id.dialog_bottom).setOnClickListener(this);
        AppCompatTextView titleText = view.findViewById(R.id.dialog_top);
        // A null or empty title keeps the layout's default text.
        if(!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        return view;
    }

    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_more:
                dismissWithResult(SHARE_MORE);
                break;
            case R.id.share_qq:
                dismissWithResult(SHARE_QQ);
                break;
            case R.id.share_wechat:
                dismissWithResult(SHARE_WECHAT);
                break;
            case R.id.share_wechat_circle:
                dismissWithResult(SHARE_WECHAT_CIRCLE);
                break;
            case R.id.share_weibo:
                dismissWithResult(SHARE_WEIBO);
                break;
            // The bottom row is the only other view wired to this listener, so it lands here and
            // yields -10000.
            default:
                dismissWithResult(-10000);
                break;
        }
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
