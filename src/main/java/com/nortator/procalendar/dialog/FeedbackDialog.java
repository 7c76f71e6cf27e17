/*
 * Feedback prompt with optional title and detail text, a close icon that dismisses with -10000 and
 * a bottom view that dismisses with -20000. 300 ms after the view is built it copies a fixed
 * support account string to the clipboard and shows a toast saying so.
 */
package com.nortator.procalendar.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.baselib.utils.TouchDelegateUtil;
import com.nortator.procalendar.R;

/**
 * <p>Desc: 反馈提示   </p>
 *
 */

public class FeedbackDialog extends BaseDialog implements View.OnClickListener {

    public static final int DISPLAY_DURATION = 4500;

    private String title;
    private String detail;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_feedback, container, false);

        closeButton = view.findViewById(R.id.dialog_close);
        closeButton.setOnClickListener(this);
        view.findViewById(R.id.dialog_bottom).setOnClickListener(this);

        AppCompatTextView titleTextView = view.findViewById(R.id.dialog_title);
        AppCompatTextView detailTextView = view.findViewById(R.id.dialog_detail);

        // Null or empty title or detail keeps the layout's text.
        if(!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
        if(!TextUtils.isEmpty(detail)) {
            detailTextView.setText(detail);
        }

        TouchDelegateUtil.expandTouchArea(closeButton);

        // Posted on the title view, so the copy runs on the UI thread 300 ms later, by which time
        // the fragment may already be detached.
        titleTextView.postDelayed(this::copyServiceAccount, 300); // 延迟显示拷贝到剪贴板的提示

        return view;
    }

    /**
     * Assigned in onCreateView; null before the view exists.
     */
    AppCompatImageView closeButton;

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(R.id.dialog_close == id) {
            dismissWithResult(-10000);
        } else if(R.id.dialog_bottom == id) {
            dismissWithResult(-20000);
        }
    }

    /**********************************
     * 拷贝客服微信号到剪贴板    *
     **********************************/
    private void copyServiceAccount() {
        // Guards the delayed call: if the fragment has been detached by then, nothing is copied.
        if(getActivity() == null) {
            return;
        }

        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("data", "example_support");
        // A null clipboard service skips both the copy and the toast.
        if(clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(clip);
        showToast("客服微信账号已复制到剪贴板");
    }
}
