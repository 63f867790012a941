/*
 * Downloads an APK with DownloadRunnable on a new thread and tracks it by polling the shared
 * TaskInfo every 200 ms from a Handler. Each tick broadcasts a "download" percent. Once the
 * percent reaches 100, it saves the path in Storage, broadcasts "install" and, for the back type,
 * opens the installer. A failed download shows a toast and stops the service. Any action other
 * than "check" just installs the file at apkPath. onDestroy stops the runnable and drops the
 * handler.
 */
package com.js.schoolapp.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.Storage;

import java.io.File;

public class UpdateService extends Service {
    private DownloadRunnable runnable;
    private TaskInfo info;
    private String apkPath = "";
    /**
     * Created without a Looper, so it runs on the thread that constructs the service, where it
     * reads the TaskInfo fields the download thread updates.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (runnable.isFailed()) {
                Toast.makeText(getApplication(), "下载失败", Toast.LENGTH_LONG).show();
                stopSelf();
                return true;
            }
            // The next tick is queued before anything else, so polling goes on until the 100
            // percent branch removes it.
            handler.sendEmptyMessageDelayed(1, 200);
            // Completed over content length, truncated; 3,145,728 of 10,485,760 bytes gives 0.3,
            // so 30.
            int progress = (int) (((float) info.getCompletedLen() / info.getContentLen()) * 100);
            Intent act = new Intent(GlobalUtils.BROADCAST_MESSAGE_NOTIFICATION_DOWNLOAD);
            act.putExtra("id", 9999);
            if (progress >= 100) {
                handler.removeCallbacksAndMessages(null);
                // Saves the finished APK path under the same key that AppUpdateService reads to
                // skip a new download.
                Storage.Builder().out(Storage.Builder().mDownloadCatchFile, apkPath);
                act.putExtra("action", "install");
                if (type.equals(BACK_TYPE)) {
                    install();
                }
            } else {
                act.putExtra("action", "download");
                act.putExtra("progress", progress);
            }
            act.putExtra("total", byteToMb(info.getContentLen()));
            act.putExtra("type",type);
            act.putExtra("rcv", byteToMb(info.getCompletedLen()));
            sendBroadcast(act);
            return true;
        }
    });
    public static final String BACK_TYPE="back";
    public static final String FRONT_TYPE="front";
    String type;

    private String byteToMb(long data) {
        return String.format("%.2fMB", data / (float) 0x100000);
    }

    public void install() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(apkPath);
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.js.schoolapp.fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fixed once per service instance, so every download and install here uses this one path.
        apkPath = Storage.Builder().createFile(Storage.Builder().mApk);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        type=intent.getStringExtra("type");
        String action = intent.getStringExtra("action");
        if (action.equals("check")) {
            Storage.Builder().createFile(apkPath);
            String apkUrl = intent.getStringExtra("apkUrl");
            info = new TaskInfo(apkPath, apkUrl);
            runnable = new DownloadRunnable(info);
            // The download runs off the main thread; only the handler ticks report on it.
            new Thread(runnable).start();
            // First progress check 200 ms after the download starts.
            handler.sendEmptyMessageDelayed(1, 200);
        } else {
            // Installs whatever file is at apkPath without checking that a download finished.
            install();
        }
        // The service is not restarted after its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (runnable != null)
            runnable.stop();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
