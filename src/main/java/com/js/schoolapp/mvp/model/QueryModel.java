/*
 * Sends the balance, recharge record and bill list queries for BaseUrl and returns each JsonObject
 * through callback. Balance and recharge record are built against dealPost, while the bill list is
 * built against dealGet.
 */
package com.js.schoolapp.mvp.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.api.dealGet;
import com.js.schoolapp.api.dealPost;
import com.js.schoolapp.mvp.OkHttpClientUtils;

import retrofit2.Callback;

public class QueryModel {
    public QueryModel() {
    }

    /**
     * Same action values as in MessageModel, refresh and loadmore. No method in this class reads
     * them.
     */
    public static final String ACTION_REFRESH="refresh";
    public static final String ACTION_LOAD_MORE="loadmore";

    public void HttpRequestForBalance(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

    public void HttpRequestForRechargeRecord(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

    /**
     * The only query in this class built against dealGet, unlike its two dealPost neighbours.
     */
    public void HttpRequestForBillList(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealGet.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }
}
