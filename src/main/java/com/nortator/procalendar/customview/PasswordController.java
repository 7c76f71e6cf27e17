package com.nortator.procalendar.customview;

/**
 * Password 操作控制器
 */
 interface PasswordController {

    /**
     * 设置密码内容
     * @param password String
     */
    void setPassword(String password);

    /**
     *
     * @return String 密码内容
     */
    String getPassWord();

    /**
     * 监听用户输入
     * @param l PasswordChange
     */
    void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener l);

    /**
     * 清空密码
     */
    void clearPassword();

}
