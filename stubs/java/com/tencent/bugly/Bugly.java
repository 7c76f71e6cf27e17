// Stand-in for Tencent Bugly (com.tencent.bugly): reports nowhere (its servers must not be reached). init only hands
// the application to Beta, which needs to know the screen in front to show an upgrade.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.beta.Beta;

public class Bugly {

    /**
     * isDebug is ignored and no crash reporting is set up, unlike Bugly.
     */
    public static void init(Context context, String appId, boolean isDebug) {
        Log.d("Bugly", "init " + appId);
        Beta.attach(context);
    }
}
