/*
 * Shows a dialog offering a shared-plan link, with its titles set from string resources when the
 * view is created. Tapping the bottom area copies the link to the clipboard and confirms with a
 * toast, then ends the dialog; the close icon only ends it. Both paths report the same result
 * code, -10000, so the caller cannot tell them apart.
 */
package com.nortator.share.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.activity.BaseActivity;
import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.xst.R;

/**
 * @Description 共享计划提供弹窗
 */
public class OfferProjectDialog extends BaseDialog implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null dialog or window is only logged; the view is still inflated, without the
        // transparent background.
        try {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        View root = inflater.inflate(R.layout.dialog_offer_project, container, false);
        AppCompatTextView top = root.findViewById(R.id.dialog_top);
        AppCompatTextView center = root.findViewById(R.id.dialog_center);
        AppCompatTextView tip = root.findViewById(R.id.dialog_tip);
        top.setText(R.string.dialog_xst_offer_activity_title);
        center.setText(R.string.dialog_xst_offer_activity_link);
        tip.setText(R.string.dialog_xst_offer_activity_tip);
        root.findViewById(R.id.dialog_close).setOnClickListener(this);
        root.findViewById(R.id.dialog_bottom).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        if (R.id.dialog_bottom == v.getId()) {
            copyLink();
            // The copy happens before the result is reported, and the result is reported even if
            // the copy was skipped.
            dismissWithResult(-10000);
        } else if (R.id.dialog_close == v.getId()) {
            dismissWithResult(-10000);
        }
    }

    private void copyLink() {
        // With no activity, or with no clipboard service, it returns silently and shows no toast.
        if (getActivity() == null) return;
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("data", getResources().getString(R.string.dialog_offer_project_link));
        if (cm == null) return;
        cm.setPrimaryClip(mClipData);
        ((BaseActivity)getActivity()).showIconToast("链接已复制到剪贴板", R.drawable.ic_toast_success);
    }
}
