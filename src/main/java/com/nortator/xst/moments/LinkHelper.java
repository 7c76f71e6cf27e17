/*
 * Extracts a link preview from page HTML with regular expressions and hands the result back
 * through the handler. Callers call onLoadStarted before each load, use isParseReady to decide
 * when to push the HTML into onParsingHtml, and call onLoadFailed on an error. The parsed flag
 * lets the first of these outcomes win, and later HTML for the same load is ignored. Subclasses
 * override onParsed to read the title, the description and the thumbnail through the getters.
 */
package com.nortator.xst.moments;

import android.text.Html;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.nortator.baselib.website.WebSiteJavaScript;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 链接识别：发布页的 WebView 在后台打开剪贴板里的链接，页面加载到一定进度后把 html 通过
 * "Clipboard" 接口交给这里，取出标题、描述和缩略图，再回到主线程调用 onParsed()。
 */
public class LinkHelper extends WebSiteJavaScript {

    /**
     * 加载进度到这个值就开始解析。
     */
    private static final int PARSE_PROGRESS = 80;

    private String title;
    private String description;
    private String thumbnail;
    private boolean parsed;

    /**
     * 解析完成（或加载失败）后在主线程调用，子类刷新预览。
     */
    void onParsed() {
    }

    public void setLinkInfo(String title, String description, String thumbnail) {
        this.title = title;
        this.description = description;
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isParsed() {
        return parsed;
    }

    public boolean isParseReady(int progress) {
        return progress >= PARSE_PROGRESS;
    }

    /**
     * 开始加载新的链接：清掉上一次的结果。
     */
    public void onLoadStarted() {
        parsed = false;
        setLinkInfo(null, null, null);
    }

    /**
     * 加载失败：不再等解析，按没有标题处理。
     */
    public void onLoadFailed() {
        parsed = true;
        getHandler().post(this::onParsed);
    }

    @JavascriptInterface
    public void onParsingHtml(String html) {
        // Any call after the first one following onLoadStarted, or after onLoadFailed, returns
        // here without parsing.
        if (parsed) {
            return;
        }
        parsed = true;
        final String pageTitle = first(html, "<title[^>]*>([\\s\\S]*?)</title>");
        final String pageDescription = meta(html, "description");
        // og:image is preferred; without it, the first img src in the page is used as written,
        // even if it is a relative path.
        String image = meta(html, "og:image");
        if (TextUtils.isEmpty(image)) {
            image = first(html, "<img[^>]+src=[\"']([^\"']+)[\"']");
        }
        final String pageImage = image;
        // The results are stored inside the posted task, so the getters change on the handler's
        // thread rather than on the calling thread.
        getHandler().post(() -> {
            setLinkInfo(pageTitle, pageDescription, pageImage);
            onParsed();
        });
    }

    private static String meta(String html, String name) {
        // Attribute order varies, so name-before-content is tried first and content-before-name
        // second. Pattern.quote makes a name such as "og:image" match literally.
        String content = first(html, "<meta[^>]+(?:name|property)=[\"']" + Pattern.quote(name)
                + "[\"'][^>]*content=[\"']([^\"']*)[\"']");
        if (TextUtils.isEmpty(content)) {
            content = first(html, "<meta[^>]+content=[\"']([^\"']*)[\"'][^>]*(?:name|property)=[\"']"
                    + Pattern.quote(name) + "[\"']");
        }
        return content;
    }

    private static String first(String html, String regex) {
        if (html == null) {
            return null;
        }
        Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(html);
        if (!matcher.find()) {
            return null;
        }
        // Entities are decoded and whitespace is trimmed, so " A &amp; B " becomes "A & B". A
        // match that trims to empty returns null, just like no match.
        String value = Html.fromHtml(matcher.group(1)).toString().trim();
        return TextUtils.isEmpty(value) ? null : value;
    }
}
