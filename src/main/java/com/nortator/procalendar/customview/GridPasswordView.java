package com.nortator.procalendar.customview;

/**
 * Holds the listener type that PasswordController names; no view in the app shows password cells.
 */
public class GridPasswordView {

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
