package com.js.schoolapp.update;

/**
 * One APK download: where it is saved, where it comes from, its length (0 until known) and how
 * much of it is written. The lengths are written by the download thread and read by the UI.
 */
public class TaskInfo {
    private String path;
    private String url;
    private volatile long contentLen;
    private volatile long completedLen;

    public TaskInfo(String path, String url) {
        this.path = path;
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public long getContentLen() {
        return contentLen;
    }

    public void setContentLen(long contentLen) {
        this.contentLen = contentLen;
    }

    public long getCompletedLen() {
        return completedLen;
    }

    public void setCompletedLen(long completedLen) {
        this.completedLen = completedLen;
    }
}
