/*
 * Base DialogFragment that gives subclasses a titleless dialog with a transparent window
 * background, whose size, offset, gravity and animation come from overridable getters applied in
 * onStart. A caller registers an ItemListener with setResultListener. dismissWithResult passes a
 * code to that listener, then clears it and dismisses the dialog. If a listener is still set when
 * the view is destroyed, onDestroyView reports RESULT_CANCEL to it without dismissing.
 */
package com.nortator.baselib.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.nortator.baselib.R;
import com.nortator.baselib.listener.ItemListener;

public class BaseDialog extends DialogFragment {

    /**
     * Fixed negative result codes. Of these, the class itself sends only RESULT_CANCEL, from
     * onDestroyView.
     */
    public static final int RESULT_CANCEL = -10000;
    public static final int RESULT_BACK = -20000;
    public static final int RESULT_ERROR = -30000;

    protected ItemListener listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // If the superclass call throws, the dialog is dismissed with state loss allowed, so the
        // exception does not escape.
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception e) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // A missing dialog or window raises a NullPointerException here, which is printed and
            // then ignored, leaving these settings unapplied.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            getDialog().setCanceledOnTouchOutside(false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Window animation style applied in onStart; subclasses return another style resource to
     * change it.
     */
    public int getAnimStyle() {
        return R.style.DialogAnim_Center;
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        // Attributes are set before super.onStart(), so the getters' values are already in place
        // when the dialog is shown.
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = getWindowHeight();
            params.width = getWindowWidth();
            params.x = getWindowX();
            params.y = getWindowY();
            params.windowAnimations = getAnimStyle();
            window.setAttributes(params);
            window.setGravity(getGravity());
        }
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // A listener that is still set here means no dismissWithResult ran, so the caller is told
        // RESULT_CANCEL. dismiss is false because the view is already being torn down.
        if (this.listener != null)
            finishWithResult(RESULT_CANCEL, false);
        super.onDestroyView();
    }

    /** Toast支持 **/
    public void showToast(int msgId) {
        if (isAdded())
            Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT).show();
    }
    public void showToast(String msg) {
        if (isAdded())
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void setResultListener(ItemListener listener){
        this.listener = listener;
    }

    protected void dismissWithResult(int resultCode){
        finishWithResult(resultCode, true);
    }

    /**
     * Notifies the listener, if any, with resultCode. When dismiss is true, the listener is
     * cleared before dismissing, so the later onDestroyView sends no second RESULT_CANCEL. For
     * example, dismissWithResult(3) calls perform(3) once and then dismisses.
     */
    protected void finishWithResult(int resultCode, boolean dismiss){
        if (listener != null)
            listener.perform(resultCode);
        if (dismiss) {
            listener = null;
            dismissAllowingStateLoss();
        }
    }

    /**
     * Size and position hooks read in onStart. The defaults are wrap-content in both directions,
     * no offset and centered gravity.
     */
    public int getWindowWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public int getWindowHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public int getWindowX() {
        return 0;
    }

    public int getWindowY() {
        return 0;
    }

    public int getGravity() {
        return Gravity.CENTER;
    }
}
