/*
 * Confirmation dialog with a close icon and left and right buttons: close and left dismiss with
 * -10000, and right dismisses with -20000. String resources for the title and detail can be set
 * beforehand; any left at -1 keep the layout's own text.
 */
package com.nortator.procalendar.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.procalendar.R;
import com.nortator.procalendar.customview.TitleTextView;

/**
 * <p>Desc: 取消参与任务   </p>
 *
 */

public class CancelJoinedProDialog extends BaseDialog implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_cancel_joined_project, container, false);

        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        view.findViewById(R.id.dialog_left).setOnClickListener(this);
        view.findViewById(R.id.dialog_right).setOnClickListener(this);

        TitleTextView dialogTitleTextView = view.findViewById(R.id.dialog_title);
        AppCompatTextView dialogDetailTextView = view.findViewById(R.id.dialog_detail);

        // -1 is the "not set" marker; the layout's default text stays in that case.
        if(titleRes != -1) {
            dialogTitleTextView.setText(titleRes);
        }
        if(detailRes != -1) {
            dialogDetailTextView.setText(detailRes);
        }
        return view;
    }

    /**
     * Declared after onCreateView but initialised at construction, so the -1 defaults already hold
     * when the view is built.
     */
    private int titleRes = -1;
    private int detailRes = -1;

    /**
     * Takes effect only if called before the view is created, because the texts are applied in
     * onCreateView.
     */
    public void setTitleAndDetail(@StringRes int titleRes, @StringRes int detailRes) {
        this.titleRes = titleRes;
        this.detailRes = detailRes;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close icon and the left button share the cancel result.
        if(R.id.dialog_close == id || R.id.dialog_left == id) {
            dismissWithResult(-10000);
            return;
        }

        if(R.id.dialog_right == id) {
            dismissWithResult(-20000);
        }
    }
}
