package com.js.schoolapp.update;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRunnable implements Runnable {
    private TaskInfo info;
    private boolean isStop;

    public DownloadRunnable(TaskInfo info) {
        this.info = info;
    }
    public void stop() {
        isStop = true;
    }
    @Override
    public void run() {
        try {
            File apkFile = new File(info.getPath());
            RandomAccessFile raf = new RandomAccessFile(apkFile, "rwd");
            byte[] buffer = new byte[1024 * 8];
            int len;
            URL url = new URL(info.getUrl());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(120000);
            connection.setReadTimeout(120000);
            connection.setRequestMethod("GET");
            if (info.getContentLen() == 0L)
                info.setContentLen(Long.parseLong(connection.getHeaderField("content-length")));
            else
                connection.setRequestProperty("Range", "bytes=" + info.getCompletedLen() + "-" + info.getContentLen());
            raf.seek(info.getCompletedLen());
            connection.connect();
            InputStream is = new BufferedInputStream(connection.getInputStream());
            while (!isStop && (len = is.read(buffer)) != -1) {
                raf.write(buffer, 0, len);
                info.setCompletedLen(info.getCompletedLen() + (long) len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
