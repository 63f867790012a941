// Stand-in for the Baidu auto-update SDK (not served by any registry): an already downloaded
// update, as a check-update callback receives it (this stand-in has no update check, so none is
// ever made).
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
    public String getInstallPath() {
        return null;
    }
}
