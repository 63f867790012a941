// Stand-in for the Baidu auto-update SDK (not served by any registry): progress of
// BDAutoUpdateSDK.cpUpdateDownload, called on the main thread; onStop always comes last.
package com.baidu.autoupdatesdk;

public interface CPUpdateDownloadCallback {
    void onStart();

    void onPercent(int percent, long rcvLen, long fileSize);

    void onDownloadComplete(String apkPath);

    void onFail(Throwable error, String content);

    void onStop();
}
