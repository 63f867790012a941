// Stand-in for the Baidu auto-update SDK (not served by any registry): answer of an update check
// (the app implements it; this stand-in offers no update check that would call it).
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall appUpdateInfoForInstall);
}
