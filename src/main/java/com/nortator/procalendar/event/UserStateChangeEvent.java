/*
 * Event payload with one flag; login stays false until setLogin(true) is called.
 */
package com.nortator.procalendar.event;

/**
 * description: 用户登录状态改变
 */
public class UserStateChangeEvent {

    private boolean login;

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }
}
