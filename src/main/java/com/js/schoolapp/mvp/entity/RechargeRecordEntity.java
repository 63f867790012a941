package com.js.schoolapp.mvp.entity;

/**
 * A recharge of a card. state "0" means the money is not yet collected by the card.
 */
public class RechargeRecordEntity {
    private String quota;
    private String pay_time;
    private String serial;
    private String state;

    public String getQuota() {
        return quota;
    }

    public String getPay_time() {
        return pay_time;
    }

    public String getSerial() {
        return serial;
    }

    public String getState() {
        return state;
    }
}
