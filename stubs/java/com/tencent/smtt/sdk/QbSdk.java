// Stands in for the Tencent X5 (TBS) browser engine's QbSdk. There is no X5 core to load, so the
// environment is ready at once and every WebView runs on the system engine.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public interface PreInitCallback {
        /** Told whether the X5 core is in use: never, here. */
        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            // Called at once, on the caller's thread, with false, unlike QbSdk, which calls back
            // only after trying to load the X5 core.
            callback.onViewInitFinished(false);
        }
    }
}
