/*
 * Bottom-anchored dialog with two buttons that report the user's choice through dismissWithResult.
 * The top button confirms saving with -20000, and the bottom button cancels with -30000.
 */
package com.nortator.xst.moments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.fragment.BaseDialogLarge;
import com.nortator.xst.R;

/**
 * 图片长按保存提示框
 *
 */
public class MomentsImageSaveDialog extends BaseDialogLarge implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.moments_timeline_preview_image_dialog,
                container,
                false);
        contentView.findViewById(R.id.dialog_bottom).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_top).setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Any view other than dialog_top maps to -30000, and dialog_bottom is the only other view
        // registered.
        int resultCode = R.id.dialog_top == v.getId() ? -20000 : -30000;
        dismissWithResult(resultCode);
    }

    @Override
    public int getGravity() {
        // Anchors the dialog to the bottom of the screen, paired with the DialogAnim_Bottom style.
        return Gravity.BOTTOM;
    }

    @Override
    public int getAnimStyle() {
        return R.style.DialogAnim_Bottom;
    }
}
