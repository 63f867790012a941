/*
 * Sends the card requests: card info, the card list, setting a default card and binding a card. It
 * also sends the calls to set, verify and modify the card password, and the lost and found
 * reports. Card info is built against dealGet and every other call against dealPost. Each builds
 * its own client chain from the context for BaseUrl, adds RequestUrl and the map, and enqueues it.
 * No state is shared between methods, so any order a flow needs, such as verify before modify, is
 * kept by the caller.
 */
package com.js.schoolapp.mvp.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.api.dealGet;
import com.js.schoolapp.api.dealPost;
import com.js.schoolapp.mvp.OkHttpClientUtils;

import retrofit2.Callback;

public class SchoolFunctionModel {
    public SchoolFunctionModel() {
    }

    /**
     * The only call here built against dealGet; the rest use dealPost.
     */
    public void HttpRequestForCardInfo(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject> callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealGet.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

    public void HttpRequestForCardList(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

    /**
     * Which card becomes the default is set only by the map the caller fills, since the chain is
     * the same as the list call.
     */
    public void HttpRequestForSetDefaultCard(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

    public void HttpRequestForBindCard(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

    public void HttpRequestForSetCardPwd(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject> callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

    /**
     * Nothing here links this call to HttpRequestForModifyCardPwd. A caller that needs
     * verification first must wait for this callback before sending the change.
     */
    public void HttpRequestForVerifyCardPwd(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject> callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

    public void HttpRequestForModifyCardPwd(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject> callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

    /**
     * Lost and found reports use the same dealPost chain and differ only in RequestUrl and map, so
     * the RequestUrl the caller passes decides between them.
     */
    public void HttpRequestForLostReport(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject> callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

    public void HttpRequestForFoundReport(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }
}
