/*
 * Sends the registration request as one dealPost call for BaseUrl carrying RequestUrl and the map.
 * Its JsonObject result reaches the caller only through callback, and no state is kept.
 */
package com.js.schoolapp.mvp.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.api.dealPost;
import com.js.schoolapp.mvp.OkHttpClientUtils;

import retrofit2.Callback;

public class RegisterModel {

    public RegisterModel() {
    }


    /**
     * 注册
     * @param callback
     */
    public void HttpRequestForRegister(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String,Object> map ,Callback<JsonObject>  callback){
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealPost.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }
}
