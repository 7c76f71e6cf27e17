/*
 * Shows a web page in a custom web view. onCreate titles the toolbar from the intent, applies web
 * settings, normalizes and loads the requested URL, then attaches the clients that drive the title
 * and progress bar. Size changes come back through onLayout, which turns large height jumps into
 * calls to page-side keyboard hooks. The toolbar menu opens a bottom sheet whose chosen action
 * string is dispatched to share, open in browser, reload or copy. Any download the page starts is
 * handed to FileDisplayActivity and this screen closes.
 */
package com.nortator.procalendar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ProgressBar;

import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.baselib.website.LayoutListener;
import com.nortator.procalendar.R;
import com.nortator.procalendar.customview.BaseWebView;
import com.nortator.procalendar.dialog.BottomMoreOptionsDialog;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class WebViewActivity extends BaseToolBarActivity implements LayoutListener {
    BaseWebView webView;
    ProgressBar progressBar;
    /**
     * Intent extra keys: the URL to load, an optional fixed toolbar title, and a description used
     * to name downloaded files.
     */
    public static final String EXTRA_DISPLAY_URL = "display_url";
    public static final String EXTRA_WEBVIEW_TITLE = "webview_title";
    public static final String EXTRA_URL_DESCRIBE = "url_describe";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatImageView close = findViewById(R.id.base_cancel);
        close.setImageResource(R.drawable.ic_navigate_close);
        close.setScaleX(0.8f);
        close.setScaleY(0.8f);

        // A missing title is set to empty so onReceivedTitle can later fill in the page's own
        // title.
        String title = getIntent().getStringExtra(EXTRA_WEBVIEW_TITLE);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }
        this.webView = findViewById(R.id.base_pager);

        configWebSettings();

        this.progressBar = findViewById(R.id.base_progress);
        String url = getIntent().getStringExtra(EXTRA_DISPLAY_URL);
        webView.setDownloadListener(new FileDownloadListener());
        // Without a URL a fixed default page loads; both paths still end in setupWebView.
        if (TextUtils.isEmpty(url)) {
            webView.loadUrl("http://www.homepage.example");
            setupWebView();
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        this.webView.loadUrl(url);
        setupWebView();

    }

    /**
     * JavaScript, DOM storage, database storage and zoom are on, with pages fitted to width, while
     * file access, access from and across file URLs, and autoplay without a user gesture are off.
     */
    private void configWebSettings() {
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setMediaPlaybackRequiresUserGesture(true);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        mWebSettings.setAllowFileAccessFromFileURLs(false);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 从不允许混合内容
            mWebSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_web_view, container, false);
    }

    /**
     * Back walks the page history first and only leaves the screen once there is nothing to go
     * back to.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Registers this activity as the view's size listener, which feeds onLayout, hides both scroll
     * bars and installs a plain WebViewClient plus a chrome client for title and progress.
     */
    private void setupWebView() {
        webView.setSizeChangeListener(this);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        webView.setVerticalScrollBarEnabled(false); //垂直不显示装饰
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(com.tencent.smtt.sdk.WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                if (LoggerUtils.isDebugEnabled()) {
                    LoggerUtils.logRaw(s);
                }
                // The page title only shows when the intent gave no title, so a caller-supplied
                // title is never overwritten.
                String title = getIntent().getStringExtra(EXTRA_WEBVIEW_TITLE);
                if (TextUtils.isEmpty(title)) {
                    titleView.setText(s);
                }
            }

            @Override
            public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int i) {
                if (i < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(i);
                } else {
                    progressBar.setVisibility(View.GONE);
                    super.onProgressChanged(webView, i);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Hides the view and delays destroy by the platform's zoom-controls timeout, so the view
        // outlives any built-in zoom controls still on screen.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setVisibility(View.GONE);
        long millis = ViewConfiguration.getZoomControlsTimeout();
        webView.postDelayed(() -> webView.destroy(), millis);
        super.onDestroy();
    }

    @Override
    public void onOverScroll(int l, int t, int oldl, int oldt) {

    }

    @Override
    public void onLayout(int w, int h, int oldw, int oldh) {
        // The threshold is 180dp in pixels: at density 2.0 it is 360, so a height change from 1000
        // to 1500 px counts as the keyboard closing, while a 200 px change is ignored.
        int threshold = (int) (180 * getResources().getDisplayMetrics().density);
        // oldh is 0 on the first layout, which is skipped so the initial sizing is not taken for a
        // keyboard event.
        if (oldh > 0) {
            // 高度变大：键盘收起
            if (h - oldh > threshold) {
                // buildJsCall makes "javascript:window.onKeyboardDown && window.onKeyboardDown()",
                // which calls the page's hook only if the page defines it.
                executeJavaScript(buildJsCall("window.onKeyboardDown && window.onKeyboardDown"));
            }
            // 高度变小：键盘弹起
            else if (oldh - h > threshold) {
                executeJavaScript(buildJsCall("window.onKeyboardUp && window.onKeyboardUp"));
            }
        }
    }

    public void executeJavaScript(String js) {
        if (LoggerUtils.isDebugEnabled()) {
            LoggerUtils.logRaw("javascript : " + js);
        }
        webView.loadUrl(js);
    }

    /**
     * arg is inserted verbatim, so string arguments must carry their own quotes: ("f", "'x'")
     * gives javascript:f('x').
     */
    public String buildJsCallWithArg(String func, String arg) {
        return String.format("javascript:%s(%s)", func, arg);
    }

    public String buildJsCall(String func) {
        return String.format("javascript:%s()", func);
    }

    @Override
    public void showMenuPopup(View v, boolean isSupported, boolean isFavorited) {
        showMoreOptionsDialog();
    }

    //--------------------------------更多操作弹窗---------------------------------//

    private void showMoreOptionsDialog() {
        BottomMoreOptionsDialog dialog = new BottomMoreOptionsDialog();
        List<BottomMoreOptionsDialog.ItemOption> options = new ArrayList<>();
        options.add(new BottomMoreOptionsDialog.ItemOption().setText("分享网页")
                .setIconRes(R.drawable.icon_detail_share).setAction("webview_share_page"));
        options.add(new BottomMoreOptionsDialog.ItemOption().setText("用浏览器打开")
                .setIconRes(R.drawable.icon_detail_browser_open).setAction("webview_browser_open"));
        options.add(new BottomMoreOptionsDialog.ItemOption().setText("刷新")
                .setIconRes(R.drawable.icon_detail_info_refresh).setAction("info_detail_refresh"));
        options.add(new BottomMoreOptionsDialog.ItemOption().setText("复制链接")
                .setIconRes(R.drawable.icon_detail_copy_link).setAction("detail_copy_link"));
        dialog.setOptions(options);
        // Only item events with id -20000 are handled, and their param is the action string of the
        // tapped option.
        dialog.setItemListener(new PerformItemListener<String>() {
            @Override
            public void onItem(int id, String param) {
                if (id == -20000) {
                    handleMoreOption(param);
                }
            }
        });
        showDialog(dialog);
    }

    private void handleMoreOption(String param) {
        // Cases match the action strings set in showMoreOptionsDialog; each acts on the URL
        // currently shown, which after in-page navigation may differ from the one first loaded.
        switch (param) {
            case "webview_share_page":
                shareLink(webView.getUrl());
                break;
            case "webview_browser_open":
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(webView.getUrl());
                intent.setData(uri);
                startActivity(intent);
                break;
            case "info_detail_refresh":
                webView.reload();
                break;
            case "detail_copy_link":
                CharUtils.copyToClipboard(this, webView.getUrl());
                showToast("已复制到剪贴板");
                break;
            default:
                break;
        }
    }

    private void shareLink(String url) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, "分享链接"));
    }

    /**
     * Turns any download the page starts into a hand-off: the URL, a file name built from the
     * description extra and the guessed extension go to FileDisplayActivity, and this screen
     * finishes.
     */
    class FileDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
            Intent downloadIntent = new Intent(WebViewActivity.this, FileDisplayActivity.class);
            downloadIntent.putExtra("download_file_url", s);
            downloadIntent.putExtra("superFileName", CharUtils.toFileName(getIntent().getStringExtra(EXTRA_URL_DESCRIBE)));
            // The parameters are URL, user agent, content disposition, mime type and length, so
            // the name is guessed from URL, disposition and mime type.
            String suffixName = URLUtil.guessFileName(s, s2, s3);
            int lastIndex = suffixName.lastIndexOf(".");
            // Keeps the extension with its dot, so "report.pdf" yields ".pdf".
            suffixName = suffixName.substring(lastIndex, suffixName.length());
            downloadIntent.putExtra("suffix_name", suffixName);
            startActivity(downloadIntent);
            finish();
        }
    }
}
