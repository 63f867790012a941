/*
 * Sends the four password requests: forget and reset for the login password, and modify for the
 * login or pay password. Each builds a client from the context for BaseUrl against dealPost, adds
 * RequestUrl and the map, and enqueues it. Nothing is kept between calls, so any order a password
 * flow needs is left to the caller.
 */
package com.js.schoolapp.mvp.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.api.dealPost;
import com.js.schoolapp.mvp.OkHttpClientUtils;

import retrofit2.Callback;

public class PwdAffairModel {
    public PwdAffairModel() {
    }

    public void HttpRequestForgetLoginPwd(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

    public void HttpRequestForResetLoginPwd(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

    public void HttpRequestForModifyLoginPwd(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

    /**
     * The pay password change uses the same dealPost chain as the login password calls, so only
     * RequestUrl and map set it apart.
     */
    public void HttpRequestForModifyPayPwd(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

}
