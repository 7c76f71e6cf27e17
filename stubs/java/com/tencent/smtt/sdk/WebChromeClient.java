// Stands in for the Tencent X5 (TBS) browser engine's WebChromeClient: the title and progress
// callbacks that com.tencent.smtt.sdk.WebView hands on from the system engine.
package com.tencent.smtt.sdk;

public class WebChromeClient {

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }
}
