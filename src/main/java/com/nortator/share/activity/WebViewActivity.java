/*
 * Shows a web page inside the app with a toolbar title, a load progress bar, a more-options sheet
 * and link sharing. onCreate reads the title and address from the launching Intent, applies the
 * WebView settings, loads the page, then attaches the page clients and the XST script bridge.
 * Links the page opens are first offered to AppRouterUtil. Downloads are handed to
 * FileDisplayActivity. Layout changes of the WebView become keyboard up or down calls into the
 * page's own scripts. The toolbar menu opens a bottom dialog, and the action strings chosen there
 * drive the browser, refresh, copy and share handling.
 */
package com.nortator.share.activity;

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

import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.listener.PerformItemListener;
import com.nortator.baselib.utils.CharUtils;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.baselib.utils.PackageUtils;
import com.nortator.baselib.website.JsCallback;
import com.nortator.baselib.website.LayoutListener;
import com.nortator.procalendar.activity.BaseToolBarActivity;
import com.nortator.procalendar.activity.FileDisplayActivity;
import com.nortator.procalendar.customview.BaseWebView;
import com.nortator.procalendar.dialog.BottomMoreOptionsDialog;
import com.nortator.procalendar.net.FoundationJavaScript;
import com.nortator.xst.R;
import com.nortator.xst.util.AppRouterUtil;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the LayoutListener for the WebView's size changes and as the JsCallback passed to the
 * FoundationJavaScript bridge; titleView comes from BaseToolBarActivity.
 */
public class WebViewActivity extends BaseToolBarActivity implements JsCallback, LayoutListener {


    /**
     * Optional fixed toolbar title; when present it wins over the page's own title, see
     * onReceivedTitle.
     */
    public static final String EXTRA_WEBVIEW_TITLE = "webview_title";
    public static final String EXTRA_DISPLAY_URL = "display_url";
    /**
     * Read only when a download starts, where it becomes the base file name passed on to
     * FileDisplayActivity.
     */
    public static final String EXTRA_URL_DESCRIBE = "url_describe";

    BaseWebView webView;
    ProgressBar progressBar;

    /**
     * Created on the first share through shareToPlatform and reused afterwards.
     */
    private UMShareAPI shareApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base toolbar's cancel button gets a close icon drawn at 80 percent size.
        AppCompatImageView closeIcon = findViewById(R.id.base_cancel);
        closeIcon.setImageResource(R.drawable.ic_navigate_close);
        closeIcon.setScaleX(0.8f);
        closeIcon.setScaleY(0.8f);

        String title = getIntent().getStringExtra(EXTRA_WEBVIEW_TITLE);
        // With no title given, the title stays empty until onReceivedTitle fills it from the page.
        if(!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }


        // Settings are applied after the view is looked up and before either loadUrl call below.
        webView = findViewById(R.id.base_pager);
        refreshBindInfo();
        progressBar = findViewById(R.id.base_progress);

