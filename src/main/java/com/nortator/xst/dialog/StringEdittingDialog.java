/*
 * Edits one string in a dialog. The caller sets the starting text and a listener before showing
 * it. The input is then filled, its cursor moved to the end, and the keyboard raised. The ensure
 * button stays enabled only while the trimmed text is non-empty. Either button hands the current
 * untrimmed text to the listener before dismissing, with -20000 for ensure and -30000 for close.
 */
package com.nortator.xst.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nortator.baselib.fragment.BaseDialog;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.utils.SoftinputUtils;
import com.nortator.xst.R;

/**
 * 通用的字符串输入编辑对话框
 */
public class StringEdittingDialog extends BaseDialog implements TextWatcher, View.OnClickListener {

    /**
     * Receives the text on both ensure and close; setListener also registers it as the base
     * dialog's result listener.
     */
    private PerformItemListener<String> listener4;

    private String text;

    private TextView ensureButton;

    private EditText inputView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_string_editting, container, false);
        //1、关闭事件
        view.findViewById(R.id.dialog_close).setOnClickListener(this);

        //2、确定事件
        ensureButton = view.findViewById(R.id.dialog_ensure);
        ensureButton.setOnClickListener(this);

        //3、输入组件
        inputView = view.findViewWithTag("string_input");
        // The watcher is attached before setText, so the initial text already sets the ensure
        // button state; for example, an empty default leaves the button disabled.
        inputView.addTextChangedListener(this);
        inputView.setText(text);
        // Moves the cursor to the end of the preset text.
        inputView.setSelection(inputView.length());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The keyboard is shown here because inputView is only assigned in onCreateView, which
        // runs first.
        SoftinputUtils.showSoftInput(getActivity(), inputView);
    }

    /**
     * Must be called before the view is created, since the text is read only in onCreateView.
     */
    public void setDefaultText(String defaultText) {
        text = defaultText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Input of only whitespace counts as empty, so it disables the button.
        ensureButton.setEnabled(editable.toString().trim().length() > 0);
    }

    @Override
    public void onClick(View v) {
        if (R.id.dialog_ensure == v.getId()) {
            // The untrimmed text is passed on, so leading and trailing spaces reach the listener.
            listener4.setItem(inputView.getText().toString());
            dismissWithResult(-20000);
        } else {
            // The only other view with this listener is the close view; it also passes the current
            // text, with -30000 so the result can be told apart from ensure.
            listener4.setItem(inputView.getText().toString());
            dismissWithResult(-30000);
        }
    }

    public void setListener(PerformItemListener<String> listener) {
        setResultListener(listener);
        listener4 = listener;
    }
}
