/*
 * Wraps the two contract calls, signing and dissolving, and builds each on a client for BaseUrl
 * against dealPost. Nothing is stored between calls, so each call builds its own chain.
 */
package com.js.schoolapp.mvp.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.api.dealPost;
import com.js.schoolapp.mvp.OkHttpClientUtils;

import retrofit2.Callback;

public class ContractModel {
    public ContractModel() {
    }

    public void HttpRequestForSignContract(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl, dealPost.class)
                .response(RequestUrl, map)
                .enqueue(callback);
    }

    /**
     * Runs the same chain as the signing call, and only the RequestUrl and map that the caller
     * supplies tell the two apart.
     */
    public void HttpRequestForDissolutionContract(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl, dealPost.class)
                .response(RequestUrl, map)
                .enqueue(callback);
    }
}
