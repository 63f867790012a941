package com.js.schoolapp.mvp.entity;

/**
 * A card transaction. time is "yyyy-MM-dd HH:mm:ss"; state "0" is shown red, any other green.
 */
public class TransactionEntity {
    private String time;
    private String quota;
    private String text;
    private String state;

    public String getTime() {
        return time;
    }

    public String getQuota() {
        return quota;
    }

    public String getText() {
        return text;
    }

    public String getState() {
        return state;
    }
}
