/*
 * Shared base for presenters: it holds the context and the current view that subclasses read,
 * offers JSON field getters that fall back to a default or null when a field is absent, and tracks
 * the view across the screen lifecycle. onResume attaches a view and Destroy clears it, which is
 * what the subclasses' null checks guard against.
 */
package com.js.schoolapp.mvp.presenter;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.js.schoolapp.mvp.AnchorView;
import com.js.schoolapp.mvp.GlobalUtils;

public class BasePresenter {
    protected Context context;
    protected AnchorView view;

    /**
     * Only presence is checked, so a present field whose value cannot be converted makes Gson
     * throw rather than return the default; the four getters below follow the same rule.
     */
    public String getStringValue(JsonObject rootObject,String fieldName,String defaultValue){
        if (rootObject.has(fieldName)){
            return rootObject.get(fieldName).getAsString();
        }else
            return defaultValue;
    }
    public int getIntValue(JsonObject rootObject,String fieldName,int defaultValue){
        if (rootObject.has(fieldName)){
            return rootObject.get(fieldName).getAsInt();
        }else
            return defaultValue;
    }
    public boolean getBooleanValue(JsonObject rootObject,String fieldName,boolean defaultValue){
        if (rootObject.has(fieldName)){
            return rootObject.get(fieldName).getAsBoolean();
        }else
            return defaultValue;
    }
    public JsonObject getJsonObject(JsonObject rootObject,String fieldName){
        if (rootObject.has(fieldName)){
            return rootObject.get(fieldName).getAsJsonObject();
        }else
            return null;
    }
    public JsonArray getJsonArray(JsonObject rootObject,String fieldName){
        if (rootObject.has(fieldName)){
            return rootObject.get(fieldName).getAsJsonArray();
        }else
            return null;
    }

    public void onResume(AnchorView view) {
        this.view = view;
    }

    public void onPause() {
    }

    public void Destroy() {
        this.view = null;
    }

    /**
     * Broadcasts the system reboot action through the stored context; what follows depends on
     * whichever receiver listens for that action.
     */
    public void forceLogout(){
        Intent intent = new Intent(GlobalUtils.BROADCAST_SYSTEM_REBOOT);
        context.sendBroadcast(intent);
    }

}
