/*
 * Shows a dialog summarising which permissions the app holds. It is 300dp wide and cannot be
 * closed by tapping outside. When created, it checks the host activity for storage, location and
 * notification access and reveals an indicator view for each one that is granted. Its two buttons
 * end the dialog through dismissWithResult with different result codes.
 */
package com.nortator.share.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.procalendar.ProApplication;
import com.nortator.xst.R;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * @Description 授权弹窗
 */
public class AuthorizedDialog extends BaseDialog implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_authorized, container, false);
        root.findViewById(R.id.dialog_close).setOnClickListener(this);
        root.findViewById(R.id.dialog_detail).setOnClickListener(this);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        // Without an attached activity no check runs, so all three indicators keep the visibility
        // set in the layout.
        if (getActivity() != null) {
            // hasPermissions is true only when every listed permission is granted, so granting
            // write access but not read access leaves the storage indicator at its layout default.
            if (EasyPermissions.hasPermissions(getActivity(),
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})) {
                root.findViewById(R.id.storage_enable).setVisibility(View.VISIBLE);
            }
            if (EasyPermissions.hasPermissions(getActivity(),
                    new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})) {
                root.findViewById(R.id.location_enable).setVisibility(View.VISIBLE);
            }
            // Notifications are not checked as a runtime permission; the app-level notification
            // switch is read instead.
            if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                root.findViewById(R.id.push_enable).setVisibility(View.VISIBLE);
            }
        }
        AppCompatTextView title = root.findViewById(R.id.dialog_title);
        AppCompatTextView push = root.findViewById(R.id.push_tip);
        AppCompatTextView location = root.findViewById(R.id.location_tip);
        title.setText(R.string.dialog_xst_authorize_title);
        title.setTextSize(16);
        push.setText(R.string.dialog_xst_authorize_push_tip);
        location.setText(R.string.dialog_xst_authorize_location_tip);
        return root;
    }

    @Override
    public int getWindowWidth() {
        // The width is 300dp converted to pixels by CharUtils using the application context.
        return CharUtils.dpToPx(ProApplication.getContext(), 300.0F);
    }

    @Override
    public void onClick(View v) {
        // The close button reports -10000 and the detail button -20000; taps on any other view are
        // ignored.
        if (R.id.dialog_close == v.getId()) {
            dismissWithResult(-10000);
        } else if (R.id.dialog_detail == v.getId()) {
            dismissWithResult(-20000);
        }
    }
}