        String url = getIntent().getStringExtra(EXTRA_DISPLAY_URL);
        // Set before loading, so an address that starts a file download goes to
        // FileDownloadListener.
        webView.setDownloadListener(new FileDownloadListener());
        if(TextUtils.isEmpty(url)) {
            webView.loadUrl("http://www.nortator.com");
            initWebViewClients();
        } else {
            if(!(url.startsWith("http://") || url.startsWith("https://"))) {
                url = "http://" + url;
            }
            webView.loadUrl(url);
            initWebViewClients();
        }
    }

    /**
     * Turns any download the page starts into a FileDisplayActivity launch and closes this screen.
     */
    class FileDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Intent intent =new Intent(WebViewActivity.this, FileDisplayActivity.class);
            intent.putExtra("download_file_url", url);
            // The file name comes from the Intent's EXTRA_URL_DESCRIBE run through
            // CharUtils.toFileName, not from the download itself.
            intent.putExtra("superFileName", CharUtils.toFileName(getIntent().getStringExtra(EXTRA_URL_DESCRIBE)));
            // URLUtil guesses a full name from the address, the Content-Disposition header and the
            // MIME type; only the part from the last dot on is passed, so report.pdf gives .pdf.
            String suffix = URLUtil.guessFileName(url, contentDisposition, mimetype);
            intent.putExtra("suffix_name", suffix.substring(suffix.lastIndexOf("."), suffix.length()));
            startActivity(intent);
            // Because this screen finishes, Back from the file screen does not return to the page.
            finish();
        }
    }

    /**
     * Turns on script and DOM/database storage, zoom and a wide-viewport overview layout. Media
     * only plays after a user gesture. File access is allowed, but scripts on file URLs may not
     * reach other files or origins.
     */
    private void refreshBindInfo() {


        WebSettings webSettings = webView.getSettings();
        //支持javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//适应内容大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置 缓存模式
        webSettings.setMediaPlaybackRequiresUserGesture(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //开启 database storage API 功能
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);

        // setMixedContentMode exists from API 21; with NEVER_ALLOW an https page will not load
        // http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Remote debugging of page content is switched on only when debug logging is enabled.
        if (LoggerUtils.isDebugEnabled()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_web_view, container, false);
    }

    /**
     * Back walks the page history first and closes the screen only when there is nothing left to
     * go back to.
     */
    @Override
    public void onBackPressed() {
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Attaches the size listener, the page clients and the XST script bridge; onCreate calls it
     * once, on both the fallback and the given-address path.
     */
    private void initWebViewClients() {
        webView.setSizeChangeListener(this);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // If AppRouterUtil handles the link in-app, returning true keeps the WebView from
                // loading it; otherwise the default handling decides.
                return AppRouterUtil.handleLink(WebViewActivity.this, s) || super.shouldOverrideUrlLoading(webView, s);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // The page title is shown only when the Intent gave no title, so a given title is
                // never overwritten.
                String title = getIntent().getStringExtra(EXTRA_WEBVIEW_TITLE);
                if(TextUtils.isEmpty(title)) {
                    titleView.setText(s);
                }
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Example: progress 40 shows the bar at 40, and 100 hides it.
                if (progress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                } else {
                    progressBar.setVisibility(View.GONE);
                    super.onProgressChanged(webView, progress);
                }
            }
        });

        FoundationJavaScript javaScriptInterface = new FoundationJavaScript();
        javaScriptInterface.attach(this, webView);
        // Page scripts reach the bridge as window.XST; FoundationJavaScript is attached to this
        // activity and WebView first.
        webView.addJavascriptInterface(javaScriptInterface, "XST");
    }

    @Override
    protected void onDestroy() {
        webView.getSettings().setBuiltInZoomControls(true);
        // Hidden right away so nothing is shown while the destroy is deferred.
        webView.setVisibility(View.GONE);
        //等缩放控件超时后再销毁
        long timeout = ViewConfiguration.getZoomControlsTimeout();
        // The delayed destroy runs from the view's message queue, after super.onDestroy has
        // already returned.
        webView.postDelayed(() -> webView.destroy(), timeout);
        super.onDestroy();
    }

    /**
     * Over-scroll reports from the WebView are ignored.
     */
    @Override
    public void onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY) {

    }

    /**
     * Compares b and t against 180 dp to tell the page about keyboard changes. When b is positive
     * and t exceeds b by more than that, it calls onKeyboardDown; when b exceeds t by more than
     * that, it calls onKeyboardUp.
     */
    @Override
    public void onLayout(int l, int t, int r, int b) {
        int height = (int) (180 * getResources().getDisplayMetrics().density);
        // Example: at density 3 the threshold is 540 px, so t 1800 with b 1000 differs by 800 and
        // sends keyboard down.
        if(b > 0 && t - b > height) {
            // Builds javascript:window.onKeyboardDown && window.onKeyboardDown(); the && calls the
            // page function only if the page defined it.
            String jsCall = buildJsCallNoArgs("window.onKeyboardDown && window.onKeyboardDown");
            showBindPhoneTip(jsCall);
            return;
        }
        if(b > 0 && b - t > height) {
            String jsCall = buildJsCallNoArgs("window.onKeyboardUp && window.onKeyboardUp");
            showBindPhoneTip(jsCall);
        }
    }

    @Override
    public void onCallback(String functionName, JSONObject args) {

    }

    /**
     * Runs a prepared call string in the page, used here for the keyboard notifications. The
     * leading javascript: parses as a script statement label, so the rest runs as a normal
     * expression. The null callback discards any result.
     */
    public void showBindPhoneTip(String jsCall) {
        if(LoggerUtils.isDebugEnabled()) {
            LoggerUtils.logRaw("javascript : " + jsCall);
        }
        webView.evaluateJavascript(jsCall, null);
    }

    /**
     * jsonArgs is inserted as is, so buildJsCall("f", "[1]") yields javascript:f([1]) and the
     * argument must already be valid script.
     */
    public String buildJsCall(String interfaceName, String jsonArgs) {
        return String.format("javascript:%s(%s)", interfaceName, jsonArgs);
    }

    public String buildJsCallNoArgs(String interfaceName) {
        return String.format("javascript:%s()", interfaceName);
    }

    /**
     * The anchor and share flags are ignored; every request shows the same options dialog.
     */
    @Override
    public void showMenuPopup(View anchor, boolean shareFriendly, boolean shareToTimeLineFriendly) {
        showMoreOptionsDialog();
    }

    /**
     * Builds a bottom dialog with three actions: open in browser, refresh and copy link; each
     * action string is matched in handleMoreOption.
     */
    private void showMoreOptionsDialog() {
        BottomMoreOptionsDialog moreOptionsDialog = new BottomMoreOptionsDialog();
        moreOptionsDialog.setTopFlags(true,false);
        List<BottomMoreOptionsDialog.ItemOption> optionList = new ArrayList<>();
        optionList.add(new BottomMoreOptionsDialog.ItemOption()
                .setText("用浏览器打开")
                .setIconRes(R.drawable.icon_detail_browser_open)
                .setAction("webview_browser_open"));
        optionList.add(new BottomMoreOptionsDialog.ItemOption()
                .setText("刷新")
                .setIconRes(R.drawable.icon_detail_info_refresh)
                .setAction("info_detail_refresh"));
        optionList.add(new BottomMoreOptionsDialog.ItemOption()
                .setText("复制链接")
                .setIconRes(R.drawable.icon_detail_copy_link)
                .setAction("detail_copy_link"));
        moreOptionsDialog.setOptions(optionList);
        moreOptionsDialog.setItemListener(new PerformItemListener<String>() {
            @Override
            public void onItem(int event, String action) {
                // Only events equal to -20000 are forwarded; any other event value from the dialog
                // is ignored.
                if(event == -20000) {
                    handleMoreOption(action);
                }
            }
        });
        showDialog(moreOptionsDialog);
    }

    /**
     * Dispatches an action string. The shareTo_ strings map to platform codes 1001 to 1005 for
     * shareToPlatform, and a string that is not listed does nothing.
     */
    private void handleMoreOption(String chooseType) {
        switch (chooseType) {
            case "webview_share_page":
                shareLink(webView.getUrl());
                break;
            case "webview_browser_open":
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // Uses the URL the WebView currently shows, which after navigation may differ from
                // the address it was started with.
                Uri content_url = Uri.parse(webView.getUrl());
                intent.setData(content_url);
                startActivity(intent);
                break;
            case "info_detail_refresh":
                webView.reload();
                break;
            case "detail_copy_link":
                CharUtils.copyToClipboard(this, webView.getUrl());
                showToast("已复制到剪贴板");
                break;
            case "shareTo_wx":
                shareToPlatform(1001);
                break;
            case "shareTo_wxcircle":
                shareToPlatform(1002);
                break;
            case "shareTo_qq":
                shareToPlatform(1003);
                break;
            case "shareTo_wb":
                shareToPlatform(1004);
                break;
            case "shareTo_more":
                shareToPlatform(1005);
                break;
        }
    }
    /**
     * Checks the network first. For codes 1001 to 1004 it requires the matching app to be
     * installed, then shares the current URL as a UMWeb. Code 1005 instead opens the system share
     * chooser with plain text and returns before any UMWeb is built.
     */
    protected void shareToPlatform(int platform) {

        if(!PackageUtils.isNetworkAvailable(WebViewActivity.this)) {
            showToast("网络连接不可用,请检查网络");
            return;
        }
        if(shareApi == null) {
            shareApi = UMShareAPI.get(this);
        }
        ShareAction action = new ShareAction(this);
        switch (platform) {
            case 1001:
                if(!shareApi.isInstall(WebViewActivity.this, SHARE_MEDIA.WEIXIN)) {
                    showToastResource(R.string.share_uninstall_wechat);
                    return;
                }
                action.setPlatform(SHARE_MEDIA.WEIXIN);
                break;
            case 1002:
                // 1002 checks the same SHARE_MEDIA.WEIXIN install as 1001 but targets
                // WEIXIN_CIRCLE.
                if(!shareApi.isInstall(WebViewActivity.this, SHARE_MEDIA.WEIXIN)) {
                    showToastResource(R.string.share_uninstall_wechat);
                    return;
                }
                action.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case 1003:
                if(!shareApi.isInstall(WebViewActivity.this, SHARE_MEDIA.QQ)) {
                    showToastResource(R.string.share_uninstall_tencent);
                    return;
                }
                action.setPlatform(SHARE_MEDIA.QQ);
                break;
            case 1004:
                if(!shareApi.isInstall(WebViewActivity.this, SHARE_MEDIA.SINA)) {
                    showToastResource(R.string.share_uninstall_weibo);
                    return;
                }
                action.setPlatform(SHARE_MEDIA.SINA);
                break;
            case 1005:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "分享链接"));
                return;
        }
        //分享
        UMWeb umWeb = new UMWeb(webView.getUrl());
        umWeb.setTitle("分享链接");
        umWeb.setDescription(titleView.getText().toString().trim());
        action.withMedia(umWeb).share();
    }

    /**
     * Sends the URL as plain text through the system chooser, with NEW_TASK set on the inner send
     * Intent.
     */
    private void shareLink(String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "分享链接"));
    }

}
