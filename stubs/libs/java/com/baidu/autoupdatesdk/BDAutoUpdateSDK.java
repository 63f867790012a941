// Stand-in for the Baidu auto-update SDK (not served by any registry): cpUpdateDownload really
// downloads the APK at AppUpdateInfo's URL with HttpURLConnection on a background thread into the
// app's external files Download folder, reporting onStart, onPercent at each whole percent (from
// the Content-Length the server sends, or 0 without one), then onDownloadComplete(path) or onFail, and finally
// onStop, all on the main thread. cpUpdateInstall opens the APK installer.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BDAutoUpdateSDK {
    public static void cpUpdateDownload(final Context context, final AppUpdateInfo info, final CPUpdateDownloadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String path = download(context, info, main, callback);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloadComplete(path);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(e, String.valueOf(e.getMessage()));
                        }
                    });
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStop();
                    }
                });
            }
        }, "BDAutoUpdateSDK-download").start();
    }

    private static String download(Context context, AppUpdateInfo info, Handler main, final CPUpdateDownloadCallback callback)
            throws IOException {
        File apk = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), info.appPackage + ".apk");
        HttpURLConnection connection = (HttpURLConnection) new URL(info.appUrl).openConnection();
        try {
            final long total = connection.getContentLength();
            long received = 0;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    received += n;
                    final int percent = total > 0 ? (int) (received * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        final long rcv = received;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPercent(percent, rcv, total);
                            }
                        });
                    }
                }
            }
            return apk.getAbsolutePath();
        } finally {
            connection.disconnect();
        }
    }

    public static void cpUpdateInstall(Context context, String apkPath) {
        File file = new File(apkPath);
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
