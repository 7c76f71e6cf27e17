/*
 * Full-height transparent dialog where the user types a comment or a reply. The send button is
 * enabled only for non-blank text; tapping it with a listener set passes the trimmed text to
 * setItem and dismisses with -20000. Any other handled click dismisses with -30000 and passes no
 * text. setReplyTo must be called before the view is created for its hint to show.
 */
package com.nortator.xst.moments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.nortator.baselib.fragment.BaseDialogLarge;
import com.nortator.baselib.listener.ItemListener;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.utils.SoftinputUtils;
import com.nortator.xst.R;

public class TimelineCommentsDialog extends BaseDialogLarge
        implements TextWatcher, View.OnClickListener {

    private EditText commentInput;
    private TextView confirmButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.home_moments_timeline_dialog, container, false);
        commentInput = root.findViewWithTag("comments_inputs");
        commentInput.addTextChangedListener(this);
        // The reply target is read only here, so a later setReplyTo call does not change the hint.
        if (!TextUtils.isEmpty(replyTo)) {
            commentInput.setHint("回复 " + replyTo);
        }
        confirmButton = root.findViewById(R.id.dialog_ensure);
        confirmButton.setOnClickListener(this);
        // 点击空白处理
        root.findViewWithTag("comments_empty")
                .setOnClickListener(this);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 每次启动强制显示键盘
        view.postDelayed(() -> {
            commentInput.requestFocus();
            SoftinputUtils.showSoftInput(getActivity(), commentInput);
        }, 600);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogTransparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside cancels the dialog directly, without going through onClick.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public int getWindowHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Blank or whitespace-only input keeps send disabled.
        confirmButton.setEnabled(s.toString().trim().length() > 0);
    }

    private PerformItemListener<String> commentListener = null;

    public void setListener(PerformItemListener<String> listener) {

        // The same object serves as the dialog's result listener and as the receiver of the
        // comment text through setItem.
        this.setResultListener((ItemListener) listener);
        this.commentListener = listener;
    }

    private String replyTo;

    public void setReplyTo(String n) {
        replyTo = n;
    }

    @Override
    public void onClick(View v) {
        // Any other click, including send with no listener, dismisses with -30000 and no text.
        if (R.id.dialog_ensure == v.getId() && commentListener != null) {
            // 回调点击事件
            commentListener.setItem(commentInput.getText().toString().trim());
            // 关闭当前弹窗
            dismissWithResult(-20000);
        } else {
            dismissWithResult(-30000);
        }
    }
}
