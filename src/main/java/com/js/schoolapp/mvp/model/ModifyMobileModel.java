/*
 * Sends the verify mobile and modify mobile requests, each as a dealPost call for BaseUrl that
 * returns its JsonObject result through callback.
 */
package com.js.schoolapp.mvp.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.api.dealPost;
import com.js.schoolapp.mvp.OkHttpClientUtils;

import retrofit2.Callback;

public class ModifyMobileModel {
    public ModifyMobileModel() {
    }

    public void HttpRequestForVerifyMobile(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

    /**
     * Shares its chain with the verify call, so the RequestUrl and the fields in map are all that
     * differ.
     */
    public void HttpRequestForModifyMobile(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }
}
