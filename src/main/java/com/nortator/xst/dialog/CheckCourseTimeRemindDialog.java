/*
 * Confirmation dialog for course times that only inflates its layout, leaving its content to the
 * layout and its dismissal to the base dialog.
 */
package com.nortator.xst.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.xst.R;

/**
 * 课程时间提示确认对话框
 */
public class CheckCourseTimeRemindDialog extends BaseDialog {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_course_time_check, container, false);
    }
}
