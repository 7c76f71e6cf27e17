/*
 * Dialog that only inflates the dialog_select_course_week layout and returns it as its view. It
 * adds no listeners, state or window sizing overrides of its own, leaving everything else to the
 * layout and BaseDialog.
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
 * 选择课程周次
 */

public class SelectCourseWeeksDialog extends BaseDialog {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_select_course_week, container, false);
    }
}
