/*
 * Sends the member requests for login, member info, saving profile data and logout, all built for
 * BaseUrl against dealPost. Three of them pass a parameter map. The save call instead hands a
 * request body and a file part to the three-argument response. No state is kept, and every result
 * arrives only through the callback.
 */
package com.js.schoolapp.mvp.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.api.dealPost;
import com.js.schoolapp.mvp.OkHttpClientUtils;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Callback;
import retrofit2.http.Part;

public class MemberCenterModel {
    public MemberCenterModel() {
    }

    /**
     * 登录
     * @param callback
     */
    public void HttpRequestForLogin(Context context,String BaseUrl, String RequestUrl, MyTreeMap<String,Object> map ,Callback<JsonObject>  callback){
        // Each step is called on what the previous one returns. The context starts the builder,
        // build fixes BaseUrl and dealPost, response adds RequestUrl and the map, and only enqueue
        // sends it.
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

    /**
     * 获取信息
     * @param callback
     */
    public void HttpRequestForMemberInfo(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String,Object> map, Callback<JsonObject> callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }

    /**
     * 保存相关信息
     * @param context
     * @param BaseUrl
     * @param RequestUrl
     * @param map
     * @param callback
     */
    public void HttpRequestForSaveInfo(Context context, String BaseUrl, String RequestUrl,@Part("s")RequestBody map, @Part MultipartBody.Part file, Callback<JsonObject> callback){
        // Passes map and file together to the three-argument response overload, not a parameter
        // map like the other calls here.
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl, map,file)
                .enqueue(callback);
    }

    /**
     * 安全退出
     * @param context
     * @param BaseUrl
     * @param RequestUrl
     * @param map
     * @param callback
     */
    public void HttpRequestForLogout(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String,Object> map, Callback<JsonObject> callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }
}
