/*
 * Sends the article request. HttpRequestForArticle builds a client from the context for BaseUrl
 * against dealGet, adds RequestUrl and the map, and enqueues it, so the JsonObject result reaches
 * the caller only through callback.
 */
package com.js.schoolapp.mvp.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.api.dealGet;
import com.js.schoolapp.mvp.OkHttpClientUtils;

import retrofit2.Callback;

public class ArticleModel {
    public ArticleModel() {
    }

    public void HttpRequestForArticle(Context context, String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback) {
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl, dealGet.class)
                .response(RequestUrl, map)
                .enqueue(callback);
    }

}
