package com.js.schoolapp.mvp.entity;

/**
 * A menu entry of the config's authority lists. target names the screen it opens, icon is an
 * image URL, hide 1 hides the entry.
 */
public class MenuEntity {
    private String title;
    private String icon;
    private String target;
    private int hide;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getTarget() {
        return target;
    }

    public int getHide() {
        return hide;
    }
}
