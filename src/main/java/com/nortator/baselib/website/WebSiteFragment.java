/*
 * Shows a web page inside a fragment and exposes overridable hooks around it. onCreateView
 * inflates a WebSiteView and wires its Chrome and view clients to onProgress, updateTitle,
 * onReceivedError2 and onPageLoaded. It also registers the fragment for size and scroll events and
 * applies configureSettings. lazyLoad builds the final address from the EXTRA_URL and EXTRA_PARAMS
 * arguments through UrlBuilder and loads it. Results from page scripts arrive in onActivityResult
 * and go on to handleResult. Scripts are sent to the page with loadScript, using strings made by
 * buildJsCall.
 */
package com.nortator.baselib.website;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortator.baselib.R;
import com.nortator.baselib.fragment.BaseFragment;
import com.nortator.baselib.utils.LoggerUtils;

import java.util.Set;

public class WebSiteFragment extends BaseFragment implements WebSiteView.SizeChangeListener {
    /**
     * Assigned in setupWebView and null until onCreateView has run, so loadUrl and loadScript must
     * not be called before then.
     */
    private WebSiteView webView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view must be a WebSiteView, or this cast throws.
        WebSiteView webView = (WebSiteView) inflater.inflate(R.layout.basic_single_website, container, false);
        setupWebView(webView);
        return webView;
    }

    /**
     * Public so subclasses can change the settings; setupWebView calls it after both clients are
     * attached.
     */
    public void configureSettings(WebSettings settings) {
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setMediaPlaybackRequiresUserGesture(true);
        // Scripts in file URLs may not read other files or origins, even though plain file access
        // is switched on further down.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setBuiltInZoomControls(true);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        // Mixed-content control exists only from Lollipop on; with NEVER_ALLOW a secure page will
        // not load insecure resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    public void setupWebView(WebSiteView webView) {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                onProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                updateTitle(title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                onReceivedError2(view, request, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoaded();
            }
        });
        webView.setSizeChangeListener(this);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        configureSettings(webView.getSettings());
        this.webView = webView;
    }

    @Override
    public void onDestroyView() {
        // The null check covers the case where onCreateView never ran; destroying the view also
        // clears pending bridge messages, as WebSiteView.destroy shows.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // Keeps the page's pause state in step with the fragment lifecycle.
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    // Steps back in the page history if possible; true means the host may handle the back action itself.
    @Override
    public boolean isFakeBarEnabled() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }

    @Override
    public void lazyLoad() {
        // Returns quietly when there are no arguments or no URL, which leaves the view blank.
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        String url = arguments.getString(WebSiteBarFragmentActivity.EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        UrlBuilder builder = new UrlBuilder(url);
        Bundle params = arguments.getBundle(WebSiteBarFragmentActivity.EXTRA_PARAMS);
        if (params != null && !params.isEmpty()) {
            builder.addParams(params);
        }
        url = builder.build().toString();
        // build returns "" only for an empty input URL, which was already ruled out above.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    public void updateTitle(String title) {
        Bundle arguments = getArguments();
        // The page title is used only when the caller passed no title; with no arguments at all,
        // the page title always wins.
        String appTitle = arguments != null ? arguments.getString(WebSiteBarFragmentActivity.EXTRA_TITLE) : "";
        if (getActivity() != null && TextUtils.isEmpty(appTitle)) {
            getActivity().setTitle(title);
        }
    }

    public WebSiteView getWebView() {
        return webView;
    }

    /**
     * Never returns null, unlike getCurrentUrl, which passes null through when there is no view or
     * no page.
     */
    public String getOriginalUrl() {
        String url = webView != null ? webView.getOriginalUrl() : null;
        return url == null ? "" : url;
    }

    public String getCurrentUrl() {
        return webView != null ? webView.getUrl() : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For this request code, data is expected to be non-null; WebSiteJavaScript.handleMessage2
        // forwards only non-null intents.
        if (WebSiteJavaScript.REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
            String message = data.getStringExtra(WebSiteJavaScript.EXTRA_MESSAGE);
            if (LoggerUtils.isDebugEnabled()) {
                LoggerUtils.logRaw("前端消息(WebSiteFragment)" + message);
            }
            handleResult(message);
        }
    }

    /**
     * Empty hook for subclasses; it receives the EXTRA_MESSAGE string, which may be null.
     */
    public void handleResult(String message) {

    }

    public void loadScript(String script) {
        if (LoggerUtils.isDebugEnabled()) {
            LoggerUtils.logRaw("加载JS(WebSiteFragment)" + script);
        }
        if (!TextUtils.isEmpty(script)) {
            // Scripts go through loadUrl, so the string must carry the javascript: scheme, as
            // buildJsCall produces.
            webView.loadUrl(script);
        }
    }

    public void loadUrl(String url) {
        if (LoggerUtils.isDebugEnabled()) {
            LoggerUtils.logRaw("加载网页(WebSiteFragment)" + url);
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Example: buildJsCall("onDone", "'ok'") gives "javascript:onDone('ok')"; args are inserted
     * verbatim, so the caller does the quoting.
     */
    public String buildJsCall(String callback, String args) {
        return String.format("javascript:%s(%s)", callback, args);
    }

    public String buildJsCallNoArgs(String callback) {
        return String.format("javascript:%s()", callback);
    }

    /**
     * These empty hooks are for subclasses and are called from the clients set up in setupWebView
     * and from WebSiteView's listener.
     */
    public void onReceivedError2(WebView view, WebResourceRequest request, WebResourceError error) {

    }

    public void onPageLoaded() {

    }

    public void onProgress(int progress) {

    }

    @Override
    public void onSizeChanged2(int w, int h, int oldw, int oldh) {

    }

    @Override
    public void onScrollChanged2(int left, int top) {

    }

    /**
     * Appends string parameters to a base URL as key=value pairs, in the Bundle's key order and
     * without encoding.
     */
    public static class UrlBuilder {
        private String url;
        private Bundle params;

        public UrlBuilder(String url) {
            this.url = url;
            this.params = new Bundle();
        }

        public void addParams(Bundle bundle) {
            // A later key with the same name overwrites the earlier value, so a key never appears
            // twice in the output.
            this.params.putAll(bundle);
        }

        public void addParam(String key, String value) {
            this.params.putString(key, value);
        }

        public CharSequence build() {
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            return buildUrl();
        }

        private CharSequence buildUrl() {
            StringBuilder builder = new StringBuilder(url);
            // Only the first appended pair gets '?', and only when the URL has no query yet; every
            // later pair gets '&'.
            Set<String> keys = params.keySet();
            int index = 0;
            boolean hasQuery = hasQuery(url);
            for (String key : keys) {
                builder.append(index++ == 0 && !hasQuery ? "?" : "&");
                builder.append(key).append("=").append(params.getString(key));
            }
            return builder;
        }

        // Looks for a '?' after the last path separator.
        private boolean hasQuery(String url) {
            int i = url.lastIndexOf('/');
            i = i == -1 ? 0 : i;
            return url.indexOf('?', i) != -1;
        }
    }

}
