/*
 * Sends the message requests for the list, for one message's detail and for deletion. Each is
 * built for BaseUrl against dealPost with RequestUrl and the map, and hands the JsonObject result
 * to callback.
 */
package com.js.schoolapp.mvp.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.api.dealPost;
import com.js.schoolapp.mvp.OkHttpClientUtils;

import retrofit2.Callback;

public class MessageModel {
    public MessageModel() {
    }

    /**
     * Action tags with the values refresh and loadmore, the same names and values as in
     * QueryModel. No method in this class reads them.
     */
    public static final String ACTION_REFRESH="refresh";
    public static final String ACTION_LOAD_MORE="loadmore";

    public void HttpRequestForMessage(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

    public void HttpRequestForDetail(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

    /**
     * Deletion goes through the same chain as the list and detail calls, so the map the caller
     * fills alone decides what is removed.
     */
    public void HttpRequestForDeleteMessage(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject> callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }
}
