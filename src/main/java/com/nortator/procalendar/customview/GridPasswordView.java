package com.nortator.procalendar.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of password cells, one per character, each showing a dot once filled.
 */
public class GridPasswordView extends LinearLayout implements PasswordController {

    /**
     * 密码长度
     */
    private static final int PASSWORD_LENGTH = 6;

    private final TextView[] cells = new TextView[PASSWORD_LENGTH];
    private final StringBuilder password = new StringBuilder();
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridPasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            cells[i] = new TextView(context);
            cells[i].setGravity(Gravity.CENTER);
            addView(cells[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * Characters past the cell count are dropped.
     */
    @Override
    public void setPassword(String password) {
        this.password.setLength(0);
        if (password != null) {
            this.password.append(password, 0, Math.min(password.length(), PASSWORD_LENGTH));
        }
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            cells[i].setText(i < this.password.length() ? "●" : "");
        }
        if (listener != null) {
            listener.onTextChanged(getPassWord());
            if (this.password.length() == PASSWORD_LENGTH) {
                listener.onInputFinish(getPassWord());
            }
        }
    }

    @Override
    public String getPassWord() {
        return password.toString();
    }

    @Override
    public void setOnPasswordChangedListener(OnPasswordChangedListener l) {
        this.listener = l;
    }

    @Override
    public void clearPassword() {
        setPassword("");
    }

    /**
     * 监听密码输入
     */
    public interface OnPasswordChangedListener {
        /**
         * 密码内容变化
         */
        void onTextChanged(String psw);

        /**
         * 所有格都已填满
         */
        void onInputFinish(String psw);
    }
}
