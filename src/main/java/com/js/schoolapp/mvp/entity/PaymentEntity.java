/*
 * Holds one payment option's icon, Chinese and English names and an active flag as plain bean
 * fields, with matching getters and setters that store values without checking them.
 */
package com.js.schoolapp.mvp.entity;

public class PaymentEntity {
    private int icon;
    private String Name_CN;
    private String Name_EN;
    /**
     * Kept as an int; nothing in this class gives its values any meaning.
     */
    private int Active;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName_CN() {
        return Name_CN;
    }

    public void setName_CN(String name_CN) {
        Name_CN = name_CN;
    }

    public String getName_EN() {
        return Name_EN;
    }

    public void setName_EN(String name_EN) {
        Name_EN = name_EN;
    }

    public int getActive() {
        return Active;
    }

    public void setActive(int active) {
        Active = active;
    }
}
