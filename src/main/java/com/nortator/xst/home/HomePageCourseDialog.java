/*
 * Shows a fixed course-creation prompt, 300 dp wide, whose only listeners are the ensure and close
 * controls. Ensure returns -20000, through dismissWithResult when the member is valid and through
 * finishWithResult otherwise. Close returns -30000.
 */
package com.nortator.xst.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.procalendar.ProApplication;
import com.nortator.share.member.MemberManager;
import com.nortator.xst.R;

/**
 * @className: HomePageCourseDialog
 */
public class HomePageCourseDialog extends BaseDialog implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_course_create_tip, container, false);
        view.findViewById(R.id.dialog_ensure).setOnClickListener(this);
        view.findViewById(R.id.dialog_close).setOnClickListener(this);

        return view;
    }

    @Override
    public int getWindowWidth() {
        return CharUtils.dipToPx(ProApplication.getContext(), 300.0F);
    }

    @Override
    public void onClick(View view) {
        if (R.id.dialog_ensure == view.getId()) {
            // The result code is the same in both branches; the member check only picks which
            // base-dialog method delivers it.
            if (MemberManager.getInstance().isMemberValid()) {
                dismissWithResult(-20000);
            } else {
                finishWithResult(-20000, false);
            }
        } else {
            dismissWithResult(-30000);
        }
    }
}
