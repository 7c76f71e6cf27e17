/*
 * Base activity for pages that show web content: onCreate runs initViews after the base setup, and
 * the subclass hands its web view to initWebView or bindWebView from there. initWebView enables
 * script and storage, closes file access and mixed content, routes page start, finish, progress
 * and link callbacks to overridable hooks, and registers a FoundationJavaScript bridge under the
 * name XST. The buildJsCall methods produce javascript: URLs for calling page functions, with user
 * text Base64-encoded. onDestroy detaches the bridge and stops loading before the base teardown.
 */
package com.nortator.procalendar.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.nortator.procalendar.customview.BaseWebView;
import com.nortator.procalendar.dialog.FeedbackDialog;
import com.nortator.procalendar.net.FoundationJavaScript;
import com.nortator.share.activity.BaseMenuActivity;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.nio.charset.Charset;

/**
 * 网页内容界面的基类(资讯详情、话题讨论、资讯审核):
 * onCreate 中调用 initViews, 子类在其中设置布局并通过 initWebView/bindWebView 交出网页视图;
 * 网页的加载进度、开始/结束与链接跳转转给子类的 onProgressChanged、onPageStarted/onPageFinished、
 * shouldOverrideUrlLoading; 网页消息经 "XST" 桥转给实现了 JsCallback 的子类.
 */
public abstract class WebSiteActivity extends BaseMenuActivity {

    public static final String JS_INTERFACE_NAME = "XST";

    /**
     * Null until initWebView runs, and stays null if it was given null; getWebView callers and
     * onDestroy must allow for that.
     */
    private BaseWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the base activity is set up before the subclass builds its
        // views.
        initViews();
    }

    /**
     * 子类在此设置布局、查找视图并开始加载, 需先调用 super.initViews().
     */
    public void initViews() {
    }

    /**
     * 配置网页视图并接管它的回调.
     */
    public void initWebView(BaseWebView webView) {
        // Stored before the null check, so passing null also clears a view set earlier.
        this.webView = webView;
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Wide viewport with overview mode lays a page out at its declared width and zooms out to
        // fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 从不允许混合内容
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The subclass hook decides; the base hook returns false, which lets the web view
                // load the link itself.
                return WebSiteActivity.this.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                WebSiteActivity.this.onPageStarted(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebSiteActivity.this.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                WebSiteActivity.this.onProgressChanged(progress);
            }
        });

        // Given this activity and the view, then exposed to page script as the object XST.
        FoundationJavaScript javaScript = new FoundationJavaScript();
        javaScript.attach(this, webView);
        webView.addJavascriptInterface(javaScript, JS_INTERFACE_NAME);
    }

    /**
     * 同 initWebView.
     */
    public void bindWebView(BaseWebView webView) {
        initWebView(webView);
    }

    public BaseWebView getWebView() {
        return webView;
    }

    /**
     * 加载进度 0-100
     */
    public void onProgressChanged(int progress) {
    }

    /**
     * 返回 true 表示链接已处理, 网页不再加载它
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    /**
     * 调用网页函数, 无参数: javascript:func()
     */
    public String buildJsCall(String func) {
        // e.g. buildJsCall("refresh") gives javascript:refresh().
        return String.format("javascript:%s()", func);
    }

    /**
     * 调用网页函数, 参数原样写入, 字符串参数需自带引号: javascript:func(arg)
     */
    public String buildJsCallWithArg(String func, String arg) {
        // e.g. buildJsCallWithArg("f", "'a'") gives javascript:f('a').
        return String.format("javascript:%s(%s)", func, arg);
    }

    /**
     * 把用户输入的内容交给网页函数: 参数为 {"content": content} 的 Base64 编码(UTF-8),
     * 这样内容中的引号、换行不会破坏脚本.
     */
    public String buildJsCallWithContent(String func, String content) {
        JSONObject args = new JSONObject();
        // Null content is sent as an empty string, so the page always finds the key.
        args.put("content", content == null ? "" : content);
        // Base64 output holds only letters, digits, '+', '/' and '=', so it cannot close the
        // single quotes around it.
        return buildJsCallWithArg(func, "'" + encodeBase64(args.toJSONString()) + "'");
    }

    /**
     * 同 buildJsCallWithContent, 并带上被 @ 的人: {"content", "at_name", "at_id"}
     */
    public String buildJsCallWithMention(String func, String content, String atName, String atId) {
        JSONObject args = new JSONObject();
        args.put("content", content == null ? "" : content);
        args.put("at_name", atName == null ? "" : atName);
        args.put("at_id", atId == null ? "" : atId);
        return buildJsCallWithArg(func, "'" + encodeBase64(args.toJSONString()) + "'");
    }

    private static String encodeBase64(String text) {
        // NO_WRAP leaves out the line breaks Base64 would otherwise insert, keeping the script
        // call on one line.
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * 意见反馈弹窗
     */
    public void showFeedbackDialog() {
        showDialog(new FeedbackDialog());
    }

    /**
     * 同 showFeedbackDialog
     */
    public void showFeedback() {
        showFeedbackDialog();
    }

    /**
     * 通知未打开时, 引导用户去打开通知权限
     */
    public void showNotificationGuide() {
        showAuthorizedDialog();
    }

    @Override
    protected void onDestroy() {
        // 断开网页桥, 停止加载, 避免销毁后网页还回调界面
        if (webView != null) {
            // Done before super.onDestroy, while the view is still usable.
            webView.removeJavascriptInterface(JS_INTERFACE_NAME);
            webView.stopLoading();
        }
        super.onDestroy();
    }
}
