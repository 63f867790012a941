/*
 * Sends the system requests for the version, the manual, feedback, and the question and answer
 * list. Version, manual and question and answer are built against dealGet, and feedback against
 * dealPost. Each builds its own chain from the context for BaseUrl, adds RequestUrl and the map,
 * and hands the JsonObject result to callback.
 */
package com.js.schoolapp.mvp.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.api.dealGet;
import com.js.schoolapp.api.dealPost;
import com.js.schoolapp.mvp.OkHttpClientUtils;

import retrofit2.Callback;

public class SystemModel {
    public SystemModel() {
    }

    public void HttpRequestForVersion(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealGet.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

    public void HttpRequestForManual(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealGet.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

    /**
     * The only call here built against dealPost, so the map the caller fills goes to that type
     * rather than to dealGet.
     */
    public void HttpRequestForFeedBack(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

    public void HttpRequestForQA(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealGet.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }
}
