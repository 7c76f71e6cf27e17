// Stands in for the Tencent X5 (TBS) browser engine's WebSettings: the settings of the system engine,
// handed on one for one. The X5 WebView is an android.webkit.WebView here, so its settings must be an
// android.webkit.WebSettings, and the compiler asks for every abstract member below; each passes the
// call to the system WebView's own settings.
package com.tencent.smtt.sdk;

public class WebSettings extends android.webkit.WebSettings {

    /** X5's own layout enum; each constant hands on to the system constant of the same name. */
    public enum LayoutAlgorithm {
        /**
         * Only SINGLE_COLUMN is defined here; X5's enum also has NORMAL and NARROW_COLUMNS.
         */
        SINGLE_COLUMN
    }

    private final android.webkit.WebSettings system;

    WebSettings(android.webkit.WebSettings system) {
        this.system = system;
    }

    public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
        system.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
    }

    @Override public void setNavDump(boolean a) { system.setNavDump(a); }
    @Override public boolean getNavDump() { return system.getNavDump(); }
    @Override public void setSupportZoom(boolean a) { system.setSupportZoom(a); }
    @Override public boolean supportZoom() { return system.supportZoom(); }
    @Override public void setMediaPlaybackRequiresUserGesture(boolean a) { system.setMediaPlaybackRequiresUserGesture(a); }
    @Override public boolean getMediaPlaybackRequiresUserGesture() { return system.getMediaPlaybackRequiresUserGesture(); }
    @Override public void setBuiltInZoomControls(boolean a) { system.setBuiltInZoomControls(a); }
    @Override public boolean getBuiltInZoomControls() { return system.getBuiltInZoomControls(); }
    @Override public void setDisplayZoomControls(boolean a) { system.setDisplayZoomControls(a); }
    @Override public boolean getDisplayZoomControls() { return system.getDisplayZoomControls(); }
    @Override public void setAllowFileAccess(boolean a) { system.setAllowFileAccess(a); }
    @Override public boolean getAllowFileAccess() { return system.getAllowFileAccess(); }
    @Override public void setAllowContentAccess(boolean a) { system.setAllowContentAccess(a); }
    @Override public boolean getAllowContentAccess() { return system.getAllowContentAccess(); }
    @Override public void setLoadWithOverviewMode(boolean a) { system.setLoadWithOverviewMode(a); }
    @Override public boolean getLoadWithOverviewMode() { return system.getLoadWithOverviewMode(); }
    @Override public void setEnableSmoothTransition(boolean a) { system.setEnableSmoothTransition(a); }
    @Override public boolean enableSmoothTransition() { return system.enableSmoothTransition(); }
    @Override public void setUseWebViewBackgroundForOverscrollBackground(boolean a) { system.setUseWebViewBackgroundForOverscrollBackground(a); }
    @Override public boolean getUseWebViewBackgroundForOverscrollBackground() { return system.getUseWebViewBackgroundForOverscrollBackground(); }
    @Override public void setSaveFormData(boolean a) { system.setSaveFormData(a); }
    @Override public boolean getSaveFormData() { return system.getSaveFormData(); }
    @Override public void setSavePassword(boolean a) { system.setSavePassword(a); }
    @Override public boolean getSavePassword() { return system.getSavePassword(); }
    @Override public void setTextZoom(int a) { system.setTextZoom(a); }
    @Override public int getTextZoom() { return system.getTextZoom(); }
    @Override public void setAcceptThirdPartyCookies(boolean a) { system.setAcceptThirdPartyCookies(a); }
    @Override public boolean getAcceptThirdPartyCookies() { return system.getAcceptThirdPartyCookies(); }
    @Override public void setDefaultZoom(android.webkit.WebSettings.ZoomDensity a) { system.setDefaultZoom(a); }
    @Override public android.webkit.WebSettings.ZoomDensity getDefaultZoom() { return system.getDefaultZoom(); }
    @Override public void setLightTouchEnabled(boolean a) { system.setLightTouchEnabled(a); }
    @Override public boolean getLightTouchEnabled() { return system.getLightTouchEnabled(); }
    @Override public void setUserAgent(int a) { system.setUserAgent(a); }
    @Override public int getUserAgent() { return system.getUserAgent(); }
    @Override public void setUseWideViewPort(boolean a) { system.setUseWideViewPort(a); }
    @Override public boolean getUseWideViewPort() { return system.getUseWideViewPort(); }
    @Override public void setSupportMultipleWindows(boolean a) { system.setSupportMultipleWindows(a); }
    @Override public boolean supportMultipleWindows() { return system.supportMultipleWindows(); }
    @Override public void setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm a) { system.setLayoutAlgorithm(a); }
    @Override public android.webkit.WebSettings.LayoutAlgorithm getLayoutAlgorithm() { return system.getLayoutAlgorithm(); }
    @Override public void setStandardFontFamily(String a) { system.setStandardFontFamily(a); }
    @Override public String getStandardFontFamily() { return system.getStandardFontFamily(); }
    @Override public void setFixedFontFamily(String a) { system.setFixedFontFamily(a); }
    @Override public String getFixedFontFamily() { return system.getFixedFontFamily(); }
    @Override public void setSansSerifFontFamily(String a) { system.setSansSerifFontFamily(a); }
    @Override public String getSansSerifFontFamily() { return system.getSansSerifFontFamily(); }
    @Override public void setSerifFontFamily(String a) { system.setSerifFontFamily(a); }
    @Override public String getSerifFontFamily() { return system.getSerifFontFamily(); }
    @Override public void setCursiveFontFamily(String a) { system.setCursiveFontFamily(a); }
    @Override public String getCursiveFontFamily() { return system.getCursiveFontFamily(); }
    @Override public void setFantasyFontFamily(String a) { system.setFantasyFontFamily(a); }
    @Override public String getFantasyFontFamily() { return system.getFantasyFontFamily(); }
    @Override public void setMinimumFontSize(int a) { system.setMinimumFontSize(a); }
    @Override public int getMinimumFontSize() { return system.getMinimumFontSize(); }
    @Override public void setMinimumLogicalFontSize(int a) { system.setMinimumLogicalFontSize(a); }
    @Override public int getMinimumLogicalFontSize() { return system.getMinimumLogicalFontSize(); }
    @Override public void setDefaultFontSize(int a) { system.setDefaultFontSize(a); }
    @Override public int getDefaultFontSize() { return system.getDefaultFontSize(); }
    @Override public void setDefaultFixedFontSize(int a) { system.setDefaultFixedFontSize(a); }
    @Override public int getDefaultFixedFontSize() { return system.getDefaultFixedFontSize(); }
    @Override public void setLoadsImagesAutomatically(boolean a) { system.setLoadsImagesAutomatically(a); }
    @Override public boolean getLoadsImagesAutomatically() { return system.getLoadsImagesAutomatically(); }
    @Override public void setBlockNetworkImage(boolean a) { system.setBlockNetworkImage(a); }
    @Override public boolean getBlockNetworkImage() { return system.getBlockNetworkImage(); }
    @Override public void setBlockNetworkLoads(boolean a) { system.setBlockNetworkLoads(a); }
    @Override public boolean getBlockNetworkLoads() { return system.getBlockNetworkLoads(); }
    @Override public void setJavaScriptEnabled(boolean a) { system.setJavaScriptEnabled(a); }
    @Override public void setAllowUniversalAccessFromFileURLs(boolean a) { system.setAllowUniversalAccessFromFileURLs(a); }
    @Override public void setAllowFileAccessFromFileURLs(boolean a) { system.setAllowFileAccessFromFileURLs(a); }
    @Override public void setPluginsEnabled(boolean a) { system.setPluginsEnabled(a); }
    @Override public void setPluginState(android.webkit.WebSettings.PluginState a) { system.setPluginState(a); }
    @Override public void setDatabasePath(String a) { system.setDatabasePath(a); }
    @Override public void setGeolocationDatabasePath(String a) { system.setGeolocationDatabasePath(a); }
    @Override public void setDatabaseEnabled(boolean a) { system.setDatabaseEnabled(a); }
    @Override public void setDomStorageEnabled(boolean a) { system.setDomStorageEnabled(a); }
    @Override public boolean getDomStorageEnabled() { return system.getDomStorageEnabled(); }
    @Override public String getDatabasePath() { return system.getDatabasePath(); }
    @Override public boolean getDatabaseEnabled() { return system.getDatabaseEnabled(); }
    @Override public void setGeolocationEnabled(boolean a) { system.setGeolocationEnabled(a); }
    @Override public boolean getJavaScriptEnabled() { return system.getJavaScriptEnabled(); }
    @Override public boolean getAllowUniversalAccessFromFileURLs() { return system.getAllowUniversalAccessFromFileURLs(); }
    @Override public boolean getAllowFileAccessFromFileURLs() { return system.getAllowFileAccessFromFileURLs(); }
    @Override public boolean getPluginsEnabled() { return system.getPluginsEnabled(); }
    @Override public android.webkit.WebSettings.PluginState getPluginState() { return system.getPluginState(); }
    @Override public void setJavaScriptCanOpenWindowsAutomatically(boolean a) { system.setJavaScriptCanOpenWindowsAutomatically(a); }
    @Override public boolean getJavaScriptCanOpenWindowsAutomatically() { return system.getJavaScriptCanOpenWindowsAutomatically(); }
    @Override public void setDefaultTextEncodingName(String a) { system.setDefaultTextEncodingName(a); }
    @Override public String getDefaultTextEncodingName() { return system.getDefaultTextEncodingName(); }
    @Override public void setUserAgentString(String a) { system.setUserAgentString(a); }
    @Override public String getUserAgentString() { return system.getUserAgentString(); }
    @Override public void setNeedInitialFocus(boolean a) { system.setNeedInitialFocus(a); }
    @Override public void setRenderPriority(android.webkit.WebSettings.RenderPriority a) { system.setRenderPriority(a); }
    @Override public void setCacheMode(int a) { system.setCacheMode(a); }
    @Override public int getCacheMode() { return system.getCacheMode(); }
    @Override public void setMixedContentMode(int a) { system.setMixedContentMode(a); }
    @Override public int getMixedContentMode() { return system.getMixedContentMode(); }
    @Override public void setVideoOverlayForEmbeddedEncryptedVideoEnabled(boolean a) { system.setVideoOverlayForEmbeddedEncryptedVideoEnabled(a); }
    @Override public boolean getVideoOverlayForEmbeddedEncryptedVideoEnabled() { return system.getVideoOverlayForEmbeddedEncryptedVideoEnabled(); }
    @Override public void setOffscreenPreRaster(boolean a) { system.setOffscreenPreRaster(a); }
    @Override public boolean getOffscreenPreRaster() { return system.getOffscreenPreRaster(); }
    @Override public void setSafeBrowsingEnabled(boolean a) { system.setSafeBrowsingEnabled(a); }
    @Override public boolean getSafeBrowsingEnabled() { return system.getSafeBrowsingEnabled(); }
    @Override public void setDisabledActionModeMenuItems(int a) { system.setDisabledActionModeMenuItems(a); }
    @Override public int getDisabledActionModeMenuItems() { return system.getDisabledActionModeMenuItems(); }
}
