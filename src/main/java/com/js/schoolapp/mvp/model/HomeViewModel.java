/*
 * Groups three home screen requests: the secret key, the base config, and the banner with fast
 * entries. Each call builds a fresh client from the context for BaseUrl against dealGet, adds
 * RequestUrl and the map, and enqueues it. The method returns at once, and the JsonObject result
 * arrives through callback.
 */
package com.js.schoolapp.mvp.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.api.dealGet;
import com.js.schoolapp.mvp.OkHttpClientUtils;

import retrofit2.Callback;

/**
 * Holds no fields, so every call builds its own client chain and one instance can serve any number
 * of calls.
 */
public class HomeViewModel {
    public HomeViewModel() {
    }

    public void HttpRequestForSecretKey(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject> callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl, dealGet.class)
                .response(RequestUrl, map)
                .enqueue(callback);
    }

    public void HttpRequestForBaseConfig(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl, dealGet.class)
                .response(RequestUrl, map)
                .enqueue(callback);
    }

    public void HttpRequestForBannerAndFast(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                 .build(BaseUrl,dealGet.class)
                 .response(RequestUrl,map)
                 .enqueue(callback);
    }

}
