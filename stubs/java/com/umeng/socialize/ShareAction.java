// Stand-in for the Umeng share SDK (com.umeng.socialize): a share goes nowhere. share() calls onStart at once and
// then, on the main thread, onResult (or onCancel / onError when the system property xst.test.share.result is
// "cancel" / "error", and onError when the platform counts as not installed). Without a platform nothing happens.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private String text;
    private Object media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        if (target == null) {
            return;
        }
        Log.d("ShareAction", "share to " + target + ": " + text + " " + media);
        final UMShareListener listener = callback;
        if (listener == null) {
            return;
        }
        listener.onStart(target);
        UMShareAPI api = UMShareAPI.get(activity);
        String result = System.getProperty("xst.test.share.result", "result");
        if (!UMShareAPI.isInstalled(target)) {
            api.post(() -> listener.onError(target, new IllegalStateException(target + " 未安装")));
        } else if ("cancel".equals(result)) {
            api.post(() -> listener.onCancel(target));
        } else if ("error".equals(result)) {
            api.post(() -> listener.onError(target, new IllegalStateException("分享失败")));
        } else {
            api.post(() -> listener.onResult(target));
        }
    }
}
