/*
 * Loading dialog with a transparent window and a text label. The message, the outside-cancelable
 * flag and the key listener must be set before showing, since onCreateView applies them.
 * setProgressText changes the label afterwards.
 */
package com.nortator.procalendar.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.procalendar.R;

public class DefaultProgressDialog extends BaseDialog {

    private TextView progressText;

    private String message;

    private DialogInterface.OnKeyListener keyListener;
    /**
     * Defaults to true; the key listener is installed only when this is false.
     */
    private boolean cancelable = true;

    public void setOutsideCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setKeyListener(DialogInterface.OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A null dialog or window raises NullPointerException here; it is caught and printed, so
        // the layout is still inflated.
        try {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if(!cancelable) {
                getDialog().setCanceledOnTouchOutside(false); // 点击边缘是否可以关闭
                if(keyListener != null) {
                    getDialog().setOnKeyListener(keyListener);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        View view = inflater.inflate(R.layout.dialog_loading, container, false);
        progressText = view.findViewById(R.id.progress_text);
        // A null or empty message keeps the layout's default text.
        if(!TextUtils.isEmpty(message)) {
            progressText.setText(message);
        }

        return view;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * progressText is assigned only in onCreateView, so this must be called after the view exists.
     */
    public void setProgressText(String progress) {
        this.progressText.setText(progress);
    }
}
