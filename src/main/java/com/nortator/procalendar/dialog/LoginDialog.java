/*
 * Login prompt with a close icon and a bottom action: the bottom view dismisses with -20000 and
 * the close icon with -10000. It keeps no other state.
 */
package com.nortator.procalendar.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.procalendar.R;

public class LoginDialog extends BaseDialog implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_wechat_login, container, false);

        AppCompatImageView close = view.findViewById(R.id.dialog_close);
        close.setOnClickListener(this);
        view.findViewById(R.id.dialog_bottom).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any other id does nothing.
        if(R.id.dialog_bottom == id) {
            dismissWithResult(-20000);
        } else if(R.id.dialog_close == id) {
            dismissWithResult(-10000);
        }
    }

}
