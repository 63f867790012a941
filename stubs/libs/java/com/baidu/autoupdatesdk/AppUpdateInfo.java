// Stand-in for the Baidu auto-update SDK (not served by any registry): what to download; the app
// fills it with its package (which names the saved file), the APK URL and a version name.
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
    String appPackage;
    String appUrl;

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    /** The stand-in's download does not use the version name. */
    public void setAppVersionName(String appVersionName) {
    }
}
