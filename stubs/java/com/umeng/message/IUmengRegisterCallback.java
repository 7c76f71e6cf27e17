// Stand-in for the Umeng push SDK (com.umeng.message): told the device token once PushAgent.register is done.
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
