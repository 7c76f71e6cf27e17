// Stands in for the Tencent X5 (TBS) browser engine's DownloadListener: the system engine's
// listener under the X5 name, so com.tencent.smtt.sdk.WebView takes it as it is.
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {
}
