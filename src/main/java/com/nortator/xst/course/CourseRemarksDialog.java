/*
 * Full-height dialog for editing a remark. setRemark supplies the starting text, which the view
 * shows in an EditText with the keyboard raised. The ensure button passes the edited text to the
 * result listener before closing.
 */
package com.nortator.xst.course;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nortator.baselib.fragment.BaseDialogLarge;
import com.nortator.baselib.listener.ItemListener;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.utils.SoftinputUtils;
import com.nortator.xst.R;

public class CourseRemarksDialog extends BaseDialogLarge implements View.OnClickListener {

    private String remarkText;
    private PerformItemListener<String> resultListener;
    private EditText inputView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View newView = inflater.inflate(R.layout.dialog_input_remark, container, false);
        newView.findViewById(R.id.dialog_ensure).setOnClickListener(this);
        newView.findViewById(R.id.dialog_close).setOnClickListener(this);

        inputView = newView.findViewById(R.id.dialog_title);
        inputView.setText(remarkText);
        // Puts the cursor after the existing text.
        inputView.setSelection(inputView.length());
        SoftinputUtils.showSoftInput(getActivity(), inputView);
        return newView;
    }

    @Override
    public int getWindowHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onClick(View v) {
        // Without a result listener, ensure closes like the close button and the text is dropped.
        if (R.id.dialog_ensure == v.getId() && resultListener != null) {
            resultListener.setItem(inputView.getText().toString());
            dismissWithResult(-20000);
        } else {
            dismissWithResult(-30000);
        }
    }

    public void setRemark(String remark) {
        this.remarkText = remark;
    }

    public void setResultListener(PerformItemListener<String> resultListener) {
        this.resultListener = resultListener;
        // Also registered with the base dialog as an ItemListener.
        setResultListener((ItemListener) resultListener);
    }

}
