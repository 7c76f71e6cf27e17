// Stand-in for the Umeng common SDK (com.umeng.commonsdk): no network; init only notes the device type.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    /**
     * pushSecret is ignored, unlike Umeng, which uses it for push.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
        Log.d("UMConfigure", "init, device type " + deviceType);
    }
}
