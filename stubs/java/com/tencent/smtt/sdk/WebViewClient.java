// Stands in for the Tencent X5 (TBS) browser engine's WebViewClient: the page callbacks that
// com.tencent.smtt.sdk.WebView hands on from the system engine. By default links load in the view.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }
}
