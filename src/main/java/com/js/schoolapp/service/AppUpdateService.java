/*
 * Starts an APK update from an intent and reports it through broadcasts. On "check" it reuses an
 * APK path saved in Storage by an earlier download, broadcasting an install notice, or else gives
 * the passed URL to the auto-update SDK to download. On "install" it opens the system package
 * installer for the given path. Download progress and completion go out on the download
 * notification action with id 9999 and the caller's "type", which sits in a field that the SDK
 * callbacks read later. For the "back" type, completion also launches the installer at once.
 */
package com.js.schoolapp.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.js.schoolapp.R;
import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.Storage;

import java.io.File;

public class AppUpdateService extends Service {
    /**
     * URL from the latest "check" intent; the check-update dialog's positive button also reads it
     * and puts it into the SDK's update info.
     */
    String apkUrl;
    /**
     * Expected to be BACK_TYPE or FRONT_TYPE. The callbacks read it after onStartCommand returns,
     * so a later start command changes it for a download already running.
     */
    String type;
    public static final String BACK_TYPE="back";
    public static final String FRONT_TYPE="front";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        type=intent.getStringExtra("type");
        String action = intent.getStringExtra("action");
        // Only "check" and "install" are handled; any other action does nothing and leaves the
        // service running.
        if (action.equals("check")) {
            // Non-empty only after onDownloadComplete has saved a finished APK path, so that file
            // is offered for install without downloading again.
            String local = Storage.Builder().read(Storage.Builder().mDownloadCatchFile);
            if (local.isEmpty()) {
                apkUrl = intent.getStringExtra("apkUrl");
                // With an empty URL nothing is downloaded and the service is not stopped.
                if (!apkUrl.isEmpty()) {
                    AppUpdateInfo appUpdateInfo = new AppUpdateInfo();
                    appUpdateInfo.setAppPackage(getPackageName());
                    appUpdateInfo.setAppUrl(apkUrl);
                    appUpdateInfo.setAppVersionName(getResources().getString(R.string.app_name));
                    //直接下载
                    BDAutoUpdateSDK.cpUpdateDownload(getApplication(), appUpdateInfo, new UpdateDownloadCallback());
                }
            } else {
                // Uses the same extras as onDownloadComplete, so the receiver sees a cached APK
                // and a fresh download the same way.
                Intent complete = new Intent(GlobalUtils.BROADCAST_MESSAGE_NOTIFICATION_DOWNLOAD);
                complete.putExtra("id", 9999);
                complete.putExtra("action", "install");
                complete.putExtra("apkPath", local);
                complete.putExtra("type",type);
                sendBroadcast(complete);
                // No download is pending on this branch. The download branch instead stops only in
                // the SDK's onStop or onFail callbacks.
                stopSelf();
            }
        } else if (action.equals("install")) {
            install(getApplicationContext(),intent.getStringExtra("apkPath"));
        }
        // If the process is killed, the system restarts the service and delivers the last intent
        // again, which re-runs the check or install.
        return START_REDELIVER_INTENT;
    }

    /**
     * Divides by 0x100000 (1,048,576) and keeps two decimals in the default locale, e.g. 5,242,880
     * bytes gives "5.00MB".
     */
    private String byteToMb(long data) {
        return String.format("%.2fMB", data / (float) 0x100000);
    }

    /**
     * Static, so any Context can launch the installer for a path.
     */
    public static void install(Context context,String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(path);
            // The authority must match a FileProvider declared for the app; getUriForFile throws
            // IllegalArgumentException for a file outside that provider's configured paths.
            Uri uri = FileProvider.getUriForFile(context, "com.js.schoolapp.fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Needed because this starts an activity from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the installer read the content URI, which it could not open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Only started with intents; binding returns no interface.
        return null;
    }

    /**
     * Handles a check-update result. If the SDK already holds a downloaded package, it installs
     * that and stops the service. If an update exists, it asks the user. Otherwise it shows an
     * up-to-date toast and stops.
     */
    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {
        @Override
        public void onCheckUpdateCallback(final AppUpdateInfo appUpdateInfo, final AppUpdateInfoForInstall appUpdateInfoForInstall) {
            if (appUpdateInfoForInstall != null && !TextUtils.isEmpty(appUpdateInfoForInstall.getInstallPath())) {
                BDAutoUpdateSDK.cpUpdateInstall(getApplication(), appUpdateInfoForInstall.getInstallPath());
                stopSelf();
            } else if (appUpdateInfo != null) {
                // The dialog is built on the application context, not an activity, so its window
                // type is changed to a system alert before it is shown.
                AlertDialog.Builder builder = new AlertDialog.Builder(getApplication());
                builder.setCancelable(false);
                builder.setTitle("温馨提示");
                builder.setMessage("有新的版本，立即前往更新?");
                builder.setPositiveButton("后台更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Replaces the URL reported by the SDK with the one passed in the start
                        // intent before downloading.
                        appUpdateInfo.setAppUrl(apkUrl);
                        BDAutoUpdateSDK.cpUpdateDownload(getApplication(), appUpdateInfo, new UpdateDownloadCallback());
                    }
                });
                builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Declining only closes the dialog; the service keeps running.
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                Window window = dialog.getWindow();
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                dialog.show();
            }else{
                Toast.makeText(getApplication(), "已是最新版本", Toast.LENGTH_LONG).show();
                stopSelf();
            }
        }
    }

    private class UpdateDownloadCallback implements CPUpdateDownloadCallback {
        @Override
        public void onStart() {
        }

        @Override
        public void onPercent(int percent, long rcvLen, long fileSize) {
            Intent act = new Intent(GlobalUtils.BROADCAST_MESSAGE_NOTIFICATION_DOWNLOAD);
            act.putExtra("id", 9999);
            act.putExtra("action", "download");
            act.putExtra("total", byteToMb(fileSize));
            act.putExtra("type",type);
            act.putExtra("progress", percent);
            act.putExtra("rcv", byteToMb(rcvLen));
            sendBroadcast(act);
        }

        @Override
        public void onDownloadComplete(String path) {
            Intent complete = new Intent(GlobalUtils.BROADCAST_MESSAGE_NOTIFICATION_DOWNLOAD);
            complete.putExtra("id", 9999);
            complete.putExtra("action", "install");
            complete.putExtra("type",type);
            complete.putExtra("apkPath", path);
            sendBroadcast(complete);
            // Saved after the broadcast; the next "check" finds this path and skips downloading.
            Storage.Builder().out(Storage.Builder().mDownloadCatchFile, path);
            // For the front type only the install broadcast is sent and the installer is not
            // opened here.
            if(type.equals(BACK_TYPE)){
                install(getApplicationContext() , path);
            }
        }

        @Override
        public void onStop() {
            stopSelf();
        }

        @Override
        public void onFail(Throwable error, String content) {
            // A failure sends no broadcast, so receivers get no install notice after the last
            // progress update.
            stopSelf();
        }
    }
}
