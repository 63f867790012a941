/*
 * Downloads a URL into a local file on whatever thread runs it, resuming at the TaskInfo's
 * completed length. The TaskInfo is shared with the caller, which reads the completed and content
 * lengths while the download runs. stop() sets a volatile flag checked before each read, and an
 * IOException sets the volatile failed flag for the caller to poll.
 */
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
    /**
     * Volatile so a stop() or failure set on one thread is seen on the other without locking.
     */
    private volatile boolean isStop;
    private volatile boolean failed;

    public DownloadRunnable(TaskInfo info) {
        this.info = info;
    }
    public void stop() {
        isStop = true;
    }
    public boolean isFailed() {
        return failed;
    }
    @Override
    public void run() {
        File apkFile = new File(info.getPath());
        HttpURLConnection connection = null;
        // "rwd" mode writes file content to the storage device on each write.
        try (RandomAccessFile raf = new RandomAccessFile(apkFile, "rwd")) {
            byte[] buffer = new byte[1024 * 8];
            int len;
            URL url = new URL(info.getUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(120000);
            connection.setReadTimeout(120000);
            connection.setRequestMethod("GET");
            // A zero content length marks a first run, which takes the server's length. Otherwise
            // a Range header asks to resume from the completed offset.
            if (info.getContentLen() == 0L)
                info.setContentLen(connection.getContentLengthLong());
            else
                connection.setRequestProperty("Range", "bytes=" + info.getCompletedLen() + "-" + info.getContentLen());
            // Writing starts at the completed offset, so resumed bytes follow the ones already
            // saved.
            raf.seek(info.getCompletedLen());
            connection.connect();
            try (InputStream is = new BufferedInputStream(connection.getInputStream())) {
                while (!isStop && (len = is.read(buffer)) != -1) {
                    raf.write(buffer, 0, len);
                    // Advanced after each write, so a reader on another thread sees at most the
                    // bytes already in the file.
                    info.setCompletedLen(info.getCompletedLen() + len);
                }
            }
            // A length the server did not send (-1) is known once the whole file is read.
            if (!isStop && info.getContentLen() < 0)
                info.setContentLen(info.getCompletedLen());
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
