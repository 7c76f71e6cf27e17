// Stand-in for Tencent Bugly's upgrade description (com.tencent.bugly.beta): what Beta offers when a test sets one
// with Beta.setUpgradeInfo.
package com.tencent.bugly.beta;

/**
 * Holds only four of the fields that Bugly's UpgradeInfo carries.
 */
public class UpgradeInfo {

    public String title;
    public String versionName;
    public String newFeature;
    public String apkUrl;

    public UpgradeInfo() {
    }

    public UpgradeInfo(String title, String versionName, String newFeature, String apkUrl) {
        this.title = title;
        this.versionName = versionName;
        this.newFeature = newFeature;
        this.apkUrl = apkUrl;
    }
}
