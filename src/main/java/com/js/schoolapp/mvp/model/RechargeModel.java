/*
 * Sends the recharge request and the recharge base config request, both as dealPost calls for
 * BaseUrl with RequestUrl and the map. It also names four payment channels as string constants.
 */
package com.js.schoolapp.mvp.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.api.dealPost;
import com.js.schoolapp.mvp.OkHttpClientUtils;

import retrofit2.Callback;

public class RechargeModel {
    public RechargeModel() {
    }

    /**
     * Channel identifier strings, static and so shared by every user of the class.
     */
    public static String PAYMENT_CHANNEL_AGRICULTURAL="agricultural";
    public static String PAYMENT_CHANNEL_AGRICULTURAL_APP="agricultural_app";
    public static String PAYMENT_CHANNEL_CCB="ccbpay";
    public static String PAYMENT_CHANNEL_RURALCOMMERCIAL="ruralcommercial";


    public void HttpRequestForRecharge(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

    /**
     * The base config call in HomeViewModel uses dealGet, but this one is built against dealPost.
     */
    public void HttpRequestForBaseConfig(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject> callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }
}
