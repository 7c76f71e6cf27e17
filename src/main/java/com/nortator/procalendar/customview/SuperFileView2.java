/*
 * Shows a downloaded document in a web view made on demand, with a centered message view drawn
 * above it that becomes a tap target for the browser fallback. show asks the
 * OnGetFilePathListener, passing this view, and the host later calls displayFile with the local
 * file; stopDisplay destroys the web view, and the next displayFile builds a new one. The message
 * view is created once in the constructor and lives as long as this view.
 */
package com.nortator.procalendar.customview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

/**
 * 文档浏览控件: asks its host for the document (the host downloads it), then shows the local file
 * in a web view. When the file cannot be shown, a tap opens the document in the system browser.
 */
public class SuperFileView2 extends FrameLayout {

    private WebView webView;
    private TextView messageView;
    private OnGetFilePathListener getFilePathListener;
    private OnLoadBySysBrowser loadBySysBrowser;

    public SuperFileView2(Context context) {
        this(context, null);
    }

    public SuperFileView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperFileView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(GONE);
        // The handler stays attached, but the message view is only visible after a failed
        // displayFile, so taps reach it only then.
        messageView.setOnClickListener(v -> {
            if (loadBySysBrowser != null) {
                loadBySysBrowser.onLoadBySysBrowser();
            }
        });
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnGetFilePathListener(OnGetFilePathListener listener) {
        this.getFilePathListener = listener;
    }

    public void setOnLoadBySysBrowser(OnLoadBySysBrowser listener) {
        this.loadBySysBrowser = listener;
    }

    /**
     * 开始显示: asks the host for the file, which answers later with displayFile(File).
     */
    public void show() {
        if (getFilePathListener != null) {
            getFilePathListener.onGetFilePath(this);
        }
    }

    /**
     * 显示本地文件; a missing or empty file shows the browser hint instead.
     */
    public void displayFile(File file) {
        if (file == null || !file.exists() || file.length() == 0) {
            messageView.setText("文件打开失败，点击用浏览器打开");
            messageView.setVisibility(VISIBLE);
            return;
        }
        // A success hides any earlier failure message before loading.
        messageView.setVisibility(GONE);
        if (webView == null) {
            webView = new WebView(getContext());
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            // Index 0 puts the web view under the message view in drawing order.
            addView(webView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        webView.loadUrl(Uri.fromFile(file).toString());
    }

    /**
     * 停止显示: releases the web view; a later displayFile(File) makes a new one.
     */
    public void stopDisplay() {
        if (webView != null) {
            removeView(webView);
            // Removed from the layout before destroy, and the field cleared so later calls see no
            // view.
            webView.destroy();
            webView = null;
        }
    }

    public interface OnGetFilePathListener {
        void onGetFilePath(SuperFileView2 view);
    }

    public interface OnLoadBySysBrowser {
        void onLoadBySysBrowser();
    }
}
