package com.js.schoolapp.mvp.entity;

/**
 * A question with its answer; icon is an image URL.
 */
public class QAEntity {
    private String title;
    private String content;
    private String icon;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }
}
