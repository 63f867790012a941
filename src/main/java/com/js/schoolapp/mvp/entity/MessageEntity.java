package com.js.schoolapp.mvp.entity;

import java.io.Serializable;

/**
 * A notice. Serializable because it travels as the Intent extra "msg". lineno is the paging
 * cursor, read 1 means read.
 */
public class MessageEntity implements Serializable {
    private long id;
    private int lineno;
    private String title;
    private String content;
    private String time;
    private int read;

    public long getId() {
        return id;
    }

    public int getLineno() {
        return lineno;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public int getRead() {
        return read;
    }
}
